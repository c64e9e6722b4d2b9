/*
 * Builds a popup that only inflates its image layout into itself. It applies no theme styling, so
 * its whole look comes from the layout.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.core.ResourceIds3;

public class PopupImage extends FrameLayout {

    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
	public PopupImage(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews(context);
	}

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(ResourceIds3.app_popupimage, this, true);
    }

}
