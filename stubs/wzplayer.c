/*
 * Stand-in for the native player library libwzplayer (a media decoder and renderer that this
 * project does not have and does not rebuild). It decodes and draws nothing: it reads the length
 * and the picture size of a RIFF/WAVE or YUV4MPEG2 file and plays that length on a monotonic
 * clock. Only the WzPlayerV1 natives that the Java code calls are here. Yes/no answers are 0 for
 * yes and 1 for no; states are WzPlayerBase's codes. It also stands for the natives of
 * WzPlayerRender, the native renderer, which is not rebuilt: each renderer gets a handle and
 * its drawing is accepted.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define STATE_INIT 0
#define STATE_STOP 1
#define STATE_PLAYING 2
#define STATE_PAUSE 3
#define STATE_UNINIT 4

#define KIND_NONE 0
#define KIND_AUDIO 1
#define KIND_VIDEO 2

#define MAX_PLAYERS 64

typedef struct {
	int handle;
	int kind;
	int state;
	int width;
	int height;
	double duration;
	double pos;     /* position when the clock last started or stopped */
	double started; /* monotonic time of the last start while playing */
} player;

static player players[MAX_PLAYERS];
static int next_handle = 1;

static double now(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

static player *find(jint handle)
{
	int i;
	if (handle == 0)
		return NULL;
	for (i = 0; i < MAX_PLAYERS; i++)
		if (players[i].handle == handle)
			return &players[i];
	return NULL;
}

/* Brings the position up to now; at the end the state becomes STOP and WzPlayerV1 hears event 4. */
static double position(JNIEnv *env, jobject thiz, player *p)
{
	if (p->state == STATE_PLAYING) {
		double pos = p->pos + now() - p->started;
		if (pos < p->duration)
			return pos;
		p->pos = p->duration;
		p->state = STATE_STOP;
		jclass cls = (*env)->GetObjectClass(env, thiz);
		jmethodID onEvent = (*env)->GetStaticMethodID(env, cls, "globalOnEvent", "(II)I");
		if (onEvent != NULL)
			(*env)->CallStaticIntMethod(env, cls, onEvent, 4, 0);
	}
	return p->pos;
}

static unsigned int le32(const unsigned char *b)
{
	return b[0] | (b[1] << 8) | (b[2] << 16) | ((unsigned int)b[3] << 24);
}

/* RIFF/WAVE: the data chunk's size over the fmt chunk's byte rate. */
static int read_wave(FILE *f, player *p)
{
	unsigned char head[8];
	unsigned int byte_rate = 0;
	fseek(f, 12, SEEK_SET);
	while (fread(head, 1, 8, f) == 8) {
		unsigned int size = le32(head + 4);
		if (memcmp(head, "fmt ", 4) == 0) {
			unsigned char fmt[16];
			if (size < 16 || fread(fmt, 1, 16, f) != 16)
				return -1;
			byte_rate = le32(fmt + 8);
			size -= 16;
		} else if (memcmp(head, "data", 4) == 0) {
			if (byte_rate == 0)
				return -1;
			p->kind = KIND_AUDIO;
			p->width = p->height = 0;
			p->duration = (double)size / byte_rate;
			return 0;
		}
		fseek(f, size + (size & 1), SEEK_CUR);
	}
	return -1;
}

/* YUV4MPEG2: W and H from the header, frames counted over the F rate. */
static int read_y4m(FILE *f, player *p)
{
	char line[256], *tok;
	long width = 0, height = 0, num = 0, den = 0, frame_size, frames = 0;
	int planes = 6; /* 4:2:0 by default: width * height * 6 / 4 bytes */
	if (fgets(line, sizeof line, f) == NULL)
		return -1;
	for (tok = strtok(line, " \n"); tok != NULL; tok = strtok(NULL, " \n")) {
		if (tok[0] == 'W')
			width = atol(tok + 1);
		else if (tok[0] == 'H')
			height = atol(tok + 1);
		else if (tok[0] == 'F')
			sscanf(tok + 1, "%ld:%ld", &num, &den);
		else if (tok[0] == 'C')
			planes = strncmp(tok + 1, "444", 3) == 0 ? 12 : strncmp(tok + 1, "422", 3) == 0 ? 8 : strncmp(tok + 1, "mono", 4) == 0 ? 4 : 6;
	}
	if (width <= 0 || height <= 0 || num <= 0 || den <= 0)
		return -1;
	frame_size = width * height * planes / 4;
	while (fgets(line, sizeof line, f) != NULL && strncmp(line, "FRAME", 5) == 0) {
		if (fseek(f, frame_size, SEEK_CUR) != 0)
			break;
		frames++;
	}
	p->kind = KIND_VIDEO;
	p->width = width;
	p->height = height;
	p->duration = (double)frames * den / num;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_init(JNIEnv *env, jobject thiz, jstring name)
{
	int i;
	for (i = 0; i < MAX_PLAYERS; i++) {
		if (players[i].handle == 0) {
			memset(&players[i], 0, sizeof(player));
			players[i].handle = next_handle++;
			players[i].state = STATE_UNINIT;
			return players[i].handle;
		}
	}
	return 0;
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_quit(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	if (p != NULL)
		p->handle = 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_open(JNIEnv *env, jobject thiz, jint handle,
		jstring url, jint width, jint height, jint media, jint render, jint audio)
{
	player *p = find(handle);
	char magic[12];
	FILE *f;
	int result = -1;
	const char *path;
	if (p == NULL)
		return -1;
	p->kind = KIND_NONE;
	p->state = STATE_UNINIT;
	p->pos = 0;
	p->duration = 0;
	path = (*env)->GetStringUTFChars(env, url, NULL);
	/* A stream can't be reached here. */
	f = strstr(path, "://") == NULL ? fopen(path, "rb") : NULL;
	(*env)->ReleaseStringUTFChars(env, url, path);
	if (f == NULL)
		return -1;
	if (fread(magic, 1, 12, f) == 12) {
		if (memcmp(magic, "RIFF", 4) == 0 && memcmp(magic + 8, "WAVE", 4) == 0) {
			result = read_wave(f, p);
		} else if (memcmp(magic, "YUV4MPEG2 ", 10) == 0) {
			rewind(f);
			result = read_y4m(f, p);
		}
	}
	fclose(f);
	if (result == 0)
		p->state = STATE_INIT;
	return result;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_close(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	if (p == NULL)
		return -1;
	p->kind = KIND_NONE;
	p->state = STATE_UNINIT;
	p->width = p->height = 0;
	p->duration = p->pos = 0;
	return 0;
}

static jint start(player *p, double from)
{
	if (p == NULL || p->kind == KIND_NONE)
		return -1;
	p->pos = from;
	p->started = now();
	p->state = STATE_PLAYING;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_play(JNIEnv *env, jobject thiz, jint handle, jint param)
{
	return start(find(handle), 0);
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_resume(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	if (p != NULL && p->state == STATE_PLAYING)
		return 0;
	return start(p, p == NULL ? 0 : p->pos);
}

/* Freezes the clock in the given state. */
static jint halt(JNIEnv *env, jobject thiz, jint handle, int state)
{
	player *p = find(handle);
	if (p == NULL || p->kind == KIND_NONE)
		return -1;
	p->pos = position(env, thiz, p);
	if (p->state != STATE_STOP)
		p->state = state;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_pause(JNIEnv *env, jobject thiz, jint handle)
{
	return halt(env, thiz, handle, STATE_PAUSE);
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_stop(JNIEnv *env, jobject thiz, jint handle)
{
	return halt(env, thiz, handle, STATE_STOP);
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_seek(JNIEnv *env, jobject thiz, jint handle, jdouble seconds)
{
	player *p = find(handle);
	if (p == NULL || p->kind == KIND_NONE)
		return;
	p->pos = seconds < 0 ? 0 : seconds > p->duration ? p->duration : seconds;
	p->started = now();
}

JNIEXPORT jdouble JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_curpos(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	return p == NULL ? 0 : position(env, thiz, p);
}

JNIEXPORT jdouble JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_duration(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	return p == NULL ? 0 : p->duration;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_getVideoWidth(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	return p == NULL ? 0 : p->width;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_getVideoHeight(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	return p == NULL ? 0 : p->height;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_getState(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	if (p == NULL)
		return STATE_UNINIT;
	position(env, thiz, p);
	return p->state;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_isPlaying(JNIEnv *env, jobject thiz, jint handle)
{
	return Java_com_bramelia_wzplayer_WzPlayerV1_getState(env, thiz, handle) == STATE_PLAYING ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_isStopped(JNIEnv *env, jobject thiz, jint handle)
{
	return Java_com_bramelia_wzplayer_WzPlayerV1_getState(env, thiz, handle) == STATE_STOP ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_isVideo(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	return p != NULL && p->kind == KIND_VIDEO ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_isAudio(JNIEnv *env, jobject thiz, jint handle)
{
	player *p = find(handle);
	return p != NULL && p->kind == KIND_AUDIO ? 0 : 1;
}

/* The renderer's calls: accepted. */
JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_resize(JNIEnv *env, jobject thiz, jint handle, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_setVideoPercent(JNIEnv *env, jobject thiz, jint handle,
		jint width, jint height, jint keep)
{
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_initSurface(JNIEnv *env, jobject thiz, jint handle)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_drawSurface(JNIEnv *env, jobject thiz, jint handle, jint notShow)
{
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerV1_destorySurface(JNIEnv *env, jobject thiz, jint handle)
{
	return 0;
}

/* WzPlayerRender's natives: handles are given and freed as the player's are; drawing is accepted. */
static int renderers[MAX_PLAYERS];
static int next_renderer = 1;

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_init(JNIEnv *env, jobject thiz)
{
	int i;
	for (i = 0; i < MAX_PLAYERS; i++)
		if (renderers[i] == 0)
			return renderers[i] = next_renderer++;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_quit(JNIEnv *env, jobject thiz, jint handle)
{
	int i;
	for (i = 0; handle != 0 && i < MAX_PLAYERS; i++) {
		if (renderers[i] == handle) {
			renderers[i] = 0;
			return 0;
		}
	}
	return -1;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_create(JNIEnv *env, jobject thiz, jint handle)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_done(JNIEnv *env, jobject thiz, jint handle)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_render(JNIEnv *env, jobject thiz, jint handle)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_resize(JNIEnv *env, jobject thiz, jint handle,
		jint left, jint top, jint width, jint height)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bramelia_wzplayer_WzPlayerRender_state(JNIEnv *env, jobject thiz, jint handle, jint state)
{
	return 0;
}
