/*
 * Checks the launch path. With a main obb file on external storage, the splash activity feeds the
 * engine its paths and language, starts MainActivity and finishes, and the started activity builds
 * the GL view.
 */
package com.pelrorix.engine.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Splash.class, Engine.View.class })
public class LaunchTest {

	@Before
	public void setUp() {
		Engine.reset();
	}

	@Test
	public void withTheMainObbInPlaceTheSplashStartsTheGame() throws Exception {
		String obb = Engine.placeMainObb("data/game.script", "x".getBytes()).getPath();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telvator.hescgoogfull");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();

		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		String files = splash.get().getFilesDir().toString();
		// The native calls must come in exactly this order. The obb file is passed as the archive
		// path, the obb is marked available, and the obb path itself stays null.
		assertEquals(asList("setArchivePath[" + obb + "]", "lang[en]", "folder[" + files + "]", "asset[]",
				"obbAvailable[1]", "setObbPath[null]"), Engine.calls);

		// Starting MainActivity with the splash's own intent checks the handoff end to end.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewGroup content = main.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof DemoGLSurfaceView);
	}
}
