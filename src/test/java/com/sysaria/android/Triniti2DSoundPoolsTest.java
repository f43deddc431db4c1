package com.sysaria.android;

import static org.junit.Assert.assertEquals;

import android.media.SoundPool;
import android.util.Log;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Triniti2DSoundPoolsTest.RecordingSoundPool.class)
public class Triniti2DSoundPoolsTest {

	/** Records what reaches the pools' native side. */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			calls.add("load");
			return 0;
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

	@Test
	public void aPlayedSoundIsPausedResumedAndStoppedInItsPoolAndFollowsTheActivity() {
		ActivityController<Triniti2DActivity> controller = Robolectric.buildActivity(Triniti2DActivity.class).setup();
		Triniti2DActivity activity = controller.get();
		Triniti2DSoundPools sounds = Triniti2DActivity.soundPools;
		RecordingSoundPool.calls.clear();

		sounds.loadSound(activity, "tick", "tick.wav");
		sounds.loadSound(activity, "tick", "tick.wav");
		sounds.playSound(activity, "tick", "tick.wav");
		sounds.pause("tick");
		sounds.resume("tick");
		sounds.stop("tick");
		controller.pause().resume();

		assertEquals(Arrays.asList("load", "pause 1", "resume 1", "stop 1", "autoPause", "autoResume"),
				RecordingSoundPool.calls);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SoundPools")) {
			assertEquals(item.msg, Log.DEBUG, item.type);
		}
	}
}
