/* Shared by the JNI stand-ins: each native method calls the static method of the same name in
 * the Java stand-in engine ENGINE, with the Java object (for instance methods) and the arguments.
 * A Java exception thrown there is left pending, so it reaches the caller of the native method. */
#include <jni.h>

static jclass engine(JNIEnv *e, const char *name, const char *sig, jmethodID *id)
{
    jclass c = (*e)->FindClass(e, ENGINE);
    *id = c ? (*e)->GetStaticMethodID(e, c, name, sig) : 0;
    return c;
}

#define FN(cls, name) JNICALL Java_com_ibm_speech_##cls##_##name
#define CALL(T, name, sig, ...) \
    { jmethodID id; jclass c = engine(e, name, sig, &id); \
      if (!id) return 0; return (*e)->CallStatic##T##Method(e, c, id, ##__VA_ARGS__); }
#define VCALL(name, sig, ...) \
    { jmethodID id; jclass c = engine(e, name, sig, &id); \
      if (id) (*e)->CallStaticVoidMethod(e, c, id, ##__VA_ARGS__); }
#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"
