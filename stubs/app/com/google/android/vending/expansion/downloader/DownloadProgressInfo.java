// Stand-in for the store's expansion file downloader: the progress of a download, in bytes.
package com.google.android.vending.expansion.downloader;

/**
 * Only the totals are kept; the library's class also carries time remaining and current speed.
 */
public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
