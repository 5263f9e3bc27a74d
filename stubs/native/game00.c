/*
 * 代役 (stand-in): GameBee が読み込むネイティブのゲームライブラリ Game00 の代わり。
 * 本物のカードゲームと描画はここには無い。タップ (CursorBegin のあと CursorEnd) ごとに
 * 100点、UpdateGame を 900回 (30フレーム/秒で30秒) 数えたらゲーム終了。
 */
#include <jni.h>

#define GAMEBEE(name) JNICALL Java_jp_SyroNor_BeeBee8_GameBee_##name

#define GAME_FRAMES 900
#define TAP_POINT 100

static int language, high_score;
static int score, frames, tapping;

JNIEXPORT void GAMEBEE(SetLanguage)(JNIEnv *env, jobject obj, jint num) { language = num; }
JNIEXPORT void GAMEBEE(SetHighScore)(JNIEnv *env, jobject obj, jint num) { high_score = num; }

JNIEXPORT void GAMEBEE(InitGame)(JNIEnv *env, jobject obj)
{
	score = 0;
	frames = 0;
	tapping = 0;
}

JNIEXPORT void GAMEBEE(QuitGame)(JNIEnv *env, jobject obj)
{
	frames = GAME_FRAMES;
	tapping = 0;
}

/* 描画はホスト側の仕事 */
JNIEXPORT void GAMEBEE(RenderGame)(JNIEnv *env, jobject obj) { }

JNIEXPORT void GAMEBEE(UpdateGame)(JNIEnv *env, jobject obj)
{
	if (frames < GAME_FRAMES) frames++;
}

JNIEXPORT jint GAMEBEE(GetGameEnd)(JNIEnv *env, jobject obj) { return frames >= GAME_FRAMES ? 1 : 0; }
JNIEXPORT jint GAMEBEE(GetScore)(JNIEnv *env, jobject obj) { return score; }

JNIEXPORT void GAMEBEE(CursorBegin)(JNIEnv *env, jobject obj, jfloat x, jfloat y) { tapping = 1; }
JNIEXPORT void GAMEBEE(CursorMove)(JNIEnv *env, jobject obj, jfloat x, jfloat y) { }

JNIEXPORT void GAMEBEE(CursorEnd)(JNIEnv *env, jobject obj, jfloat x, jfloat y)
{
	if (tapping && frames < GAME_FRAMES) score += TAP_POINT;
	tapping = 0;
}

JNIEXPORT void GAMEBEE(CursorReset)(JNIEnv *env, jobject obj) { tapping = 0; }
