/*
 * Static controller for a repeating broadcast alarm. start registers a receiver for the
 * auto-update action and schedules the alarm; stop undoes both and drops all callbacks. All of its
 * state is static, so there is one timer per process. addCallback and notifyCallbacks let other
 * code hook into the tick that TimerService relays.
 */
package com.daltedex.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.daltedex.utils.ManifestChecker;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class TimerManager {
	
	private static Context context = null;
	private static TimerReceiver receiver = null;
	private static AlarmManager alarmManager = null;
	private static PendingIntent pendingIntent = null;
	private static ConcurrentLinkedQueue callbacks = null;
	
	private static String serviceClassName = "com.daltedex.alarm.TimerService";
	
	private TimerManager() {}

	public static void start(Context context, long interval){
		ManifestChecker.checkManifestEntry(context, 0, serviceClassName);
		// Unregisters against the old context before it is replaced, so a repeated start does not
		// leave the earlier receiver registered.
		unregisterReceiver();

		TimerManager.context = context;
		registerReceiver();
		scheduleAlarm(interval);
	}
	
	public static void stop() {
		// Unregistering must happen before context is nulled, because unregisterReceiver does
		// nothing without a context.
		cancelAlarm();
		unregisterReceiver();
		context = null;
		clearCallbacks();
	}
	
	private static void registerReceiver() {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(TimerReceiver.AUTO_UPDATE_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		
		receiver = new TimerReceiver();
		if (context != null) context.registerReceiver(receiver, filter);
	}
	
	private static void unregisterReceiver() {
		if ((context != null) && (receiver != null)) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}
	
	private static void scheduleAlarm(long interval) {
		if (context != null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(TimerReceiver.AUTO_UPDATE_ACTION);
			
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a restart
			// replaces the alarm rather than adding a second one; the first broadcast is due right
			// away.
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (alarmManager != null)
				alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pendingIntent);
		}
	}
	
	private static void cancelAlarm() {
		if (alarmManager != null)
			alarmManager.cancel(pendingIntent);
	}
	
	public static void addCallback(TimerCallback callback) {
		if (callbacks == null)
			callbacks = new ConcurrentLinkedQueue();
		
		if (callbacks != null)
			callbacks.add(callback);
	}
	
	private static void clearCallbacks() {
		if (callbacks != null) {
			callbacks.clear();
			callbacks = null;
		}
	}
	
	public static void notifyCallbacks() {
		// Reads the field once into a local, so a concurrent stop that nulls callbacks cannot
		// cause a null dereference in the middle of the loop.
		ConcurrentLinkedQueue queue = callbacks;
		if (queue != null) {
			for (Object obj : queue) {
				TimerCallback callback = (TimerCallback) obj;
				if (callback != null)
					callback.onAlarm();
			}
		}
	}
}
