package crashreport;

import crashdata.CrashData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public final class CrashDataFiles {
    /**
     * Declares FileNotFoundException for a missing file and JSONException when CrashData cannot
     * read the text.
     */
    public final CrashData readCrashData(File file) throws FileNotFoundException, JSONException {
        Intrinsics.e(file, "file");
        return new CrashData(FilesKt.b(file, null, 1, null));
    }

    public final void writeCrashData(CrashData crashData, File file) throws IOException {
        Intrinsics.e(crashData, "crashData");
        Intrinsics.e(file, "file");
        // Stores the toJson output of the given CrashData.
        FilesKt.e(file, crashData.toJson(), null, 2, null);
    }
}
