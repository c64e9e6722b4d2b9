/*
 * Turns a JSON object with startdate, enddate and title into an Intent that asks a calendar app to
 * insert an event. create resolves each field through BindingResolver against a Content item and
 * parses the dates with the caller's DateFormat. The optional description, location and all-day
 * flag are set afterwards and only read by toIntent.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import taltetro.binding.BindingResolver;
import app.content.Content;

public class CalendarEvent {
	private static final String LOG_TAG = "m";
	
	private boolean allDay;
	
	private final Date startTime;
	private final Date endTime;
	private final String title;
	
	private String description;
	private String location;
	
	private CalendarEvent(Date startTime, Date endTime, String title) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.title = title;
	}
	
	private void applyAllDay(Intent intent) {
		// The extra is added only when true; false leaves the key absent.
		if(allDay) {
			intent.putExtra("allDay", true);
		}
	}
	
	/**
	 * Skips null and empty strings, so those extras are left out rather than sent blank.
	 */
	private void putIfNotEmpty(Intent intent, String key, String value) {
		if(!TextUtils.isEmpty(value)) {
			intent.putExtra(key, value);
		}
	}
	
	/**
	 * A date string the DateFormat cannot parse throws ParseException, so no event is returned.
	 */
	public static CalendarEvent create(Context context, DateFormat dateFormat, JSONObject jsonObject, Content content) throws ParseException {
		if(dateFormat == null){
			throw new IllegalArgumentException("Can not create new CalendarEvent without DateFormat.");
		}
		
        Date startDate = dateFormat.parse(BindingResolver.resolveTextSource(context, jsonObject.optString("startdate"), content));
        Date endDate = dateFormat.parse(BindingResolver.resolveTextSource(context, jsonObject.optString("enddate"), content));
        String title = BindingResolver.resolveTextSource(context, jsonObject.optString("title"), content);
        
        return new CalendarEvent(startDate, endDate, title);
    }

	public Intent toIntent() {
		// Only logs; the Intent is still built and carries the empty or null title.
		if(TextUtils.isEmpty(title)) {
			Log.d(LOG_TAG, "Will not create intent to add calendar event without a title.");
		}
		
		// Begin and end times go in as epoch milliseconds from Date.getTime.
		Intent result = new Intent(Intent.ACTION_INSERT)
			.setData(CalendarContract.Events.CONTENT_URI)
			.putExtra("beginTime", startTime.getTime())
			.putExtra("endTime", endTime.getTime())
			.putExtra("title", title);
		
		putIfNotEmpty(result, "description", description);
		putIfNotEmpty(result, "eventLocation", location);
		
		applyAllDay(result);
		
		return result;
	}
	
	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
}
