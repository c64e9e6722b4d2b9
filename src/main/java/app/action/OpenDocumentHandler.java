/*
 * Opens a document named by the action parameter. A parameter without a URI scheme is treated as a
 * path in the app's own resources. If ResourceAccess does not report that path available, a
 * ServiceProgressDialog is shown for it. Otherwise the file is served through the app's content
 * provider URI, with a MIME type guessed from its extension. A parameter with a scheme is sent to
 * a PDF viewer; when none exists, it is wrapped in a hosted viewer link and opened in the browser.
 * An empty parameter is not handled.
 */
package app.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import androidx.fragment.app.FragmentActivity;
import app.core.LocalizationManager;
import app.core.ResourceAccess;
import app.core.StringIds;
import app.dialog.ServiceProgressDialog;
import app.util.SetUtils;
import app.util.ViewUtils;
import se.lanteno.taltetro.Action;

/**
 * This handler tries to open a file from the apps data folder
 */
public class OpenDocumentHandler extends AbstractActionHandler
{
    private final static String TAG = "v";
    private final static Set ACTIONS = SetUtils.setOf("opendocument");

    /**
     * Needs a FragmentActivity to host the dialog fragment. Any other context only logs and
     * returns false, and perform passes that on as its result.
     */
    private boolean openDocument(Context context, String fileName, String title)
    {
        if(context instanceof FragmentActivity)
        {
            ServiceProgressDialog newFragment = ServiceProgressDialog.newInstance(fileName, title);
            ViewUtils.showDialogFragment((FragmentActivity) context, newFragment);
        }
        else
        {
            Log.e(TAG, "Non activity context can not open document");
            return false;
        }
        return true;
    }



    @Override
    public Set getHandledActions()
    {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action)
    {
        if(TextUtils.isEmpty(action.getParameter()))
        {
            return false;
        }

        Uri parsedUri = Uri.parse(action.getParameter());
        // No scheme means a relative name such as "docs/manual.pdf"; a value with a scheme goes to
        // the else branch.
        if(TextUtils.isEmpty(parsedUri.getScheme()))
        {
            ResourceAccess access = new ResourceAccess(context);
            if(!access.isAvailable(action.getParameter()))
            {
                // A file that is not available locally is handed to the progress dialog together
                // with the action title.
                return openDocument(context, action.getParameter(), action.getTitleOrEmpty());
            }

            // The provider authority is built from the package name, and the parameter becomes the
            // URI path.
            Uri uri = Uri.parse("content://" + context.getPackageName() + ".DataItemContentProvider/" + action.getParameter());

            String extension = MimeTypeMap.getFileExtensionFromUrl(action.getParameter());

            Intent viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);

            // The read grant lets the receiving viewer open the provider URI.
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A non-activity context cannot start an activity in an existing task, so NEW_TASK is
            // added.
            if(!(context instanceof Activity))
            {
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // For "manual.pdf" the extension is "pdf". An unknown extension gives a null type, and
            // the error message then leaves the type part empty.
            String extractedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            viewIntent.setDataAndType(uri, extractedMimeType);

            try
            {
                context.startActivity(viewIntent);
            }
            catch (ActivityNotFoundException e)
            {
                // When no app can view the file, an alert shows the file name and, if known, the
                // MIME type in parentheses.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(LocalizationManager.getInstance().getString(StringIds.OPEN_DOCUMENT_ERROR_TITLE));
                builder.setMessage(String.format(LocalizationManager.getInstance().getString(StringIds.OPEN_DOCUMENT_ERROR_MESSAGE), action.getParameter(), extractedMimeType != null ? "(" + extractedMimeType + ")" : ""));
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
        else
        {
            // Try opening PDF's with default viewer, then open in browser if not installed
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The PDF type is assumed for every URI that has a scheme.
            intent.setDataAndType(parsedUri, "application/pdf");
            if(!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                String extractedLink = action.getParameter();
                try
                {
                    // The whole link is URL-encoded so it fits as one query parameter. If encoding
                    // fails, the raw link is used.
                    extractedLink = URLEncoder.encode(extractedLink, "utf-8");
                }
                catch (UnsupportedEncodingException ignored)
                {
                }

                String link = "https://docs.google.com/gview?embedded=true&url=" + extractedLink;

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // Copies the first intent's flags, so NEW_TASK carries over for non-activity
                // contexts.
                browserIntent.addFlags(intent.getFlags());
                context.startActivity(browserIntent);
            }
        }


        // Reports handled once an attempt was made, including when only the error alert was shown.
        return true;
    }
}
