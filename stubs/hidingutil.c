/* Stand-in for the app's native key library, which is not in the sources: MainActivity.string()
 * returns the stand-in server's key from the environment variable HIDINGUTIL_KEY, in the form
 * "<blowfish key>,<user:password>". */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_de_evrania_pokexperience_MainActivity_string(JNIEnv *env, jobject thiz) {
    const char *key = getenv("HIDINGUTIL_KEY");
    return (*env)->NewStringUTF(env, key ? key : "");
}
