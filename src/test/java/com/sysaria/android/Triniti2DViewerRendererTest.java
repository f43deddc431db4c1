/*
 * Calls the renderer's GL callbacks directly and feeds touches through the GL view, using a proxy
 * GL10 that records only glViewport arguments and ignores every other call. The tests cover three
 * things: touches ignored until the surface is created, the 3:2 viewport fit, and the touch queue.
 * Touches are mapped into the 480x320 engine space, queued up to ten, and cleared by the next
 * frame.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.sysaria.android.util.TouchInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls the renderer as the GL thread would, with a GL10 that records glViewport.
 */
@RunWith(RobolectricTestRunner.class)
public class Triniti2DViewerRendererTest {
	private final List<String> viewports = new ArrayList<String>();
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glViewport")) {
					viewports.add(Arrays.toString(args));
				}
				return null;
			});
	private Triniti2DActivity activity;
	private Triniti2DViewerRenderer renderer;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Triniti2DActivity.class).setup().get();
		renderer = Triniti2DActivityTest.renderer(activity);
	}

	/** Touches the view with one pointer per x, y pair. */
	private void touch(int action, float... xy) {
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Builds one MotionEvent carrying every pointer, with each pointer id equal to its index
		// and x and y precision of 1.
		activity.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private List<String> queued() {
		List<String> touches = new ArrayList<String>();
		for (int i = 0; i < renderer.touchidx; i++) {
			TouchInfo t = renderer.touchInfo[i];
			touches.add(t.pid + " " + t.action + " " + t.x + "," + t.y);
		}
		return touches;
	}

	@Test
	public void surfaceCreatedHidesTheSplashThenTakesTouches() {
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// Before the surface exists, touches are not queued.
		assertEquals(0, renderer.touchidx);

		renderer.onSurfaceCreated(gl, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, activity.relativeLayout.indexOfChild(activity.splashView));
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(1, renderer.touchidx);
	}

	@Test
	public void surfaceChangedFitsTheThreeTwoArea() {
		renderer.onSurfaceChanged(gl, 1280, 720);
		renderer.onSurfaceChanged(gl, 960, 640);
		renderer.onSurfaceChanged(gl, 1024, 768);

		// 1280x720 is wider than 3:2, so the height stays 720, the width is 1080 and the 200 spare
		// columns centre it at x 100. 960x640 is exactly 3:2. 1024x768 is taller, so the area is
		// 1023x682 and the 86 spare rows place it at y 43.
		assertEquals(Arrays.asList("[100, 0, 1080, 720]", "[0, 0, 960, 640]", "[1, 43, 1023, 682]"), viewports);
	}

	@Test
	public void touchesAreRemappedScaledAndHandedOnOnTheNextFrame() {
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 1024, 768);

		// With the viewport at (1, 43) and size 1023x682, (512, 384) maps to ((512-1)*480/1023,
		// (384-43)*320/682), which is (239.8, 160) and is kept as 239,160; (1024, 725) maps to the
		// far corner, 480,320.
		touch(MotionEvent.ACTION_DOWN, 1, 43);
		touch(MotionEvent.ACTION_MOVE, 512, 384);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 512, 384, 1024, 725);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 512, 384, 1024, 725);
		touch(MotionEvent.ACTION_UP, 1024, 725);
		// Engine actions read as 0 for down, 1 for move and 2 for up. Pointer down and up carry
		// the id of the index-1 pointer, 1, and the final up reports pointer 0 at the only
		// coordinates it has.
		assertEquals(Arrays.asList("0 0 0,0", "0 1 239,160", "1 0 480,320", "1 2 480,320", "0 2 480,320"), queued());

		for (int i = 0; i < 6; i++) {
			touch(MotionEvent.ACTION_MOVE, 512, 384);
		}
		// Five queued touches plus six moves make eleven, but the count stops at ten and the last
		// slot still holds a move.
		assertEquals(10, renderer.touchidx);
		assertEquals("0 1 239,160", queued().get(9));

		renderer.onDrawFrame(gl);
		// Drawing a frame empties the queue.
		assertEquals(0, renderer.touchidx);
	}
}
