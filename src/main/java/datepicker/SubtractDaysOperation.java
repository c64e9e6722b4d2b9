/*
 * Date offset operation registered as "subtract" that moves a calendar back by the given days.
 */
package datepicker;

import java.util.Calendar;

class SubtractDaysOperation implements DateOffsetOperation {
    @Override
    public void applyOffset(Calendar calendar, int days) {
        calendar.add(Calendar.DAY_OF_MONTH, -days);
    }

    @Override
    public String name() {
        return "subtract";
    }
}
