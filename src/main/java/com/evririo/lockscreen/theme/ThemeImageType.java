/*
 * Lists the images a theme can store, each with a preference key, a file name passed to
 * reloadImage as the stored path, and a group naming its resource entry and cache slot. Both
 * background types share the "ct_background" group, so either image fills the same slot.
 */
package com.evririo.lockscreen.theme;

public enum ThemeImageType {
	USER_BACKGROUND("ct_custom_image_path", "custom_background_image", "ct_background"), HOST_BACKGROUND(
			"ct_host_image_path", "host_background_image", "ct_background"), TUTORIAL_IMAGE("ct_tutorial_image_path",
			"tutorial_image", "ct_tutorial");

	private final String prefKey;
	private final String filename;
	private final String group;

	ThemeImageType(final String prefKey, final String filename, final String group) {
		this.prefKey = prefKey;
		this.filename = filename;
		this.group = group;
	}

	/**
	 * Linear search over the values; an unknown key throws IllegalArgumentException with the key
	 * as its message.
	 */
	public static ThemeImageType fromPrefKey(final String prefKey) {
		for (final ThemeImageType imageType : values()) {
			if (imageType.getPrefKey().equals(prefKey)) {
				return imageType;
			}
		}

		throw new IllegalArgumentException(prefKey);
	}

	public String getFilename() {
		return filename;
	}

	public String getPrefKey() {
		return prefKey;
	}

	public String getGroup() {
		return group;
	}
}
