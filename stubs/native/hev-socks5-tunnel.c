/*
 * Stand-in for the native hev-socks5-tunnel library (libhev-socks5-tunnel.so) that
 * com.torbetec.vpn.service.TProxyService loads. It forwards no packets: TProxyStartService
 * reads the YAML config the app wrote, checks it names a tunnel and a socks5 section and keeps
 * the TUN descriptor; TProxyStopService forgets it. TProxyGetStats reports
 * {tx packets, tx bytes, rx packets, rx bytes}, which stay 0 as nothing is forwarded, or null
 * when the tunnel is not running.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int tun_fd = -1;
static jlong stats[4];

static int config_ok(const char *path)
{
    FILE *f = fopen(path, "r");
    char line[512];
    int tunnel = 0, socks5 = 0;
    if (!f)
        return 0;
    while (fgets(line, sizeof(line), f)) {
        if (strncmp(line, "tunnel:", 7) == 0)
            tunnel = 1;
        else if (strncmp(line, "socks5:", 7) == 0)
            socks5 = 1;
    }
    fclose(f);
    return tunnel && socks5;
}

JNIEXPORT void JNICALL
Java_com_torbetec_vpn_service_TProxyService_TProxyStartService(JNIEnv *env, jclass clazz,
                                                                jstring config_path, jint fd)
{
    const char *path = (*env)->GetStringUTFChars(env, config_path, NULL);
    int ok = path && config_ok(path);
    if (path)
        (*env)->ReleaseStringUTFChars(env, config_path, path);
    if (!ok) {
        jclass ex = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        if (ex)
            (*env)->ThrowNew(env, ex, "hev-socks5-tunnel: unreadable or incomplete config");
        return;
    }
    pthread_mutex_lock(&lock);
    tun_fd = fd;
    memset(stats, 0, sizeof(stats));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_torbetec_vpn_service_TProxyService_TProxyStopService(JNIEnv *env, jclass clazz)
{
    pthread_mutex_lock(&lock);
    tun_fd = -1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlongArray JNICALL
Java_com_torbetec_vpn_service_TProxyService_TProxyGetStats(JNIEnv *env, jclass clazz)
{
    jlongArray result = NULL;
    pthread_mutex_lock(&lock);
    if (tun_fd >= 0) {
        result = (*env)->NewLongArray(env, 4);
        if (result)
            (*env)->SetLongArrayRegion(env, result, 0, 4, stats);
    }
    pthread_mutex_unlock(&lock);
    return result;
}
