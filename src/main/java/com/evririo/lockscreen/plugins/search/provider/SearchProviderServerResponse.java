package com.evririo.lockscreen.plugins.search.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The network contract object that describing search provider
 *
 */
public class SearchProviderServerResponse implements Parcelable, SearchProvider {

    private String searchUrl;

    private String title;
    private String iconUrl;
    private String mDescription;
    private String innerIconUrl;
    private String hint;

    public SearchProviderServerResponse() {}

    /**
     *  Constructor
     */
    public SearchProviderServerResponse(final String title,
                                        final String description,
                                        final String searchUrl,
                                        final String iconUrl,
                                        final String innerIconUrl,
                                        final String hint) {
        this.title = title;
        this.mDescription = description;
        if(!searchUrl.contains("__search_term__")){
            this.searchUrl = searchUrl.replaceFirst("%s", "__search_term__");
        }else {
            this.searchUrl = searchUrl;
        }
        this.iconUrl = iconUrl;
        this.innerIconUrl = innerIconUrl;
        this.hint = hint;
    }
    /**
     * The creator of SearchProviderServerResponse objects
     */
    public static final Parcelable.Creator<SearchProviderServerResponse> CREATOR =
            new SearchProviderServerResponseCreator();
    /**
     * Describes the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled
     *         by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Flatten this object in to a Parcel
     *
     * @param dest:
     *            The Parcel in which the object should be written.
     * @param flags:
     *            Additional flags about how the object should be written. May be
     *            0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel is positional. This write order must match the read order in the Parcel
        // constructor exactly, or fields come back swapped.
        dest.writeString(mDescription);
        dest.writeString(hint);
        dest.writeString(iconUrl);
        dest.writeString(innerIconUrl);
        dest.writeString(searchUrl);
        dest.writeString(title);
    }

    /**
     * Reads fields in the same order writeToParcel writes them. No placeholder normalisation is
     * applied here.
     */
    public SearchProviderServerResponse(Parcel in) {
        this.mDescription = in.readString();
        this.hint = in.readString();
        this.iconUrl = in.readString();
        this.innerIconUrl = in.readString();
        this.searchUrl = in.readString();
        this.title = in.readString();
    }

    @Override
    public String getSearchUrl() {
        return searchUrl;
    }
    @Override
    public String getInnerIconUrl() {
        return innerIconUrl;
    }
    @Override
    public String getDescription() {
        return mDescription;
    }
    @Override
    public String getHint() {
        return hint;
    }
    @Override
    public String getIconUrl() {
        return iconUrl;
    }
    @Override
    public String getTitle() {
        return title;
    }
    @Override
    public boolean isEnabled() {
        // Server-supplied providers are always reported as enabled.
        return true;
    }
}
