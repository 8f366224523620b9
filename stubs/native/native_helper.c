/*
 * Stand-in for the missing JNI library "native_helper" of com.netease.mobimail.util.NativeHelper.
 * CharsetFuzzyIdentification(byte[] data, String defaultEncoding) guesses the charset of the
 * bytes with Debian's libuchardet and returns its name; when nothing is detected, or the name is
 * not a charset Java supports, it returns defaultEncoding. Built by pom.xml (gcc) into target/native/libnative_helper.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <uchardet/uchardet.h>

/* Charset.isSupported(name), false when it throws. */
static int is_supported(JNIEnv *env, jstring name)
{
	jclass cls = (*env)->FindClass(env, "java/nio/charset/Charset");
	jmethodID mid;
	jboolean ok;

	if (cls == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	mid = (*env)->GetStaticMethodID(env, cls, "isSupported", "(Ljava/lang/String;)Z");
	if (mid == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	ok = (*env)->CallStaticBooleanMethod(env, cls, mid, name);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return ok == JNI_TRUE;
}

JNIEXPORT jstring JNICALL
Java_com_netease_mobimail_util_NativeHelper_CharsetFuzzyIdentification(JNIEnv *env, jclass clazz,
		jbyteArray data, jstring defaultEncoding)
{
	jstring result = defaultEncoding;
	jsize len;
	jbyte *bytes;
	uchardet_t ud;
	const char *charset;

	if (data == NULL) {
		return defaultEncoding;
	}
	len = (*env)->GetArrayLength(env, data);
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	if (bytes == NULL) {
		return defaultEncoding;
	}
	ud = uchardet_new();
	if (uchardet_handle_data(ud, (const char *) bytes, (size_t) len) == 0) {
		uchardet_data_end(ud);
		charset = uchardet_get_charset(ud);
		if (charset != NULL && charset[0] != '\0') {
			jstring name = (*env)->NewStringUTF(env, charset);
			if (name != NULL && is_supported(env, name)) {
				result = name;
			}
		}
	}
	uchardet_delete(ud);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return result;
}
