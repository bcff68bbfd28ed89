// Stand-in for the store's expansion file downloader service, whose download needs the store's
// licence server. That server can't be had here and always refuses, so nothing is downloaded.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {

	/** The app's licence key, checked by the store's licence server. */
	public abstract String getPublicKey();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DownloaderService", "licence check refused for key " + getPublicKey());
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding gives null, while the library's service returns its messenger's binder.
		return null;
	}
}
