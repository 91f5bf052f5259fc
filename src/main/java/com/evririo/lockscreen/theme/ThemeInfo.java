/*
 * Describes a theme for listing: package name, label, icon, version and a selected flag, built
 * either from a loaded Theme or from explicit values. Identity is the package name alone, compared
 * ignoring case in equals and matchesPackage, and lowercased with Locale.US in hashCode so equal
 * objects hash alike.
 */
package com.evririo.lockscreen.theme;

import android.graphics.drawable.Drawable;

import java.util.Locale;

public class ThemeInfo {

	private String packageName = null;
	private String label = null;
	private Drawable icon = null;
	private boolean selected = false;
	private String version = null;

	public ThemeInfo(final Theme theme, final boolean selected) {
		super();

		// With a null theme every field keeps its default, and the selected argument is not
		// applied.
		if (theme != null) {
			setPackageName(theme.getPackageName());
			setLabel(theme.getName());
			// getIcon falls back to the app icon, so a theme without one still gets an icon here.
			setIcon(theme.getIcon());
			setSelected(selected);
			setVersion(theme.getVersion());
		}
	}

	public ThemeInfo(final String packageName, final String label,
			final Drawable icon, final boolean selected, final String version) {
		super();
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
		this.selected = selected;
		this.version = version;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean matchesPackage(final Theme theme) {
		// False for a null theme; otherwise package names are compared ignoring case.
		return theme != null && packageName.equalsIgnoreCase(theme.getPackageName());
	}

	public String getVersion() {
		return version;
	}
	
	public void setIcon(final Drawable icon) {
		this.icon = icon;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public void setPackageName(final String packageName) {
		this.packageName = packageName;
	}

	public void setVersion(final String version) {
		this.version = version;
	}
	
	@Override
	public boolean equals(final Object obj) {
		// This equals() method does not care about accuracy of other data
		// members, only the string packageName is important.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ThemeInfo other = (ThemeInfo) obj;
		return packageName.equalsIgnoreCase(other.packageName);
	}

	@Override
	public int hashCode() {
		// A fixed locale keeps the hash the same on every device locale, matching the
		// case-insensitive equals.
		return packageName.toLowerCase(Locale.US).hashCode();
	}

	@Override
	public String toString() {
		// Returning the label makes plain string display show the theme's name.
		return label;
	}
}
