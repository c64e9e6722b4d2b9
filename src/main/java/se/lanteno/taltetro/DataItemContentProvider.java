/*
 * Serves items named by the last segment of a content URI: query answers with a one-row cursor of
 * file metadata, and openFile hands back a read-only descriptor for the file that ResourceAccess
 * resolves. Each call builds its own ResourceAccess from the context, so no state is shared
 * between calls. Writes are not supported: insert returns null, and update and delete report zero
 * rows.
 */
package se.lanteno.taltetro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import app.core.ResourceAccess;

/**
 * Exposes data items resolved through {@link ResourceAccess}.
 */
public class DataItemContentProvider extends ContentProvider {

    private static final String TAG = "DataItemContentProvider";

    @Override
    public boolean onCreate() {
        // Nothing is prepared at startup.
        return true;
    }

    /**
     * Maps selected columns containing meta-info about an item.
     * See {@link android.provider.MediaStore} for details.
     */
    private Object getColumnValue(Uri uri, ResourceAccess resourceAccess, String filePath, String columnName) {
        // Title and display name are both the bare item name; _data is the content URI itself,
        // datetaken is the time of the query, _id and orientation are fixed at 0, and unknown
        // columns get null.
        if ("_display_name".equals(columnName) || "title".equals(columnName)) {
            return filePath;
        } else if ("_size".equals(columnName)) {
            return getFileSize(resourceAccess, filePath);
        } else if ("_data".equals(columnName)) {
            return uri.toString();
        } else if ("datetaken".equals(columnName)) {
            return System.currentTimeMillis();
        } else if ("_id".equals(columnName)) {
            return 0;
        } else if ("orientation".equals(columnName)) {
            return 0;
        } else if ("mime_type".equals(columnName)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
            // Returns null when the extension has no known MIME type.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    private long getFileSize(ResourceAccess resourceAccess, String fileName) {
        // Unavailable items and lookup failures both report size 0, so a query never fails on this
        // column.
        if (!resourceAccess.isAvailable(fileName)) {
            return 0;
        }

        try {
            Uri uri = resourceAccess.getUri(fileName);
            return new File(uri.getPath()).length();
        } catch (IOException e) {
            Log.e(TAG, "Failed to determine file size of " + fileName, e);
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        ResourceAccess resourceAccess = new ResourceAccess(getContext());

        try {
            String contentLocation = uri.getPath();
            // Only the last segment counts: /items/a b.txt gives "a b.txt", which URLEncoder turns
            // into a+b.txt and the replace into a%20b.txt before lookup.
            String path = contentLocation.substring(contentLocation.lastIndexOf("/") + 1);
            String encodedPath = URLEncoder.encode(path, "UTF-8").replace("+", "%20");

            Uri fileUri = resourceAccess.getUri(encodedPath);
            File file = new File(fileUri.getPath());

            if (!file.exists()) {
                throw new FileNotFoundException("Could not open " + encodedPath);
            }

            // Opened read-only whatever mode the caller asked for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        } catch (IOException e) {
            // The FileNotFoundException thrown above is an IOException too, so it is caught here
            // and rethrown with its message wrapped.
            throw new FileNotFoundException("IOException " + e);
        }

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ResourceAccess resourceAccess = new ResourceAccess(getContext());

        String contentLocation = uri.getPath();
        String filePath = contentLocation.substring(contentLocation.lastIndexOf("/") + 1);
        if (resourceAccess.isAvailable(filePath)) {
            if (projection == null) {
                // A null projection means the six default columns.
                projection = new String[]{"_data", "mime_type", "_display_name", "title", "_size", "_id"};
            }

            Object[] values = new Object[projection.length];

            for (int i = 0; i < projection.length; i++) {
                values[i] = getColumnValue(uri, resourceAccess, filePath, projection[i]);
            }

            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(values);
            return cursor;
        }

        // An unavailable item yields an empty cursor with no columns, not null.
        return new MatrixCursor(new String[]{});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
