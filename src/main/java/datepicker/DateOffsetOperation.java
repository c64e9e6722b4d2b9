/*
 * Contract for named operations that shift a calendar by a day count.
 */
package datepicker;

import java.util.Calendar;

interface DateOffsetOperation {
    String name();
    void applyOffset(Calendar calendar, int days);
}
