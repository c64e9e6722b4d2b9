/*
 * Static holder of layout resource ids, each field read from the generated R under a fixed name.
 * It has no state and no methods.
 */
package app.core;

import se.lanteno.taltetro.R;

/**
 * Layouts of collection cells, form fields and weather views, taken from the generated R.
 */
public abstract class Layouts {
    public static final int badgeContainer = R.layout.badge_container;
    /**
     * The field name differs from the layout's file: cellContainer is the gridcell_image_title
     * layout.
     */
    public static final int cellContainer = R.layout.gridcell_image_title;
    public static final int cellContent = R.layout.cell_default;
    public static final int cellFrame = R.layout.cell_frame;
    public static final int component_weather_forecast = R.layout.component_weather_forecast;
    public static final int field_button = R.layout.field_button;
    public static final int field_image = R.layout.field_image;
    public static final int field_image_content = R.layout.field_image_content;
    public static final int view_current_weather = R.layout.view_current_weather;
}
