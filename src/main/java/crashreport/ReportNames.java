/*
 * Derives data from crash report file names. parseReportTime removes the ".stacktrace" text and
 * ACRA's silent suffix, then parses the rest as a timestamp with milliseconds and zone offset,
 * keeping the current time if parsing fails. hasCrashSuffix reports whether the name contains the
 * silent suffix.
 */
package crashreport;

import org.acra.ACRAConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ReportNames {
    public final Calendar parseReportTime(String reportFileName) {
        Intrinsics.checkNotNullParameter(reportFileName, "reportFileName");
        // Both pieces are removed wherever they occur in the name, not only at its end.
        String strippedName = StringsKt.replace(StringsKt.replace(reportFileName, ".stacktrace", "", false), ACRAConstants.SILENT_SUFFIX, "", false);
        Calendar calendar = Calendar.getInstance();
        try {
            Date reportDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH).parse(strippedName);
            Intrinsics.checkNotNull(reportDate);
            calendar.setTime(reportDate);
        } catch (ParseException e) {
            // Keep using "now".
        }
        Intrinsics.checkNotNullExpressionValue(calendar, "calendar");
        return calendar;
    }

    public final boolean hasCrashSuffix(String reportFileName) {
        Intrinsics.checkNotNullParameter(reportFileName, "reportFileName");
        return StringsKt.contains(reportFileName, ACRAConstants.SILENT_SUFFIX, false);
    }
}
