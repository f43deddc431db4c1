/*
 * Checks the activity's layout and that its lifecycle reaches the renderer; the renderer helper is
 * shared with the other test classes in this package.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Triniti2DActivityTest {

	static Triniti2DViewerRenderer renderer(Triniti2DActivity activity) throws Exception {
		// Reads the GL view's private mRenderer field by reflection, so renaming that field breaks
		// every test that uses this helper.
		Field field = Triniti2DViewerGLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (Triniti2DViewerRenderer) field.get(activity.mGLView);
	}

	@Test
	public void startLaysOutTheGlViewUnderTheSplash() {
		Triniti2DActivity activity = Robolectric.buildActivity(Triniti2DActivity.class).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.relativeLayout, content.getChildAt(0));
		// There are exactly two children, the GL view at index 0 and the splash above it at index
		// 1.
		assertEquals(2, activity.relativeLayout.getChildCount());
		assertSame(activity.mGLView, activity.relativeLayout.getChildAt(0));
		assertSame(activity.splashView, activity.relativeLayout.getChildAt(1));
		assertNotNull(activity.splashView.getDrawable());
	}

	@Test
	public void pauseThenResumeReachTheRenderer() throws Exception {
		ActivityController<Triniti2DActivity> controller = Robolectric.buildActivity(Triniti2DActivity.class).setup();
		Triniti2DViewerRenderer renderer = renderer(controller.get());

		controller.pause();
		assertTrue(renderer.pause);
		controller.resume();
		assertFalse(renderer.pause);
		// Runs the rest of the lifecycle, so onDestroy quits the GL view.
		controller.pause().stop().destroy();
	}
}
