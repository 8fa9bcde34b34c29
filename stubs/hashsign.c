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

/* Writes s as it is, line breaks made spaces, so that a record stays on one line. */
static void put_one_line(Buf *b, const byte *s, int n) {
    for (int i = 0; i < n; i++) {
        put(b, s[i] == '\r' || s[i] == '\n' ? (const byte *) " " : s + i, 1);
    }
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

static void member_place(Buf *b, int page, float left, float top) {
    member_int(b, "page", page);
    member_float(b, "left", left);
    member_float(b, "top", top);
}

/* Closes a %SEAL record with the server's address. */
static void end_seal(Buf *b) {
    member_string(b, "server", (const byte *) server, serverLen);
    put(b, "}\n", 2);
}

/* Closes a %MARK record and hands the output on. */
static int end_mark(Buf *b, byte *out, int *outLen) {
    put(b, "}\n", 2);
    return finish(b, out, outLen);
}

/* Frees the output of a call that failed half way. */
static int fail(Buf *b, int code) {
    free(b->data);
    return code;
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

/* Whether a record's object holds text, followed by no further digit. */
static int holds(const byte *obj, int n, const char *text, int textLen) {
    const byte *p = obj, *end = obj + n;
    while ((p = memmem(p, end - p, text, textLen)) != NULL) {
        p += textLen;
        if (p == end || *p < '0' || *p > '9') {
            return 1;
        }
    }
    return 0;
}

static int holds_close(const byte *obj, int n) {
    return holds(obj, n, "\"close\":1", 9);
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
    return count > 0 ? finish(&b, out, outLen) : fail(&b, HS_NO_SEAL);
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
            put_one_line(b, json + start, end - start);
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
    member_place(b, m.page, m.x, m.y);
    return HS_OK;
}

static void keep_server(const byte *url, int urlLen) {
    free(server);
    server = malloc(urlLen > 0 ? urlLen : 1);
    memcpy(server, url, urlLen);
    serverLen = urlLen;
}

/* Opens a %SEAL record after the document: the docType, the seal or key id and the signer. */
static int open_seal(Buf *b, const char *op, int docType, const byte *file, int fileLen, const char *idName,
                     const byte *id, int idLen, int authType, const byte *authValue, int authValueLen) {
    if (server == NULL) {
        return HS_NOT_INIT;
    }
    begin(b, file, fileLen);
    record(b, "%SEAL", op);
    member_int(b, "docType", docType);
    member_string(b, idName, id, idLen);
    member_signer(b, authType, authValue, authValueLen);
    return HS_OK;
}

/* A seal at a given place, a closing seal where close. */
static int seal_at(const char *op, int close, int docType, int authType, const byte *file, int fileLen,
                   const byte *sealId, int sealIdLen, const byte *authValue, int authValueLen,
                   int page, float left, float top, byte *out, int *outLen) {
    Buf b = {0};
    if (open_seal(&b, op, docType, file, fileLen, "sealId", sealId, sealIdLen, authType, authValue, authValueLen) != HS_OK) {
        return HS_NOT_INIT;
    }
    member_place(&b, page, left, top);
    if (close) {
        member_int(&b, "close", 1);
    }
    end_seal(&b);
    return finish(&b, out, outLen);
}

/* Opens the %SEAL record of a first-signature closing seal: the outUserId signs, the userId beside it
   where given. */
static int open_annot_origin(Buf *b, const char *op, const byte *file, int fileLen, const byte *sealId, int sealIdLen,
                             const byte *userId, int userIdLen, const byte *outUserId, int outUserIdLen) {
    if (server == NULL) {
        return HS_NOT_INIT;
    }
    begin(b, file, fileLen);
    record(b, "%SEAL", op);
    member_string(b, "sealId", sealId, sealIdLen);
    member_signer(b, 1, outUserId, outUserIdLen);
    member_string(b, "userId", userId, userIdLen);
    return HS_OK;
}

/* Closes the record of a closing seal. */
static int end_close(Buf *b, byte *out, int *outLen) {
    member_int(b, "close", 1);
    end_seal(b);
    return finish(b, out, outLen);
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
    return seal_at("hashSign", 0, docType, 0, file, fileLen, sealId, sealIdLen, userId, userIdLen,
                   page, left, top, out, outLen);
}

int hashSignWithAuthType(int docType, int authType, const byte *file, int fileLen, const byte *sealId, int sealIdLen,
                         const byte *authValue, int authValueLen, int page, float left, float top,
                         byte *out, int *outLen) {
    return seal_at("hashSignWithAuthType", 0, docType, authType, file, fileLen, sealId, sealIdLen,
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
    Buf b = {0};
    if (open_seal(&b, "hashKeyWordSignWithAuthType", docType, file, fileLen, "sealId", sealId, sealIdLen,
                  authType, authValue, authValueLen) != HS_OK) {
        return HS_NOT_INIT;
    }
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
    Buf b = {0};
    if (open_seal(&b, "hashSignWithAuthTypeP7", docType, file, fileLen, "priKeyId", priKeyId, priKeyIdLen,
                  authType, authValue, authValueLen) != HS_OK) {
        return HS_NOT_INIT;
    }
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
    return end_mark(&b, out, outLen);
}

/* ---------------------------------------------------------------- closing seals, lock state, removal */

int addCloseSignatureWithAuthType(int docType, int authType, const byte *file, int fileLen, const byte *sealId, int sealIdLen,
                                  const byte *authValue, int authValueLen, int page, float left, float top,
                                  byte *out, int *outLen) {
    return seal_at("addCloseSignatureWithAuthType", 1, docType, authType, file, fileLen, sealId, sealIdLen,
                   authValue, authValueLen, page, left, top, out, outLen);
}

/* Leaves out the %SEAL records that hold both the signer's authType and authValue. */
int removeSignatureWithAuthType(int docType, int authType, const byte *file, int fileLen,
                                const byte *authValue, int authValueLen, byte *out, int *outLen) {
    Buf type = {0}, value = {0}, b = {0};
    putf(&type, "\"authType\":%d", authType);
    put(&value, "\"authValue\":", 12);
    put_json_string(&value, authValue, authValueLen);
    int pos = 0, copied = 0, removed = 0, lineStart, objLen;
    const byte *obj;
    while ((obj = next_seal(file, fileLen, &pos, &lineStart, &objLen)) != NULL) {
        if (holds(obj, objLen, type.data, type.len) && holds(obj, objLen, value.data, value.len)) {
            put(&b, file + copied, lineStart - copied);
            copied = pos;
            removed++;
        }
    }
    put(&b, file + copied, fileLen - copied);
    free(type.data);
    free(value.data);
    return removed > 0 ? finish(&b, out, outLen) : fail(&b, HS_NO_SEAL);
}

int getFileLockStatus(const byte *file, int fileLen, int *status) {
    int pos = 0, lineStart, objLen;
    const byte *obj;
    *status = 0;
    while ((obj = next_seal(file, fileLen, &pos, &lineStart, &objLen)) != NULL) {
        if (holds_close(obj, objLen)) {
            *status = 1;
        }
    }
    return HS_OK;
}

int getLastSignType(const byte *file, int fileLen, int *type) {
    int pos = 0, lineStart, objLen, lastLen = 0;
    const byte *obj, *last = NULL;
    while ((obj = next_seal(file, fileLen, &pos, &lineStart, &objLen)) != NULL) {
        last = obj;
        lastLen = objLen;
    }
    if (last == NULL) {
        return HS_NO_SEAL;
    }
    *type = holds_close(last, lastLen);
    return HS_OK;
}

/* ---------------------------------------------------------------- first-signature closing seals */

int genAnnotOrigin(const byte *file, int fileLen, const byte *sealId, int sealIdLen, const byte *userId, int userIdLen,
                   const byte *outUserId, int outUserIdLen, int page, float left, float top, byte *out, int *outLen) {
    Buf b = {0};
    if (open_annot_origin(&b, "genAnnotOrigin", file, fileLen, sealId, sealIdLen, userId, userIdLen,
                          outUserId, outUserIdLen) != HS_OK) {
        return HS_NOT_INIT;
    }
    member_place(&b, page, left, top);
    return end_close(&b, out, outLen);
}

int genAnnotOriginByBatchSign(const byte *file, int fileLen, int sealsTotal, const byte *sealSignParam, int sealSignParamLen,
                              byte *out, int *outLen) {
    if (server == NULL) {
        return HS_NOT_INIT;
    }
    Buf b = {0};
    begin(&b, file, fileLen);
    int result = batch_records(&b, "genAnnotOriginByBatchSign", 1, sealSignParam, sealSignParamLen);
    return result == HS_OK ? finish(&b, out, outLen) : fail(&b, result);
}

int genAnnotOriginByKeyWord(const byte *file, int fileLen, const byte *sealId, int sealIdLen, const byte *userId, int userIdLen,
                            const byte *outUserId, int outUserIdLen, const byte *keyword, int keywordLen, int flag,
                            byte *out, int *outLen) {
    Buf b = {0};
    if (open_annot_origin(&b, "genAnnotOriginByKeyWord", file, fileLen, sealId, sealIdLen, userId, userIdLen,
                          outUserId, outUserIdLen) != HS_OK) {
        return HS_NOT_INIT;
    }
    int result = member_keyword(&b, file, fileLen, keyword, keywordLen, flag);
    return result == HS_OK ? end_close(&b, out, outLen) : fail(&b, result);
}

int genAnnotOriginForOldFile(const byte *file, int fileLen, const byte *userId, int userIdLen,
                             const byte *outUserId, int outUserIdLen, const byte *sealId, int sealIdLen,
                             byte *out, int *outLen) {
    Buf b = {0};
    if (open_annot_origin(&b, "genAnnotOriginForOldFile", file, fileLen, sealId, sealIdLen, userId, userIdLen,
                          outUserId, outUserIdLen) != HS_OK) {
        return HS_NOT_INIT;
    }
    return end_close(&b, out, outLen);
}

/* ---------------------------------------------------------------- riding-seam seals */

int hashMultiSignWithAuthType(int docType, int authType, const byte *file, int fileLen, const byte *sealId, int sealIdLen,
                              const byte *authValue, int authValueLen, int page, float left, float top,
                              int mainSeal, float posY, int pageCount, byte *out, int *outLen) {
    Buf b = {0};
    if (open_seal(&b, "hashMultiSignWithAuthType", docType, file, fileLen, "sealId", sealId, sealIdLen,
                  authType, authValue, authValueLen) != HS_OK) {
        return HS_NOT_INIT;
    }
    member_place(&b, page, left, top);
    member_int(&b, "mainSeal", mainSeal);
    member_float(&b, "posY", posY);
    member_int(&b, "pageCount", pageCount);
    end_seal(&b);
    return finish(&b, out, outLen);
}

int hashMultiSignWithAuthTypeCustom(int docType, int authType, const byte *file, int fileLen, const byte *sealId, int sealIdLen,
                                    const byte *authValue, int authValueLen, int page, float left, float top,
                                    int mainSeal, int startPage, int endPage, float posY, int pageCount,
                                    byte *out, int *outLen) {
    Buf b = {0};
    if (open_seal(&b, "hashMultiSignWithAuthTypeCustom", docType, file, fileLen, "sealId", sealId, sealIdLen,
                  authType, authValue, authValueLen) != HS_OK) {
        return HS_NOT_INIT;
    }
    member_place(&b, page, left, top);
    member_int(&b, "mainSeal", mainSeal);
    member_int(&b, "startPage", startPage);
    member_int(&b, "endPage", endPage);
    member_float(&b, "posY", posY);
    member_int(&b, "pageCount", pageCount);
    end_seal(&b);
    return finish(&b, out, outLen);
}

/* ---------------------------------------------------------------- annotations and image watermarks */

int addAnnot(const byte *file, int fileLen, const byte *sealId, int sealIdLen, const byte *userId, int userIdLen,
             const byte *outUserId, int outUserIdLen, const byte *creator, int creatorLen, const byte *text, int textLen,
             float fontsize, float left, float top, float width, float height, float opacity, byte *out, int *outLen) {
    if (server == NULL) {
        return HS_NOT_INIT;
    }
    Buf b = {0};
    begin(&b, file, fileLen);
    record(&b, "%MARK", "addAnnot");
    member_string(&b, "sealId", sealId, sealIdLen);
    member_string(&b, "userId", userId, userIdLen);
    member_string(&b, "outUserId", outUserId, outUserIdLen);
    member_string(&b, "creator", creator, creatorLen);
    member_string(&b, "text", text, textLen);
    member_float(&b, "fontsize", fontsize);
    member_float(&b, "left", left);
    member_float(&b, "top", top);
    member_float(&b, "width", width);
    member_float(&b, "height", height);
    member_float(&b, "opacity", opacity);
    return end_mark(&b, out, outLen);
}

/* The size and look of an image watermark. */
static void member_image(Buf *b, int imageLen, float width, float height, float opacity, int rotate) {
    member_int(b, "imageBytes", imageLen);
    member_float(b, "width", width);
    member_float(b, "height", height);
    member_float(b, "opacity", opacity);
    member_int(b, "rotate", rotate);
}

int addWatermarkImage(const byte *file, int fileLen, int page, const byte *image, int imageLen,
                      float left, float top, float width, float height, float opacity, int rotate,
                      byte *out, int *outLen) {
    Buf b = {0};
    begin(&b, file, fileLen);
    record(&b, "%MARK", "addWatermarkImage");
    member_place(&b, page, left, top);
    member_image(&b, imageLen, width, height, opacity, rotate);
    return end_mark(&b, out, outLen);
}

int AddWatermarkImageByKeyword(const byte *file, int fileLen, const byte *image, int imageLen,
                               float width, float height, float opacity, int rotate,
                               const byte *keyword, int keywordLen, int flag, byte *out, int *outLen) {
    Buf b = {0};
    begin(&b, file, fileLen);
    record(&b, "%MARK", "AddWatermarkImageByKeyword");
    member_image(&b, imageLen, width, height, opacity, rotate);
    int result = member_keyword(&b, file, fileLen, keyword, keywordLen, flag);
    if (result != HS_OK) {
        return fail(&b, result);
    }
    return end_mark(&b, out, outLen);
}

int batchAddWatermarkImage(const byte *file, int fileLen, const byte *params, int paramsLen, const byte *image, int imageLen,
                           float width, float height, float opacity, int rotate, byte *out, int *outLen) {
    Buf b = {0};
    begin(&b, file, fileLen);
    record(&b, "%MARK", "batchAddWatermarkImage");
    put(&b, ",\"params\":", 10);
    put_one_line(&b, params, paramsLen);
    member_image(&b, imageLen, width, height, opacity, rotate);
    return end_mark(&b, out, outLen);
}
