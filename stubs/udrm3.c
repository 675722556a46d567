/*
 * Stand-in for the vendor's native library udrm3 (DRM agent, local streaming agents, player,
 * video output), which LibUDRMPlayer loads with System.loadLibrary("udrm3").
 * It implements only the native methods that the Java code calls, plainly, keeping what it is
 * given. It starts no server and plays nothing. It also stands for the DRM licence server: every
 * rights, binding and device check is refused with -70001, whatever it is given.
 */
#include <jni.h>
#include <string.h>

#define FN(name) Java_com_quarolix_udrm_util_LibUDRMPlayer_##name
#define REFUSED (-70001)

static jobject callback;
static jint m3u8_port, background_port;
static jint play_state;
static jlong current_time, initial_time;
static jint video_width, video_height;

/* Writes text within the capacity in len[0] and puts its byte count in len[1]. */
static jint put_text(JNIEnv *env, jbyteArray buf, jintArray len, const char *text)
{
    jint n[2];
    jsize size = (*env)->GetArrayLength(env, buf);
    jsize count = (jsize) strlen(text);
    (*env)->GetIntArrayRegion(env, len, 0, 2, n);
    if (count > n[0]) count = n[0];
    if (count > size) count = size;
    (*env)->SetByteArrayRegion(env, buf, 0, count, (const jbyte *) text);
    n[1] = count;
    (*env)->SetIntArrayRegion(env, len, 0, 2, n);
    return 0;
}

/* Reports the licence server's refusal through the kept player, as the agent reports a refused key. */
static void report_refusal(JNIEnv *env)
{
    if (callback == NULL) return;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback),
                                           "onNativeCallback", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, callback, method, REFUSED,
                           (*env)->NewStringUTF(env, "licence refused by the stand-in"));
}

JNIEXPORT void JNICALL FN(nativeInit)(JNIEnv *env, jobject thiz, jboolean isOMX) {}
JNIEXPORT void JNICALL FN(nativeDestroy)(JNIEnv *env, jobject thiz) {}
JNIEXPORT jint JNICALL FN(UDRMAgentInit)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL FN(UDRMAgentDestroy)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL FN(UDRMAgentSetEnv)(JNIEnv *env, jobject thiz, jstring a, jstring b,
                                          jstring c, jstring d, jstring e) { return 0; }
JNIEXPORT jint JNICALL FN(UDRMAgentInitLog)(JNIEnv *env, jobject thiz, jint level, jint len,
                                           jstring path) { return 0; }
JNIEXPORT jint JNICALL FN(UDRMAgentDeviceLocalPath)(JNIEnv *env, jobject thiz, jstring path) { return 0; }
JNIEXPORT jint JNICALL FN(UDRMAgentGetDRMDeviceType)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL FN(UDRMSetDrminfo)(JNIEnv *env, jobject thiz, jstring url, jstring device,
                                         jstring aaa, jstring content) { return 0; }
JNIEXPORT jint JNICALL FN(UDRMSetWaterMark)(JNIEnv *env, jobject thiz, jstring mark) { return 0; }
JNIEXPORT void JNICALL FN(nativeSetSurface)(JNIEnv *env, jclass cls, jobject surface) {}

JNIEXPORT jint JNICALL FN(setUdrmCallback)(JNIEnv *env, jobject thiz)
{
    if (callback != NULL) (*env)->DeleteGlobalRef(env, callback);
    callback = (*env)->NewGlobalRef(env, thiz);
    return 0;
}

/* The local streaming agents keep their port; no server is started. */
JNIEXPORT jint JNICALL FN(M3U8ChunkedAgentInit)(JNIEnv *env, jobject thiz, jstring url, jint port)
{
    m3u8_port = port;
    report_refusal(env);
    return 0;
}
JNIEXPORT jint JNICALL FN(M3U8ChunkedAgentGetPort)(JNIEnv *env, jobject thiz) { return m3u8_port; }
JNIEXPORT jint JNICALL FN(M3U8ChunkedAgentDeinit)(JNIEnv *env, jobject thiz) { m3u8_port = 0; return 0; }
JNIEXPORT jint JNICALL FN(M3U8ChunkedAgentSetAuthorizationURL)(JNIEnv *env, jobject thiz, jstring url) { return 0; }

JNIEXPORT jint JNICALL FN(BackgroundAgentInit)(JNIEnv *env, jobject thiz, jint flag, jstring url, jint port)
{
    background_port = port;
    report_refusal(env);
    return 0;
}
JNIEXPORT jint JNICALL FN(BackgroundAgentGetPort)(JNIEnv *env, jobject thiz, jint flag) { return background_port; }
JNIEXPORT jint JNICALL FN(BackgroundAgentDeinit)(JNIEnv *env, jobject thiz, jint flag) { background_port = 0; return 0; }
JNIEXPORT jint JNICALL FN(BackgroundAgentSetAuthorizationURL)(JNIEnv *env, jobject thiz, jint flag,
                                                             jint port, jstring url) { return 0; }

/* The licence server always refuses. */
JNIEXPORT jint JNICALL FN(UDRMAgentCheckRights)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c,
                                               jstring d, jstring e, jstring f, jstring g, jstring h) { return REFUSED; }
JNIEXPORT jint JNICALL FN(UDRMAgentBindDevice)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c,
                                              jstring d) { return REFUSED; }
JNIEXPORT jint JNICALL FN(UDRMAgentUnbindDevice)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c,
                                                jstring d, jstring e) { return REFUSED; }
JNIEXPORT jint JNICALL FN(UDRMAgentGetBindedDeviceList)(JNIEnv *env, jobject thiz, jstring url,
                                                       jbyteArray info) { return REFUSED; }
JNIEXPORT jint JNICALL FN(UDRMAgentCheckBindStatus)(JNIEnv *env, jobject thiz) { return REFUSED; }
JNIEXPORT jint JNICALL FN(UDRMAgentCheckDeviceStatus)(JNIEnv *env, jobject thiz) { return REFUSED; }

/* Text getters. */
JNIEXPORT jint JNICALL FN(M3U8ChunkedAgentGetVersion)(JNIEnv *env, jobject thiz, jbyteArray b, jintArray l)
{ return put_text(env, b, l, "udrm3 stand-in agent 1.0"); }
JNIEXPORT jint JNICALL FN(UDRMAgentGetDRMVersion)(JNIEnv *env, jobject thiz, jbyteArray b, jintArray l)
{ return put_text(env, b, l, "udrm3 stand-in DRM 1.0"); }
JNIEXPORT jint JNICALL FN(UDRMAgentGetDRMID)(JNIEnv *env, jobject thiz, jbyteArray b, jintArray l)
{ return put_text(env, b, l, "stand-in"); }
JNIEXPORT jint JNICALL FN(UDRMAgentGetCertCommonName)(JNIEnv *env, jobject thiz, jbyteArray b, jintArray l)
{ return put_text(env, b, l, "stand-in"); }
JNIEXPORT jint JNICALL FN(UDRMAgentGetCertValidTime)(JNIEnv *env, jobject thiz, jbyteArray b1, jintArray l1,
                                                    jbyteArray b2, jintArray l2)
{
    put_text(env, b1, l1, "none");
    return put_text(env, b2, l2, "none");
}
JNIEXPORT jint JNICALL FN(UDRMAgentGetLastError)(JNIEnv *env, jobject thiz, jbyteArray b, jintArray l)
{ return put_text(env, b, l, "licence refused"); }
JNIEXPORT jint JNICALL FN(UDRMAgentGetDebugError)(JNIEnv *env, jobject thiz, jbyteArray b, jintArray l)
{ return put_text(env, b, l, "licence refused"); }
JNIEXPORT jint JNICALL FN(UDRMAgentGetDRMStage)(JNIEnv *env, jobject thiz, jbyteArray b, jintArray l)
{ return put_text(env, b, l, "refused"); }

/* OTT player: 0 before a start, 3 playing, 4 paused, 5 stopped. */
JNIEXPORT jint JNICALL FN(UDRMAgentOTTStart)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c,
                                            jstring d, jstring e, jstring f, jint g)
{
    play_state = 3;
    current_time = initial_time;
    return 0;
}
JNIEXPORT jint JNICALL FN(UDRMAgentOTTpause)(JNIEnv *env, jobject thiz)
{
    if (play_state == 3) play_state = 4;
    else if (play_state == 4) play_state = 3;
    return 0;
}
JNIEXPORT jint JNICALL FN(UDRMAgentOTTStop)(JNIEnv *env, jobject thiz) { play_state = 5; return 0; }
JNIEXPORT jint JNICALL FN(UDRMAgentOTTGetPlayState)(JNIEnv *env, jobject thiz) { return play_state; }
JNIEXPORT jboolean JNICALL FN(isPlaying)(JNIEnv *env, jobject thiz) { return play_state == 3; }
JNIEXPORT jint JNICALL FN(UDRMClientOTTSetCurrentPlaybackTime)(JNIEnv *env, jobject thiz, jlong t)
{ current_time = t; return 0; }
JNIEXPORT jlong JNICALL FN(UDRMClientOTTGetCurrentPlaybackTime)(JNIEnv *env, jobject thiz) { return current_time; }
JNIEXPORT jint JNICALL FN(UDRMClientOTTSetInitialPlaybackTime)(JNIEnv *env, jobject thiz, jlong t)
{ initial_time = t; return 0; }
JNIEXPORT jlong JNICALL FN(UDRMClientOTTGetInitialPlaybackTime)(JNIEnv *env, jobject thiz) { return initial_time; }
JNIEXPORT jlong JNICALL FN(UDRMClientOTTGetDuration)(JNIEnv *env, jobject thiz)
{ return (play_state == 3 || play_state == 4) ? 60000 : 0; }
JNIEXPORT jint JNICALL FN(UDRMClientOTTSetBackwardTime)(JNIEnv *env, jobject thiz, jlong t) { return 0; }
JNIEXPORT jint JNICALL FN(UDRMAgentOTTGetBufferingPostion)(JNIEnv *env, jobject thiz) { return 0; }

/* Video output. */
JNIEXPORT jint JNICALL FN(initVout)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL FN(resizeVout)(JNIEnv *env, jclass cls, jint width, jint height)
{
    video_width = width;
    video_height = height;
    return 0;
}
JNIEXPORT jint JNICALL FN(pauseVout)(JNIEnv *env, jclass cls, jint w, jint h) { return 0; }
JNIEXPORT jint JNICALL FN(resumeVout)(JNIEnv *env, jclass cls, jint w, jint h) { return 0; }
JNIEXPORT jint JNICALL FN(render)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL FN(releaseVout)(JNIEnv *env, jclass cls)
{
    video_width = 0;
    video_height = 0;
    return 0;
}
JNIEXPORT jint JNICALL FN(getVideoWidth)(JNIEnv *env, jobject thiz) { return video_width; }
JNIEXPORT jint JNICALL FN(getVideoHeight)(JNIEnv *env, jobject thiz) { return video_height; }
