/*
 * Stand-in for the native library ApkPatchLibrary (outside code, not served here), loaded by
 * com.valrovan.sdk.so.PatchUtil: patch(old, new, patch) rebuilds the new apk from the old one and a bsdiff
 * patch (the BSDIFF40 format that Debian's bsdiff writes) and returns 0 on success.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* A 64-bit sign-magnitude little-endian number of the patch format */
static long long offtin(const unsigned char *b) {
    long long y = b[7] & 0x7f;
    for (int i = 6; i >= 0; i--) {
        y = y * 256 + b[i];
    }
    return (b[7] & 0x80) ? -y : y;
}

static unsigned char *read_file(const char *path, long long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = malloc(*size + 1);
    if (buf != NULL && fread(buf, 1, *size, f) != (size_t) *size) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    return buf;
}

/* Decompresses one bzip2 block of the patch, of len bytes at offset, into a new buffer */
static unsigned char *unbz(const unsigned char *patch, long long offset, long long len, unsigned int *outLen) {
    unsigned int cap = 1 << 20;
    for (;;) {
        unsigned char *out = malloc(cap);
        if (out == NULL) return NULL;
        unsigned int n = cap;
        int r = BZ2_bzBuffToBuffDecompress((char *) out, &n, (char *) patch + offset, (unsigned int) len, 0, 0);
        if (r == BZ_OK) {
            *outLen = n;
            return out;
        }
        free(out);
        if (r != BZ_OUTBUFF_FULL || cap > (1u << 30)) return NULL;
        cap *= 2;
    }
}

static int bspatch(const char *oldPath, const char *newPath, const char *patchPath) {
    long long oldSize, patchSize;
    int rc = 1;
    unsigned char *old = NULL, *patch = NULL, *ctrl = NULL, *diff = NULL, *extra = NULL, *out = NULL;
    unsigned int ctrlLen, diffLen, extraLen;

    patch = read_file(patchPath, &patchSize);
    if (patch == NULL || patchSize < 32 || memcmp(patch, "BSDIFF40", 8) != 0) goto done;
    long long bzCtrl = offtin(patch + 8), bzDiff = offtin(patch + 16), newSize = offtin(patch + 24);
    if (bzCtrl < 0 || bzDiff < 0 || newSize < 0 || 32 + bzCtrl + bzDiff > patchSize) goto done;
    old = read_file(oldPath, &oldSize);
    if (old == NULL) { rc = 2; goto done; }

    ctrl = unbz(patch, 32, bzCtrl, &ctrlLen);
    diff = unbz(patch, 32 + bzCtrl, bzDiff, &diffLen);
    extra = unbz(patch, 32 + bzCtrl + bzDiff, patchSize - 32 - bzCtrl - bzDiff, &extraLen);
    out = malloc(newSize + 1);
    if (ctrl == NULL || diff == NULL || extra == NULL || out == NULL) goto done;

    long long oldPos = 0, newPos = 0;
    unsigned int c = 0, d = 0, e = 0;
    while (newPos < newSize) {
        if (c + 24 > ctrlLen) goto done;
        long long add = offtin(ctrl + c), copy = offtin(ctrl + c + 8), seek = offtin(ctrl + c + 16);
        c += 24;
        if (add < 0 || copy < 0 || newPos + add > newSize || d + add > diffLen) goto done;
        for (long long i = 0; i < add; i++) {
            unsigned char b = diff[d + i];
            if (oldPos + i >= 0 && oldPos + i < oldSize) b += old[oldPos + i];
            out[newPos + i] = b;
        }
        d += add;
        newPos += add;
        oldPos += add;
        if (newPos + copy > newSize || e + copy > extraLen) goto done;
        memcpy(out + newPos, extra + e, copy);
        e += copy;
        newPos += copy;
        oldPos += seek;
    }

    FILE *f = fopen(newPath, "wb");
    if (f == NULL) { rc = 3; goto done; }
    rc = fwrite(out, 1, newSize, f) == (size_t) newSize ? 0 : 3;
    if (fclose(f) != 0) rc = 3;

done:
    free(old); free(patch); free(ctrl); free(diff); free(extra); free(out);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_valrovan_sdk_so_PatchUtil_patch(JNIEnv *env, jclass cls,
        jstring oldApk, jstring newApk, jstring patchFile) {
    const char *o = (*env)->GetStringUTFChars(env, oldApk, NULL);
    const char *n = (*env)->GetStringUTFChars(env, newApk, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patchFile, NULL);
    int rc = bspatch(o, n, p);
    (*env)->ReleaseStringUTFChars(env, oldApk, o);
    (*env)->ReleaseStringUTFChars(env, newApk, n);
    (*env)->ReleaseStringUTFChars(env, patchFile, p);
    return rc;
}
