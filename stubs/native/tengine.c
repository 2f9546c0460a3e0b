/*
 * Stand-in for the native phone-number engine libsmartdialer_oem_module, which the first commit
 * does not hold. It implements the native methods of com.daltedex.smartdialer.model.TEngine that
 * the program calls:
 *   - number objects: parse a raw number against the SIM or network options and give it back in
 *     the PhoneNumber.FORMAT_* forms, its area code and its attribute;
 *   - SIM / network options (country code, area code, operator, operator name) and roaming;
 *   - the attribute data (PhoneNumberAttr.img), read through a FileInfo;
 *   - yellow-page data sets (18 files per city, read through FileInfo[]), their scope, offline
 *     caller ID and SMS sender ID;
 *   - the SMS model (model.img / model_ex.img): spam and fraud rules.
 * The data files are plain text, one record a line, fields split by tabs, '#' starts a comment:
 *   PhoneNumberAttr.img   C <country code> <text> | A <area code> <text> | M <mobile prefix> <text>
 *                         | S <service number prefix> <label>
 *   <city>_number.img     <normalized number> <name> <classify> <verified 0|1> [<vip id> <vip msg> <vip url>]
 *   <city>_cla.img        <normalized number> <classify> <marked count>
 *   <city>_sms.img        <normalized number> <name> [<tag> ...]
 *   model.img             <1 spam|2 fraud> <keyword> [<keyword> ...]   (all keywords must occur)
 * The delta files (_deltanumber, _deltacla) have the form of their main file and win over it.
 * A FileInfo carries a descriptor and a length; the data starts at the descriptor's position.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <pthread.h>
#include "com_daltedex_smartdialer_model_TEngine.h"

/* ---------- small helpers ---------- */

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static char *xstrdup(const char *s) {
    char *d = malloc(strlen(s) + 1);
    strcpy(d, s);
    return d;
}

static int starts_with(const char *s, const char *p) {
    return strncmp(s, p, strlen(p)) == 0;
}

/* Reads the whole data of a FileInfo (fd, length) from the descriptor's current position. */
static char *read_fileinfo(JNIEnv *env, jobject fi) {
    if (fi == NULL) return NULL;
    jclass c = (*env)->GetObjectClass(env, fi);
    jfieldID ffd = (*env)->GetFieldID(env, c, "fd", "Ljava/io/FileDescriptor;");
    jfieldID flen = (*env)->GetFieldID(env, c, "length", "J");
    if (ffd == NULL || flen == NULL) return NULL;
    jobject fdo = (*env)->GetObjectField(env, fi, ffd);
    jlong len = (*env)->GetLongField(env, fi, flen);
    if (fdo == NULL || len <= 0) return NULL;
    jfieldID fdi = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fdo), "fd", "I");
    if (fdi == NULL) return NULL;
    int fd = (*env)->GetIntField(env, fdo, fdi);
    off_t pos = lseek(fd, 0, SEEK_CUR);
    if (pos < 0) pos = 0;
    char *buf = malloc((size_t) len + 1);
    size_t got = 0;
    while (got < (size_t) len) {
        ssize_t n = pread(fd, buf + got, (size_t) len - got, pos + (off_t) got);
        if (n <= 0) break;
        got += (size_t) n;
    }
    buf[got] = 0;
    return buf;
}

/* Splits a line in place on tabs; returns the field count. */
static int split_tabs(char *line, char **f, int max) {
    int n = 0;
    char *p = line;
    while (n < max) {
        f[n++] = p;
        char *t = strchr(p, '\t');
        if (t == NULL) break;
        *t = 0;
        p = t + 1;
    }
    return n;
}

/* Calls fn for every non-empty, non-comment line of text (modified in place). */
typedef void (*line_fn)(char **f, int n, void *arg);

static void for_each_record(char *text, line_fn fn, void *arg) {
    char *save = NULL;
    for (char *line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        size_t l = strlen(line);
        if (l && line[l - 1] == '\r') line[--l] = 0;
        if (l == 0 || line[0] == '#') continue;
        char *f[16];
        int n = split_tabs(line, f, 16);
        fn(f, n, arg);
    }
}

static jstring jstr(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s ? s : "");
}

/* ---------- options ---------- */

typedef struct {
    char cc[8];
    char area[8];
    char op[16];
    char name[64];
} option_t;

static option_t g_opt[2];            /* 0 network, 1 SIM */
static int g_roaming = 0;

static const struct { int mcc; const char *cc; } MCC_CC[] = {
    {460, "86"}, {461, "86"}, {454, "852"}, {455, "853"}, {466, "886"},
    {302, "1"}, {310, "1"}, {311, "1"}, {312, "1"}, {316, "1"},
    {234, "44"}, {235, "44"}, {262, "49"}, {208, "33"}, {250, "7"},
    {440, "81"}, {441, "81"}, {450, "82"}, {404, "91"}, {405, "91"},
    {502, "60"}, {505, "61"}, {525, "65"}, {255, "380"}, {219, "385"},
};

static const char *cc_of_mccmnc(const char *mccmnc) {
    if (strlen(mccmnc) < 5) return NULL;
    int mcc = (mccmnc[0] - '0') * 100 + (mccmnc[1] - '0') * 10 + (mccmnc[2] - '0');
    for (size_t i = 0; i < sizeof(MCC_CC) / sizeof(MCC_CC[0]); i++)
        if (MCC_CC[i].mcc == mcc) return MCC_CC[i].cc;
    return NULL;
}

static void copy_field(char *dst, size_t cap, const char *src) {
    snprintf(dst, cap, "%s", src ? src : "");
}

/* ---------- number objects ---------- */

enum { K_INVALID, K_MOBILE, K_FIXED, K_LOCAL, K_SERVICE, K_INTL };

typedef struct {
    int handle;
    int kind;
    int local;              /* fixed number dialled without its area code */
    int opt;                /* the options it was read against: 0 network, 1 SIM */
    char digits[40];        /* the cleaned input */
    char cc[8];
    char area[8];
    char sub[40];           /* subscriber part; the whole national number for mobile/intl */
} number_t;

#define RING 1024
static number_t g_ring[RING];
static int g_next_handle = 0;

static const int CC2[] = {20, 27, 30, 31, 32, 33, 34, 36, 39, 40, 41, 43, 44, 45, 46, 47, 48, 49,
                          51, 52, 53, 54, 55, 56, 57, 58, 60, 61, 62, 63, 64, 65, 66, 81, 82, 84,
                          86, 90, 91, 92, 93, 94, 95, 98};

/* Length of the country code that starts s (ITU codes are prefix-free: 1 and 7, a list of
 * two-digit codes, three digits for the rest). */
static int cc_len(const char *s) {
    if (s[0] == '1' || s[0] == '7') return 1;
    if (strlen(s) < 2) return 0;
    int two = (s[0] - '0') * 10 + (s[1] - '0');
    for (size_t i = 0; i < sizeof(CC2) / sizeof(CC2[0]); i++)
        if (CC2[i] == two) return 2;
    return strlen(s) >= 3 ? 3 : 0;
}

static int is_cn_mobile(const char *n) {
    return strlen(n) == 11 && n[0] == '1' && n[1] >= '3' && n[1] <= '9';
}

/* Chinese national number (no trunk prefix) into mobile, fixed (area + subscriber) or service. */
static void parse_cn_national(number_t *num, const char *n) {
    size_t l = strlen(n);
    if (is_cn_mobile(n)) {
        num->kind = K_MOBILE;
        copy_field(num->sub, sizeof(num->sub), n);
    } else if (l >= 9 && l <= 12 && n[0] != '0') {
        size_t al = (n[0] == '1' || n[0] == '2') ? 2 : 3;
        num->kind = K_FIXED;
        snprintf(num->area, sizeof(num->area), "%.*s", (int) al, n);
        copy_field(num->sub, sizeof(num->sub), n + al);
    } else {
        num->kind = K_SERVICE;
        copy_field(num->sub, sizeof(num->sub), n);
    }
}

static void parse_number(number_t *num, const char *raw, const option_t *opt) {
    char d[40];
    size_t k = 0;
    int plus = 0;
    for (const char *p = raw; *p && k < sizeof(d) - 1; p++) {
        if (*p >= '0' && *p <= '9') d[k++] = *p;
        else if (*p == '+' && k == 0) plus = 1;
    }
    d[k] = 0;
    memset(num, 0, sizeof(*num));
    copy_field(num->digits, sizeof(num->digits), d);
    const char *home = opt->cc[0] ? opt->cc : "86";
    if (k == 0) {
        num->kind = K_INVALID;
        return;
    }
    const char *n = d;
    if (!plus && starts_with(d, "00") && k > 4) {
        plus = 1;
        n = d + 2;
    }
    if (plus) {
        int cl = cc_len(n);
        if (cl == 0) {
            num->kind = K_INVALID;
            return;
        }
        snprintf(num->cc, sizeof(num->cc), "%.*s", cl, n);
        n += cl;
        if (strcmp(num->cc, "86") == 0) {
            parse_cn_national(num, n);
        } else {
            num->kind = K_INTL;
            copy_field(num->sub, sizeof(num->sub), n);
        }
        return;
    }
    copy_field(num->cc, sizeof(num->cc), home);
    if (strcmp(home, "86") != 0) {
        num->kind = K_INTL;
        copy_field(num->sub, sizeof(num->sub), n[0] == '0' ? n + 1 : n);
        return;
    }
    if (n[0] == '0' && k >= 10) {
        parse_cn_national(num, n + 1);
    } else if (is_cn_mobile(n)) {
        parse_cn_national(num, n);
    } else if ((k == 7 || k == 8) && n[0] != '1' && n[0] != '9') {
        num->local = 1;
        copy_field(num->sub, sizeof(num->sub), n);
        if (opt->area[0]) {
            num->kind = K_FIXED;
            copy_field(num->area, sizeof(num->area), opt->area);
        } else {
            num->kind = K_LOCAL;
        }
    } else {
        num->kind = K_SERVICE;
        copy_field(num->sub, sizeof(num->sub), n);
    }
}

static number_t *lookup(jlong h) {
    if (h <= 0) return NULL;
    number_t *num = &g_ring[h % RING];
    return num->handle == h ? num : NULL;
}

static int create_number(JNIEnv *env, jstring raw, jboolean useNetwork) {
    if (raw == NULL) return 0;
    const char *s = (*env)->GetStringUTFChars(env, raw, NULL);
    pthread_mutex_lock(&g_lock);
    if (++g_next_handle <= 0) g_next_handle = 1;
    int h = g_next_handle;
    number_t *num = &g_ring[h % RING];
    int o = (useNetwork || g_roaming) ? 0 : 1;
    parse_number(num, s, &g_opt[o]);
    num->opt = o;
    num->handle = h;
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, raw, s);
    return h;
}

/* PhoneNumber.FORMAT_*: 0 normalized, 1 local, 2 national, 3 international, 4 local without area,
 * 5 domestic with trunk, 6 domestic without trunk, 7 international without prefix,
 * 8 international with '+', 9 international with "00". */
static void format_number(const number_t *n, int type, const option_t *opt, char *out, size_t cap) {
    char nsn[48];
    snprintf(nsn, sizeof(nsn), "%s%s", n->area, n->sub);
    if (n->kind == K_INVALID || n->kind == K_SERVICE || n->kind == K_LOCAL) {
        copy_field(out, cap, n->kind == K_INVALID ? n->digits : n->sub);
        return;
    }
    int foreign = n->kind == K_INTL && strcmp(n->cc, opt->cc[0] ? opt->cc : "86") != 0;
    switch (type) {
        case 1:
            if (foreign) snprintf(out, cap, "00%s%s", n->cc, nsn);
            else if (n->kind == K_FIXED && strcmp(n->area, opt->area) != 0) snprintf(out, cap, "0%s", nsn);
            else copy_field(out, cap, n->sub);
            break;
        case 2:
        case 5:
            if (foreign) snprintf(out, cap, "00%s%s", n->cc, nsn);
            else snprintf(out, cap, "%s%s", n->kind == K_FIXED || n->kind == K_INTL ? "0" : "", nsn);
            break;
        case 3: snprintf(out, cap, "+%s %s", n->cc, nsn); break;
        case 4: copy_field(out, cap, n->sub); break;
        case 6: copy_field(out, cap, nsn); break;
        case 7: snprintf(out, cap, "%s%s", n->cc, nsn); break;
        case 9: snprintf(out, cap, "00%s%s", n->cc, nsn); break;
        default: snprintf(out, cap, "+%s%s", n->cc, nsn); break;
    }
}

/* ---------- attribute data ---------- */

typedef struct { char type; char *key; char *text; } attr_rec_t;

static attr_rec_t *g_attr = NULL;
static int g_attr_n = 0;
static int g_attr_cap = 0;
static int g_attr_init = 0;

static void attr_record(char **f, int n, void *arg) {
    (void) arg;
    if (n < 3 || strlen(f[0]) != 1) return;
    if (g_attr_n == g_attr_cap) {
        g_attr_cap = g_attr_cap ? g_attr_cap * 2 : 256;
        g_attr = realloc(g_attr, sizeof(attr_rec_t) * g_attr_cap);
    }
    g_attr[g_attr_n].type = f[0][0];
    g_attr[g_attr_n].key = xstrdup(f[1]);
    g_attr[g_attr_n].text = xstrdup(f[2]);
    g_attr_n++;
}

static void attr_free(void) {
    for (int i = 0; i < g_attr_n; i++) {
        free(g_attr[i].key);
        free(g_attr[i].text);
    }
    free(g_attr);
    g_attr = NULL;
    g_attr_n = g_attr_cap = 0;
    g_attr_init = 0;
}

/* Text of the record of this type whose key is the longest prefix of s (exact when exact). */
static const char *attr_find(char type, const char *s, int exact) {
    const char *best = NULL;
    size_t best_len = 0;
    for (int i = 0; i < g_attr_n; i++) {
        if (g_attr[i].type != type) continue;
        size_t kl = strlen(g_attr[i].key);
        if (exact ? strcmp(g_attr[i].key, s) == 0 : (kl > best_len && strncmp(g_attr[i].key, s, kl) == 0)) {
            best = g_attr[i].text;
            best_len = kl;
        }
    }
    return best;
}

/* PhoneNumber.ATTR_FORMAT_*: 0 base, 1 full, 2 area mapping (the area code), 3 abbreviated (first
 * word of the full text). Never NULL. */
static void attr_of(const number_t *n, int type, char *out, size_t cap) {
    const char *text = NULL;
    out[0] = 0;
    if (!g_attr_init || n == NULL) return;
    if (type == 2) {
        copy_field(out, cap, n->area);
        return;
    }
    switch (n->kind) {
        case K_MOBILE: text = attr_find('M', n->sub, 0); break;
        case K_FIXED: text = n->local ? "Local" : attr_find('A', n->area, 1); break;
        case K_LOCAL: text = "Local"; break;
        case K_SERVICE: text = attr_find('S', n->sub, 0); break;
        case K_INTL: text = attr_find('C', n->cc, 1); break;
        default: break;
    }
    copy_field(out, cap, text);
    if (type == 3 && n->kind == K_MOBILE) {
        char *sp = strchr(out, ' ');
        if (sp) *sp = 0;
    }
}

/* ---------- yellow-page data sets ---------- */

typedef struct {
    char *number;
    char *f[7];
    int n;
} yp_rec_t;

typedef struct {
    yp_rec_t *r;
    int n, cap;
} yp_table_t;

enum { T_NUMBER, T_DELTANUMBER, T_CLA, T_DELTACLA, T_SMS, T_COUNT };
/* Positions in YellowPageManager.DATA_POSTFIX of the files read here. */
static const int FILE_SLOT[T_COUNT] = {3, 7, 11, 12, 17};

typedef struct city {
    int id;
    int type;
    yp_table_t t[T_COUNT];
    struct city *next;
} city_t;

static city_t *g_cities = NULL;
static int g_next_city = 0;
static int *g_scope = NULL;
static int g_scope_n = 0;

static void yp_record(char **f, int n, void *arg) {
    yp_table_t *t = arg;
    if (n < 2) return;
    if (t->n == t->cap) {
        t->cap = t->cap ? t->cap * 2 : 64;
        t->r = realloc(t->r, sizeof(yp_rec_t) * t->cap);
    }
    yp_rec_t *r = &t->r[t->n++];
    r->number = xstrdup(f[0]);
    r->n = n - 1 > 7 ? 7 : n - 1;
    for (int i = 0; i < r->n; i++) r->f[i] = xstrdup(f[i + 1]);
}

static void city_free(city_t *c) {
    for (int k = 0; k < T_COUNT; k++) {
        for (int i = 0; i < c->t[k].n; i++) {
            free(c->t[k].r[i].number);
            for (int j = 0; j < c->t[k].r[i].n; j++) free(c->t[k].r[i].f[j]);
        }
        free(c->t[k].r);
    }
    free(c);
}

static const yp_rec_t *table_find(const yp_table_t *t, const char *number) {
    for (int i = 0; i < t->n; i++)
        if (strcmp(t->r[i].number, number) == 0) return &t->r[i];
    return NULL;
}

/* The delta table wins over the main table. */
static const yp_rec_t *city_find(const city_t *c, int main, int delta, const char *number) {
    const yp_rec_t *r = table_find(&c->t[delta], number);
    return r ? r : table_find(&c->t[main], number);
}

static city_t *city_by_id(int id) {
    for (city_t *c = g_cities; c; c = c->next)
        if (c->id == id) return c;
    return NULL;
}

static const char *fld(const yp_rec_t *r, int i) {
    return (r && i < r->n) ? r->f[i] : "";
}

/* ---------- SMS model ---------- */

typedef struct { int verdict; char *kw[8]; int n; } sms_rule_t;

static sms_rule_t *g_rules = NULL;
static int g_rules_n = 0, g_rules_cap = 0;

static void sms_rule(char **f, int n, void *arg) {
    (void) arg;
    int v = atoi(f[0]);
    if (n < 2 || v < 1 || v > 2) return;
    if (g_rules_n == g_rules_cap) {
        g_rules_cap = g_rules_cap ? g_rules_cap * 2 : 32;
        g_rules = realloc(g_rules, sizeof(sms_rule_t) * g_rules_cap);
    }
    sms_rule_t *r = &g_rules[g_rules_n++];
    r->verdict = v;
    r->n = n - 1 > 8 ? 8 : n - 1;
    for (int i = 0; i < r->n; i++) r->kw[i] = xstrdup(f[i + 1]);
}

static void sms_free(void) {
    for (int i = 0; i < g_rules_n; i++)
        for (int j = 0; j < g_rules[i].n; j++) free(g_rules[i].kw[j]);
    free(g_rules);
    g_rules = NULL;
    g_rules_n = g_rules_cap = 0;
}

/* ---------- JNI: engine ---------- */

static jclass g_result_class = NULL;
static jmethodID g_result_ctor = NULL;

JNIEXPORT void JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeRegisterClass(JNIEnv *env, jclass cls) {
    (void) cls;
    jclass c = (*env)->FindClass(env, "com/daltedex/smartdialer/yellowpage/callerid/YellowPageCallerIdResult");
    if (c == NULL) return;
    if (g_result_class) (*env)->DeleteGlobalRef(env, g_result_class);
    g_result_class = (*env)->NewGlobalRef(env, c);
    g_result_ctor = (*env)->GetMethodID(env, c, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;IJJIJLjava/lang/String;Ljava/lang/String;Z)V");
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeInit(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_lock);
    memset(g_opt, 0, sizeof(g_opt));
    memset(g_ring, 0, sizeof(g_ring));
    g_roaming = 0;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeDeinit(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_lock);
    while (g_cities) {
        city_t *c = g_cities;
        g_cities = c->next;
        city_free(c);
    }
    free(g_scope);
    g_scope = NULL;
    g_scope_n = 0;
    sms_free();
    memset(g_ring, 0, sizeof(g_ring));
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeInitAttr(JNIEnv *env, jclass cls, jobject fi) {
    (void) cls;
    char *text = read_fileinfo(env, fi);
    if (text == NULL) return JNI_FALSE;
    pthread_mutex_lock(&g_lock);
    attr_free();
    for_each_record(text, attr_record, NULL);
    g_attr_init = g_attr_n > 0;
    jboolean ok = g_attr_init ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&g_lock);
    free(text);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeIsAttrInit(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return g_attr_init ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeDeinitAttr(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_lock);
    attr_free();
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeQuery(JNIEnv *env, jclass cls, jstring q,
        jboolean yp, jboolean cc, jint type, jobject results) {
    /* Yellow-page search has no caller in the program; the result list is left as it is. */
    (void) env; (void) cls; (void) q; (void) yp; (void) cc; (void) type; (void) results;
}

/* ---------- JNI: yellow pages ---------- */

JNIEXPORT jint JNICALL Java_com_daltedex_smartdialer_model_TEngine_createYellowPageFile(JNIEnv *env, jclass cls,
        jobjectArray files, jint type) {
    (void) cls;
    if (files == NULL) return 0;
    jsize count = (*env)->GetArrayLength(env, files);
    city_t *c = calloc(1, sizeof(city_t));
    int any = 0;
    for (int k = 0; k < T_COUNT; k++) {
        if (FILE_SLOT[k] >= count) continue;
        char *text = read_fileinfo(env, (*env)->GetObjectArrayElement(env, files, FILE_SLOT[k]));
        if (text == NULL) continue;
        for_each_record(text, yp_record, &c->t[k]);
        free(text);
        any = 1;
    }
    if (!any) {
        city_free(c);
        return 0;
    }
    pthread_mutex_lock(&g_lock);
    c->id = ++g_next_city;
    c->type = type;
    c->next = g_cities;
    g_cities = c;
    pthread_mutex_unlock(&g_lock);
    return c->id;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartdialer_model_TEngine_closeYellowPageFile(JNIEnv *env, jclass cls, jint id) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_lock);
    for (city_t **p = &g_cities; *p; p = &(*p)->next) {
        if ((*p)->id == id) {
            city_t *c = *p;
            *p = c->next;
            city_free(c);
            break;
        }
    }
    for (int i = 0; i < g_scope_n; i++)
        if (g_scope[i] == id) g_scope[i] = 0;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartdialer_model_TEngine_setScope(JNIEnv *env, jclass cls, jintArray scope) {
    (void) cls;
    pthread_mutex_lock(&g_lock);
    free(g_scope);
    g_scope = NULL;
    g_scope_n = 0;
    if (scope != NULL) {
        g_scope_n = (*env)->GetArrayLength(env, scope);
        g_scope = malloc(sizeof(int) * (g_scope_n ? g_scope_n : 1));
        (*env)->GetIntArrayRegion(env, scope, 0, g_scope_n, (jint *) g_scope);
    }
    pthread_mutex_unlock(&g_lock);
}

/* Searches the cities of the scope in order; the first city that knows the number answers. */
JNIEXPORT jobject JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeGetCallerIdResult(JNIEnv *env, jclass cls,
        jstring number) {
    (void) cls;
    if (number == NULL || g_result_ctor == NULL) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, number, NULL);
    jobject result = NULL;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < g_scope_n && result == NULL; i++) {
        city_t *c = city_by_id(g_scope[i]);
        if (c == NULL) continue;
        const yp_rec_t *shop = city_find(c, T_NUMBER, T_DELTANUMBER, s);
        const yp_rec_t *mark = city_find(c, T_CLA, T_DELTACLA, s);
        if (shop == NULL && mark == NULL) continue;
        const char *classify = shop && fld(shop, 1)[0] ? fld(shop, 1) : fld(mark, 0);
        result = (*env)->NewObject(env, g_result_class, g_result_ctor,
                (*env)->NewStringUTF(env, fld(shop, 0)), (*env)->NewStringUTF(env, classify),
                (jint) atoi(fld(mark, 1)), (jlong) 0, (jlong) -1, (jint) 1 /* Source.OFFLINE */,
                (jlong) atoll(fld(shop, 3)), shop && shop->n > 4 ? (*env)->NewStringUTF(env, fld(shop, 4)) : NULL,
                shop && shop->n > 5 ? (*env)->NewStringUTF(env, fld(shop, 5)) : NULL,
                (jboolean) (atoi(fld(shop, 2)) != 0));
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, number, s);
    return result;
}

/* "name&tag1&tag2" of the first city in scope that lists the sender, or null. */
JNIEXPORT jstring JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeGetSMSCallerIdResult(JNIEnv *env, jclass cls,
        jstring number) {
    (void) cls;
    if (number == NULL) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, number, NULL);
    char out[512];
    int found = 0;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < g_scope_n && !found; i++) {
        city_t *c = city_by_id(g_scope[i]);
        const yp_rec_t *r = c ? table_find(&c->t[T_SMS], s) : NULL;
        if (r == NULL) continue;
        out[0] = 0;
        for (int j = 0; j < r->n; j++) {
            if (j) strncat(out, "&", sizeof(out) - strlen(out) - 1);
            strncat(out, r->f[j], sizeof(out) - strlen(out) - 1);
        }
        found = 1;
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, number, s);
    return found ? (*env)->NewStringUTF(env, out) : NULL;
}

/* ---------- JNI: number objects ---------- */

static jstring formatted(JNIEnv *env, jlong h, jint type) {
    char out[64] = "";
    pthread_mutex_lock(&g_lock);
    number_t *n = lookup(h);
    if (n) format_number(n, type, &g_opt[n->opt], out, sizeof(out));
    pthread_mutex_unlock(&g_lock);
    return jstr(env, out);
}

static jstring area_code(JNIEnv *env, jlong h) {
    char out[8] = "";
    pthread_mutex_lock(&g_lock);
    number_t *n = lookup(h);
    if (n) copy_field(out, sizeof(out), n->area);
    pthread_mutex_unlock(&g_lock);
    return jstr(env, out);
}

static jstring attr(JNIEnv *env, jlong h, jint type) {
    char out[256] = "";
    pthread_mutex_lock(&g_lock);
    attr_of(lookup(h), type, out, sizeof(out));
    pthread_mutex_unlock(&g_lock);
    return jstr(env, out);
}

JNIEXPORT jint JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeCreate(JNIEnv *env, jclass cls, jstring raw,
        jboolean net) {
    (void) cls;
    return create_number(env, raw, net);
}

JNIEXPORT jstring JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeGetFormatted(JNIEnv *env, jclass cls,
        jint h, jint type) {
    (void) cls;
    return formatted(env, h, type);
}

JNIEXPORT jstring JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeGetAreaCode(JNIEnv *env, jclass cls, jint h) {
    (void) cls;
    return area_code(env, h);
}

JNIEXPORT jstring JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeGetAttr(JNIEnv *env, jclass cls, jint h,
        jint type) {
    (void) cls;
    return attr(env, h, type);
}

JNIEXPORT jlong JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeCreateX64(JNIEnv *env, jclass cls, jstring raw,
        jboolean net) {
    (void) cls;
    return create_number(env, raw, net);
}

JNIEXPORT jstring JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeGetFormattedX64(JNIEnv *env, jclass cls,
        jlong h, jint type) {
    (void) cls;
    return formatted(env, h, type);
}

JNIEXPORT jstring JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeGetAreaCodeX64(JNIEnv *env, jclass cls,
        jlong h) {
    (void) cls;
    return area_code(env, h);
}

JNIEXPORT jstring JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeGetAttrX64(JNIEnv *env, jclass cls, jlong h,
        jint type) {
    (void) cls;
    return attr(env, h, type);
}

/* Drops the number objects made under the previous options. */
JNIEXPORT void JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeClearCache(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_lock);
    memset(g_ring, 0, sizeof(g_ring));
    pthread_mutex_unlock(&g_lock);
}

/* ---------- JNI: options ---------- */

static void jcopy(JNIEnv *env, char *dst, size_t cap, jstring s) {
    if (s == NULL) {
        dst[0] = 0;
        return;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    copy_field(dst, cap, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Sets the SIM (isSim) or network options. An empty country code is taken from the operator's
 * MCC; an operator with an unknown MCC is refused. */
JNIEXPORT jboolean JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeSetOption(JNIEnv *env, jclass cls,
        jboolean isSim, jstring cc, jstring area, jstring op, jstring name, jint type) {
    (void) cls; (void) type;
    option_t o;
    jcopy(env, o.cc, sizeof(o.cc), cc);
    jcopy(env, o.area, sizeof(o.area), area);
    jcopy(env, o.op, sizeof(o.op), op);
    jcopy(env, o.name, sizeof(o.name), name);
    if (o.cc[0] == 0) {
        const char *c = cc_of_mccmnc(o.op);
        if (c == NULL) return JNI_FALSE;
        copy_field(o.cc, sizeof(o.cc), c);
    }
    pthread_mutex_lock(&g_lock);
    g_opt[isSim ? 1 : 0] = o;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

/* option: 0 country code, 1 area code, 2 operator, 3 operator name. */
JNIEXPORT jstring JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeGetOption(JNIEnv *env, jclass cls,
        jboolean isSim, jint slot, jint option) {
    (void) cls; (void) slot;
    const option_t *o = &g_opt[isSim ? 1 : 0];
    const char *v = option == 0 ? o->cc : option == 1 ? o->area : option == 2 ? o->op : option == 3 ? o->name : "";
    return jstr(env, v);
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeSetRoamingStatus(JNIEnv *env, jclass cls,
        jboolean roaming, jint slot) {
    (void) env; (void) cls; (void) slot;
    g_roaming = roaming ? 1 : 0;
    return JNI_TRUE;
}

/* ---------- JNI: SMS ---------- */

/* 0 normal, 1 spam, 2 fraud: the highest verdict of the rules whose keywords all occur. */
JNIEXPORT jint JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeShouldBlockSMS(JNIEnv *env, jclass cls,
        jstring body) {
    (void) cls;
    if (body == NULL) return 0;
    const char *s = (*env)->GetStringUTFChars(env, body, NULL);
    int verdict = 0;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < g_rules_n; i++) {
        int all = 1;
        for (int j = 0; j < g_rules[i].n && all; j++) all = strstr(s, g_rules[i].kw[j]) != NULL;
        if (all && g_rules[i].verdict > verdict) verdict = g_rules[i].verdict;
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, body, s);
    return verdict;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartdialer_model_TEngine_nativeInitSMSModel(JNIEnv *env, jclass cls,
        jobject fi) {
    (void) cls;
    char *text = read_fileinfo(env, fi);
    if (text == NULL) return JNI_FALSE;
    pthread_mutex_lock(&g_lock);
    sms_free();
    for_each_record(text, sms_rule, NULL);
    jboolean ok = g_rules_n > 0 ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&g_lock);
    free(text);
    return ok;
}
