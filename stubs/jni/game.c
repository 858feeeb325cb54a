/*
 * Stand-in for the native game (libgame.so, C++ on cocos2d-x), which is not rebuilt.
 * It only receives what DarkSaint hands to the game and prints it through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_pelsatro_darksaint_DarkSaint_nativeChargeResult(JNIEnv *env, jclass cls, jint result)
{
	char line[64];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");

	snprintf(line, sizeof line, "game: nativeChargeResult(%d)", (int) result);
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
