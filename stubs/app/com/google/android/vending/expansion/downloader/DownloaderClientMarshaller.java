// Stand-in for the store's expansion file downloader: starts the download service when the main
// expansion file is missing, and connects a client to it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;
	public static final String EXTRA_PENDING_INTENT = "EPI";

	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	static final int MSG_ONDOWNLOADPROGRESS = 11;

	/**
	 * NO_DOWNLOAD_REQUIRED when <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb
	 * is a file; else starts serviceClass with the notification's intent and answers
	 * DOWNLOAD_REQUIRED.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		String packageName = context.getPackageName();
		int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		File main = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName
				+ "/main." + versionCode + "." + packageName + ".obb");
		// Only the file's presence is tested, and LVL_CHECK_REQUIRED is never returned, unlike the
		// library's method.
		if (main.isFile())
			return NO_DOWNLOAD_REQUIRED;
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}

	/** The stub passes the messages it gets on to the client, on the main thread. */
	public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
		return new IStub() {
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
					else if (msg.what == MSG_ONDOWNLOADPROGRESS)
						client.onDownloadProgress((DownloadProgressInfo) msg.obj);
				}
			});
			private boolean connected;

			@Override
			public Messenger getMessenger() {
				return messenger;
			}

			@Override
			public void connect(Context c) {
				if (!connected) {
					connected = true;
					// This messenger's Handler handles nothing, so what the client sends through
					// it is dropped; the library's stub binds to the service at this point
					// instead.
					client.onServiceConnected(new Messenger(new Handler(Looper.getMainLooper())));
				}
			}

			@Override
			public void disconnect(Context c) {
				connected = false;
			}
		};
	}
}
