package app.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import taltetro.binding.BindingResolver;
import app.content.Content;
import app.content.JsonContent;
import app.core.FragmentProvider;
import app.core.ResourceAccess;
import app.core.StringIds;
import app.core.StyleIds;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;

/**
 * Display dialog with contact information.
 * <p/>
 * If passed 'displayaddcontact' is true, an ADD CONTACT button is displayed,
 * which allows to add a new contact.
 * <p/>
 * The 'parameter' can be the name of a configuration file with the following content:
 * <pre>{@code
 * 	{
 * 	    content : "content.json"
 *      title : "...",
 * 		name: "",
 * 		phone: "",
 * 		mobile: "",
 * 		email: "",
 * 		web: "",
 * 		address: "",
 * 		company: "",
 * 		jobtitle: "",
 * 		displayaddcontact: true,
 *  }
 * }</pre>
 * <p/>
 *
 * The '*' can be a data value or a data source to be resolved. Alternatively a 'content' can be specified.
 * If provided, the title is resolved using the passed content.
 */
public class ContactDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Tag used for every log call in this class.
     */
    private static final String TAG = "a";

    /**
     * Filled in onCreateDialog and handed to the adapter as the same list, so an adapter position
     * is also an index here for onClick.
     */
    private List entries;
    /**
     * Stays null when no 'parameter' argument was passed or the file could not be read or parsed;
     * onCreateDialog then shows an error dialog.
     */
    private JSONObject config;
    /**
     * Stays null if loading failed or no content was given at all; onCreateDialog then shows an
     * error dialog.
     */
    private Content content;

    private ResourceAccess configLoader;

    /**
     * Add an entry to a list of contact entries if a value is extracted for a specified key
     * and that value is not empty.
     *
     * @param entries   the list with contact entries
     * @param key       key for value to be extracted
     * @param entryType type of the contact entry to be added
     */
    private void addEntry(List entries, String key, ContactEntry.ContactType entryType) {
        // A missing key yields null here rather than an empty string; the resolved value decides
        // whether an entry is added.
        String value = config.optString(key, null);
        value = BindingResolver.resolveTextSource(getActivity(), value, content);
        if (!TextUtils.isEmpty(value)) {
            entries.add(new ContactEntry(value, entryType));
        }
    }

    /**
     * Extract value for specified key and set it on the specified intent using the
     * specified name. If there is no value, nothing will be set!
     *
     * @param intent   the intent to set the value onto
     * @param key      name of the key to extract the value for
     * @param extraKey name of the extra to set on the intent
     * @return whether or not an extra was set
     */
    private boolean putConfiguredExtra(Intent intent, String key, String extraKey) {
        // Read again on every call, so the values reflect the content at the time the ADD CONTACT
        // button is pressed.
        String value = config.optString(key, null);
        value = BindingResolver.resolveTextSource(getActivity(), value, content);
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(extraKey, value);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lazy load for configLoader, since we need the context before we can create it
     */
    private ResourceAccess getConfigLoader() {
        if (configLoader == null) {
            configLoader = new ResourceAccess(getActivity());
        }
        return configLoader;
    }

    /**
     * Load the configuration if specified
     *
     * @param params the arguments whose 'parameter' is expected to be the name of a json file containing configuration
     */
    private void loadConfig(Bundle params) {

        // Without a 'parameter' nothing is loaded and config stays null.
        String parameter = params.getString("parameter");
        if (parameter == null) {
            return;
        }
        try {
            String cfgText = getConfigLoader().readString(parameter);
            config = new JSONObject(cfgText);
        } catch (JSONException je) {
            // Both failures only log, leaving config null so that the error dialog is shown
            // instead of the list.
            Log.e(TAG, "Failed to parse config.", je);
        } catch (IOException e) {
            Log.e(TAG, "Failed to load config", e);
        }
    }

    private void loadContent(final Bundle params) {
        // A 'content' file named in the config takes precedence. The passed 'content' argument is
        // only used when the config has no such key, so a failing file does not fall back to it.
        String key = config.optString("content", null);

        if(key != null) {
            try {
                // Uses the field directly. This works because loadContent only runs after
                // loadConfig produced a config, which required getConfigLoader() to create the
                // loader.
                content = new JsonContent(configLoader.readString(key));
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse content", e);
            } catch (IOException e) {
                Log.e(TAG, "Failed to load content", e);
            }
        } else {
            String contentText = params.getString("content");
            if(!TextUtils.isEmpty(contentText)) {
                try {
                    content = new JsonContent(contentText);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse passed content ", e);
                }
            }
        }
    }

    /**
     * Builds all defined contact entries {@see ContactEntry.ContactType}.
     * Can result in an empty list
     */
    private List buildEntries() {
        // The order of these calls fixes the order of rows in the dialog. Keys with no resolved
        // value are left out, so the list may be empty.
        List entries = new ArrayList();
        addEntry(entries, "phone", ContactEntry.ContactType.PHONE);
        addEntry(entries, "mobile", ContactEntry.ContactType.MOBILE);
        addEntry(entries, "email", ContactEntry.ContactType.EMAIL);
        addEntry(entries, "web", ContactEntry.ContactType.WEB);
        addEntry(entries, "address", ContactEntry.ContactType.ADDRESS);
        return entries;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        // Configuration is checked before content, so a missing config is the error that gets
        // reported.
        if (config == null) {
            dialog.setTitle("Error");
            dialog.setMessage("Failed to load configuration");
            return dialog.create();
        }

        if(content == null) {
            dialog.setTitle("Error");
            dialog.setMessage("Failed to load content");
            return dialog.create();
        }

        // Missing "title" gives an empty string. The 'title' argument is only a fallback when the
        // resolved config title is empty.
        String title = config.optString("title");
        title = BindingResolver.resolveTextSource(getActivity(), title, content);
        if(TextUtils.isEmpty(title) && getArguments().containsKey("title")) {
            title = getArguments().getString("title");
        }
        dialog.setTitle(title);

        entries = buildEntries();

        dialog.setAdapter(new ContactAdapter(getActivity(), entries), this);

        // The button is shown unless the config explicitly sets it to false.
        if (config.optBoolean("displayaddcontact", true)) {
            dialog.setPositiveButton(getActivity().getString(StringIds.addContact), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
                    putConfiguredExtra(intent, "name", ContactsContract.Intents.Insert.NAME);
                    // Email and phone are flagged primary only when present; a phone becomes a
                    // work number.
                    if (putConfiguredExtra(intent, "email", ContactsContract.Intents.Insert.EMAIL)) {
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_ISPRIMARY, true);
                    }
                    if (putConfiguredExtra(intent, "phone", ContactsContract.Intents.Insert.PHONE)) {
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_ISPRIMARY, true);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                    }
                    putConfiguredExtra(intent, "jobtitle", ContactsContract.Intents.Insert.JOB_TITLE);
                    // "mobile" goes to the secondary phone slot typed as mobile, so it does not
                    // compete with "phone".
                    if (putConfiguredExtra(intent, "mobile", ContactsContract.Intents.Insert.SECONDARY_PHONE)) {
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    }
                    if (putConfiguredExtra(intent, "address", ContactsContract.Intents.Insert.POSTAL)) {
                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_ISPRIMARY, true);
                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                    }
                    putConfiguredExtra(intent, "company", ContactsContract.Intents.Insert.COMPANY);
                    getActivity().startActivity(intent);
                }
            });
        }
        return dialog.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, StyleIds.themeDefault);

        // Content is loaded only once a config exists, because loadContent reads keys from config.
        Bundle args = getArguments();
        loadConfig(args);
        if(config == null) {
            return;
        }
        loadContent(args);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i indexes entries directly, which holds because the adapter was built on this same list.
        ContactEntry entry = (ContactEntry) entries.get(i);
        new Action.ActionBuilder()
                .setAction(entry.getIntentAction())
                .setParameter(entry.getValue())
                .execute(getActivity());
    }

    public static class DialogFactory implements FragmentProvider {

        @Override
        public DialogFragment getFragment(Action ref) {
            ContactDialogFragment dialog = new ContactDialogFragment();
            Bundle params = new Bundle();
            params.putString("parameter", ref.getParameter());
            // A non-empty selection is passed as content in place of the action's content.
            String content = ref.getSelection();
            params.putString("content", TextUtils.isEmpty(content) ? ref.getContent() : content);
            params.putString("title", ref.getTitleOrEmpty());
            dialog.setArguments(params);
            return dialog;
        }
    }
}
