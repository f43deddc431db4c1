/*
 * Checks Triniti2DSoundPools through a SoundPool shadow that records, as strings, the calls
 * reaching the native side, so each test compares one expected list. Loads get ids counting from
 * 1. The shadow keeps the last pool and its load-complete listener, so a test can fire completions
 * by hand. @Before clears the record and the id counter because these statics outlive each test.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;

import android.media.SoundPool;
import android.util.Log;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Triniti2DSoundPoolsTest.RecordingSoundPool.class)
public class Triniti2DSoundPoolsTest {

	/** Records what reaches the pools' native side. */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		/**
		 * Static because each pool gets its own shadow, while a test reads one shared record.
		 */
		static final List<String> calls = new ArrayList<String>();
		static int loads;
		static SoundPool pool;
		static SoundPool.OnLoadCompleteListener listener;

		@RealObject
		SoundPool realPool;

		@Implementation
		protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			calls.add("load");
			// Pre-increment makes the first load id 1, the second 2 and so on, matching the
			// numbers in the expected lists.
			return ++loads;
		}

		@Implementation
		protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
			calls.add("play " + soundID);
			// Records the call, then defers to the stock shadow for the stream id, which the
			// expected lists show as 1.
			return super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
		}

		@Implementation
		protected boolean unload(int soundID) {
			calls.add("unload " + soundID);
			return true;
		}

		@Implementation
		protected void native_release() {
			calls.add("release");
		}

		@Override
		@Implementation
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
			// Kept so a test can call onLoadComplete on the pool that registered the listener.
			pool = realPool;
			RecordingSoundPool.listener = listener;
		}

		@Implementation
		protected void pause(int streamID) {
			calls.add("pause " + streamID);
		}

		@Implementation
		protected void resume(int streamID) {
			calls.add("resume " + streamID);
		}

		@Implementation
		protected void stop(int streamID) {
			calls.add("stop " + streamID);
		}

		@Implementation
		protected void autoPause() {
			calls.add("autoPause");
		}

		@Implementation
		protected void autoResume() {
			calls.add("autoResume");
		}
	}

	@Before
	public void forgetRecordedCalls() {
		RecordingSoundPool.calls.clear();
		RecordingSoundPool.loads = 0;
	}

	@Test
	public void aPlayedSoundIsPausedResumedAndStoppedInItsPoolAndFollowsTheActivity() {
		ActivityController<Triniti2DActivity> controller = Robolectric.buildActivity(Triniti2DActivity.class).setup();
		Triniti2DActivity activity = controller.get();
		Triniti2DSoundPools sounds = Triniti2DActivity.soundPools;

		sounds.loadSound(activity, "tick", "tick.wav");
		// Loading the same name twice gives one load call, and playing it reuses sound 1 without
		// loading again.
		sounds.loadSound(activity, "tick", "tick.wav");
		sounds.playSound(activity, "tick", "tick.wav");
		sounds.pause("tick");
		sounds.resume("tick");
		sounds.stop("tick");
		// Pausing and resuming the activity reach the pools as autoPause and autoResume.
		controller.pause().resume();

		assertEquals(Arrays.asList("load", "play 1", "pause 1", "resume 1", "stop 1", "autoPause", "autoResume"),
				RecordingSoundPool.calls);
		// Every message under the SoundPools tag must be at debug level.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SoundPools")) {
			assertEquals(item.msg, Log.DEBUG, item.type);
		}
	}

	@Test
	public void unloadingOneSoundKeepsItsPoolPlayingAndTheNameLoadableAgain() {
		Triniti2DActivity activity = Robolectric.buildActivity(Triniti2DActivity.class).setup().get();
		Triniti2DSoundPools sounds = Triniti2DActivity.soundPools;

		sounds.loadSound(activity, "tick", "tick.wav");
		sounds.loadSound(activity, "tock", "tick.wav");
		sounds.unloadSound("tick");
		// The second unload of tick does nothing. Reloading the name loads again, and playing tock
		// uses its own id, 2, with no new load.
		sounds.unloadSound("tick");
		sounds.loadSound(activity, "tick", "tick.wav");
		sounds.playSound(activity, "tock", "tick.wav");

		assertEquals(Arrays.asList("load", "load", "unload 1", "load", "play 2"), RecordingSoundPool.calls);
	}

	@Test
	public void aSoundPlayedBeforeItLoadedIsTheOnlyOnePlayedWhenLoadsComplete() {
		Triniti2DActivity activity = Robolectric.buildActivity(Triniti2DActivity.class).setup().get();
		Triniti2DSoundPools sounds = Triniti2DActivity.soundPools;

		sounds.playSound(activity, "tick", "tick.wav");
		sounds.loadSound(activity, "tock", "tick.wav");
		// tick, played before it was loaded, got id 1, and tock got 2. Completing 2 plays nothing;
		// completing 1 plays tick, and stop then ends stream 1.
		RecordingSoundPool.listener.onLoadComplete(RecordingSoundPool.pool, 2, 0);
		RecordingSoundPool.listener.onLoadComplete(RecordingSoundPool.pool, 1, 0);
		sounds.stop("tick");

		assertEquals(Arrays.asList("load", "load", "play 1", "stop 1"), RecordingSoundPool.calls);
	}
}
