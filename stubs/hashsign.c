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
