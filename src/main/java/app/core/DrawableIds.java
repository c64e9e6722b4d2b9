/*
 * Gives each drawable the code uses a named int field holding its id from the generated R. The
 * class has no state and no methods, and its fields run in alphabetical order ignoring case.
 * Because each field reads its entry from R, renaming or removing a drawable file stops this class
 * compiling until its field is changed to match.
 */
package app.core;

import se.lanteno.taltetro.R;

/**
 * Drawables, taken from the generated R. collapsedIcon, expandedIcon and menuIcon are vector
 * drawables, because their callers load them with VectorDrawableCompat.
 */
public abstract class DrawableIds {
    public static final int audioPlaceholder = R.drawable.audio_placeholder;
    public static final int calendarMarker = R.drawable.calendar_marker;
    public static final int collapsedIcon = R.drawable.collapsed_icon;
    public static final int DRAWER_ICON = R.drawable.drawer_icon;
    public static final int expandedIcon = R.drawable.expanded_icon;
    public static final int fieldLocked = R.drawable.field_locked;
    public static final int fieldUnlocked = R.drawable.field_unlocked;
    public static final int menuIcon = R.drawable.menu_icon;
    public static final int more = R.drawable.more;
    public static final int pause = R.drawable.pause;
    public static final int play = R.drawable.play;
    /**
     * resIdIconPause holds the same id as pause, and resIdIconPlay the same as play, so pointing
     * one of a pair at another drawable leaves the other unchanged.
     */
    public static final int resIdIconPause = R.drawable.pause;
    public static final int resIdIconPlay = R.drawable.play;
    /**
     * Weather icons come one drawable per condition, and each thunder variant of rain, showers,
     * sleet and snow is a drawable of its own.
     */
    public static final int weatherCloud = R.drawable.weather_cloud;
    public static final int weatherFair = R.drawable.weather_fair;
    public static final int weatherFog = R.drawable.weather_fog;
    public static final int weatherPartCloud = R.drawable.weather_part_cloud;
    public static final int weatherRain = R.drawable.weather_rain;
    public static final int weatherRainThunder = R.drawable.weather_rain_thunder;
    public static final int weatherShowers = R.drawable.weather_showers;
    public static final int weatherShowersThunder = R.drawable.weather_showers_thunder;
    public static final int weatherSleet = R.drawable.weather_sleet;
    public static final int weatherSleetThunder = R.drawable.weather_sleet_thunder;
    public static final int weatherSnow = R.drawable.weather_snow;
    public static final int weatherSnowThunder = R.drawable.weather_snow_thunder;
    public static final int weatherSun = R.drawable.weather_sun;
}
