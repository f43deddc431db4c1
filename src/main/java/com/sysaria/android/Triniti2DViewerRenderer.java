/*
 * Connects GLSurfaceView callbacks to native engine functions. onSurfaceCreated initialises the
 * engine and sets init; onSurfaceChanged fits a 3:2 viewport into the surface. Touches from the
 * view are queued in a ten-slot buffer in 480x320 logical coordinates, and onDrawFrame drains that
 * buffer into the engine before each render. The asset copy and unzip helpers write asset contents
 * under the app's data directory.
 */
package com.sysaria.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.sysaria.android.util.TouchInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Triniti2DViewerRenderer implements GLSurfaceView.Renderer {
	Context context = null;
	
	int width = 480;
	int height = 320;
	int woffset = 0;
	int hoffset = 0;
	int htouchoffset = 0;
	int realwidth = 0;
	int realheight = 0;
	Boolean pause = false;
	Boolean init = false;
	/**
	 * Number of queued touches in touchInfo; written by touch and reset by onDrawFrame, both under
	 * the touchInfo lock.
	 */
	public int touchidx = 0;
	public TouchInfo[] touchInfo;
	
	public Triniti2DViewerRenderer(Context _context) {
		context = _context;
		touchInfo = new TouchInfo[10]; 
		for (int i=0; i<touchInfo.length; i++) {
			touchInfo[i] = new TouchInfo();
		}
		touchidx = 0;
	}
	
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("Android GLES", "onSurfaceCreated");
		try {
			// Blocks the GL thread for two seconds before the splash is hidden and the engine is
			// initialised.
			Thread.sleep(2000);
		} catch (Exception e) { e.printStackTrace(); }
		
		Triniti2DActivity.notifyEvent(String.valueOf(NotifyEvent.HIDESPLASH), "");

		T2DViewerInit();
		// Set only after native init, so touch drops every event that arrives before then.
		init = true;
	}
	public void SetPaths(String apk, String sd){
		T2DViewerSetPath(apk, sd);

	}
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		width = w;
		height = h;  
		
		T2DMViewerResize(w, h);
		
		// Fit a 3:2 viewport into the surface
		if (h/2*3 < w) {
		
			woffset = (w - h/2*3)/2;
			hoffset = 0;
			htouchoffset = 0;
			realheight = h;
			realwidth = realheight/2*3;
		}
		else if (h/2*3 > w) {
			// Taller than 3:2, for example 480x800: woffset 0, hoffset (800-320)/2 = 240,
			// htouchoffset 240, giving a 480x320 viewport.
			woffset = w%3;
			hoffset = (h - (w-woffset)*2/3)/2;
			htouchoffset = h - (w-woffset)*2/3 - hoffset;
			realheight = h - hoffset - htouchoffset;
			realwidth = realheight/2*3;
		}
		else {
			woffset = 0;
			hoffset = 0;
			htouchoffset = 0;
			realheight = h;
			realwidth = w;
		}
		gl.glViewport(woffset, hoffset, realwidth, realheight);
	}

	
	public void onDrawFrame(GL10 gl) {
		// Drained on the GL thread under the same lock touch uses, so every queued event reaches
		// the engine in arrival order before the frame renders.
		synchronized (touchInfo) {
			for (int i=0; i<touchidx; i++) {
				T2DViewerTouch(touchInfo[i].pid, touchInfo[i].action, touchInfo[i].x, touchInfo[i].y);
			}
			touchidx = 0;
		}
		T2DViewerRender();
	}

	public void quit() {
		T2DViewerDone();
	}
	
	public void touch(int pid, int action, int x, int y) {		
		if (init) {
			// Engine swaps the codes for move and up
			int acode = action;
			if (action == MotionEvent.ACTION_MOVE) {
				acode = 1;
			} else if (action == MotionEvent.ACTION_UP) {
				acode = 2;
			}
			// Scale to the 480x320 logical screen
			int tx = (int)((float)(x-woffset)/realwidth*480);
			int ty = (int)((float)(y-htouchoffset)/realheight*320);
			synchronized (touchInfo) {
				// Once ten touches are queued, further ones are dropped until the next frame
				// empties the buffer.
				if (touchidx < touchInfo.length) {
					touchInfo[touchidx].pid = pid;
					touchInfo[touchidx].action = acode;
					touchInfo[touchidx].x = tx;
					touchInfo[touchidx].y = ty;
					touchidx++;
				}
			}
		}
	}
	public void pause() {
		T2DViewerPause();
		pause = true;
	}
	public void resume() {
		// Native resume runs only after a matching pause.
		if (pause) {
			T2DViewerResume();
			pause = false;
		}
	}
	
	/**
	 * Extracts every entry of an asset zip under targetPath, creating parent folders as needed; a
	 * failing entry is logged and extraction moves on to the next entry.
	 */
	private void unzipFile(String targetPath, String zipFileName, Context context) {

		try {
			AssetManager am = context.getResources().getAssets();
			InputStream input = am.open(zipFileName);
			ZipInputStream inZip = new ZipInputStream(input);
			ZipEntry zipEntry;
			String szName = "";

			Log.e("ZIP TAG", "开始解压:" + zipFileName + "...");
			while (true) {
				zipEntry = inZip.getNextEntry();
				if (zipEntry == null)
					break;
				szName = zipEntry.getName();

				try {
					if (zipEntry.isDirectory()) {

						File folder = new File(targetPath + File.separator
								+ szName);
						if (!folder.exists()) {
							folder.mkdirs();
						}

					} else {

						int b;
						File file = new File(targetPath + File.separator
								+ szName);
						if (!file.exists()) {
							File pathDir = file.getParentFile();
							pathDir.mkdirs();
							file.createNewFile();
						}
						FileOutputStream out = new FileOutputStream(file);
						while ((b = inZip.read()) != -1) {

							out.write(b);

						}
						out.close();
					}

					Log.e("ZIP TAG", "成功解压:" + szName);
				} catch (Exception e) {

					Log.e("ZIP TAG", "解压" + szName + "失败");

				}

			}

			inZip.close();
			input.close();

			Log.e("ZIP TAG", "解压结束");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void copyFileOrDir(String path,Context context) {
		AssetManager assetManager = context.getAssets();
		String assets[] = null;
		try {
			assets = assetManager.list(path);
			// An empty listing is treated as a file; otherwise the directory is created and each
			// child is copied recursively, so a parent exists before its children are written.
			if (assets.length == 0) {
				copyFile(path,context);
				Log.e("CopyTag", "file name is" + path);
			} else {
				String fullPath = "/data/data/" + context.getPackageName() + "/" + path;
				File dir = new File(fullPath);
				if (!dir.exists())
					dir.mkdir();
				for (int i = 0; i < assets.length; ++i) {

					copyFileOrDir(path + "/" + assets[i],context);
					Log.e("CopyTag", "assets name is" + assets[i]);
				}
			}
		} catch (IOException ex) {
			Log.e("tag", "I/O Exception", ex);
		}

	}


	/**
	 * Copies one asset in 1 KB chunks to the same relative path under the app's data directory;
	 * errors are logged by message only.
	 */
	private void copyFile(String filename,Context context) {
		AssetManager assetManager = context.getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(filename);
			String newFileName = "/data/data/" + context.getPackageName() + "/" + filename;
			out = new FileOutputStream(newFileName);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}

	}
 

	
 
	/**
	 * Implemented in the native engine library; the GL callbacks above call them from the renderer
	 * thread.
	 */
	private static native void T2DViewerInit();
	private static native void T2DViewerSetPath(String apk, String sd);
	private static native void T2DMViewerResize(int width, int height);
	private static native void T2DViewerRender();
	private static native void T2DViewerDone();
	private static native void T2DViewerPause();
	private static native void T2DViewerResume();
	private static native void T2DViewerTouch(int pid, int action, int x, int y);
}
