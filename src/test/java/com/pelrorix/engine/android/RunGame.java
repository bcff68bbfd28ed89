/*
 * Runs the game end to end under Robolectric with no assertions and prints each stage. It places
 * the main obb, launches SplashActivity through the package's launcher intent, builds MainActivity
 * from the intent the splash started, goes through Engine.until on a stored user ID, pauses to
 * upload, and prints every event the local AnalyticsServer received.
 */
package com.pelrorix.engine.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.brasatec.android.sdk.db.DataStoreSQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.AnalyticsServer;

/**
 * The start: gives the device what a player's has (storage mounted, network up, the main obb in
 * place), launches the game by its launcher intent and prints what happens. Not part of the test
 * suite: mvn -q test -Dtest=RunGame
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {

	@Test
	public void run() throws Exception {
		Engine.reset();
		AnalyticsServer server = AnalyticsServer.fromSettings(RuntimeEnvironment.getApplication());
		server.start();
		System.out.println("Main obb placed at " + Engine.placeMainObb("data/game.script", "game".getBytes()));

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telvator.hescgoogfull");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
		// getNextStartedActivity gives null when the splash started nothing, and
		// next.getComponent() would then throw a NullPointerException, ending the run there.
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		System.out.println("SplashActivity started " + next.getComponent().getClassName()
				+ " and finished: " + splash.get().isFinishing());

		// Building MainActivity from the splash's own intent gives it whatever extras the splash
		// put on that intent.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Child 0 of the content root is the view the activity installed with setContentView.
		System.out.println("MainActivity shows " + ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0));
		DataStoreSQLite store = new DataStoreSQLite(main.get());
		Engine.until(() -> store.getUserID() != null);
		System.out.println("User ID from the collect server: " + store.getUserID());

		main.pause();
		// Three is what a first launch yields; ReportingTest expects gameStarted, newPlayer and
		// clientDevice.
		Engine.until(() -> server.events().size() >= 3);
		System.out.println("The collect server received:");
		for (Object event : server.events())
			System.out.println("  " + event);
		main.stop().destroy();
		server.stop();
	}
}
