package app.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;

import app.core.FragmentProvider;
import app.core.ResourceAccess;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.StyleIds;

import org.json.JSONObject;

import se.lanteno.taltetro.Action;

/**
 * This fragment shows details about a specific object/resource. The fragment
 * is read-only and gets it content from the resource or the resource configuration or
 * both. The fragment can show and text/information and image.
 */
public class InfoFragment extends DialogFragment {

    private static final String TAG = "x";

    // Provider for this fragment
    public static class Factory implements FragmentProvider {

        // Create a fragment given an action
        @Override
        public DialogFragment getFragment(Action action) {
            // Create the fragment
            InfoFragment fragment = new InfoFragment();
            // Pass parameters
            Bundle args = new Bundle();
            // These keys must match the ones read back in onCreateView.
            args.putString("parameter", action.getParameter());
            args.putString("config", action.getConfiguration());
            args.putString("content", action.getContent());
            fragment.setArguments(args);
            // Done
            return fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show as dialog without title
        this.setStyle(DialogFragment.STYLE_NO_TITLE, StyleIds.themeDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        View view = inflater.inflate(ResourceIds3.fragmentInfo, container, false);
        // Load the resources
        ResourceAccess resolver = new ResourceAccess(this.getActivity());
        try {
            // Get the configuration
            String confKey = this.getArguments().getString("config");
            String contKey = this.getArguments().getString("content");
            String param = this.getArguments().getString("parameter");
            // The parameter is either content or config URL: the resource name begins with 'config-'
            if (!TextUtils.isEmpty(param)) {
                // A "config-" parameter fills the config key only when none was given; otherwise
                // it becomes the content key, but only if that is empty.
                if (param.startsWith("config-") && TextUtils.isEmpty(confKey)) {
                    confKey = param;
                } else if (TextUtils.isEmpty(contKey)) {
                    // Assume full path to content
                    contKey = param;
                }
            }
            JSONObject conf = new JSONObject();
            if (!TextUtils.isEmpty(confKey)) {
                // The config file is only a pointer; the fields shown always come from the content
                // it names or from contKey.
                JSONObject config = new JSONObject(resolver.readString(confKey));
                // This may be a redirect
                if (config.has("content")) {
                    // A "content" entry in the config takes priority over contKey.
                    conf = new JSONObject(resolver.readString(config.optString("content")));
                } else if (!TextUtils.isEmpty(contKey)) {
                    conf = new JSONObject(resolver.readString(contKey));
                }
            } else if (!TextUtils.isEmpty(contKey)) {
                // Load plain content
                conf = new JSONObject(resolver.readString(contKey));
            }
            // Get the views
            TextView title = view.findViewById(ResourceIds2.title);
            // Set title
            if (conf.has("title") && conf.optString("title").length() > 0) {
                // Each text field shows only when its value is non-empty; otherwise it is hidden
                // so it takes no space.
                title.setText(conf.optString("title"));
            } else {
                title.setVisibility(View.GONE);
            }
            // Get the views
            TextView copyright = view.findViewById(ResourceIds2.copyright);
            // Set copyright
            if (conf.has("copyright") && conf.optString("copyright").length() > 0) {
                copyright.setText(conf.optString("copyright"));
            } else {
                copyright.setVisibility(View.GONE);
            }
            // Get the views
            TextView credits = view.findViewById(ResourceIds2.credits);
            // Set credits
            if (conf.has("credits") && conf.optString("credits").length() > 0) {
                credits.setText(conf.optString("credits"));
            } else {
                credits.setVisibility(View.GONE);
            }
            ImageView image = view.findViewById(ResourceIds2.image);
            // Set image
            if (conf.has("image") && conf.optString("image").length() > 0) {
                try {
                    image.setImageURI(resolver.getUri(conf.optString("image")));
                } catch (IOException e) {
                    // A failed read only logs; the image view stays visible without an image.
                    Log.e(TAG, "Unable to read image", e);
                }
            } else {
                image.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any read or JSON error skips the remaining steps, leaving those views as inflated.
            Log.e(TAG, "Unable to read configuration", e);
        }
        return view;
    }

}
