/*
 * Opens a calendar app to add an event built from the action's JSON configuration. Each field is a
 * text source resolved against the action's content, so values can come from bound data. The event
 * becomes an Intent that is started only if some activity can handle it.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Set;

import org.json.JSONObject;

import taltetro.binding.BindingResolver;
import taltetro.binding.DateFormatFactory;
import app.content.Content;
import app.core.CalendarEvent;
import app.core.ResourceAccess;
import se.lanteno.taltetro.Action;

public class CalendarAction extends AbstractActionHandler {
    private static final String TAG = "a";

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"add-calendar-event"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        JSONObject configuration = action.getConfigurationJson(new ResourceAccess(context));

        if (configuration != null) {
            // Content from the current selection takes priority over the action's own content
            // object.
            Content content = action.getSelectionContent() != null ? action.getSelectionContent() : action.getContentObject(context);
            // The date format is resolved against the same content as the fields below.
            DateFormat dateFormat = DateFormatFactory.getDateFormat(BindingResolver.resolveTextSource(context, configuration.optString("dateformat"), content));

            try {
                // CalendarEvent.create declares ParseException; if it is thrown, nothing is
                // launched and the handler logs and returns false.
                CalendarEvent event = CalendarEvent.create(context, dateFormat, configuration, content);
                event.setDescription(BindingResolver.resolveTextSource(context, configuration.optString("description"), content));
                event.setLocation(BindingResolver.resolveTextSource(context, configuration.optString("location"), content));
                // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or
                // other allday value gives false.
                event.setAllDay(Boolean.parseBoolean(BindingResolver.resolveTextSource(context, configuration.optString("allday"), content)));
                Intent intent = event.toIntent();

                // Checking resolveActivity first avoids ActivityNotFoundException from
                // startActivity; a null intent or no handler falls through to false.
                if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return true;
                }
            } catch (ParseException e) {
                Log.e(TAG, "Failed to parse CalendarEvent from configuration: " + configuration, e);
            }
        } else {
            Log.d(TAG, "Can't add a calendar entry without configuration.");
        }
        return false;
    }
}
