package taltetro.binding;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Creates date formats from patterns. An invalid pattern throws IllegalArgumentException.
 */
public class DateFormatFactory {

    public static DateFormat getDateFormat(String pattern) {
        return getDateFormat(pattern, Locale.getDefault());
    }

    public static DateFormat getDateFormat(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale);
    }
}
