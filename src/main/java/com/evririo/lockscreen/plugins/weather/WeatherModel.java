/*
 * Holds one weather report: fromUrl downloads JSON through WoeidResolver, descends query, results
 * and item, and binds that object with Gson, returning a shared INVALID instance on any caught
 * failure. ForecastItem entries hold the current condition or a day's forecast with temperatures
 * in Fahrenheit, converted and formatted on request, and parse their date text lazily for display.
 * getForecastByOffset falls back to the current condition when the list is too short, and isValid
 * requires a condition and a title other than the constructor's placeholder.
 */
package com.evririo.lockscreen.plugins.weather;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

/** This is a model as used by the json resolver. */
class WeatherModel {

    /**
     * Inner class filled by the same deserialization as its outer model; date arrives as dd MMM
     * yyyy text.
     */
    public class ForecastItem {

        /**
         * %d takes the condition code and %s the day or night suffix, so code 31 yields a file
         * name starting 31n.
         */
        private static final String IMAGE_SOURCE_URL =
                "http://l.yimg.com/os/mit/media/m/weather/images/icons/l/%d%s-100567.png";

        /**
         * Condition code that picks the icon; 3200 is mapped to icon 44.
         */
        private int code;

        private String date;

        /**
         * Filled once by parseDate and reused afterwards.
         */
        private Date dateParsed;

        /**
         * high, low and temp are whole numbers in feedIntrinsicUnits.
         */
        private int high;

        private int low;

        private int temp;

        /** extended text identifying this forecast */
        private String text;

        /**
         * Converts from the feed's Fahrenheit to the requested unit and rounds half up to no
         * decimals, so a converted 20.6 prints as 21 followed by the unit symbol.
         */
        private String formatTemperature(final int intrinsicUnits, final TemperatureUnit units) {
            return String.format(Locale.getDefault(), "%.0f%s",
                    units.convert(intrinsicUnits, feedIntrinsicUnits), units.getSymbol());
        }

        private void parseDate() {
            try {
                // Parsing runs only on the first call; later calls reuse dateParsed.
                if (dateParsed == null) {
                    dateParsed = DATE_INPUT_FORMAT.parse(date);
                }
            } catch (final ParseException e) {
                e.printStackTrace();
                // An unparsable date falls back to the current time, so getDate and getDay show
                // today instead of failing.
                dateParsed = new Date();
            }
        }

        public String getDate() {
            parseDate();
            // Full month name and unpadded day, in US English.
            return DATE_OUTPUT_FORMAT.format(dateParsed);
        }

        public String getDay() {
            parseDate();
            // Full weekday name, in US English.
            return DOW_OUTPUT_FORMAT.format(dateParsed);
        }

        public String getHigh(final TemperatureUnit units) {
            return formatTemperature(high, units);
        }

        /**
         * Returns the icon URL for this forecast's condition code; code 3200 falls back to icon 44.
         */
        public String getImageUrl() {
            if (code == 3200) {
                return String.format(Locale.US, IMAGE_SOURCE_URL, 44, CODE_DAY);
            } else {
                // Codes 27, 29, 31 and 33 take the night suffix n and all others d.
                return String.format(Locale.US, IMAGE_SOURCE_URL, code,
                        nightCodes.contains(code) ? CODE_NIGHT : CODE_DAY);
            }
        }

        public String getLow(final TemperatureUnit units) {
            return formatTemperature(low, units);
        }

        public String getTemp(final TemperatureUnit units) {
            return formatTemperature(temp, units);
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            // Temperatures are printed in the feed's own unit.
            return "[code=" + code + ", date=" + date + ", high=" + getHigh(feedIntrinsicUnits)
                    + ", low=" + getLow(feedIntrinsicUnits) + ", text=" + text + ", temp="
                    + getTemp(feedIntrinsicUnits) + ", dateParsed=" + dateParsed + "]";
        }
    }

    private static final String CODE_DAY = "d";

    private static final String CODE_NIGHT = "n";

    /**
     * Condition codes whose icon uses the night variant.
     */
    private static final List<Integer> nightCodes = Arrays.asList(27, 29, 31, 33);

    /**
     * Placeholder title set by the constructor; a model whose title still equals it is invalid.
     */
    private static final String NO_RESULT = "City not found";

    /**
     * Offsets for getForecastByOffset: 0 is the first forecast entry, 1 the next.
     */
    static final int OFFSET_TODAY = 0;

    static final int OFFSET_TOMORROW = 1;

    /**
     * US locale keeps English month abbreviations parsable whatever the device locale.
     */
    private static final SimpleDateFormat DATE_INPUT_FORMAT = new SimpleDateFormat("dd MMM yyyy",
            Locale.US);

    private static final SimpleDateFormat DATE_OUTPUT_FORMAT = new SimpleDateFormat("MMMM d",
            Locale.US);

    private static final SimpleDateFormat DOW_OUTPUT_FORMAT = new SimpleDateFormat("EEEE", Locale.US);

    /**
     * Every temperature conversion starts from this unit.
     */
    private static final TemperatureUnit feedIntrinsicUnits = TemperatureUnit.FARENHEIT;

    @SuppressWarnings("hiding")
    private static final String TAG = WeatherModel.class.getSimpleName();

    /** Used internally, to specify a bogus model */
    private static final WeatherModel INVALID = new WeatherModel() {
        // The shared fallback always reports invalid, whatever its fields hold.
        @Override
        public boolean isValid() {
            return false;
        }
    };

    /**
     * Performs a fetch and deserialization of the passed in url to a Weather model, or the
     * invalid model on error
     */
    public static WeatherModel fromUrl(final String url) {
        // Starts as the shared INVALID instance, so each caught failure returns a non-null model
        // whose isValid is false.
        WeatherModel fetched = INVALID;

        // Network, encoding, JSON parse, IllegalStateException and ClassCastException failures are
        // caught below and leave INVALID as the result. Other runtime exceptions propagate.
        try {
            // the "long" key is renamed to match the _long field
            String payload =
                    WoeidResolver.readUrl(url)
                            .replace("\"long\"", "\"_long\"");

            // An empty payload skips parsing and keeps INVALID.
            if (!TextUtils.isEmpty(payload)) {
                // A root that is not a JSON object throws IllegalStateException, which is caught
                // below.
                final JsonObject begin = new JsonParser().parse(payload).getAsJsonObject();
                if (!begin.isJsonNull()) {
                    // getAsJsonObject returns null for a missing member, hence the null check at
                    // each level; a member that is not an object throws ClassCastException, caught
                    // below.
                    JsonObject query = begin.getAsJsonObject("query");
                    if (query != null) {
                        query = query.getAsJsonObject("results");
                        if (query != null) {
                            query = query.getAsJsonObject("item");
                            if (query != null) {
                                // Gson builds the model through the no-argument constructor, so
                                // keys absent from item keep the constructor defaults.
                                fetched = WoeidResolver.gson.fromJson(query, WeatherModel.class);
                            }
                        }
                    }
                }
            } // else no data
        } catch (final ClientProtocolException e) {
            e.printStackTrace();
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        } catch (final JsonParseException e) {
            e.printStackTrace();
        } catch (final ClassCastException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, logging the URL with the result's toString, including the
            // INVALID fallback.
            Log.d(TAG, String.format("fromUrl: url=%s result=%s", url, fetched));
        }
        return fetched;
    }

    /** Point in time weather description; similar to {@link #forecast} */
    private ForecastItem condition;

    /** Forecast items; similar to {@link #condition} */
    private List<ForecastItem> forecast;

    /**
     * May contain line breaks, which toString escapes.
     */
    private String description;

    /** Link to the weather page */
    private String link;

    /** See {@link Uri#parse(String)} */
    private Uri linkParsed;

    /** parsed latitude */
    private Double lat;

    /** parsed longitude */
    private Double _long;

    private String pubDate;

    private String title;

    // for use by gson specifically
    WeatherModel () {
        // Without matching keys the model keeps an empty forecast list and the NO_RESULT title,
        // which makes isValid false.
        forecast = Collections.emptyList();
        title = NO_RESULT;
    }

    public ForecastItem getCondition() {
        return condition;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Yields the forecast
     *
     * @return the list of forecast items
     */
    public List<ForecastItem> getForecast() {
        return forecast;
    }

    public ForecastItem getForecastByOffset (final int offset) {
        // An offset past the list returns the current condition, so offset 1 with a one-item
        // forecast gives condition; a negative offset reaches get and throws.
        return offset >= forecast.size() ? condition : forecast.get(offset);
    }

    public Double getLat() {
        return lat;
    }

    /**
     * Returns a parsed version of {@link #link}
     *
     * @see Uri#parse(String)
     */
    public Uri getLink() {
        // parsed lazily
        if (linkParsed == null && link != null) {
            // Cached after the first call; the result stays null while link is null.
            linkParsed = Uri.parse(link);
        }
        return linkParsed;
    }

    public Double getLong() {
        return _long;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getTitle() {
        return title;
    }

    public boolean isValid() {
        // Valid only with a non-null condition and a title changed from NO_RESULT; INVALID
        // overrides this to always return false.
        return condition != null && !NO_RESULT.equals(title);
    }

    @Override
    public String toString() {
        // Calling getLink fills the cached linkParsed, and escaping newlines in description keeps
        // the log entry on one line.
        return "[title=" + title + ", lat=" + lat + ", _long=" + _long + ", link=" + getLink()
                + ", pubDate=" + pubDate + ", condition=" + condition + ", description=["
                + (description == null ? null : description.replace("\n", "\\n")) + "], forecast=" + forecast + "]";
    }
}
