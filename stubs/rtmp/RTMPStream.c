/*
 * Stand-in for the native RTMP streaming library "RTMPStream" behind net.dortavo.rtmp.jni.RTMPStream.
 * It sends nothing over the network. Create is the library's licence check: no key exists, so it
 * always refuses with N_LICENSE_INVALID. The other calls act on a counted, simulated output queue
 * for code that begins behind that check: nInit and Close report the status, PutVideo and PutAudio
 * count what they receive, the queue drains at the configured bitrate, and the measured figures are
 * reported through StatisticsCallback once a second of stream time.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define N_OK 0
#define N_NOT_INITIALIZED 1
#define N_INVALID_ARGUMENT 4
#define N_LICENSE_INVALID 100
#define STATISTICS_INTERVAL_MS 1000
#define BUFFER_SECONDS 2

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized;
static long long bitrate;          /* configured video + audio bits per second */
static long long buffer_size;      /* bytes the output queue holds */
static long long queued;           /* bytes waiting in the queue */
static long long first_ts = -1, last_ts = -1, report_ts = -1;
static long long bytes_since_report;

static void status_callback(JNIEnv *env, jobject thiz, int status)
{
    jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "StatusCallback", "(I)V");
    (*env)->CallVoidMethod(env, thiz, id, status);
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_Create(JNIEnv *env, jobject thiz,
        jstring license, jstring log_file, jint native_log_level, jint log_enabled)
{
    return N_LICENSE_INVALID;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_nInit(JNIEnv *env, jobject thiz,
        jstring uri, jstring streamname, jboolean have_video, jint width, jint height, jint framerate,
        jint video_bitrate, jboolean have_audio, jint samplerate, jint audio_bitrate, jint channels,
        jstring auth_user, jstring auth_pass)
{
    if (uri == NULL || (*env)->GetStringLength(env, uri) == 0)
        return N_INVALID_ARGUMENT;
    pthread_mutex_lock(&lock);
    bitrate = (have_video ? video_bitrate : 0) + (have_audio ? audio_bitrate : 0);
    buffer_size = bitrate / 8 * BUFFER_SECONDS;
    queued = bytes_since_report = 0;
    first_ts = last_ts = report_ts = -1;
    initialized = 1;
    pthread_mutex_unlock(&lock);
    status_callback(env, thiz, 0);
    return N_OK;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_Close(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int was_initialized = initialized;
    initialized = 0;
    queued = 0;
    pthread_mutex_unlock(&lock);
    if (was_initialized)
        status_callback(env, thiz, 1);
    return N_OK;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_FlushBuffer(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    queued = 0;
    pthread_mutex_unlock(&lock);
    return N_OK;
}

/* Counts a frame into the queue, drains what the configured bitrate sends in the time since the
 * last frame, and reports the figures once per interval. */
static jint put(JNIEnv *env, jobject thiz, jint length, jlong timestamp)
{
    jint size = 0, fill = 0;
    jlong measured = 0;
    int report = 0;

    pthread_mutex_lock(&lock);
    if (!initialized) {
        pthread_mutex_unlock(&lock);
        return N_NOT_INITIALIZED;
    }
    if (first_ts < 0)
        first_ts = last_ts = report_ts = timestamp;
    if (timestamp > last_ts) {
        queued -= (timestamp - last_ts) * bitrate / 8000;
        last_ts = timestamp;
    }
    if (queued < 0)
        queued = 0;
    queued += length;
    bytes_since_report += length;
    if (timestamp - report_ts >= STATISTICS_INTERVAL_MS) {
        measured = bytes_since_report * 8000 / (timestamp - report_ts);
        size = (jint) buffer_size;
        fill = (jint) (queued < buffer_size ? queued : buffer_size);
        bytes_since_report = 0;
        report_ts = timestamp;
        report = 1;
    }
    pthread_mutex_unlock(&lock);

    if (report) {
        jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "StatisticsCallback", "(IIJ)V");
        (*env)->CallVoidMethod(env, thiz, id, size, fill, measured);
    }
    return N_OK;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_PutVideo(JNIEnv *env, jobject thiz,
        jbyteArray data, jint length, jlong timestamp)
{
    if (data == NULL || length < 0 || length > (*env)->GetArrayLength(env, data))
        return N_INVALID_ARGUMENT;
    return put(env, thiz, length, timestamp);
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_PutAudio(JNIEnv *env, jobject thiz,
        jbyteArray data, jint length, jlong timestamp)
{
    if (data == NULL || length < 0 || length > (*env)->GetArrayLength(env, data))
        return N_INVALID_ARGUMENT;
    return put(env, thiz, length, timestamp);
}

/* VideoEncoder calls it as cropTo(colorFormat, inWidth, inHeight, outWidth, outHeight, in, out):
 * cuts the centre outWidth x outHeight of a semi-planar 4:2:0 frame (NV21) into out. */
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_cropTo(JNIEnv *env, jobject thiz,
        jint color_format, jint in_width, jint in_height, jint out_width, jint out_height,
        jbyteArray in_buffer, jbyteArray out_buffer)
{
    if (out_width > in_width || out_height > in_height
            || (*env)->GetArrayLength(env, in_buffer) < in_width * in_height * 3 / 2
            || (*env)->GetArrayLength(env, out_buffer) < out_width * out_height * 3 / 2)
        return N_INVALID_ARGUMENT;

    jbyte *in = (*env)->GetByteArrayElements(env, in_buffer, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, out_buffer, NULL);
    int x = (in_width - out_width) / 2 & ~1;
    int y = (in_height - out_height) / 2 & ~1;
    for (int row = 0; row < out_height; row++)
        memcpy(out + row * out_width, in + (row + y) * in_width + x, out_width);
    for (int row = 0; row < out_height / 2; row++)
        memcpy(out + out_width * out_height + row * out_width,
               in + in_width * in_height + (row + y / 2) * in_width + x, out_width);
    (*env)->ReleaseByteArrayElements(env, in_buffer, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out_buffer, out, 0);
    return N_OK;
}

/* VideoEncoder calls it as SwapVideoUVDirect(buffer, length, colorFormat, width, height): swaps
 * the interleaved chroma samples that follow the luma plane of a frame of length bytes. */
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_SwapVideoUVDirect(JNIEnv *env, jobject thiz,
        jobject video_frame, jint length, jint color_format, jint width, jint height)
{
    jbyte *frame = (*env)->GetDirectBufferAddress(env, video_frame);
    if (frame == NULL || length > (*env)->GetDirectBufferCapacity(env, video_frame))
        return N_INVALID_ARGUMENT;
    for (int i = length * 2 / 3; i + 1 < length; i += 2) {
        jbyte tmp = frame[i];
        frame[i] = frame[i + 1];
        frame[i + 1] = tmp;
    }
    return N_OK;
}
