package app.core;

import se.lanteno.taltetro.R;

/**
 * The PickerCell styleable, taken from the generated R.
 */
public abstract class StyleableAttrs {
    public static final int[] PICKER_CELL_ATTRS = R.styleable.PickerCell;
    /**
     * Index of the styleName attribute within PICKER_CELL_ATTRS.
     */
    public static final int PICKER_CELL_STYLE_NAME = R.styleable.PickerCell_styleName;
}
