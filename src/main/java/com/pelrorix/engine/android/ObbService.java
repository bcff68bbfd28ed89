/*
 * Hands the expansion downloader the public key held by whichever VersionHelper is shared at the
 * time it is asked.
 */
package com.pelrorix.engine.android;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The expansion file downloader service, checked against this build's public key.
 */
public class ObbService extends DownloaderService {

	@Override
	public String getPublicKey() {
		return VersionHelper.sharedInstance().getPublicKey();
	}
}
