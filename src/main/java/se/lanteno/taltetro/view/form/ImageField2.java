/*
 * Manages a form field of one or more images taken with the camera or picked from the gallery,
 * keeping each as a JSON object with path, label and size in the images array. Picks come back
 * through onActivityResult. AsyncTasks then load and scale each image on a background thread, save
 * it as a JPEG temp file in the external cache, and update images and the ImageView2 on the main
 * thread. The initial value is resolved and decoded the same way at construction. getState yields
 * the list of paths, which valueTracker records before a change so isValid can tell whether the
 * field moved from it.
 */
package se.lanteno.taltetro.view.form;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import app.core.StringIds;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FormCallbacks;
import app.form.Validatable;
import app.form.WriteOnceValue;
import app.intent2.IntentDelegate;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.media.ImageIO;
import taltetro.binding.BindingResolver;
import app.content.Content;

public class ImageField2 implements FieldState, IntentDelegate.ResultCallback, Validatable {

    private final static String TAG_NAME = "g";
    /**
     * SimpleDateFormat is not thread safe, and buildImageJson runs from background tasks as well
     * as the main thread, so every use locks on this shared instance.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private boolean editMode;
    private boolean required;
    private boolean multiple;

    /**
     * JPEG quality from 0 to 100, used by encodeBase64. Temp files written by saveBitmap always
     * use 100.
     */
    private int quality;
    /**
     * Limit in pixels for the longest side, read from maxsize. -1 or any value not above zero
     * disables it.
     */
    private int maxSize;

    private Context context;

    private JSONArray images;
    private File tempFile;

    private ImageView2 view;

    private String error;

    /**
     * Records the state before a change so isValid can compare the current state against it.
     */
    private WriteOnceValue valueTracker;

    /**
     * Scale image down so that its longest side is at most 2000 pixels.
     * If both sides are less than 2000 no scaling is done.
     */
    private static Bitmap scaleDown(Bitmap image) {
        // Example: 4000x3000 gives wRatio 2.0 and hRatio 1.5, so width becomes 2000 and height
        // 3000 / 2.0 = 1500. A side of exactly 2000 still takes this path but keeps the same size.
        double wRatio = image.getWidth() / (2000.0d);
        double hRatio = image.getHeight() / (2000.0d);

        if (hRatio >= 1.0d || wRatio >= 1.0d) {
            int width, height;
            // The larger ratio belongs to the longer side, which is pinned to 2000 while the other
            // side keeps the aspect ratio.
            if (hRatio > wRatio) {
                width = (int) (image.getWidth() / hRatio);
                height = 2000;
            } else {
                height = (int) (image.getHeight() / wRatio);
                width = 2000;
            }
            return Bitmap.createScaledBitmap(image, width, height, false);
        }
        return image;
    }

    public ImageField2(Context context, JSONObject config, Content view, FormCallbacks inputStore) {
        this.context = context;
        this.valueTracker = new WriteOnceValue();

        required = config.optBoolean("required", false);
        // Accepts low (45), medium (67), high or empty (90), or a whole number from 0 to 100.
        // Out-of-range or unparsable text falls back to 90, so "120" and "abc" both give 90.
        String qualityVal = config.optString("quality", "");
        if (qualityVal.equals("low")) {
            this.quality = 45;
        } else if (qualityVal.equals("medium")) {
            this.quality = 67;
        } else if (TextUtils.isEmpty(qualityVal) || qualityVal.equals("high")) {
            this.quality = 90;
        } else {
            try {
                int quality = Integer.parseInt(qualityVal);
                if (quality >= 0 && quality <= 100) {
                    this.quality = quality;
                } else {
                    this.quality = 90;
                }
            } catch (NumberFormatException e) {
                this.quality = 90;
            }
        }
        this.maxSize = config.optInt("maxsize", -1);
        multiple = config.optBoolean("multiple", false);
        // The form's dirty flag at construction sets edit mode, which makes getValue return base64
        // data for a single-image field.
        editMode = inputStore.isDirty();

        // Binding resolution runs on the thread pool, and setValue is then applied on the main
        // thread in onPostExecute, so images stay null until it finishes.
        new DecodeValueTask()
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config, view);
    }

    private void showError(String error) {
        this.error = error;
        if (view != null) {
            view.setError(error);
        }
    }

    private void startActivityForCode(Intent intent, int code) {
        // IntentDelegate routes the result back to this object's onActivityResult and needs a
        // FragmentActivity. With any other context nothing is launched and only an error is
        // logged.
        if (this.context instanceof FragmentActivity) {
            IntentDelegate.launch(((FragmentActivity) this.context), intent, code, this);
        } else {
            Log.e(TAG_NAME, "Could not start activity");
        }
    }

    private boolean fileExists(String path) {
        if (path != null) {
            Uri uri = Uri.parse(path);
            File file = new File(uri.getPath());
            return file.exists();
        }
        return false;
    }

    private String encodeBase64(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            // The content resolver opens file and content URIs alike. The decoded bitmap is
            // re-encoded as JPEG at the configured quality and recycled once compressed.
            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            bitmap.recycle();
            // NO_WRAP yields a single line without newlines, the same flag DecodeDataTask decodes
            // with.
            return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);

        } catch (FileNotFoundException e) {
            Log.e(TAG_NAME, "File not found for inputimage");
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG_NAME, "Could not close input stream", e);
                }
            }
        }
    }

    private Uri saveBitmap(Bitmap bitmap) {
        try {
            // Each save creates a new uniquely named temp file, so earlier images are not
            // overwritten. Null on an I/O failure lets callers skip the image.
            Uri uri = Uri.fromFile(createTempFile());
            ImageIO.save(bitmap, 100, uri);
            return uri;
        } catch (IOException e) {
            Log.e(TAG_NAME, "Could not create file", e);
            return null;
        }
    }

    private JSONObject buildImageJson(Uri uri) {
        JSONObject json = new JSONObject();
        try {
            json.put("path", uri.toString());

            // The label is the file's last-modified time in DATE_FORMAT, and the size is a
            // readable form of its byte length. A missing file gives 0 for both.
            File f = new File(uri.getPath());
            String label;
            synchronized (DATE_FORMAT) {
                label = DATE_FORMAT.format(new Date(f.lastModified()));
            }
            json.put("label", label);
            json.put("size", StringUtils.formatFileSize(f.length()));
            return json;
        } catch (JSONException e) {
            Log.e(TAG_NAME, "", e);
            return json;
        }
    }

    /**
     * Records the prior state first. Index -1 clears all images, any other index removes that
     * entry through JsonUtils.removeAt, and the view is refreshed in both cases.
     */
    public void updateImages(int index) {
        valueTracker.setOnce(getState());
        if (index == -1) {
            images = null;
        } else {
            images = JsonUtils.removeAt(images, index);
        }
        if (view != null) {
            view.onImagesChanged(images);
        }
    }

    /**
     * Opens the image at the given index through the view-image action, using its stored path. The
     * index must exist in images.
     */
    public void viewImage(int index) {
        Action.ActionBuilder action = new Action.ActionBuilder();
        action.setAction("view-image");
        action.setContent(images.optJSONObject(index).optString("path"));
        action.execute(context);
    }

    @Override
    public boolean isFieldValid() {
        // A null list and an empty list both fail a required field.
        if (required && (images == null || images.length() == 0)) {
            showError("This field is required");
            return false;
        } else {
            showError(null);
            return true;
        }
    }

    @Override
    public boolean isValid() {
        // Valid here means changed: true only when the current path list no longer matches the one
        // valueTracker recorded.
        return !valueTracker.matches(getState());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The state is recorded before the result is applied, including for cancelled results.
        valueTracker.setOnce(getState());
        // 5232 is the single gallery pick, 5234 the multiple pick and 5233 the camera, matching
        // the codes sent by startGallery and startCamera.
        if (5232 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                new LoadImageTask().execute(data.getData());
            }
        } else if (5234 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A multiple pick normally returns ClipData. When it is null, the single data URI
                // is loaded as one image instead.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    new LoadClipDataTask().execute(clipData);
                } else {
                    // Try loading image from uri from data
                    new LoadImageTask().execute(data.getData());
                }
            }
        } else if (5233 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The file may not be fully written when the result is delivered,
                // so wait for it in a background task before loading the image
                new WaitForFileTask().execute(Uri.fromFile(tempFile));
                // Cleared once its URI has been taken, so the next camera launch creates a new
                // file.
                tempFile = null;
            }
        }
    }

    private class WaitForFileTask extends AsyncTask<Uri, Void, Uri> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Uri doInBackground(Uri... data) {
            Uri uri = data[0];
            File file = new File(uri.getPath());

            long totalTime = 0;
            while (totalTime < 10_000) { // 10 seconds
                if (file.length() > 0) {
                    break;
                }

                // wait a tenth of a second
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // nothing
                }
                totalTime += 100;
            }
            return uri;
        }

        protected void deliver(Uri uri) {
            // Runs on the thread pool rather than the default serial executor, so it does not
            // queue behind other tasks.
            new LoadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            deliver(uri);
        }
    }

    /**
     * Load the clipData object into the images array.
     */
    private class LoadClipDataTask extends AsyncTask<ClipData, Void, JSONArray> {

        /**
         * Each clip item is loaded, scaled and saved to its own temp file. Items that fail to load
         * or save are skipped, so the result can be shorter than the clip.
         */
        protected JSONArray load(ClipData... data) {
            ClipData clipData = data[0];

            if (clipData == null) {
                return new JSONArray();
            }

            JSONArray response = new JSONArray();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                Bitmap image = loadBitmap(item.getUri());
                if (image != null) {
                    Uri uri = saveBitmap(image);
                    if (uri != null) {
                        response.put(buildImageJson(uri));
                    }
                }
            }
            return response;
        }

        protected void deliver(JSONArray images) {
            // Clip results are appended to existing images rather than replacing them. An empty
            // result does not notify the view.
            if (ImageField2.this.images == null) {
                ImageField2.this.images = images;
            } else {
                for (int i = 0; i < images.length(); i++) {
                    ImageField2.this.images.put((images.optJSONObject(i)));
                }
            }
            if (images.length() > 0 && view != null) {
                view.onImagesChanged(getImages());
            }
        }

        @Override
        protected JSONArray doInBackground(ClipData... data) {
            return load(data);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            deliver(result);
        }
    }

    private class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> {

        protected Bitmap load(Uri... data) {
            Uri uri = data[0];
            return loadBitmap(uri);
        }

        /**
         * Runs on the main thread, so saveBitmap's file write happens there. A single-image field,
         * or one with no images yet, starts a fresh array, so the new image replaces any previous
         * one; in multiple mode it is appended. If the save fails, the fresh empty array remains
         * and the view is still notified.
         */
        protected void deliver(Bitmap image) {
            if (image == null) {
                return;
            }
            Uri uri = saveBitmap(image);

            if (!multiple || ImageField2.this.images == null) {
                ImageField2.this.images = new JSONArray();
            }
            if (uri != null) {
                ImageField2.this.images.put(buildImageJson(uri));
            }
            if (view != null) {
                view.onImagesChanged(ImageField2.this.images);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Uri... data) {
            return load(data);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            deliver(result);
        }
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            Bitmap image = ImageIO.load(context, uri);
            // maxSize shrinks the longest side to that size with filtering. For example, maxSize
            // 1000 on a 3000x1500 image gives ratio 1/3 and a 1000x500 result. scaleDown then caps
            // either side at 2000.
            if (ImageField2.this.maxSize > 0 && ImageField2.this.maxSize < Math.max(image.getHeight(), image.getWidth())) {
                double ratio = (double) ImageField2.this.maxSize / (double) Math.max(image.getHeight(), image.getWidth());
                Bitmap scaled = Bitmap.createScaledBitmap(image,
                        (int) (ratio * image.getWidth()),
                        (int) (ratio * image.getHeight()),
                        true);
                // The original is freed once the scaled copy exists.
                image.recycle();
                image = scaled;
            }
            return scaleDown(image);
        } catch (IOException e) {
            Log.e(TAG_NAME, "Failed to load image", e);
            return null;
        }
    }

    @Override
    public Object getState() {
        // Only paths are compared, as a JSON array string. No list gives null, which differs from
        // the "[]" of an empty list.
        if (images == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            if (image != null) {
                array.put(image.optString("path", ""));
            }
        }
        return array.toString();
    }

    @Override
    public void reset() {
        view.setError(error);
        view.onImagesChanged(images);
    }

    @Override
    public void setListener(FieldStateListener listener) {
        view = (ImageView2) listener;
    }

    @Override
    public Object getValue() {
        // Returns the base64 encoded image if editMode is true and the field holds a single
        // image, otherwise the image path or a serialized json array of image paths
        if (images == null) {
            return null;
        }
        // For a single image in edit mode, the first file is read and re-encoded as base64 JPEG on
        // the calling thread.
        if (editMode && !multiple) {
            JSONObject image = images.optJSONObject(0);
            if (image == null) {
                return null;
            }
            String path = image.optString("path");
            Uri uri = Uri.parse(path);
            return encodeBase64(uri);
        } else if (!multiple) {
            JSONObject image = images.optJSONObject(0);
            if (image == null) {
                return null;
            }
            // Outside edit mode a single-image field returns the first path as stored, or null.
            return image.optString("path", null);
        } else {
            // return an array of image paths
            JSONArray array = new JSONArray();
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.optJSONObject(i);
                if (image != null) {
                    array.put(image.optString("path", ""));
                }
            }
            return array.toString();
        }
    }

    @Override
    public void setValue(String value) {
        // Null or empty text clears images through updateImages, which also records the prior
        // state. Any other text is decoded off the main thread.
        if (TextUtils.isEmpty(value)) {
            updateImages(-1);
        } else {
            new DecodeDataTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, value);
        }
    }

    /**
     * Resolve the configured value in the background and apply it.
     */
    private class DecodeValueTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... data) {
            // Arguments arrive in the order the constructor passes them: config first, then the
            // content view.
            JSONObject config = (JSONObject) data[0];
            Content view = (Content) data[1];

            String value = config.optString("value", null);

            return BindingResolver.resolveTextSource(context, value, view);
        }

        protected void deliver(String value) {
            setValue(value);
        }

        @Override
        protected void onPostExecute(String result) {
            deliver(result);
        }
    }

    /**
     * Decode the value, either image paths or base64 data, into the images array.
     */
    private class DecodeDataTask extends AsyncTask<String, Void, Void> {

        /**
         * Filled by decode on the background thread and read by deliver on the main thread once
         * decoding has finished.
         */
        private JSONArray decoded;

        protected Void decode(String... data) {
            String value = data[0];
            // A new list is built before parsing, so unusable data leaves the field empty.
            decoded = new JSONArray();

            if (value.startsWith("[")) {
                // Probably a serialized json array with image paths
                // this won't probably not be a base64 encoded image
                // since it would be too large.
                try {
                    JSONArray array = new JSONArray(value);
                    String firstPath = array.optString(0, null);
                    // Only the first path is checked for existence, and in multiple mode later
                    // paths are added unchecked. An empty array or a missing first file leaves
                    // decoded empty.
                    if (!fileExists(firstPath)) {
                        Log.e(TAG_NAME, "Bad data");
                        return null;
                    }
                    if (!multiple) {
                        // only first should be imported in a single image field
                        decoded.put(buildImageJson(Uri.parse(firstPath)));
                    } else {
                        // load all images in the array
                        for (int i = 0; i < array.length(); i++) {
                            String path = array.optString(i);
                            Uri uri = Uri.parse(path);
                            decoded.put(buildImageJson(uri));
                        }
                    }
                    return null;
                } catch (JSONException e) {
                    Log.e(TAG_NAME, "Do not have any way to interpret content");
                    return null;
                }

            } else if (value.length() < 4000 && fileExists(value)) {
                // Could be a path under the app to a previous selected file
                decoded.put(buildImageJson(Uri.parse(value)));
            } else {
                // Not sure, decode base64
                byte[] result;
                try {
                    // Reached for text that is neither a JSON array nor an existing path under
                    // 4000 characters. Invalid base64, or bytes that do not decode to a bitmap,
                    // leave decoded empty.
                    result = Base64.decode(value, Base64.NO_WRAP);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG_NAME, "Do not have any way to interpret content");
                    return null;
                }
                Bitmap image = BitmapFactory.decodeByteArray(result, 0, result.length);
                if (image != null) {
                    Uri uri = saveBitmap(image);
                    if (uri != null) {
                        decoded.put(buildImageJson(uri));
                    }
                }
            }

            return null;
        }

        /**
         * If view exist inform it that loading is done
         */
        protected void deliver(Void void_) {
            // Replaces images wholesale, with an empty array when decoding failed, so a failed
            // decode empties the field.
            ImageField2.this.images = decoded;
            if (view != null) {
                view.onImagesChanged(images);
            }
        }

        @Override
        protected Void doInBackground(String... data) {
            return decode(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            deliver(result);
        }
    }

    private File createTempFile() throws IOException {
        // Each call creates a new file in the external cache directory with a temp prefix, a .jpg
        // suffix and a generated unique name.
        return File.createTempFile("temp", ".jpg", getCacheDir());
    }

    /**
     * Returns false when no camera app can handle the intent or the file cannot be created.
     * Otherwise the camera writes into tempFile, and the result comes back with code 5233.
     */
    public boolean startCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            tempFile = null;
            try {
                tempFile = createTempFile();
                if (tempFile == null) {
                    return false;
                }
            } catch (IOException ex) {
                Log.w(TAG_NAME, "Could not create file", ex);
                return false;
            }
            // The FileProvider authority is the package name plus a suffix string resource, and it
            // has to match the app's provider declaration. Read and write grants let the camera
            // write to the file.
            Uri photoURI = FileProvider.getUriForFile(context,
                    context.getPackageName() + context.getString(StringIds.file_provider_suffix), tempFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForCode(takePictureIntent, 5233);
            return true;
        }
        return false;
    }

    public boolean startGallery() {
        Intent gallery = new Intent();
        gallery.setType("image/*");
        // Multiple mode uses GET_CONTENT with EXTRA_ALLOW_MULTIPLE so the result can carry
        // ClipData; single mode uses PICK.
        if (multiple) {
            gallery.setAction(Intent.ACTION_GET_CONTENT);
            gallery.addCategory(Intent.CATEGORY_OPENABLE);
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            gallery.setAction(Intent.ACTION_PICK);
        }
        if (gallery.resolveActivity(context.getPackageManager()) != null) {
            startActivityForCode(gallery, multiple ?
                    5234 : 5232);
            return true;
        }
        return false;
    }

    private File getCacheDir() {
        return this.context.getExternalCacheDir();
    }

    public interface ImageView2 extends FieldStateListener {
        void onImagesChanged(JSONArray images);
        void setError(String error);
    }

    /**
     * Returns the live array, not a copy, so callers that change it change the field.
     */
    public JSONArray getImages() {
        return images;
    }

    /**
     * Unlike updateImages, this does not record the prior state in valueTracker.
     */
    public void removeImage(int index) {
        JSONArray images = JsonUtils.removeAt(this.images, index);
        this.images = images;
        if (view != null) {
            view.onImagesChanged(images);
        }
    }
}
