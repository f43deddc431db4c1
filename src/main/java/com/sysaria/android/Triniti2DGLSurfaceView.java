package com.sysaria.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL view that the engine draws in. Its renderers implement the nested Renderer.
 */
public class Triniti2DGLSurfaceView extends GLSurfaceView {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public Triniti2DGLSurfaceView(Context context) {
		super(context);
	}
}
