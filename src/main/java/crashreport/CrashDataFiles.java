package crashreport;

import org.acra.data.CrashReportData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public final class CrashDataFiles {
    /**
     * Declares FileNotFoundException for a missing file and JSONException when CrashReportData cannot
     * read the text.
     */
    public final CrashReportData readCrashData(File file) throws FileNotFoundException, JSONException {
        Intrinsics.checkNotNullParameter(file, "file");
        return new CrashReportData(FilesKt.readText(file, kotlin.text.Charsets.UTF_8));
    }

    public final void writeCrashData(CrashReportData crashData, File file) throws IOException, JSONException {
        Intrinsics.checkNotNullParameter(crashData, "crashData");
        Intrinsics.checkNotNullParameter(file, "file");
        // Stores the toJSON output of the given CrashReportData.
        FilesKt.writeText(file, crashData.toJSON(), kotlin.text.Charsets.UTF_8);
    }
}
