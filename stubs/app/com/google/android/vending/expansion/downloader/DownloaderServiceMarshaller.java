// Stand-in for the store's expansion file downloader: the proxy a client talks to the service
// through. The store's licence server always refuses, so a client that registers is told
// STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {

	public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				// serviceMessenger is ignored and the answer comes from here; the library's proxy
				// forwards to the service.
				Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
						IDownloaderClient.STATE_FAILED_UNLICENSED, 0);
				try {
					clientMessenger.send(msg);
				} catch (RemoteException e) {
					Log.w("DownloaderService", "client gone: " + e);
				}
			}
		};
	}
}
