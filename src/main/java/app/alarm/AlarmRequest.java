/*
 * Reads an alarm request from a URI string. Query values supply a delay, which defaults to 1000
 * ms, and reoccurring and immediate flags, which default to false. All three are read once in the
 * constructor. parse rejects a null or empty string with ComponentException.
 */
package app.alarm;

import android.net.Uri;
import android.text.TextUtils;

import app.component.ComponentException;
import app.component.UriParams;

/**
 * Specialized version of UriParams for several timer parameters.
 */
public class AlarmRequest extends UriParams {

	private final long delayMillis;
	private final boolean reoccurring;
	private final boolean immediate;

	protected AlarmRequest(Uri uri) {
		super(uri);
		delayMillis = getLong("delay", 1000L);
		reoccurring = getBoolean("reoccurring", false);
		immediate = getBoolean("immediate", false);
	}

	public static AlarmRequest parse(String request) throws ComponentException {
		if (TextUtils.isEmpty(request)) {
			throw new ComponentException("Request is empty");
		}

		// Any non-empty string goes to Uri.parse. Missing parameters fall back to the defaults
		// above.
		return new AlarmRequest(Uri.parse(request));
	}

	public long getDelay() {
		return delayMillis;
	}

	public boolean isImmediate() {
		return immediate;
	}

	public boolean isReoccurring() {
		return reoccurring;
	}

	@Override
	public String  toString() {
		return "Request{" +
				"delay=" + delayMillis +
				", requestId=" + getRequestId() +
				", reoccurring=" + reoccurring +
				'}';
	}
}
