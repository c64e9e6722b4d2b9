/*
 * Stores files by name in the AssetBootstrap data directory, alongside temporary files prefixed
 * ".__DOWNLOAD". write streams into such a temp file and renames it onto the target once the copy
 * is complete. store keeps the temp name and returns it. clear deletes every file with that
 * prefix, so a stored file survives clear only after rename gives it another name. getPath and
 * getBestScale pick the highest existing "@Nx" variant of a jpg or png, which read uses for
 * high-resolution requests.
 */
package se.lanteno.taltetro.local;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.core.AssetBootstrap;
import app.core.IoUtils;
import app.storage.LocalCache;
import app.util.ScreenDensity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultLocalCache implements LocalCache {

    private static final String TAG = DefaultLocalCache.class.getSimpleName();

    @Override
    public void write(Context context, String name, InputStream is) throws IOException {
        OutputStream os = null;
        File tmp = null;
        // Set only after the rename succeeds. Any earlier exit, including an exception, deletes
        // the temp file in the finally block.
        boolean done = false;
        try {
            File f = new File(AssetBootstrap.getDataDir(context), name);
            tmp = File.createTempFile(".__DOWNLOAD", null, AssetBootstrap.getDataDir(context));
            os = new FileOutputStream(tmp);
            byte[] data = new byte[16384];
            int bytesRead;
            // Copies in 16 KiB chunks. The input stream is not closed here and stays with the
            // caller.
            while ((bytesRead = is.read(data, 0, data.length)) != -1) {
                os.write(data, 0, bytesRead);
            }
            os.close();
            os = null;
            // Any existing file is removed before the rename. If the rename then fails, the old
            // content is already gone and an IOException follows.
            if (f.exists()) {
                f.delete();
            }
            if (!tmp.renameTo(f)) {
                throw new IOException("Failed to store document " + name);
            }
            done = true;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.w(TAG, "Failed to store document " + name, e);
                }
            }
            if (!done && tmp != null) {
                tmp.delete();
            }
        }
    }

    @Override
    public InputStream read(Context context, String name, boolean isHiRes) throws FileNotFoundException {
        String docName = isHiRes ? getPath(context, name) : name;
        return new FileInputStream(new File(AssetBootstrap.getDataDir(context), docName));
    }

    @Override
    public Uri getUri(Context context, String name) throws FileNotFoundException {
        File f = new File(AssetBootstrap.getDataDir(context), name);
        // A missing or unreadable file is refused instead of being turned into a URI.
        if (!f.canRead()) {
            throw new FileNotFoundException(f.toString());
        }
        return Uri.fromFile(f);
    }

    @Override
    public String store(Context context, InputStream is) throws IOException {
        String name;
        OutputStream os = null;
        try {
            // createTempFile makes an empty file, which is deleted and then recreated by the
            // output stream. The returned name keeps the ".__DOWNLOAD" prefix, so clear will
            // delete the file unless it is renamed.
            File file = File.createTempFile(".__DOWNLOAD", null, AssetBootstrap.getDataDir(context));
            if (file.exists()) {
                file.delete();
            }
            os = new FileOutputStream(file);
            IoUtils.copy(is, os);
            name = file.getName();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.w(TAG, "Failed to store document ", e);
                }
            }
        }
        return name;
    }

    @Override
    public String getPath(Context context, String name) {
        int i = name.lastIndexOf(".");
        // Requiring i > 0 skips names without an extension and names starting with a dot, such as
        // ".png".
        if (i > 0) {
            int scale = getBestScale(context, name);
            if (scale > 1) {
                return name.substring(0, i) + "@" + scale + "x" + name.substring(i);
            }
        }
        return name;
    }

    @Override
    public boolean exists(Context context, String fileName) {
        // Null or empty names return false without touching the file system.
        if (fileName == null || "".equals(fileName)) {
            return false;
        }
        File f = new File(AssetBootstrap.getDataDir(context), fileName);
        return f.canRead();
    }

    @Override
    public boolean rename(Context context, String oldName, String newName) {
        File oldFile = new File(AssetBootstrap.getDataDir(context), oldName);
        File newFile = new File(AssetBootstrap.getDataDir(context), newName);
        return oldFile.renameTo(newFile);
    }

    @Override
    public void remove(Context context, String name) {
        File file = new File(AssetBootstrap.getDataDir(context), name);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void clear(Context context) {
        File[] files = AssetBootstrap.getDataDir(context).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(".__DOWNLOAD");
            }
        });
        for (File f : files) {
            f.delete();
        }
    }

    public int getBestScale(Context context, String path) {
        int lastDot = path.lastIndexOf(".");
        if (lastDot > 0) {
            int stdDpi = ScreenDensity.getDensityBucket(context);
            String extension = path.substring(lastDot + 1).toLowerCase();

            if ("jpg".equals(extension) || "png".equals(extension)) {
                int targetDpi;
                String fileName;
                for (targetDpi = stdDpi; targetDpi > 1; targetDpi--) {
                    fileName = path.substring(0, lastDot) + "@" + targetDpi + "x" + path.substring(lastDot);
                    if (exists(context, fileName)) {
                        return targetDpi;
                    }
                }
            }
        }
        return 1;
    }
}
