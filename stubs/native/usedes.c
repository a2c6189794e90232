/*
 * Stand-in for the native library "usedes" (libusedes.so) of
 * com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy, which can't be had.
 * Every native of DesProxy is forwarded to the static method of the same name and signature in
 * com.pelsanex.stub.UseDes (stubs/java), which does the work. That class is loaded through the class
 * loader of DesProxy, so the library also works inside Robolectric's sandbox class loader.
 * Built by the Maven build (maven-antrun, gcc) into target/native/libusedes.so.
 */
#include <jni.h>
#include <stdarg.h>

#define STUB_CLASS "com.pelsanex.stub.UseDes"

/* com.pelsanex.stub.UseDes as seen by the class loader of the calling class */
static jclass stub_class(JNIEnv *env, jclass caller)
{
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jmethodID forName = (*env)->GetStaticMethodID(env, classClass, "forName",
            "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
    jmethodID getLoader = (*env)->GetMethodID(env, classClass, "getClassLoader",
            "()Ljava/lang/ClassLoader;");
    jobject loader;
    jstring name;

    if (forName == NULL || getLoader == NULL) {
        return NULL;
    }
    loader = (*env)->CallObjectMethod(env, caller, getLoader);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    name = (*env)->NewStringUTF(env, STUB_CLASS);
    if (name == NULL) {
        return NULL;
    }
    return (jclass) (*env)->CallStaticObjectMethod(env, classClass, forName, name, JNI_TRUE, loader);
}

static jmethodID stub_method(JNIEnv *env, jclass caller, jclass *cls, const char *name, const char *sig)
{
    *cls = stub_class(env, caller);
    if (*cls == NULL || (*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jstring call_string(JNIEnv *env, jclass caller, const char *name, const char *sig, ...)
{
    jclass cls;
    jmethodID method = stub_method(env, caller, &cls, name, sig);
    jobject result;
    va_list args;

    if (method == NULL) {
        return NULL;
    }
    va_start(args, sig);
    result = (*env)->CallStaticObjectMethodV(env, cls, method, args);
    va_end(args);
    return (jstring) result;
}

static jint call_int(JNIEnv *env, jclass caller, const char *name)
{
    jclass cls;
    jmethodID method = stub_method(env, caller, &cls, name, "()I");

    if (method == NULL) {
        return -1;
    }
    return (*env)->CallStaticIntMethod(env, cls, method);
}

#define S "Ljava/lang/String;"
#define FN(name) Java_com_pelsanex_pay_mobile_iapppaysecservice_utils_DesProxy_##name

JNIEXPORT jstring JNICALL FN(desEcb)(JNIEnv *env, jclass c, jstring src, jint len, jstring pwd)
{
    return call_string(env, c, "desEcb", "(" S "I" S ")" S, src, len, pwd);
}

JNIEXPORT jstring JNICALL FN(desDec)(JNIEnv *env, jclass c, jstring src, jint len, jstring pwd)
{
    return call_string(env, c, "desDec", "(" S "I" S ")" S, src, len, pwd);
}

JNIEXPORT jstring JNICALL FN(rsaEnc)(JNIEnv *env, jclass c, jstring src)
{
    return call_string(env, c, "rsaEnc", "(" S ")" S, src);
}

JNIEXPORT jstring JNICALL FN(rsaSign)(JNIEnv *env, jclass c, jstring src)
{
    return call_string(env, c, "rsaSign", "(" S ")" S, src);
}

JNIEXPORT jstring JNICALL FN(rsaDeSign)(JNIEnv *env, jclass c, jstring src)
{
    return call_string(env, c, "rsaDeSign", "(" S ")" S, src);
}

JNIEXPORT jstring JNICALL FN(createClientRsa)(JNIEnv *env, jclass c)
{
    return call_string(env, c, "createClientRsa", "()" S);
}

JNIEXPORT jint JNICALL FN(getInitEncIndex)(JNIEnv *env, jclass c)
{
    return call_int(env, c, "getInitEncIndex");
}

JNIEXPORT jstring JNICALL FN(getLocalKeyRange)(JNIEnv *env, jclass c)
{
    return call_string(env, c, "getLocalKeyRange", "()" S);
}

JNIEXPORT jstring JNICALL FN(SignMsg)(JNIEnv *env, jclass c, jstring src, jstring key)
{
    return call_string(env, c, "SignMsg", "(" S S ")" S, src, key);
}

JNIEXPORT jstring JNICALL FN(DeSignMsg)(JNIEnv *env, jclass c, jstring src, jstring key)
{
    return call_string(env, c, "DeSignMsg", "(" S S ")" S, src, key);
}

JNIEXPORT jstring JNICALL FN(EncTranceParam)(JNIEnv *env, jclass c, jstring src, jstring key)
{
    return call_string(env, c, "EncTranceParam", "(" S S ")" S, src, key);
}

JNIEXPORT jstring JNICALL FN(DecTranceParam)(JNIEnv *env, jclass c, jstring src, jstring key)
{
    return call_string(env, c, "DecTranceParam", "(" S S ")" S, src, key);
}

JNIEXPORT jstring JNICALL FN(EncLocParam)(JNIEnv *env, jclass c, jstring src, jint idx)
{
    return call_string(env, c, "EncLocParam", "(" S "I)" S, src, idx);
}

JNIEXPORT jstring JNICALL FN(DecLocParam)(JNIEnv *env, jclass c, jstring src, jint idx)
{
    return call_string(env, c, "DecLocParam", "(" S "I)" S, src, idx);
}

JNIEXPORT jint JNICALL FN(InitKey)(JNIEnv *env, jclass c)
{
    return call_int(env, c, "InitKey");
}

JNIEXPORT jstring JNICALL FN(SignBegMsg)(JNIEnv *env, jclass c, jstring src, jstring key, jstring mod)
{
    return call_string(env, c, "SignBegMsg", "(" S S S ")" S, src, key, mod);
}

JNIEXPORT jstring JNICALL FN(DecSignBegMsg)(JNIEnv *env, jclass c, jstring src, jstring key, jstring mod)
{
    return call_string(env, c, "DecSignBegMsg", "(" S S S ")" S, src, key, mod);
}

JNIEXPORT jstring JNICALL FN(SignInitMsg)(JNIEnv *env, jclass c, jstring src, jint idx)
{
    return call_string(env, c, "SignInitMsg", "(" S "I)" S, src, idx);
}

JNIEXPORT jstring JNICALL FN(DecInitMsg)(JNIEnv *env, jclass c, jstring src, jint idx)
{
    return call_string(env, c, "DecInitMsg", "(" S "I)" S, src, idx);
}
