/*
 * Date offset operation registered as "add" that moves a calendar forward by the given days.
 */
package datepicker;

import java.util.Calendar;

class AddDaysOperation implements DateOffsetOperation {
    @Override
    public void applyOffset(Calendar calendar, int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
    }

    @Override
    public String name() {
        return "add";
    }
}
