// Stand-in for the publisher SDK's gameplay reporting, which is not available here: each report
// is logged with its arguments.
package com.telvator.bfglib.bfgreporting;

import android.util.Log;

import java.util.Arrays;

public class bfgGameReporting {
	private static bfgGameReporting sharedInstance;

	public static bfgGameReporting sharedInstance() {
		if (sharedInstance == null) sharedInstance = new bfgGameReporting();
		return sharedInstance;
	}

	private void log(String event, Object... args) {
		Log.i("bfglib", "bfgGameReporting." + event + " " + Arrays.toString(args));
	}

	public void logGameCompleted() { log("logGameCompleted"); }

	public void logGameHintRequested() { log("logGameHintRequested"); }

	public void logCustomEvent(String name, String value, String level, String details1,
			String details2, String details3, String additionalDetails) {
		log("logCustomEvent", name, value, level, details1, details2, details3, additionalDetails);
	}

	public void logCustomPlacement(String group) { log("logCustomPlacement", group); }

	public void logIAPButtonTapped(int button) { log("logIAPButtonTapped", button); }

	public void logLevelFinished(String level) { log("logLevelFinished", level); }

	public void logLevelStart(String level) { log("logLevelStart", level); }

	public void logOptionsShown() { log("logOptionsShown"); }

	public void logPurchaseMainMenuClosed() { log("logPurchaseMainMenuClosed"); }

	public void logPurchaseMainMenuShown() { log("logPurchaseMainMenuShown"); }

	public void logMainMenuShown() { log("logMainMenuShown"); }

	public void logRateMainMenuCanceled() { log("logRateMainMenuCanceled"); }

	public void logPurchasePayWallClosed() { log("logPurchasePayWallClosed"); }

	public void logPurchasePayWallShown(String level) { log("logPurchasePayWallShown", level); }

	public void logAchievementEarned(String achievement) { log("logAchievementEarned", achievement); }

	public void logMiniGameFinished(String minigame) { log("logMiniGameFinished", minigame); }

	public void logMiniGameSkipped(String minigame) { log("logMiniGameSkipped", minigame); }

	public void logMiniGameStart(String minigame) { log("logMiniGameStart", minigame); }
}
