/*
 * Creates signature cells. It builds a SignatureHost that re-measures against its
 * SignatureComponent, styles it, and binds the inner SignatureView to the row position. It then
 * names that view and restores a saved signature file from a SignatureViewModel keyed by the name.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.binding.SignatureBinding;
import app.cells.AttachStateListener;
import app.cells.CellManager;
import app.cells.ViewFactory;
import app.signature.SignatureHost;
import app.signature.SignatureViewModel;

import app.core.Theme;
import app.core.ThemeLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureViewFactory implements ViewFactory {
    private static final String TAG = "j";

    public SignatureViewFactory() {
    }

    @Override
    public View create(CellManager manager, Context context, JSONObject spec,
                       ViewGroup container, ViewGroup.LayoutParams layoutParams, int position) {
        final SignatureComponent component = new SignatureComponent(context, spec);
        SignatureHost view = new SignatureHost(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                Pair<Integer, Integer> size = component.measure(this, widthMeasureSpec, heightMeasureSpec);
                if (size != null) {
                    super.onMeasure(size.first, size.second);
                }
            }
        };
        Theme theme = ThemeLoader.getTheme(context);

        component.apply(view, layoutParams, theme);
        // The binding targets the inner SignatureView, not the host.
        new AttachStateListener(new SignatureBinding(view.getSignatureView(), position)).attach(view);

        try {
            // getString throws JSONException when "name" is absent. That skips naming and
            // restoring, but the styled, bound view is still returned.
            String name = spec.getString("name");

            // Naming and restoring need a FragmentActivity as the ViewModelProvider owner. With
            // any other Context the view stays unnamed and no file is restored.
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;

                view.getSignatureView().setName(name);

                // The name is the ViewModelProvider key, so every cell with the same name in this
                // activity shares one SignatureViewModel and its file.
                SignatureViewModel model = new ViewModelProvider(activity).get(name, SignatureViewModel.class);

                // Only an existing file reference is restored, and only its path reaches the view.
                if (model.getSignatureFile() != null) {
                    view.getSignatureView().setSignatureFile(model.getSignatureFile().getPath());
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "Drawing view without name", ex);
        }

        return view;
    }
}
