/* Stand-in for the Cocos engine's native library, holding only CheckManager's natives. It stands
 * in for an integrity check and so always refuses: checkCode answers checkCodeFailed() and
 * getCheckCode gives null. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_cocos_game_CheckManager_checkCode(JNIEnv *env, jobject self, jobject context) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID failed = (*env)->GetStaticMethodID(env, cls, "checkCodeFailed", "()V");
    if (failed != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, failed);
    }
}

JNIEXPORT jstring JNICALL Java_com_cocos_game_CheckManager_getCheckCode(JNIEnv *env, jclass cls, jobject context) {
    return NULL;
}
