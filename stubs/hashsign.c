/*
 * stubs/hashsign.c: a stand-in for the vendor's native library libhashsign.so and for its signing
 * server, neither of which can be had here. gcc builds it into libhashsign.so, and HashSignOperator
 * loads it through JNA in the vendor library's place.
 *
 * It does no cryptography, draws nothing, never opens a network connection and treats PDF and OFD
 * alike. A call that seals, signs, marks or annotates returns the input document byte for byte,
 * followed by one record on a line of its own: "%SEAL {json}" for a seal or a signature,
 * "%MARK {json}" for a watermark or an annotation. The reading calls (verification, search, lock
 * state, removal) read those records and the document's text back. It holds only the functions
 * that HashSignOperator calls, with their parameters in the order that HashSignOperator passes
 * them; a string comes as bytes plus a length, a null one as NULL, 0.
 */
#define _GNU_SOURCE
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HS_OK 0
#define HS_NOT_INIT 0x0C000101      /* the call needs the server, and no init came first */
#define HS_BUFFER_SMALL 0x0C000102  /* the output buffer is NULL or too small; *outLen holds the size */
#define HS_BAD_ARGUMENT 0x0C000103  /* the stand-in's own: an argument that it can't read */
#define HS_NO_KEYWORD 0x0C00020F    /* the keyword is not in the document */
#define HS_NO_SEAL 0x0C000221       /* the document holds no seal */

typedef unsigned char byte;

/* The server address that hashSignInit or hashSignInitSafe was given; NULL until then. */
static char *server = NULL;
static int serverLen = 0;

/* A growing output buffer. */
typedef struct {
    char *data;
    int len, cap;
} Buf;

static void put(Buf *b, const void *p, int n) {
    if (n <= 0) {
        return;
    }
    if (b->len + n > b->cap) {
        int cap = b->cap ? b->cap : 256;
        while (b->len + n > cap) {
            cap *= 2;
        }
        b->data = realloc(b->data, cap);
        b->cap = cap;
    }
    memcpy(b->data + b->len, p, n);
    b->len += n;
}

static void putf(Buf *b, const char *format, ...) {
    char text[64];
    va_list args;
    va_start(args, format);
    int n = vsnprintf(text, sizeof text, format, args);
    va_end(args);
    put(b, text, n);
}

/* Writes s as a JSON string, quotes included. */
static void put_json_string(Buf *b, const byte *s, int n) {
    put(b, "\"", 1);
    for (int i = 0; i < n; i++) {
        if (s[i] == '"' || s[i] == '\\') {
            put(b, "\\", 1);
            put(b, s + i, 1);
        } else if (s[i] < 0x20) {
            putf(b, "\\u%04x", s[i]);
        } else {
            put(b, s + i, 1);
        }
    }
    put(b, "\"", 1);
}

/* The size protocol: copies the result to out when it fits, else asks for a bigger buffer. */
static int finish(Buf *b, byte *out, int *outLen) {
    int n = b->len;
    int fits = out != NULL && *outLen >= n;
    if (fits) {
        memcpy(out, b->data, n);
    }
    *outLen = n;
    free(b->data);
    return fits ? HS_OK : HS_BUFFER_SMALL;
}

/* The output starts with the document, ended by a line break so that a record stands alone. */
static void begin(Buf *b, const byte *doc, int docLen) {
    put(b, doc, docLen);
    if (docLen > 0 && doc[docLen - 1] != '\n') {
        put(b, "\n", 1);
    }
}

/* Opens a record: kind is "%SEAL" or "%MARK", op the native function's name. */
static void record(Buf *b, const char *kind, const char *op) {
    putf(b, "%s {\"op\":\"%s\"", kind, op);
}

static void member_string(Buf *b, const char *name, const byte *s, int n) {
    if (s != NULL) {
        putf(b, ",\"%s\":", name);
        put_json_string(b, s, n);
    }
}

static void member_int(Buf *b, const char *name, int value) {
    putf(b, ",\"%s\":%d", name, value);
}

static void member_float(Buf *b, const char *name, float value) {
    putf(b, ",\"%s\":%g", name, value);
}

/* The signer of a seal. */
static void member_signer(Buf *b, int authType, const byte *authValue, int n) {
    member_int(b, "authType", authType);
    member_string(b, "authValue", authValue, n);
}

/* Closes a %SEAL record with the server's address. */
static void end_seal(Buf *b) {
    member_string(b, "server", (const byte *) server, serverLen);
    put(b, "}\n", 2);
}

/* Finds the next %SEAL record at or after *pos, a line's start, and moves *pos past its line.
   Returns the record's object, its length in *objLen and its line's start in *lineStart; NULL when
   no record is left. */
static const byte *next_seal(const byte *doc, int len, int *pos, int *lineStart, int *objLen) {
    while (*pos < len) {
        int start = *pos, end = start;
        while (end < len && doc[end] != '\n') {
            end++;
        }
        *pos = end < len ? end + 1 : end;
        if (end - start >= 6 && memcmp(doc + start, "%SEAL ", 6) == 0) {
            *lineStart = start;
            *objLen = end - start - 6;
            return doc + start + 6;
        }
    }
    return NULL;
}

/* The verification calls: the objects of the %SEAL records as a JSON array, in document order. */
static int verify(const byte *doc, int len, byte *out, int *outLen) {
    Buf b = {0};
    int pos = 0, lineStart, objLen, count = 0;
    const byte *obj;
    put(&b, "[", 1);
    while ((obj = next_seal(doc, len, &pos, &lineStart, &objLen)) != NULL) {
        if (count++ > 0) {
            put(&b, ",", 1);
        }
        put(&b, obj, objLen);
    }
    put(&b, "]", 1);
    if (count == 0) {
        free(b.data);
        return HS_NO_SEAL;
    }
    return finish(&b, out, outLen);
}

/* Writes one %SEAL record for each object of a JSON array: "op" (and "close":1 where close), then
   the object's own members as given, then "server". */
static int batch_records(Buf *b, const char *op, int close, const byte *json, int n) {
    int i = 0;
    while (i < n && strchr(" \t\r\n", json[i]) != NULL) {
        i++;
    }
    if (i >= n || json[i++] != '[') {
        return HS_BAD_ARGUMENT;
    }
    for (;;) {
        while (i < n && strchr(" \t\r\n,", json[i]) != NULL) {
            i++;
        }
        if (i < n && json[i] == ']') {
            return HS_OK;
        }
        if (i >= n || json[i] != '{') {
            return HS_BAD_ARGUMENT;
        }
        int start = ++i, depth = 1, inString = 0;
        for (; i < n && depth > 0; i++) {
            if (inString) {
                if (json[i] == '\\') {
                    i++;
                } else if (json[i] == '"') {
                    inString = 0;
                }
            } else if (json[i] == '"') {
                inString = 1;
            } else if (json[i] == '{' || json[i] == '[') {
                depth++;
            } else if (json[i] == '}' || json[i] == ']') {
                depth--;
            }
        }
        if (depth > 0) {
            return HS_BAD_ARGUMENT;
        }
        int end = i - 1;
        while (start < end && strchr(" \t\r\n", json[start]) != NULL) {
            start++;
        }
        while (end > start && strchr(" \t\r\n", json[end - 1]) != NULL) {
            end--;
        }
        record(b, "%SEAL", op);
        if (close) {
            member_int(b, "close", 1);
        }
        if (end > start) {
            put(b, ",", 1);
            for (int k = start; k < end; k++) {
                put(b, json[k] == '\r' || json[k] == '\n' ? (const byte *) " " : json + k, 1);
            }
        }
        end_seal(b);
    }
}

/* A keyword's match: a box of 10 x 12 point cells, y its lower edge from the page top. */
typedef struct {
    int page, x, y, w, h;
} Match;

/* Finds the keyword in the document's text: a form feed starts a page, lines that start with '%'
   are never searched. Writes the first match to *first and, where json is given, the
   hashSearchWord result. Returns the number of matches. */
static int search(const byte *doc, int len, const byte *keyword, int keywordLen, Match *first, Buf *json) {
    int page = 0, line = 0, column = 0, count = 0, openPage = -1, next = 0;
    for (int i = 0; i < len; i++) {
        if (doc[i] == 0x0C) {
            page++;
            line = 0;
            column = 0;
            continue;
        }
        if (doc[i] == '\n') {
            line++;
            column = 0;
            continue;
        }
        if (column == 0 && doc[i] == '%') {
            while (i + 1 < len && doc[i + 1] != '\n' && doc[i + 1] != 0x0C) {
                i++;
            }
            continue;
        }
        if (i >= next && keywordLen > 0 && i + keywordLen <= len && memcmp(doc + i, keyword, keywordLen) == 0) {
            Match m = {page, 10 * column, 12 * (line + 1), 10 * keywordLen, 12};
            if (count++ == 0) {
                *first = m;
            }
            if (json != NULL) {
                if (openPage != page) {
                    put(json, openPage < 0 ? "[" : "]},", openPage < 0 ? 1 : 3);
                    putf(json, "{\"pageIndex\":%d,\"BBoxes\":[", page);
                    openPage = page;
                } else {
                    put(json, ",", 1);
                }
                putf(json, "{\"x\":%d,\"y\":%d,\"w\":%d,\"h\":%d}", m.x, m.y, m.w, m.h);
            }
            next = i + keywordLen;
        }
        column++;
    }
    if (json != NULL && count > 0) {
        put(json, "]}]", 3);
    }
    return count;
}

/* The place of a keyword call's record: the keyword, the flag and its first match. */
static int member_keyword(Buf *b, const byte *doc, int len, const byte *keyword, int keywordLen, int flag) {
    Match m;
    if (search(doc, len, keyword, keywordLen, &m, NULL) == 0) {
        return HS_NO_KEYWORD;
    }
    member_string(b, "keyword", keyword, keywordLen);
    member_int(b, "flag", flag);
    member_int(b, "page", m.page);
    member_float(b, "left", m.x);
    member_float(b, "top", m.y);
    return HS_OK;
}

/* Frees the output of a call that failed half way. */
static int fail(Buf *b, int code) {
    free(b->data);
    return code;
}

static void keep_server(const byte *url, int urlLen) {
    free(server);
    server = malloc(urlLen > 0 ? urlLen : 1);
    memcpy(server, url, urlLen);
    serverLen = urlLen;
}

/* A seal at a given place, the body of hashSign and hashSignWithAuthType. */
static int seal_at(const char *op, int docType, int authType, const byte *file, int fileLen,
                   const byte *sealId, int sealIdLen, const byte *authValue, int authValueLen,
                   int page, float left, float top, byte *out, int *outLen) {
    if (server == NULL) {
        return HS_NOT_INIT;
    }
    Buf b = {0};
    begin(&b, file, fileLen);
    record(&b, "%SEAL", op);
    member_int(&b, "docType", docType);
    member_string(&b, "sealId", sealId, sealIdLen);
    member_signer(&b, authType, authValue, authValueLen);
    member_int(&b, "page", page);
    member_float(&b, "left", left);
    member_float(&b, "top", top);
    end_seal(&b);
    return finish(&b, out, outLen);
}

/* ---------------------------------------------------------------- init */

int hashSignInit(const byte *url, int urlLen, const byte *businessSysType, int businessSysTypeLen) {
    keep_server(url, urlLen);
    return HS_OK;
}

int hashSignInitSafe(const byte *url, int urlLen, const byte *passToken, int passTokenLen,
                     const byte *passId, int passIdLen, const byte *businessSysType, int businessSysTypeLen) {
    keep_server(url, urlLen);
    return HS_OK;
}

/* ---------------------------------------------------------------- single seals */

int hashSign(int docType, const byte *file, int fileLen, const byte *sealId, int sealIdLen,
             const byte *userId, int userIdLen, int page, float left, float top, byte *out, int *outLen) {
    return seal_at("hashSign", docType, 0, file, fileLen, sealId, sealIdLen, userId, userIdLen,
                   page, left, top, out, outLen);
}

int hashSignWithAuthType(int docType, int authType, const byte *file, int fileLen, const byte *sealId, int sealIdLen,
                         const byte *authValue, int authValueLen, int page, float left, float top,
                         byte *out, int *outLen) {
    return seal_at("hashSignWithAuthType", docType, authType, file, fileLen, sealId, sealIdLen,
                   authValue, authValueLen, page, left, top, out, outLen);
}

/* ---------------------------------------------------------------- verification */

int hashVerifySealAndSign(const byte *file, int fileLen, int docType, byte *out, int *outLen) {
    if (server == NULL) {
        return HS_NOT_INIT;
    }
    return verify(file, fileLen, out, outLen);
}

int hashVerifySealAndSign_Offline(const byte *file, int fileLen, int docType, byte *out, int *outLen) {
    return verify(file, fileLen, out, outLen);
}

/* ---------------------------------------------------------------- batch, keyword and P7 seals */

int batchHashSignWithAuthType(int docType, const byte *file, int fileLen, int sealsTotal,
                              const byte *sealSignParam, int sealSignParamLen, byte *out, int *outLen) {
    if (server == NULL) {
        return HS_NOT_INIT;
    }
    Buf b = {0};
    begin(&b, file, fileLen);
    int result = batch_records(&b, "batchHashSignWithAuthType", 0, sealSignParam, sealSignParamLen);
    return result == HS_OK ? finish(&b, out, outLen) : fail(&b, result);
}

int hashKeyWordSignWithAuthType(int docType, int authType, const byte *file, int fileLen,
                                const byte *sealId, int sealIdLen, const byte *authValue, int authValueLen,
                                const byte *keyword, int keywordLen, int flag, byte *out, int *outLen) {
    if (server == NULL) {
        return HS_NOT_INIT;
    }
    Buf b = {0};
    begin(&b, file, fileLen);
    record(&b, "%SEAL", "hashKeyWordSignWithAuthType");
    member_int(&b, "docType", docType);
    member_string(&b, "sealId", sealId, sealIdLen);
    member_signer(&b, authType, authValue, authValueLen);
    int result = member_keyword(&b, file, fileLen, keyword, keywordLen, flag);
    if (result != HS_OK) {
        return fail(&b, result);
    }
    end_seal(&b);
    return finish(&b, out, outLen);
}

int hashSignWithAuthTypeP7(int docType, int authType, const byte *file, int fileLen,
                           const byte *priKeyId, int priKeyIdLen, const byte *authValue, int authValueLen,
                           int priKeyType, int lockFlag, byte *out, int *outLen) {
    if (server == NULL) {
        return HS_NOT_INIT;
    }
    Buf b = {0};
    begin(&b, file, fileLen);
    record(&b, "%SEAL", "hashSignWithAuthTypeP7");
    member_int(&b, "docType", docType);
    member_string(&b, "priKeyId", priKeyId, priKeyIdLen);
    member_signer(&b, authType, authValue, authValueLen);
    member_int(&b, "priKeyType", priKeyType);
    member_int(&b, "lockFlag", lockFlag);
    if (lockFlag != 0) {
        member_int(&b, "close", 1);
    }
    end_seal(&b);
    return finish(&b, out, outLen);
}

/* ---------------------------------------------------------------- search and text watermarks */

int hashSearchWord(const byte *file, int fileLen, const byte *keyword, int keywordLen, byte *out, int *outLen) {
    Buf b = {0};
    Match first;
    if (search(file, fileLen, keyword, keywordLen, &first, &b) == 0) {
        return fail(&b, HS_NO_KEYWORD);
    }
    return finish(&b, out, outLen);
}

int addWatermarkText(const byte *file, int fileLen, int page, const byte *text, int textLen,
                     const byte *font, int fontLen, float fontsize, int colorR, int colorG, int colorB,
                     float left, float top, float width, float height, float opacity, int rotate,
                     byte *out, int *outLen) {
    Buf b = {0};
    begin(&b, file, fileLen);
    record(&b, "%MARK", "addWatermarkText");
    member_int(&b, "page", page);
    member_string(&b, "text", text, textLen);
    member_string(&b, "font", font, fontLen);
    member_float(&b, "fontsize", fontsize);
    member_int(&b, "color_r", colorR);
    member_int(&b, "color_g", colorG);
    member_int(&b, "color_b", colorB);
    member_float(&b, "left", left);
    member_float(&b, "top", top);
    member_float(&b, "width", width);
    member_float(&b, "height", height);
    member_float(&b, "opacity", opacity);
    member_int(&b, "rotate", rotate);
    put(&b, "}\n", 2);
    return finish(&b, out, outLen);
}
