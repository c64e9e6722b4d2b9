/*
 * Builds a picker row whose two standard text lines are styled from the theme. Its pressable
 * background comes from a style name read from the view's XML attributes. The style name is read
 * before the theme is applied, because applyTheme uses it.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.core.ResourceIds3;
import app.core.StyleableAttrs;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;

public class PickerCell extends LinearLayout {

    /**
     * Null when the cell is built without attributes or the attribute is not set; in that case no
     * pressable background is applied.
     */
    private String styleName;

    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
    public PickerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(ResourceIds3.app_pickercell, this, true);
        if (attrs != null) {
            TypedArray styled = getContext().obtainStyledAttributes(attrs, StyleableAttrs.PICKER_CELL_ATTRS);
            styleName = styled.getString(StyleableAttrs.PICKER_CELL_STYLE_NAME);
            // Android requires a TypedArray to be recycled once its values are read.
            styled.recycle();
        }
        applyTheme(ThemeLoader.getTheme(getContext()));
    }

    public void applyTheme(Theme theme) {
        ViewStyler viewStyler = new ViewStyler(getContext(), theme, this);
        viewStyler.setTextStyle(android.R.id.text1, "pickerTitle");
        viewStyler.setTextStyle(android.R.id.text2, "pickerSubtitle");
        if (styleName != null) {
            theme.applyPressableBackground(getContext(), this, styleName);
        }
    }


}
