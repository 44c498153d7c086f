/*
 * libpokedex2: the app's data loader. Backs the native methods of
 * com.calvonor.pokedex2.PKJSONSerializer: reads JSON assets through the
 * AssetManager handed to init() (Java calls from C) and turns them into the
 * app's types: object -> PTDictionary, array -> PTArray, integer -> Long,
 * other number -> Double, string -> String, true/false -> Boolean, null -> null.
 * Plain C99, no third-party code.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define DICT_CLASS "com/calvonor/pokedex2/PKJSONSerializer$PTDictionary"
#define ARRAY_CLASS "com/calvonor/pokedex2/PKJSONSerializer$PTArray"
#define MAX_DEPTH 128           /* nesting limit: keeps C stack and local refs small */
#define READ_CHUNK 65536

/* What init() keeps for later reads. */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject g_assets;        /* global ref to the AssetManager */
static char *g_data_dir;
static char *g_suffix;

/* ---- kept state ---- */

static char *copy_jstring(JNIEnv *env, jstring s)
{
    const char *utf;
    char *copy;
    if (s == NULL)
        return NULL;
    utf = (*env)->GetStringUTFChars(env, s, NULL);
    if (utf == NULL)
        return NULL;
    copy = malloc(strlen(utf) + 1);
    if (copy != NULL)
        strcpy(copy, utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

/* Caller holds g_lock. */
static void release_kept(JNIEnv *env)
{
    if (g_assets != NULL)
        (*env)->DeleteGlobalRef(env, g_assets);
    free(g_data_dir);
    free(g_suffix);
    g_assets = NULL;
    g_data_dir = NULL;
    g_suffix = NULL;
}

JNIEXPORT jstring JNICALL
Java_com_calvonor_pokedex2_PKJSONSerializer_init(JNIEnv *env, jclass cls,
        jobject am, jstring dataDir, jstring fileSuffix)
{
    jstring result = NULL;
    (void)cls;
    pthread_mutex_lock(&g_lock);
    release_kept(env);
    g_assets = am != NULL ? (*env)->NewGlobalRef(env, am) : NULL;
    g_data_dir = copy_jstring(env, dataDir);
    g_suffix = copy_jstring(env, fileSuffix);
    if (g_suffix != NULL)
        result = (*env)->NewStringUTF(env, g_suffix);
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT void JNICALL
Java_com_calvonor_pokedex2_PKJSONSerializer_deinit(JNIEnv *env, jclass cls)
{
    (void)cls;
    pthread_mutex_lock(&g_lock);
    release_kept(env);
    pthread_mutex_unlock(&g_lock);
}

/* ---- reading an asset ---- */

/* True (and the exception cleared) if the last Java call threw. */
static int threw(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

/* Reads the whole asset into a malloc'd buffer; NULL if missing or unreadable. */
static unsigned char *read_asset(JNIEnv *env, jstring name, size_t *len)
{
    jobject am, in = NULL;
    jclass amCls, inCls;
    jmethodID openM, readM, closeM;
    jbyteArray chunk;
    unsigned char *buf = NULL;
    size_t size = 0, cap = 0;
    int ok = 0;

    pthread_mutex_lock(&g_lock);
    am = g_assets != NULL ? (*env)->NewLocalRef(env, g_assets) : NULL;
    pthread_mutex_unlock(&g_lock);
    if (am == NULL || name == NULL)
        return NULL;

    amCls = (*env)->GetObjectClass(env, am);
    openM = (*env)->GetMethodID(env, amCls, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    if (threw(env))
        return NULL;
    in = (*env)->CallObjectMethod(env, am, openM, name);
    if (threw(env) || in == NULL)
        return NULL;            /* no such asset */

    inCls = (*env)->FindClass(env, "java/io/InputStream");
    if (threw(env))
        return NULL;
    readM = (*env)->GetMethodID(env, inCls, "read", "([B)I");
    closeM = (*env)->GetMethodID(env, inCls, "close", "()V");
    if (threw(env))
        return NULL;
    chunk = (*env)->NewByteArray(env, READ_CHUNK);
    if (threw(env))
        return NULL;

    for (;;) {
        jint n = (*env)->CallIntMethod(env, in, readM, chunk);
        if (threw(env))
            break;
        if (n < 0) {
            ok = 1;
            break;
        }
        if (size + (size_t)n > cap) {
            unsigned char *grown;
            cap = (size + (size_t)n) * 2;
            grown = realloc(buf, cap);
            if (grown == NULL)
                break;
            buf = grown;
        }
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *)buf + size);
        size += (size_t)n;
    }
    (*env)->CallVoidMethod(env, in, closeM);
    threw(env);                 /* a failing close() does not spoil the data */

    (*env)->DeleteLocalRef(env, chunk);
    (*env)->DeleteLocalRef(env, in);
    (*env)->DeleteLocalRef(env, inCls);
    (*env)->DeleteLocalRef(env, amCls);
    (*env)->DeleteLocalRef(env, am);
    if (!ok) {
        free(buf);
        return NULL;
    }
    *len = size;
    return buf != NULL ? buf : malloc(1);   /* empty asset: non-NULL, size 0 */
}

/* ---- JSON parser (recursive descent) ---- */

typedef struct {
    JNIEnv *env;
    const unsigned char *p, *end;
    int depth;
    int failed;
    jchar *text;                /* scratch buffer for string contents */
    size_t textCap;
    jclass dictCls, arrCls, longCls, doubleCls, boolCls;
    jmethodID dictNew, dictPut, arrNew, arrAdd, longOf, doubleOf, boolOf;
} Parser;

static jobject fail(Parser *ps)
{
    ps->failed = 1;
    return NULL;
}

/* Marks failure (and clears the exception) if the last Java call threw. */
static int java_failed(Parser *ps)
{
    if ((*ps->env)->ExceptionCheck(ps->env)) {
        (*ps->env)->ExceptionClear(ps->env);
        ps->failed = 1;
    }
    return ps->failed;
}

static void skip_ws(Parser *ps)
{
    while (ps->p < ps->end && (*ps->p == ' ' || *ps->p == '\t' || *ps->p == '\n' || *ps->p == '\r'))
        ps->p++;
}

/* Matches a literal word such as "true". */
static int take_word(Parser *ps, const char *word)
{
    size_t n = strlen(word);
    if ((size_t)(ps->end - ps->p) < n || memcmp(ps->p, word, n) != 0)
        return 0;
    ps->p += n;
    return 1;
}

static int push_unit(Parser *ps, size_t *len, jchar unit)
{
    if (*len == ps->textCap) {
        size_t cap = ps->textCap * 2;
        jchar *grown = realloc(ps->text, cap * sizeof(jchar));
        if (grown == NULL)
            return 0;
        ps->text = grown;
        ps->textCap = cap;
    }
    ps->text[(*len)++] = unit;
    return 1;
}

static int hex4(const unsigned char *s, unsigned *out)
{
    unsigned v = 0;
    int i;
    for (i = 0; i < 4; i++) {
        unsigned c = s[i];
        v <<= 4;
        if (c >= '0' && c <= '9') v |= c - '0';
        else if (c >= 'a' && c <= 'f') v |= c - 'a' + 10;
        else if (c >= 'A' && c <= 'F') v |= c - 'A' + 10;
        else return 0;
    }
    *out = v;
    return 1;
}

/* Decodes one UTF-8 sequence; bad bytes give U+FFFD and skip one byte. */
static unsigned utf8_next(Parser *ps)
{
    const unsigned char *s = ps->p;
    size_t left = (size_t)(ps->end - s);
    unsigned c = s[0], cp, min;
    int n, i;
    if (c < 0x80) { ps->p++; return c; }
    if (c >= 0xC2 && c <= 0xDF) { n = 1; cp = c & 0x1F; min = 0x80; }
    else if (c >= 0xE0 && c <= 0xEF) { n = 2; cp = c & 0x0F; min = 0x800; }
    else if (c >= 0xF0 && c <= 0xF4) { n = 3; cp = c & 0x07; min = 0x10000; }
    else { ps->p++; return 0xFFFD; }
    if (left <= (size_t)n) { ps->p++; return 0xFFFD; }
    for (i = 1; i <= n; i++) {
        if ((s[i] & 0xC0) != 0x80) { ps->p++; return 0xFFFD; }
        cp = (cp << 6) | (s[i] & 0x3F);
    }
    if (cp < min || cp > 0x10FFFF || (cp >= 0xD800 && cp <= 0xDFFF)) { ps->p++; return 0xFFFD; }
    ps->p += n + 1;
    return cp;
}

/* Parses a string (at the opening quote) into a java.lang.String, from UTF-16. */
static jstring parse_string(Parser *ps)
{
    size_t len = 0;
    ps->p++;                    /* opening quote */
    for (;;) {
        unsigned c;
        if (ps->p >= ps->end)
            return fail(ps);
        c = *ps->p;
        if (c == '"') {
            jstring s;
            ps->p++;
            s = (*ps->env)->NewString(ps->env, ps->text, (jsize)len);
            java_failed(ps);
            return s;
        }
        if (c < 0x20)
            return fail(ps);    /* raw control characters are not allowed */
        if (c == '\\') {
            if (ps->end - ps->p < 2)
                return fail(ps);
            c = ps->p[1];
            ps->p += 2;
            switch (c) {
            case '"': case '\\': case '/': break;
            case 'b': c = '\b'; break;
            case 'f': c = '\f'; break;
            case 'n': c = '\n'; break;
            case 'r': c = '\r'; break;
            case 't': c = '\t'; break;
            case 'u':
                /* each \uXXXX is one UTF-16 unit, so surrogate pairs join by themselves */
                if (ps->end - ps->p < 4 || !hex4(ps->p, &c))
                    return fail(ps);
                ps->p += 4;
                break;
            default:
                return fail(ps);
            }
        } else {
            c = utf8_next(ps);
            if (c >= 0x10000) {
                c -= 0x10000;
                if (!push_unit(ps, &len, (jchar)(0xD800 + (c >> 10))))
                    return fail(ps);
                c = 0xDC00 + (c & 0x3FF);
            }
        }
        if (!push_unit(ps, &len, (jchar)c))
            return fail(ps);
    }
}

static int is_digit(const Parser *ps)
{
    return ps->p < ps->end && *ps->p >= '0' && *ps->p <= '9';
}

/* Parses a number: integers -> Long (if they fit), the rest -> Double.valueOf(String). */
static jobject parse_number(Parser *ps)
{
    JNIEnv *env = ps->env;
    const unsigned char *start = ps->p;
    int negative = 0, integral = 1, fits = 1;
    unsigned long long mag = 0;
    jobject num;

    if (*ps->p == '-') { negative = 1; ps->p++; }
    if (!is_digit(ps))
        return fail(ps);
    if (*ps->p == '0') {
        ps->p++;
    } else {
        while (is_digit(ps)) {
            unsigned d = *ps->p++ - '0';
            if (mag > (9223372036854775808ULL - d) / 10)
                fits = 0;
            else
                mag = mag * 10 + d;
        }
    }
    if (ps->p < ps->end && *ps->p == '.') {
        integral = 0;
        ps->p++;
        if (!is_digit(ps))
            return fail(ps);
        while (is_digit(ps)) ps->p++;
    }
    if (ps->p < ps->end && (*ps->p == 'e' || *ps->p == 'E')) {
        integral = 0;
        ps->p++;
        if (ps->p < ps->end && (*ps->p == '+' || *ps->p == '-')) ps->p++;
        if (!is_digit(ps))
            return fail(ps);
        while (is_digit(ps)) ps->p++;
    }

    if (integral && fits && (negative || mag <= 9223372036854775807ULL)) {
        jlong v = negative ? (jlong)(0 - mag) : (jlong)mag;
        num = (*env)->CallStaticObjectMethod(env, ps->longCls, ps->longOf, v);
    } else {
        /* Java parses the text itself: exact and independent of the C locale */
        char small[64];
        size_t n = (size_t)(ps->p - start);
        char *text = n < sizeof small ? small : malloc(n + 1);
        jstring s;
        if (text == NULL)
            return fail(ps);
        memcpy(text, start, n);
        text[n] = '\0';
        s = (*env)->NewStringUTF(env, text);
        if (text != small)
            free(text);
        if (java_failed(ps))
            return NULL;
        num = (*env)->CallStaticObjectMethod(env, ps->doubleCls, ps->doubleOf, s);
        (*env)->DeleteLocalRef(env, s);
    }
    java_failed(ps);
    return num;
}

static jobject parse_value(Parser *ps);

/* Parses an object (at '{') into a PTDictionary, inside its own local frame. */
static jobject parse_object(Parser *ps)
{
    JNIEnv *env = ps->env;
    jobject dict;
    if ((*env)->PushLocalFrame(env, 8) != 0)
        return fail(ps);
    dict = (*env)->NewObject(env, ps->dictCls, ps->dictNew);
    if (java_failed(ps))
        goto done;
    ps->p++;
    skip_ws(ps);
    if (ps->p < ps->end && *ps->p == '}') {
        ps->p++;
        goto done;
    }
    for (;;) {
        jstring key;
        jobject value, old;
        skip_ws(ps);
        if (ps->p >= ps->end || *ps->p != '"') {
            fail(ps);
            goto done;
        }
        key = parse_string(ps);
        if (ps->failed)
            goto done;
        skip_ws(ps);
        if (ps->p >= ps->end || *ps->p != ':') {
            fail(ps);
            goto done;
        }
        ps->p++;
        value = parse_value(ps);
        if (ps->failed)
            goto done;
        old = (*env)->CallObjectMethod(env, dict, ps->dictPut, key, value);
        if (java_failed(ps))
            goto done;
        (*env)->DeleteLocalRef(env, old);
        (*env)->DeleteLocalRef(env, value);
        (*env)->DeleteLocalRef(env, key);
        skip_ws(ps);
        if (ps->p < ps->end && *ps->p == ',') {
            ps->p++;
        } else if (ps->p < ps->end && *ps->p == '}') {
            ps->p++;
            break;
        } else {
            fail(ps);
            break;
        }
    }
done:
    return (*env)->PopLocalFrame(env, ps->failed ? NULL : dict);
}

/* Parses an array (at '[') into a PTArray, inside its own local frame. */
static jobject parse_array(Parser *ps)
{
    JNIEnv *env = ps->env;
    jobject list;
    if ((*env)->PushLocalFrame(env, 8) != 0)
        return fail(ps);
    list = (*env)->NewObject(env, ps->arrCls, ps->arrNew);
    if (java_failed(ps))
        goto done;
    ps->p++;
    skip_ws(ps);
    if (ps->p < ps->end && *ps->p == ']') {
        ps->p++;
        goto done;
    }
    for (;;) {
        jobject value = parse_value(ps);
        if (ps->failed)
            goto done;
        (*env)->CallBooleanMethod(env, list, ps->arrAdd, value);
        if (java_failed(ps))
            goto done;
        (*env)->DeleteLocalRef(env, value);
        skip_ws(ps);
        if (ps->p < ps->end && *ps->p == ',') {
            ps->p++;
        } else if (ps->p < ps->end && *ps->p == ']') {
            ps->p++;
            break;
        } else {
            fail(ps);
            break;
        }
    }
done:
    return (*env)->PopLocalFrame(env, ps->failed ? NULL : list);
}

static jobject parse_value(Parser *ps)
{
    jobject v;
    skip_ws(ps);
    if (ps->p >= ps->end)
        return fail(ps);
    switch (*ps->p) {
    case '{':
    case '[':
        if (++ps->depth > MAX_DEPTH)
            return fail(ps);
        v = *ps->p == '{' ? parse_object(ps) : parse_array(ps);
        ps->depth--;
        return v;
    case '"':
        return parse_string(ps);
    case 't':
    case 'f': {
        jboolean b = *ps->p == 't';
        if (!take_word(ps, b ? "true" : "false"))
            return fail(ps);
        v = (*ps->env)->CallStaticObjectMethod(ps->env, ps->boolCls, ps->boolOf, b);
        java_failed(ps);
        return v;
    }
    case 'n':
        if (take_word(ps, "null"))
            return NULL;
        return fail(ps);
    default:
        return parse_number(ps);
    }
}

/* Looks up the classes and methods the parser calls (with the caller's class loader). */
static int lookup(Parser *ps)
{
    JNIEnv *env = ps->env;
    if ((ps->dictCls = (*env)->FindClass(env, DICT_CLASS)) == NULL ||
        (ps->arrCls = (*env)->FindClass(env, ARRAY_CLASS)) == NULL ||
        (ps->longCls = (*env)->FindClass(env, "java/lang/Long")) == NULL ||
        (ps->doubleCls = (*env)->FindClass(env, "java/lang/Double")) == NULL ||
        (ps->boolCls = (*env)->FindClass(env, "java/lang/Boolean")) == NULL)
        return 0;
    ps->dictNew = (*env)->GetMethodID(env, ps->dictCls, "<init>", "()V");
    ps->dictPut = (*env)->GetMethodID(env, ps->dictCls, "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    ps->arrNew = (*env)->GetMethodID(env, ps->arrCls, "<init>", "()V");
    ps->arrAdd = (*env)->GetMethodID(env, ps->arrCls, "add", "(Ljava/lang/Object;)Z");
    ps->longOf = (*env)->GetStaticMethodID(env, ps->longCls, "valueOf", "(J)Ljava/lang/Long;");
    ps->doubleOf = (*env)->GetStaticMethodID(env, ps->doubleCls, "valueOf",
            "(Ljava/lang/String;)Ljava/lang/Double;");
    ps->boolOf = (*env)->GetStaticMethodID(env, ps->boolCls, "valueOf", "(Z)Ljava/lang/Boolean;");
    return !(*env)->ExceptionCheck(env);
}

/* Reads and parses one asset; returns NULL unless the top level starts with `first`. */
static jobject load(JNIEnv *env, jstring file, unsigned char first)
{
    Parser ps;
    unsigned char *data;
    size_t len = 0;
    jobject result = NULL;

    data = read_asset(env, file, &len);
    if (data == NULL)
        return NULL;
    memset(&ps, 0, sizeof ps);
    ps.textCap = 256;           /* never NULL, even for "" */
    ps.text = malloc(ps.textCap * sizeof(jchar));
    if (ps.text == NULL) {
        free(data);
        return NULL;
    }
    ps.env = env;
    ps.p = data;
    ps.end = data + len;
    if (len >= 3 && memcmp(data, "\xEF\xBB\xBF", 3) == 0)
        ps.p += 3;              /* UTF-8 byte order mark */

    if ((*env)->PushLocalFrame(env, 16) == 0) {
        skip_ws(&ps);
        if (lookup(&ps) && ps.p < ps.end && *ps.p == first) {
            result = parse_value(&ps);
            skip_ws(&ps);
            if (ps.failed || ps.p != ps.end)
                result = NULL;  /* malformed, or trailing garbage */
        }
        result = (*env)->PopLocalFrame(env, result);
    }
    (*env)->ExceptionClear(env);    /* leave nothing pending */
    free(ps.text);
    free(data);
    return result;
}

JNIEXPORT jobject JNICALL
Java_com_calvonor_pokedex2_PKJSONSerializer_dictOfFile(JNIEnv *env, jclass cls, jstring file)
{
    (void)cls;
    return load(env, file, '{');
}

JNIEXPORT jobject JNICALL
Java_com_calvonor_pokedex2_PKJSONSerializer_arrayOfFile(JNIEnv *env, jclass cls, jstring file)
{
    (void)cls;
    return load(env, file, '[');
}
