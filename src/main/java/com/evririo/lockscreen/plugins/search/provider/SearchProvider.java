/*
 * Contract for one search source: its query URL, icons, title, hint, description and enabled flag.
 */
package com.evririo.lockscreen.plugins.search.provider;

/**
 * Describes a search provider
 *
 */
public interface SearchProvider {
	public String getSearchUrl() ;

	public String getInnerIconUrl() ;

	public String getDescription() ;

	public String getHint();

	public String getIconUrl() ;

	public String getTitle() ;

	public boolean isEnabled() ;

}
