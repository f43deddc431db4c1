/*
 * Hosts the GL renderer, forwards path setup and pause, resume and quit calls to it, and turns
 * each touch event into a pointer id, action code and pixel position.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Triniti2DViewerGLSurfaceView extends GLSurfaceView implements
		SurfaceHolder.Callback {
	private Triniti2DViewerRenderer mRenderer;

	public Triniti2DViewerGLSurfaceView(Context context) {
		super(context);
		mRenderer = new Triniti2DViewerRenderer(context);
		setRenderer(mRenderer);  
	}

	public void SetPaths(String apk, String sd){
		mRenderer.SetPaths(apk, sd);
	 }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int code = action & MotionEvent.ACTION_MASK;
		
		// Codes below ACTION_POINTER_DOWN pass through unchanged; POINTER_DOWN (5) becomes 0 and
		// POINTER_UP (6) becomes 1, so extra fingers reuse the codes of the primary finger.
		if (code < MotionEvent.ACTION_POINTER_DOWN) {
			; //ignore
		} else {
			action = code - MotionEvent.ACTION_POINTER_DOWN;
		}
		mRenderer.touch(event.getPointerId(getActionIndex(event)), action, (int) event.getX(getActionIndex(event)), (int) event.getY(getActionIndex(event)));
		return true;
	}
	
	@SuppressLint("NewApi")
	public int getActionIndex(MotionEvent event) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return event.getActionIndex();
		} else {
	        // Older platforms lack getActionIndex, so the pointer index is read from the action
	        // bits with the mask and shift.
	        int action = event.getAction();
	        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
	                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
	}

	public void quit() {
		mRenderer.quit();
	}
	public void pause() {
		mRenderer.pause();
	}
	public void resume() {
		mRenderer.resume();
	}
}
