// Stand-in for the store's expansion file downloader: the service side a client talks to.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The library's interface also has pause, continue and abort requests.
 */
public interface IDownloaderService {
	/** Tells the service where to send state and progress. */
	void onClientUpdated(Messenger clientMessenger);
}
