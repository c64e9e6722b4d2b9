package taltetro.binding;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import app.content.Content;
import app.core.ViewAction;
import se.lanteno.taltetro.Binder;

/**
 * Sets a ProgressBar's progress from resolved text. Any other view type makes the cast throw.
 */
public class ProgressBarBinder implements ViewBinder {
    private static final String TAG = "ProgressBarBinder";

    @Override
    public String bind(Context context, Binder binder, View view, ViewAction binding, Content content) {
        ProgressBar progressBar = (ProgressBar) view;
        String value = BindingResolver.resolveText(context, binding.getSource(), content);
        if (value != null) {
            try {
                // Text that does not parse leaves the bar unchanged and is only logged. The raw
                // text is still returned.
                int progress = (int) Math.round(Double.parseDouble(value));
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Not a number: " + value);
            }
        }
        return value;
    }
}
