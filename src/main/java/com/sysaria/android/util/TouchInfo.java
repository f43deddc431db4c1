package com.sysaria.android.util;

/**
 * One queued touch: the pointer id, the engine's action code and the point on the 480x320 screen.
 */
public class TouchInfo {
	public int pid;
	public int action;
	public int x;
	public int y;
}
