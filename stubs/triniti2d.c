/*
 * Stand-in for the native 2D engine (libtriniti2d): no engine runs; each entry point prints one
 * line with its arguments to stderr.
 */
#include <jni.h>
#include <stdio.h>

#define ENTRY(name) JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_##name

ENTRY(T2DViewerInit)(JNIEnv *env, jclass cls) {
	fprintf(stderr, "engine: T2DViewerInit()\n");
}

ENTRY(T2DViewerSetPath)(JNIEnv *env, jclass cls, jstring apk, jstring sd) {
	const char *a = (*env)->GetStringUTFChars(env, apk, NULL);
	const char *s = (*env)->GetStringUTFChars(env, sd, NULL);
	fprintf(stderr, "engine: T2DViewerSetPath(%s, %s)\n", a, s);
	(*env)->ReleaseStringUTFChars(env, apk, a);
	(*env)->ReleaseStringUTFChars(env, sd, s);
}

ENTRY(T2DMViewerResize)(JNIEnv *env, jclass cls, jint width, jint height) {
	fprintf(stderr, "engine: T2DMViewerResize(%d, %d)\n", width, height);
}

ENTRY(T2DViewerRender)(JNIEnv *env, jclass cls) {
	fprintf(stderr, "engine: T2DViewerRender()\n");
}

ENTRY(T2DViewerDone)(JNIEnv *env, jclass cls) {
	fprintf(stderr, "engine: T2DViewerDone()\n");
}

ENTRY(T2DViewerPause)(JNIEnv *env, jclass cls) {
	fprintf(stderr, "engine: T2DViewerPause()\n");
}

ENTRY(T2DViewerResume)(JNIEnv *env, jclass cls) {
	fprintf(stderr, "engine: T2DViewerResume()\n");
}

ENTRY(T2DViewerTouch)(JNIEnv *env, jclass cls, jint pid, jint action, jint x, jint y) {
	fprintf(stderr, "engine: T2DViewerTouch(%d, %d, %d, %d)\n", pid, action, x, y);
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DActivity_T2DViewerAccelerometer(
		JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {
	fprintf(stderr, "engine: T2DViewerAccelerometer(%f, %f, %f)\n", x, y, z);
}
