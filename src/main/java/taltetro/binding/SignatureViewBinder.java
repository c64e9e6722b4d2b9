package taltetro.binding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import app.content.Content;
import app.core.ViewAction;
import app.logging.Logger;
import app.signature.SignatureHost;
import app.signature.SignatureViewModel;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.views.SignatureView;

public class SignatureViewBinder implements ViewBinder {

    private static final String TAG = "l";

    /**
     * The view must implement SignatureHost; any other view throws ClassCastException here.
     */
    @Override public String bind(Context context, Binder loader, View view, ViewAction binding, Content input) {
        SignatureView signatureView = ((SignatureHost)view).getSignatureView();

        Object tag = view.getTag();
        // A drawing still pending in the view model keyed by the view's tag wins, and the bound
        // value is not applied over it.
        if(context instanceof FragmentActivity && tag instanceof String) {
            SignatureViewModel model = new ViewModelProvider((FragmentActivity)context).get((String)tag, SignatureViewModel.class);
            if(model.getPendingSignature() != null) {
                return "drawing_in_progress";
            }
        }

        String value = BindingResolver.resolveText(context, binding.getSource(), input);
        if(!TextUtils.isEmpty(value)) {
            // The value is tried as a loadable drawable first. A null result or an IOException
            // falls through to file or signature loading.
            try {
                Drawable drawable = loader.loadDrawable(context, value);
                if(drawable != null) {
                    signatureView.setSignatureDrawable(drawable);
                    return "image_is_set";
                }
            } catch (IOException ex) {
                Logger.warn("Bound image is not a data item.");
            }
            if(value.startsWith("file://")) {
                try {
                    signatureView.setSignatureFile(new URL(value).getFile());
                } catch (MalformedURLException ex) {
                    Log.e(TAG, "Could not load signature background", ex);
                }
            } else {
                signatureView.loadSignature(value, false);
            }
            return "image_is_set";
        }
        return null;


    }
}
