/*
 * Hosts an ImageView inside a FrameLayout and positions and pads it from a JSON cell
 * configuration, then hands the configuration's bindings to a Binder.
 */
package se.lanteno.taltetro.cell.viewcell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.Configurable;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ViewUtils;
import app.util.CellConfigs;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;

public class ImageViewCell extends FrameLayout implements Configurable {

    private static final String TAG = "ImageViewCell";

    private ImageView imageView;

    public ImageViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        // With attachToRoot true, the inflated views become children of this cell, so the cast at
        // the next step needs imageView's direct parent to be this FrameLayout.
        LayoutInflater.from(getContext()).inflate(ResourceIds3.imageViewCell, this, true);
        imageView = (ImageView) findViewById(ResourceIds2.imageView);
    }

    @Override
    public void setConfiguration(JSONObject conf) {

        // A null configuration leaves the image's gravity, the padding and the bindings unchanged.
        if (conf == null) {
            return;
        }

        try {
            int gravity = CellConfigs.getGravity(conf);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            lp.gravity = gravity;
            imageView.setLayoutParams(lp);

            // A missing "padding" gives 0. A value of 8 is read as dp and rounded to whole pixels
            // before being applied equally to all four sides.
            int padding = ViewUtils.dpToPxRounded(getContext(), conf.optInt("padding", 0));
            setPadding(padding, padding, padding, padding);

            // A missing or non-array "bindings" throws JSONException, which is logged below.
            // Gravity and padding set above stay applied.
            final Binder binder = new Binder(conf.getJSONArray("bindings"));
            binder.bind(getContext(), this, null);
        } catch (JSONException e) {
            Log.e(TAG, "Could not load content", e);
        }
    }
}
