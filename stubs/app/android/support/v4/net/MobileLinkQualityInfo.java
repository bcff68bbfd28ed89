// Stand-in for an obfuscated call in SplashActivity.onCreate whose purpose the files don't show:
// it does nothing.
package android.support.v4.net;

import android.content.Context;

public class MobileLinkQualityInfo {
	public static void iLLLLiiIIiIILLii(Context context) {
	}
}
