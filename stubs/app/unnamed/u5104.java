// Stand-in for an obfuscated call in SplashActivity.onCreate whose purpose the files don't show:
// it does nothing.
package unnamed;

import android.content.Context;

public class u5104 {
	public static void 三(Context context) {
	}
}
