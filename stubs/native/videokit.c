/*
 * Stand-in for the native library "videokit" (ffmpeg's command line run in-process): Videokit.run
 * hands each command to Debian's ffmpeg program, with no console (its input and output are
 * /dev/null, as an in-process run has none), and waits for it to end.
 */
#include <jni.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT void JNICALL Java_com_galtetix_talkingtom_video_Videokit_run(JNIEnv *env, jobject self, jobjectArray cmd)
{
	jsize count = (*env)->GetArrayLength(env, cmd);
	char **argv = calloc(count + 1, sizeof(char *));
	posix_spawn_file_actions_t actions;
	pid_t pid;
	jsize i;

	for (i = 0; i < count; i++) {
		jstring arg = (jstring) (*env)->GetObjectArrayElement(env, cmd, i);
		const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
		argv[i] = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, arg, chars);
		(*env)->DeleteLocalRef(env, arg);
	}
	posix_spawn_file_actions_init(&actions);
	posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
	posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
	posix_spawn_file_actions_addopen(&actions, 2, "/dev/null", O_WRONLY, 0);
	if (count > 0 && posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ) == 0) {
		waitpid(pid, NULL, 0);
	}
	posix_spawn_file_actions_destroy(&actions);
	for (i = 0; i < count; i++) {
		free(argv[i]);
	}
	free(argv);
}
