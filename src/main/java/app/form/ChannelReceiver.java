/*
 * Broadcast receiver tied to one named channel. create() stores the application context and the
 * channel, and register() subscribes to that channel's action plus a shared all-channels action.
 * Each received broadcast reports the channel name to the current callback. A flag guards register
 * and unregister, so repeated calls do nothing.
 */
package app.form;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ChannelReceiver extends BroadcastReceiver {


	private boolean registered = false;
	private Context context;
	private String channel;
	private ReceiverCallback callback;


	public static ChannelReceiver create(Context context, String channel) {

		ChannelReceiver result = new ChannelReceiver();
		result.context = context.getApplicationContext();
		result.channel = channel;

		return result;
	}


	public synchronized void register() {

		if (this.registered) {
			return;
		}

		// Actions are the class name plus a suffix; for example, channel "orders" gives
		// "app.form.ChannelReceiver-orders", and one "-ALL" broadcast reaches every registered
		// channel.
		IntentFilter intentFilter = new IntentFilter(ChannelReceiver.class.getName() + "-" + this.channel);
		intentFilter.addAction(ChannelReceiver.class.getName() + "-ALL");
		this.context.registerReceiver(this, intentFilter);
		this.registered = true;
	}


	public void setCallback(ReceiverCallback callback) {
		this.callback = callback;
	}


	public synchronized void unregister() {

		if (!this.registered) {
			return;
		}

		this.context.unregisterReceiver(this);
		this.registered = false;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		// The callback is read once into a local so a concurrent setCallback(null) cannot clear it
		// between the check and the call; the receiver's own channel is passed even for "-ALL"
		// broadcasts.
		ReceiverCallback callback = this.callback;
		if (callback != null) {
			callback.onEvent(this.channel);
		}
	}


	/**
	 * Callback notified when a broadcast for the channel has been received
	 */
	public interface ReceiverCallback {

		/**
		 * Called when a broadcast event has occurred
		 */
		public void onEvent(String channel);

	}


}
