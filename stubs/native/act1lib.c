/*
 * 代役 (stand-in): GameBee が読み込むネイティブのエンジンライブラリ Act1Lib の代わり。
 * 本物のエンジンと描画はここには無い。画面サイズを覚え、テクスチャ・文字列・サウンドの
 * 要求キューは空のまま、渡されたテクスチャやファイルは受け取るだけにする。
 */
#include <jni.h>

#define GAMEBEE(name) JNICALL Java_jp_SyroNor_BeeBee8_GameBee_##name

static int sys_mode, sys_width, sys_height;

JNIEXPORT void GAMEBEE(InitSystem)(JNIEnv *env, jobject obj, jint mode, jint w, jint h,
		jfloat lx, jfloat ly, jfloat lz)
{
	sys_mode = mode;
	sys_width = w;
	sys_height = h;
}

JNIEXPORT void GAMEBEE(QuitSystem)(JNIEnv *env, jobject obj)
{
	sys_mode = sys_width = sys_height = 0;
}

/* テクスチャの読み込み要求: 常に空 */
JNIEXPORT jint GAMEBEE(ARAGetNumTextureLoadReq)(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint GAMEBEE(ARAGetTextureLoadReqIndex)(JNIEnv *env, jobject obj, jint num) { return 0; }
JNIEXPORT jstring GAMEBEE(ARAGetTextureLoadReqTextureName)(JNIEnv *env, jobject obj, jint num) { return NULL; }
JNIEXPORT jstring GAMEBEE(ARAGetTextureLoadReqFileName)(JNIEnv *env, jobject obj, jint num) { return NULL; }
JNIEXPORT jboolean GAMEBEE(ARAGetTextureLoadReqHalf)(JNIEnv *env, jobject obj, jint num) { return JNI_FALSE; }
JNIEXPORT jboolean GAMEBEE(ARAGetTextureLoadReqMipmap)(JNIEnv *env, jobject obj, jint num) { return JNI_FALSE; }
JNIEXPORT jboolean GAMEBEE(ARAGetTextureLoadReqIsETC)(JNIEnv *env, jobject obj, jint num) { return JNI_FALSE; }
JNIEXPORT jint GAMEBEE(ARAGetTextureLoadReqOrgWidth)(JNIEnv *env, jobject obj, jint num) { return 0; }
JNIEXPORT jint GAMEBEE(ARAGetTextureLoadReqOrgHeight)(JNIEnv *env, jobject obj, jint num) { return 0; }
JNIEXPORT void GAMEBEE(ARAResetTextureLoadReq)(JNIEnv *env, jobject obj) { }
JNIEXPORT void GAMEBEE(ARASetTexture)(JNIEnv *env, jobject obj, jint index, jintArray buffer,
		jint texWidth, jint texHeight, jint width, jint height, jint flag) { }
JNIEXPORT void GAMEBEE(ARASetETCTexture)(JNIEnv *env, jobject obj, jint index, jbyteArray buffer,
		jint width, jint height) { }

/* 文字列テクスチャの作成要求: 常に空 */
JNIEXPORT jint GAMEBEE(ARAGetCreateStringReqCount)(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint GAMEBEE(ARAGetCreateStringReqIndex)(JNIEnv *env, jobject obj, jint num) { return 0; }
JNIEXPORT jint GAMEBEE(ARAGetCreateStringReqWidth)(JNIEnv *env, jobject obj, jint num) { return 0; }
JNIEXPORT jint GAMEBEE(ARAGetCreateStringReqHeight)(JNIEnv *env, jobject obj, jint num) { return 0; }
JNIEXPORT jint GAMEBEE(ARAGetCreateStringReqSize)(JNIEnv *env, jobject obj, jint num) { return 0; }
JNIEXPORT jint GAMEBEE(ARAGetCreateStringReqAlign)(JNIEnv *env, jobject obj, jint num) { return 0; }
JNIEXPORT jstring GAMEBEE(ARAGetCreateStringReqString)(JNIEnv *env, jobject obj, jint num) { return NULL; }
JNIEXPORT void GAMEBEE(ARAResetCreateStringReqCount)(JNIEnv *env, jobject obj) { }

/* サウンドの再生要求: 常に空 */
JNIEXPORT jint GAMEBEE(SNDAGetQueCount)(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint GAMEBEE(SNDAGetQueSoundID)(JNIEnv *env, jobject obj, jint num) { return 0; }
JNIEXPORT jfloat GAMEBEE(SNDAGetQueVolume)(JNIEnv *env, jobject obj, jint num) { return 0.0f; }
JNIEXPORT void GAMEBEE(SNDAResetQueCount)(JNIEnv *env, jobject obj) { }

/* アニメーションファイル: 受け取るだけ */
JNIEXPORT void GAMEBEE(ABInitialize)(JNIEnv *env, jobject obj) { }
JNIEXPORT void GAMEBEE(ABSetFile)(JNIEnv *env, jobject obj, jstring fileName, jbyteArray buffer, jint size) { }
JNIEXPORT void GAMEBEE(ABQuit)(JNIEnv *env, jobject obj) { }
