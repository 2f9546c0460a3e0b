/*
 * Behaves the same as OpenUDID_service under another class name: every transaction returns true,
 * and the reply holds the caller's first int followed by the stored openudid string.
 */
package com.jalsavan.analytics.dao;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service_hmt extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new Binder() {
			@Override
			public boolean onTransact(int code, Parcel data, Parcel reply,
					int flags) {
				final SharedPreferences preferences = getSharedPreferences(
						"openudid_prefs", Context.MODE_PRIVATE);
				reply.writeInt(data.readInt());
				reply.writeString(preferences.getString("openudid", null));
				return true;
			}
		};
	}
}
