/*
 * Spreads named sound samples across a growing list of Android SoundPool wrappers, each taking at
 * most MAX_STREAMS_PER_POOL samples by its own counter. A name is routed to the container that
 * already holds it, else to the first container below its limit, else to a newly appended
 * container. Play, stop, pause, resume and unload look the name up the same way and forward to
 * that container. The container maps names to sample ids and to their latest stream ids. onPause
 * and onResume fan out to every container so all pools pause and resume together.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Triniti2DSoundPools {
	private static final int MAX_STREAMS_PER_POOL = 15;
	private static final String TAG = "SoundPools";
	
	/**
	 * Kept in creation order, and every lookup scans from the front, so earlier containers fill
	 * before later ones receive samples.
	 */
	private List<SoundPoolContainer> containers;
	
	public Triniti2DSoundPools(){
		containers = Collections.synchronizedList(new ArrayList<SoundPoolContainer>());
	}
	
	/**
	 * A name already present in any container returns at once, so loading the same name twice
	 * keeps the first sample and ignores the new path.
	 */
	public void loadSound(Context context,String sound,String path){
		Log.d(TAG,"SouldPools load sound " + path);
		try{
		for(SoundPoolContainer soundPoolContainer: containers){
			if(soundPoolContainer.contains(sound)){
				return; //已经被加载过了
			}
		}
		for(SoundPoolContainer soundPoolContainer: containers){
			if(!soundPoolContainer.isFull()){
				soundPoolContainer.load(context, sound,path);
				return;
			}
		}
		// Reached only when every container is at its limit; for example, the sixteenth distinct
		// name creates the second container.
		SoundPoolContainer container = new SoundPoolContainer();
		containers.add(container);
		container.load(context, sound,path);
		
		}catch(Exception e){
			Log.w(TAG, "Load sound error",e);
		}
	}
	/**
	 * unloadSound, stop, pause and resume act only on the first container holding the name; an
	 * unknown name does nothing, and exceptions are logged, not rethrown.
	 */
	public void unloadSound(String sound){
		Log.d(TAG,"SouldPools unload sound " + sound);
		try{
		for(SoundPoolContainer container: containers){
			if(container.contains(sound)){
				container.unload(sound);
				return;
			}
		}
		}catch(Exception e){
			Log.w(TAG, "unLoad sound error",e);
		}
	}
	public void stop(String sound){
		Log.d(TAG,"SouldPools stop sound " + sound);
		try{
		for(SoundPoolContainer container: containers){
			if(container.contains(sound)){
				container.stop(sound);
				return;
			}
		}
		}catch(Exception e){
			Log.w(TAG, "stop sound error",e);
		}
	}
	public void pause(String sound){
		Log.d(TAG,"SouldPools pause sound " + sound);
		try{
		for(SoundPoolContainer container: containers){
			if(container.contains(sound)){
				container.pause(sound);
				return;
			}
		}
		}catch(Exception e){
			Log.w(TAG, "pause sound error",e);
		}
	}
	public void resume(String sound){
		Log.d(TAG,"SouldPools resume sound " + sound);
		try{
		for(SoundPoolContainer container: containers){
			if(container.contains(sound)){
				container.resume(sound);
				return;
			}
		}
		}catch(Exception e){
			Log.w(TAG, "resume sound error",e);
		}
	}
	/**
	 * Routes like loadSound, but a name not loaded yet is loaded in the chosen container and
	 * played from that pool's load-complete callback.
	 */
	public void playSound(Context context,String sound,String path){
		Log.d(TAG,"SouldPools play sound " + path);
		try{
		for(SoundPoolContainer container: containers){
			if(container.contains(sound)){
				container.play(context,sound,path);
				return;
			}
		}	
		for(SoundPoolContainer container: containers){
			if(!container.isFull()){
				container.play(context, sound,path);
				return;
			}
		}	
		SoundPoolContainer container = new SoundPoolContainer();
		containers.add(container);
		container.play(context, sound,path);
		}catch(Exception e){
			Log.w(TAG, "Play sound error",e);
		}
	}
	/**
	 * Owns one SoundPool created with MAX_STREAMS_PER_POOL streams on the music stream; all its
	 * maps are keyed by the caller's sound name except pendingPlays.
	 */
	static class SoundPoolContainer{
		SoundPool soundPool = new SoundPool(MAX_STREAMS_PER_POOL, AudioManager.STREAM_MUSIC,0);
		Map<String,Integer> soundMap  = new ConcurrentHashMap<String,Integer>(MAX_STREAMS_PER_POOL);
		/**
		 * Counts samples placed in this pool; it is raised before each load and lowered when a
		 * load fails, so isFull sees a load that is still in progress.
		 */
		AtomicInteger size = new AtomicInteger(0);
		/**
		 * Holds only the most recent stream id per name, so stop, pause and resume affect the last
		 * playback of that name.
		 */
		Map<String,Integer> streamIdMap  = new ConcurrentHashMap<String,Integer>(MAX_STREAMS_PER_POOL);
		// Sample ids loaded by play(), with the names to play once loading completes.
		Map<Integer,String> pendingPlays  = new ConcurrentHashMap<Integer,String>(MAX_STREAMS_PER_POOL);
		/**
		 * Shared by the direct play path and the load callback; it holds whichever stream started
		 * last.
		 */
		Integer streamID;

		public SoundPoolContainer(){
		}
		public void load(Context context,String sound, String path){
			try {
				size.incrementAndGet();
				AssetFileDescriptor afd = context.getAssets().openFd(path);
				int id = soundPool.load(afd, 1);
				// The descriptor is closed right after load returns; SoundPool has taken the
				// sample by then.
				afd.close();
				soundMap.put(sound, id);	
			} catch (Exception e) {
				size.decrementAndGet();
				Log.w(TAG, "Load sound error",e);
			}
		}
		public void unload(String sound){
			try{
				// Lowered before the lookup, and restored only if an exception is thrown.
				size.decrementAndGet();
				Integer soundId = soundMap.remove(sound);
				if(soundId != null){
					soundPool.unload(soundId);
					Log.e(TAG, "Triniti2dSoundPools unload "+soundId);
				}
			}catch (Exception e) {
				size.incrementAndGet();
				Log.w(TAG, "Load sound error",e);
			}
		}
		@SuppressLint("NewApi")
		public void play(Context context,String sound,String path){
			AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	        int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			Integer id = soundMap.get(sound);
			// A missing id means this pool has never loaded the name, so playback is deferred
			// until loading finishes.
			if(id == null){
				// Not loaded yet: play as soon as loading completes
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
		            @Override
		            public void onLoadComplete(SoundPool soundPool, int sampleID, int status){
		                // Samples that were only preloaded are not played.
		                String pending = pendingPlays.remove(sampleID);
		                if(pending != null){
		                    // Priority 1, loop 0 (play once), rate 1.0; the current music volume
		                    // is used for both channels.
		                    streamID = soundPool.play(sampleID, streamVolume, streamVolume, 1, 0, 1.0f);
		                    streamIdMap.put(pending, streamID);
		                }
		            }             
		        });
				try {
					size.incrementAndGet();
					AssetFileDescriptor afd = context.getAssets().openFd(path);
					int soundID = soundPool.load(afd, 1);
					afd.close();
					pendingPlays.put(soundID, sound);
					soundMap.put(sound, soundID);	

				} catch (IOException e) {
					size.decrementAndGet(); 
					Log.w(TAG, "Load/Play sound error",e);
				}
			}else{
				try{
					streamID = soundPool.play(id, streamVolume, streamVolume, 1, 0, 1.0f);
					streamIdMap.put(sound, streamID);
				}catch (Exception e) {
					Log.w(TAG, "Play sound error",e);
				}
			}
		}
		public void pause(String sound){
			Integer streamID = streamIdMap.get(sound);
			soundPool.pause(streamID);
		}
		public void resume(String sound){
			Integer streamID = streamIdMap.get(sound);
			soundPool.resume(streamID);
		}
		public void stop(String sound){
			Integer streamID = streamIdMap.get(sound);
			soundPool.stop(streamID);
		}
		public boolean contains(String sound){
			return soundMap.containsKey(sound);
		}
		public boolean isFull(){
			// True once the counter reaches 15, for example after 15 loads that did not fail.
			return size.get()>=MAX_STREAMS_PER_POOL;
			
		}
		@SuppressLint("NewApi")
		public void onPause(){
			try{
				soundPool.autoPause();
			}catch(Exception e){
				Log.w(TAG, "Pause SoundPool error",e);
			}
		}
		@SuppressLint("NewApi")
		public void onResume(){
			try{
				soundPool.autoResume();
			}catch(Exception e){
				Log.w(TAG, "Resume SoundPool error",e);
			}
		}
	}

	/**
	 * Called alongside the host's lifecycle, so that every pool's active streams are paused by
	 * autoPause and later restarted by autoResume.
	 */
	public void onPause() {
		for(SoundPoolContainer container: containers){
			container.onPause();
		}
	}
	
	public void onResume() {
		for(SoundPoolContainer container: containers){
			container.onResume();
		}
	}
}
