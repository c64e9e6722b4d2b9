/*
 * Handles "date-picker" actions by either shifting a start date by a day offset or showing a date
 * dialog, then posting the resulting date string as a scene event. performWith reads the action's
 * configuration JSON and resolves the output format, the start format and the start date through
 * bindings. It builds a Calendar that defaults to now. A non-empty action parameter is parsed as a
 * URI whose last path segment picks a registered offset operation and whose "days" query gives the
 * count. Otherwise the dialog opens and, on selection, posts the date and runs the next action.
 */
package datepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.DatePicker;

import app.action.ViewAction;
import app.core.ResourceAccess;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.util.SetUtils;

import app.content.Content;

import taltetro.binding.BindingResolver;
import taltetro.binding.DateFormatFactory;

import se.lanteno.taltetro.Action;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DatePickerPlugin extends ViewAction {
    private static final Set SUPPORTED_TYPES = SetUtils.setOf(new String[]{"date-picker"});
    private static final String TAG = "c";
    /**
     * Maps each operation's name() to the operation; registering another operation with the same
     * name replaces the earlier one.
     */
    private final Map operations = new HashMap();

    public DatePickerPlugin() {
        registerOperation(new AddDaysOperation());
        registerOperation(new SubtractDaysOperation());
    }

    /**
     * Lets the dialog listener post the chosen date through the plugin's private sendDateEvent.
     */
    static void notifyDateSet(DatePickerPlugin plugin, String value, String requestId, Context context) {
        plugin.sendDateEvent(value, requestId, context);
    }

    /**
     * Example: segment "add" with days "5" moves day 28 of a 30-day month to day 3 of the next
     * month, formatted with the output format. An empty segment or days value, or an unknown
     * operation name, posts nothing; a non-numeric days value makes parseInt throw
     * NumberFormatException.
     */
    private void applyDaysOffset(Context context, String requestId, DateFormat dateFormat, Calendar calendar, Uri uri) {
        String op = uri.getLastPathSegment();
        String value = uri.getQueryParameter("days");
        if (!TextUtils.isEmpty(op) && !TextUtils.isEmpty(value)) {
            int days = Integer.parseInt(value);
            DateOffsetOperation operation = (DateOffsetOperation) this.operations.get(op);
            if (operation != null) {
                operation.applyOffset(calendar, days);
                sendDateEvent(dateFormat.format(calendar.getTime()), requestId, context);
            }
        }
    }

    private void sendDateEvent(String value, String requestId, Context context) {
        // The topic embeds the request id, so request id "7" posts to "event:datepicker/7/value".
        Event event = new Event(EventScope.SCENE, "event:datepicker/" + requestId + "/value", value, true);
        EventBusManager.Companion.postEvent(context, event);
    }

    private void registerOperation(DateOffsetOperation dateOffsetOperation) {
        this.operations.put(dateOffsetOperation.name(), dateOffsetOperation);
    }

    private JSONObject requestActionData(Context context, Action action) {
        JSONObject config = action.getConfigurationJson(new ResourceAccess(context));
        // A missing configuration becomes an empty object, so the opt reads in performWith fall
        // back to their defaults.
        return config == null ? new JSONObject() : config;
    }

    /**
     * Null or unparsable text leaves the calendar at the current time; a parse failure is only
     * logged.
     */
    private Calendar parseStartDate(String value, DateFormat dateFormat) {
        Calendar calendar = Calendar.getInstance();
        if (value != null) {
            try {
                calendar.setTime(dateFormat.parse(value));
            } catch (ParseException e) {
                Log.d(TAG, "Failed to set start date, falling back to now.");
            }
        }
        return calendar;
    }

    private void showDatePicker(Context context, String requestId, DateFormat dateFormat, Calendar calendar, Action action) {
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar selected = Calendar.getInstance();
                // The dialog's month is zero-based like Calendar's, and hour, minute and second
                // are set to zero.
                selected.set(year, month, dayOfMonth, 0, 0, 0);
                DatePickerPlugin.notifyDateSet(DatePickerPlugin.this, dateFormat.format(selected.getTime()), requestId, context);
                if (action != null) {
                    action.execute(context);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public Set getHandledActions() {
        return SUPPORTED_TYPES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        return performWith(context, action, null);
    }

    @Override
    protected boolean performWith(Context context, Action action, Action nextAction) {
        Content model = action.getContentObject(context);
        JSONObject configurationJson = requestActionData(context, action);
        // Requests without "requestid" all share id "0" and therefore the same event topic.
        String requestId = configurationJson.optString("requestid", "0");
        String outPattern = BindingResolver.resolveTextSource(context, configurationJson.optString("outdateformat"), model);
        // An empty resolved output pattern falls back to "yyyy-MM-dd".
        DateFormat outDateFormat = DateFormatFactory.getDateFormat(TextUtils.isEmpty(outPattern) ? "yyyy-MM-dd" : outPattern);
        String startPattern = BindingResolver.resolveTextSource(context, configurationJson.optString("startdateformat"), model);
        DateFormat startDateFormat;
        if (!TextUtils.isEmpty(startPattern)) {
            try {
                startDateFormat = DateFormatFactory.getDateFormat(startPattern);
            } catch (IllegalArgumentException e) {
                // An invalid start pattern falls back to the output format.
                startDateFormat = outDateFormat;
            }
        } else {
            startDateFormat = outDateFormat;
        }
        // The start date text is parsed with the start format, which may differ from the output
        // format used for the posted value.
        Calendar calendar = parseStartDate(BindingResolver.resolveTextSource(context, configurationJson.optString("startdate"), model), startDateFormat);
        // The offset path posts its event directly and never runs nextAction, unlike the dialog
        // path.
        if (!TextUtils.isEmpty(action.getParameter())) {
            applyDaysOffset(context, requestId, outDateFormat, calendar, Uri.parse(action.getParameter()));
        } else {
            showDatePicker(context, requestId, outDateFormat, calendar, nextAction);
        }
        // Reports the action as handled even when no operation matched or the dialog has only been
        // shown.
        return true;
    }
}
