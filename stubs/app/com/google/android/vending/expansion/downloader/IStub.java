// Stand-in for the store's expansion file downloader: a client's connection to the service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
