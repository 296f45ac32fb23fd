/*
 * Stand-in for the app's FFmpeg JNI plug-in (libkm_ffmpeg.so, named in assets/dynamic_link_library_ffmpeg.json):
 * com.km.video.jni.KmFFmpegJni.excute(String[]) hands its command line to the machine's ffmpeg program
 * (Debian package ffmpeg) and returns its exit status, 0 on success. The program picks the output container from
 * the output file's extension; when the output (the last argument) has none, the input's extension is given
 * to it as the format (-f), as the app names its cut files without one.
 * Built by the server stand-in (UploadRoutes.plugin) with:
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libkm_ffmpeg.so km_ffmpeg.c
 */
#include <jni.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_com_km_video_jni_KmFFmpegJni_excute(JNIEnv *env, jclass cls, jobjectArray cmds) {
    jsize n = (*env)->GetArrayLength(env, cmds);
    if (n == 0) {
        return -1;
    }
    char **argv = calloc(n + 3, sizeof(char *));
    const char *format = NULL;
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, cmds, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
        if (i > 0 && strcmp(argv[i - 1], "-i") == 0 && strrchr(argv[i], '.') > strrchr(argv[i], '/')) {
            format = strrchr(argv[i], '.') + 1;
        }
    }
    const char *out = argv[n - 1];
    if (n > 1 && format != NULL && !(strrchr(out, '.') > strrchr(out, '/'))) {
        argv[n + 1] = argv[n - 1];
        argv[n - 1] = strdup("-f");
        argv[n] = strdup(format);
        n += 2;
    }
    /* the library never read a terminal: the program gets no stdin */
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    pid_t pid;
    int status = -1;
    if (posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ) == 0) {
        if (waitpid(pid, &status, 0) < 0 || !WIFEXITED(status)) {
            status = -1;
        } else {
            status = WEXITSTATUS(status);
        }
    }
    posix_spawn_file_actions_destroy(&actions);
    for (jsize i = 0; i < n; i++) {
        free(argv[i]);
    }
    free(argv);
    return status;
}
