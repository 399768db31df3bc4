/*
 * Stand-in for apijav32, the JNI bridge of the EDIABAS runtime (Windows only), which runs jobs on
 * a car's control units through a diagnostic interface. Neither the runtime nor the units are
 * here: this library implements the native methods of
 * com.torvatec.cascade.pruefstand.ediabas.Ediabas that the project calls and answers each job from
 * a plain-text description of the control unit, <EcuPath>/<SGBD>.prg (see stubs/ecu).
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

#define API(type, name) JNIEXPORT type JNICALL Java_com_torvatec_cascade_pruefstand_ediabas_Ediabas_##name
#define ECU_PATH "stubs/ecu"
#define MAX_SETS 64
#define MAX_RESULTS 32
#define MAX_NAME 64
#define MAX_TEXT 256

typedef struct { char name[MAX_NAME]; int format; char value[MAX_TEXT]; } Result;
typedef struct { int count; Result results[MAX_RESULTS]; } Set;

/* The APIFORMAT_* codes of Ediabas.java, and their names in the descriptions. */
enum { APIFORMAT_CHAR, APIFORMAT_BYTE, APIFORMAT_INTEGER, APIFORMAT_WORD, APIFORMAT_LONG, APIFORMAT_DWORD,
       APIFORMAT_TEXT, APIFORMAT_BINARY, APIFORMAT_REAL };
static const char *formats[] = { "CHAR", "BYTE", "INTEGER", "WORD", "LONG", "DWORD", "TEXT", "BINARY", "REAL" };

/* System results of set 0 that the diagnostic interface reports. */
static const char *interfaceResults[] = { "UBATTCURRENT", "UBATTHISTORY", "IGNITIONCURRENT", "IGNITIONHISTORY" };

static int session;              /* apiInit called, apiEnd not yet */
static int jobOk;                /* the last job succeeded, so its results can be read */
static int errorCode;            /* EDIABAS error of the last call, 0 after a job that succeeded */
static char errorText[MAX_TEXT];
static int setCount;             /* sets of the last job, set 0 included */
static Set sets[MAX_SETS];
static const char *filter;       /* ';'-separated result names asked for, "" for all */

static void error(int code, const char *text)
{
    errorCode = code;
    snprintf(errorText, sizeof errorText, "%s", text);
}

static void throwFailed(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "com/torvatec/cascade/pruefstand/ediabas/ApiCallFailedException");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;ILjava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, errorText);
    (*env)->Throw(env, (jthrowable) (*env)->NewObject(env, c, init, text, errorCode, text));
}

static int wanted(const char *name)
{
    const char *p = filter;
    size_t n = strlen(name);
    if (*filter == '\0') return 1;
    while (*p) {
        while (*p == ';' || *p == ' ') p++;
        if (strncasecmp(p, name, n) == 0 && (p[n] == ';' || p[n] == ' ' || p[n] == '\0')) return 1;
        while (*p && *p != ';') p++;
    }
    return 0;
}

static void addSet(void)
{
    if (setCount < MAX_SETS) sets[setCount++].count = 0;
}

static void addResult(int set, const char *name, int format, const char *value)
{
    Set *s = &sets[set];
    if (s->count == MAX_RESULTS) return;
    snprintf(s->results[s->count].name, MAX_NAME, "%s", name);
    s->results[s->count].format = format;
    snprintf(s->results[s->count].value, MAX_TEXT, "%s", value);
    s->count++;
}

static int formatCode(const char *name)
{
    int i;
    for (i = APIFORMAT_CHAR; i <= APIFORMAT_REAL; i++) if (strcasecmp(formats[i], name) == 0) return i;
    return -1;
}

/* Finds <EcuPath>/<sgbd>.prg regardless of case; object gets the file's name without .prg. */
static FILE *openSgbd(const char *sgbd, char *object)
{
    char path[512];
    struct dirent *e;
    DIR *dir = opendir(ECU_PATH);
    size_t n = strlen(sgbd);
    FILE *f = NULL;
    while (dir && !f && (e = readdir(dir)) != NULL) {
        if (strlen(e->d_name) == n + 4 && strncasecmp(e->d_name, sgbd, n) == 0
                && strcasecmp(e->d_name + n, ".prg") == 0) {
            snprintf(object, MAX_NAME, "%.*s", (int) n, e->d_name);
            snprintf(path, sizeof path, "%s/%s", ECU_PATH, e->d_name);
            f = fopen(path, "r");
        }
    }
    if (dir) closedir(dir);
    return f;
}

/*
 * Runs a job from the description: JOB name, ARG name, SET and RESULT name FORMAT value lines.
 * The meta jobs _JOBS, _ARGUMENTS and _RESULTS give a set per job, argument or result.
 */
static void runJob(const char *sgbd, const char *job, const char *par, const char *results)
{
    char line[512], key[16], name[MAX_NAME], format[16], object[MAX_NAME], upper[MAX_NAME];
    char status[MAX_TEXT] = "";
    int value, i, listed;
    int jobs = strcasecmp(job, "_JOBS") == 0, arguments = strcasecmp(job, "_ARGUMENTS") == 0;
    int resultNames = strcasecmp(job, "_RESULTS") == 0, meta = jobs || arguments || resultNames;
    int inJob = 0, found = jobs;
    FILE *f;

    fprintf(stderr, "apijav32: job %s %s \"%s\"\n", sgbd, job, par);
    jobOk = 0;
    setCount = 1;
    sets[0].count = 0;
    filter = results;
    if (!session) { error(126, "API-0006: ACCESS DENIED"); return; }
    if ((f = openSgbd(sgbd, object)) == NULL) { error(152, "SYS-0002: ECU OBJECT FILE NOT FOUND"); return; }
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = '\0';
        if (sscanf(line, "%15s %63s %15s %n", key, name, format, &value) < 1 || key[0] == ';') continue;
        if (strcmp(key, "JOB") == 0) {
            inJob = strcasecmp(name, meta ? par : job) == 0;
            found |= inJob;
            if (jobs) { addSet(); addResult(setCount - 1, "JOBNAME", APIFORMAT_TEXT, name); }
        } else if (!inJob) {
            continue;
        } else if (strcmp(key, "ARG") == 0 && arguments) {
            addSet();
            addResult(setCount - 1, "ARG", APIFORMAT_TEXT, name);
        } else if (strcmp(key, "SET") == 0 && !meta) {
            addSet();
        } else if (strcmp(key, "RESULT") == 0 && resultNames) {
            for (listed = 0, i = 1; i < setCount; i++) listed |= strcasecmp(sets[i].results[0].value, name) == 0;
            if (!listed) { addSet(); addResult(setCount - 1, "RESULT", APIFORMAT_TEXT, name); }
        } else if (strcmp(key, "RESULT") == 0 && !meta && wanted(name)) {
            addResult(setCount - 1, name, formatCode(format), line + value);
        }
    }
    fclose(f);
    if (!found) { setCount = 1; error(158, "SYS-0008: JOB NOT FOUND"); return; }

    for (i = 0; i < sets[setCount - 1].count; i++)
        if (strcasecmp(sets[setCount - 1].results[i].name, "JOB_STATUS") == 0)
            snprintf(status, sizeof status, "%s", sets[setCount - 1].results[i].value);
    for (i = 0; object[i]; i++) object[i] = tolower((unsigned char) object[i]);
    for (i = 0; i < MAX_NAME - 1 && job[i]; i++) upper[i] = toupper((unsigned char) job[i]);
    upper[i] = '\0';
    snprintf(line, sizeof line, "%d", setCount - 1);
    addResult(0, "OBJECT", APIFORMAT_TEXT, object);
    addResult(0, "SAETZE", APIFORMAT_WORD, line);
    addResult(0, "JOBNAME", APIFORMAT_TEXT, upper);
    addResult(0, "VARIANTE", APIFORMAT_TEXT, object);
    addResult(0, "JOBSTATUS", APIFORMAT_TEXT, status);
    /* no interface is attached, so battery and ignition are not known */
    for (i = 0; i < 4; i++) addResult(0, interfaceResults[i], APIFORMAT_INTEGER, "-1");
    jobOk = 1;
    error(0, "");
}

/* A set or result that the last job did not return. */
static void notFound(JNIEnv *env)
{
    error(134, "API-0014: RESULT NOT FOUND");
    throwFailed(env);
}

/* The set asked for, or NULL with ApiCallFailedException pending. */
static Set *findSet(JNIEnv *env, jint set)
{
    if (jobOk && set >= 0 && set < setCount) return &sets[set];
    if (jobOk) notFound(env); else throwFailed(env);
    return NULL;
}

static Result *find(JNIEnv *env, jstring jname, jint set)
{
    Set *s = findSet(env, set);
    Result *found = NULL;
    const char *name;
    int i;
    if (s == NULL) return NULL;
    name = (*env)->GetStringUTFChars(env, jname, NULL);
    for (i = 0; i < s->count && !found; i++)
        if (strcasecmp(s->results[i].name, name) == 0) found = &s->results[i];
    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (!found) notFound(env);
    return found;
}

static long long integer(Result *r)
{
    return r ? strtoll(r->value, NULL, 0) : 0;
}

API(void, apiInit)(JNIEnv *env, jclass c)
{
    session = 1;
    jobOk = 0;
    error(0, "");
}

API(void, apiEnd)(JNIEnv *env, jclass c)
{
    session = 0;
    jobOk = 0;
}

API(void, apiJob)(JNIEnv *env, jclass c, jstring sgbd, jstring name, jstring par, jstring result)
{
    const char *s = (*env)->GetStringUTFChars(env, sgbd, NULL), *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *p = (*env)->GetStringUTFChars(env, par, NULL), *r = (*env)->GetStringUTFChars(env, result, NULL);
    runJob(s, n, p, r);
    (*env)->ReleaseStringUTFChars(env, sgbd, s);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, par, p);
    (*env)->ReleaseStringUTFChars(env, result, r);
}

/* The data bytes reach the unit as they are; the trace shows them as hex. */
API(void, apiJobData)(JNIEnv *env, jclass c, jstring sgbd, jstring name, jshortArray data, jstring result)
{
    char hex[3 * 512 + 1] = "";
    jsize i, n = (*env)->GetArrayLength(env, data);
    jshort *bytes = (*env)->GetShortArrayElements(env, data, NULL);
    const char *s = (*env)->GetStringUTFChars(env, sgbd, NULL), *j = (*env)->GetStringUTFChars(env, name, NULL);
    const char *r = (*env)->GetStringUTFChars(env, result, NULL);
    for (i = 0; i < n && i < 512; i++) sprintf(hex + strlen(hex), i ? " %02X" : "%02X", bytes[i] & 0xFF);
    runJob(s, j, hex, r);
    (*env)->ReleaseShortArrayElements(env, data, bytes, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, sgbd, s);
    (*env)->ReleaseStringUTFChars(env, name, j);
    (*env)->ReleaseStringUTFChars(env, result, r);
}

API(jint, apiResultSets)(JNIEnv *env, jclass c)
{
    return findSet(env, 0) ? setCount - 1 : 0;
}

API(jint, apiResultNumber)(JNIEnv *env, jclass c, jint set)
{
    Set *s = findSet(env, set);
    return s ? s->count : 0;
}

API(jstring, apiResultName)(JNIEnv *env, jclass c, jint index, jint set)
{
    Set *s = findSet(env, set);
    if (s && index >= 1 && index <= s->count) return (*env)->NewStringUTF(env, s->results[index - 1].name);
    if (s) notFound(env);
    return NULL;
}

API(jint, apiResultFormat)(JNIEnv *env, jclass c, jstring name, jint set)
{
    Result *r = find(env, name, set);
    return r ? r->format : 0;
}

API(jchar, apiResultChar)(JNIEnv *env, jclass c, jstring name, jint set)
{
    return (jchar) integer(find(env, name, set));
}

API(jshort, apiResultByte)(JNIEnv *env, jclass c, jstring name, jint set)
{
    return (jshort) (unsigned char) integer(find(env, name, set));
}

API(jshort, apiResultInt)(JNIEnv *env, jclass c, jstring name, jint set)
{
    return (jshort) integer(find(env, name, set));
}

API(jint, apiResultWord)(JNIEnv *env, jclass c, jstring name, jint set)
{
    return (jint) (unsigned short) integer(find(env, name, set));
}

API(jint, apiResultLong)(JNIEnv *env, jclass c, jstring name, jint set)
{
    return (jint) integer(find(env, name, set));
}

API(jlong, apiResultDWord)(JNIEnv *env, jclass c, jstring name, jint set)
{
    return (jlong) (unsigned int) integer(find(env, name, set));
}

API(jdouble, apiResultReal)(JNIEnv *env, jclass c, jstring name, jint set)
{
    Result *r = find(env, name, set);
    return r ? strtod(r->value, NULL) : 0;
}

API(jstring, apiResultText)(JNIEnv *env, jclass c, jstring name, jint set, jstring format)
{
    Result *r = find(env, name, set);
    return r ? (*env)->NewStringUTF(env, r->value) : NULL;
}

/* A binary result is written as hex bytes, such as "0A FF". */
API(jshortArray, apiResultBinary)(JNIEnv *env, jclass c, jstring name, jint set)
{
    Result *r = find(env, name, set);
    jshort bytes[MAX_TEXT];
    jsize n = 0;
    char *p, *end;
    jshortArray array;
    if (r == NULL) return NULL;
    for (p = r->value; n < MAX_TEXT; p = end) {
        long b = strtol(p, &end, 16);
        if (end == p) break;
        bytes[n++] = (jshort) b;
    }
    array = (*env)->NewShortArray(env, n);
    (*env)->SetShortArrayRegion(env, array, 0, n, bytes);
    return array;
}

API(jstring, apiGetConfig)(JNIEnv *env, jclass c, jstring par)
{
    const char *name = (*env)->GetStringUTFChars(env, par, NULL);
    int ecuPath = strcasecmp(name, "EcuPath") == 0;
    (*env)->ReleaseStringUTFChars(env, par, name);
    if (ecuPath) return (*env)->NewStringUTF(env, ECU_PATH);
    error(122, "API-0002: CONFIGURATION ERROR");
    throwFailed(env);
    return NULL;
}

API(jint, apiErrorCode)(JNIEnv *env, jclass c)
{
    return errorCode;
}

API(jstring, apiErrorText)(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, errorText);
}
