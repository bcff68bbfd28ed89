/*
 * Static entry points from game code to the reporting, rating, ads and info-page services. Most
 * methods forward one gameplay or store event to bfgGameReporting's shared instance. Some also
 * send a named event through PelrorixReporting. Actions that show UI are posted to
 * MainActivity._Instance's UI thread, so that activity and the shared instances must already exist
 * before any call.
 */
package com.pelrorix.engine.android;

import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgSplash;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;

public class BfgReports
{
	public static final boolean LOG_REPORTS = false;

	// Gameplay events
	public static void reportsGameCompleted()
	{
		bfgGameReporting.sharedInstance().logGameCompleted();
		// The second report has no detail value; only reportTaskCompleted sends one.
		PelrorixReporting.sharedInstance().report("gameCompleted", null);

	}
	public static void reportsGameHintRequested()
	{
		bfgGameReporting.sharedInstance().logGameHintRequested();
	}

	public static void reportsLogCustomEvent(String customEvent)
	{
		// The single event string fills the name slot and three later slots, while the other three
		// arguments are null.
		bfgGameReporting.sharedInstance().logCustomEvent(customEvent, null, null, customEvent, customEvent, customEvent, null);
	}

	public static void reportsLogCustomPlacement(String group)
	{
		bfgGameReporting.sharedInstance().logCustomPlacement(group);
	}

	public static void reportsLogIAPButtonTappedBuy()
	{
		try{
			// Each IAP method passes its own fixed code: buy 0, restore 1, later 2, close 3. Only
			// this one and reportslogPurchaseMainMenuShown catch exceptions.
			bfgGameReporting.sharedInstance().logIAPButtonTapped(0);
		}
		catch(Exception e){
			e.printStackTrace();
			Log.d("HoEngine", "Exception in reportsLogIAPButtonTappedBuy");
		}
	}

	public static void reportsLogIAPButtonTappedClose()
	{
		bfgGameReporting.sharedInstance().logIAPButtonTapped(3);
	}

	public static void reportsLogIAPButtonTappedLater()
	{
		bfgGameReporting.sharedInstance().logIAPButtonTapped(2);
	}

	public static void reportsLogIAPButtonTappedRestore()
	{
		bfgGameReporting.sharedInstance().logIAPButtonTapped(1);
	}

	public static void reportsLogLevelFinished(String level)
	{
		bfgGameReporting.sharedInstance().logLevelFinished(level);
	}

	public static void reportsLogLevelStared(String level)
	{
		bfgGameReporting.sharedInstance().logLevelStart(level);
	}

	public static void reportsLogOptionsShown()
	{
		bfgGameReporting.sharedInstance().logOptionsShown();
	}

	public static void reportsLogPurchaseMainMenuClosed()
	{
		bfgGameReporting.sharedInstance().logPurchaseMainMenuClosed();
	}

	public static void reportslogPurchaseMainMenuShown()
	{
		try{
			bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
		}
		catch (Exception e){
			e.printStackTrace();
			Log.d("HoEngine", "Exception in reportslogPurchaseMainMenuShown");
		}
	}

	public static void reportsMainMenu()
	{
		bfgGameReporting.sharedInstance().logMainMenuShown();
		PelrorixReporting.sharedInstance().report("mainMenuShown", null);

	}

	public static void reportsMainMenuCanceled()
	{
		bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
	}

	public static void reportsPurchasePayWallClosed(String level)
	{
		// level is accepted but not forwarded, unlike in reportsPurchasePayWallShown.
		bfgGameReporting.sharedInstance().logPurchasePayWallClosed();
	}

	public static void reportsPurchasePayWallShown(String level)
	{
		bfgGameReporting.sharedInstance().logPurchasePayWallShown(level);
	}

	public static void reportsTellAFriend()
	{
	}

	public static void reportslogAchievementEarned(String achievement)
	{
		bfgGameReporting.sharedInstance().logAchievementEarned(achievement);
		// Also notify UserProfileStats
		UserProfileStats.unlockAchievement(achievement);
	}

	public static void reportslogMiniGameFinished(String minigame)
	{
		bfgGameReporting.sharedInstance().logMiniGameFinished(minigame);
		PelrorixReporting.sharedInstance().report("minigameFinished", null);

	}

	public static void reportslogMiniGameSkipped(String minigame)
	{
		bfgGameReporting.sharedInstance().logMiniGameSkipped(minigame);
		PelrorixReporting.sharedInstance().report("minigameSkipped", null);

	}

	public static void reportslogMiniGameStart(String minigame)
	{
		bfgGameReporting.sharedInstance().logMiniGameStart(minigame);
		PelrorixReporting.sharedInstance().report("minigameStart", null);

	}

	public static void rate()
	{
		// The flag is set on the calling thread before the rating prompt is posted, whereas
		// showSplash sets it inside its Runnable.
		MainActivity._Instance.ActivityWillBeShown = true;
		MainActivity._Instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bfgRating.sharedInstance().userDidSignificantEvent(MainActivity._Instance);
			}
		});
	}

	public static void rateDirect(){

		// Writes "game rated" to the file at MainActivity.rateFilePath before posting the rating
		// call; ActivityWillBeShown is not set here.
		MainActivity.wtf.writeRate("game rated",MainActivity.rateFilePath);

		MainActivity._Instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bfgRating.sharedInstance().mainMenuRateApp();
			}
		});
	}


	public static void reportTaskCompleted(String task)
	{
		// The task name is sent as the report's detail value.
		PelrorixReporting.sharedInstance().report("taskCompleted", task);
	}


	public static void showPrivacy()
	{
		MainActivity._Instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					// The connectivity check runs on the UI thread; when it fails, a warning
					// DialogTemplate is created instead of the page. showTerms and showSupport
					// follow the same pattern.
					if (bfgManager.sharedInstance().checkForInternetConnection(false) ) {
						bfgManager.sharedInstance().showPrivacy();
					} else {
						new DialogTemplate(1, "Warning", "You appear to be offline. You need an internet connection to access this content.");
					}

			}
		});
	}

	public static void showTerms()
	{
		MainActivity._Instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (bfgManager.sharedInstance().checkForInternetConnection(false) ) {
					bfgManager.sharedInstance().showTerms();
				} else {
					new DialogTemplate(1, "Warning", "You appear to be offline. You need an internet connection to access this content.");
				}

			}
		});
	}


	public static void showSupport()
	{
		MainActivity._Instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				 if (bfgManager.sharedInstance().checkForInternetConnection(false) ) {
					 bfgManager.sharedInstance().showSupport();
				 } else {
					 new DialogTemplate(1, "Warning", "You appear to be offline. You need an internet connection to access this content.");
				 }

			}
		});
	}


	public static void showAds(final int Origin)
	{
		MainActivity._Instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Origin is final so the Runnable can capture it, and it is passed to startAds
				// unchanged.
				bfgManager.startAds(Origin);
			}
		});
	}

	public static void hideAds()
	{
		MainActivity._Instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bfgManager.stopAds();
			}
		});
	}


	public static void showSplash()
	{
		MainActivity._Instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MainActivity._Instance.ActivityWillBeShown = true;
				bfgSplash.displayNewsletter(MainActivity._Instance);

			}
		});
	}



	public static void showGames()
	{
		// Unlike the other screens, this runs on the caller's thread with no UI-thread post and no
		// connectivity check.
		bfgManager.sharedInstance().showMoreGames();

	}

	public static void tellFriend() {
		Intent i = new Intent(Intent.ACTION_SEND);
		String subject = "Check out " + VersionHelper._sharedInstance.getTellAFriendShortGameName() + " for your Android device!";
		// Filled only for the two known store versions; each one gets its own HTML link built from
		// the package name.
		String body = null;

		if ( VersionHelper.sharedInstance().getGameVersion() == VersionHelper.VERSION_GOOGLE )
		{
			String googleLink = "<a href=\"https://play.google.com/store/apps/details?id=" + VersionHelper._sharedInstance.getPackageName() + "\">https://play.google.com/store/apps/details?id=com.telvator.finalencoregoogfree/</a>";
			body = "Hey! I just played " + VersionHelper._sharedInstance.getTellAFriendGameName() + " and thought you should check it out. It's a fantastic game from Big Fish!! Tap the link to get it for your Android device. " + googleLink;
		}
		else if ( VersionHelper.sharedInstance().getGameVersion() == VersionHelper.VERSION_AMAZON )
		{
			String amazonLink = "<a href=\"http://www.amazon.com/gp/mas/dl/android?p=" + VersionHelper._sharedInstance.getPackageName() + "\">http://www.amazon.com/gp/mas/dl/android?p=com.telvator.finalencoreamznfull/</a>";
			body = "Hey! I just played " + VersionHelper._sharedInstance.getTellAFriendGameName() + " and thought you should check it out. It's a fantastic game from Big Fish!! Tap the link to get it for your Android device. " + amazonLink;
		}

		MainActivity._Instance.ActivityWillBeShown = true;
		i.setType("text/html");
		// The recipient list holds a single empty string.
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Html.fromHtml turns the anchor markup into a spanned link for the text extra.
		i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(body));
		// The chooser starts with request code 1001, so any result comes back to the activity
		// under that code.
		MainActivity._Instance.startActivityForResult(Intent.createChooser(i, "Send mail..."), 1001);
	}
}
