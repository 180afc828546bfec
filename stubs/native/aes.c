/*
 * Stand-in for the native library "AES" that csh.tiro.cc.aes loads (served by no registry):
 * AES-128 as FIPS-197 describes it, written for this project. The default key of
 * keyExpansionDefault() is this stand-in's own ("stand-in-aes-key"), not the original's.
 * cipher/invCipher work on whole 16-byte blocks (ECB), in place when in == out; a tail shorter
 * than 16 bytes is left untouched.
 */
#include <jni.h>
#include <stdint.h>

static const uint8_t sbox[256] = {
    0x63,0x7c,0x77,0x7b,0xf2,0x6b,0x6f,0xc5,0x30,0x01,0x67,0x2b,0xfe,0xd7,0xab,0x76,
    0xca,0x82,0xc9,0x7d,0xfa,0x59,0x47,0xf0,0xad,0xd4,0xa2,0xaf,0x9c,0xa4,0x72,0xc0,
    0xb7,0xfd,0x93,0x26,0x36,0x3f,0xf7,0xcc,0x34,0xa5,0xe5,0xf1,0x71,0xd8,0x31,0x15,
    0x04,0xc7,0x23,0xc3,0x18,0x96,0x05,0x9a,0x07,0x12,0x80,0xe2,0xeb,0x27,0xb2,0x75,
    0x09,0x83,0x2c,0x1a,0x1b,0x6e,0x5a,0xa0,0x52,0x3b,0xd6,0xb3,0x29,0xe3,0x2f,0x84,
    0x53,0xd1,0x00,0xed,0x20,0xfc,0xb1,0x5b,0x6a,0xcb,0xbe,0x39,0x4a,0x4c,0x58,0xcf,
    0xd0,0xef,0xaa,0xfb,0x43,0x4d,0x33,0x85,0x45,0xf9,0x02,0x7f,0x50,0x3c,0x9f,0xa8,
    0x51,0xa3,0x40,0x8f,0x92,0x9d,0x38,0xf5,0xbc,0xb6,0xda,0x21,0x10,0xff,0xf3,0xd2,
    0xcd,0x0c,0x13,0xec,0x5f,0x97,0x44,0x17,0xc4,0xa7,0x7e,0x3d,0x64,0x5d,0x19,0x73,
    0x60,0x81,0x4f,0xdc,0x22,0x2a,0x90,0x88,0x46,0xee,0xb8,0x14,0xde,0x5e,0x0b,0xdb,
    0xe0,0x32,0x3a,0x0a,0x49,0x06,0x24,0x5c,0xc2,0xd3,0xac,0x62,0x91,0x95,0xe4,0x79,
    0xe7,0xc8,0x37,0x6d,0x8d,0xd5,0x4e,0xa9,0x6c,0x56,0xf4,0xea,0x65,0x7a,0xae,0x08,
    0xba,0x78,0x25,0x2e,0x1c,0xa6,0xb4,0xc6,0xe8,0xdd,0x74,0x1f,0x4b,0xbd,0x8b,0x8a,
    0x70,0x3e,0xb5,0x66,0x48,0x03,0xf6,0x0e,0x61,0x35,0x57,0xb9,0x86,0xc1,0x1d,0x9e,
    0xe1,0xf8,0x98,0x11,0x69,0xd9,0x8e,0x94,0x9b,0x1e,0x87,0xe9,0xce,0x55,0x28,0xdf,
    0x8c,0xa1,0x89,0x0d,0xbf,0xe6,0x42,0x68,0x41,0x99,0x2d,0x0f,0xb0,0x54,0xbb,0x16
};

static uint8_t inv_sbox[256];
static uint8_t round_keys[176];             /* 11 round keys of 16 bytes */
static const uint8_t default_key[16] = {
    's','t','a','n','d','-','i','n','-','a','e','s','-','k','e','y'
};

static uint8_t xtime(uint8_t x) {
    return (uint8_t) ((x << 1) ^ ((x & 0x80) ? 0x1b : 0x00));
}

/* multiplication in GF(2^8) */
static uint8_t gmul(uint8_t a, uint8_t b) {
    uint8_t p = 0;
    while (b) {
        if (b & 1) p ^= a;
        a = xtime(a);
        b >>= 1;
    }
    return p;
}

static void expand_key(const uint8_t *key) {
    uint8_t rcon = 0x01;
    int i;
    for (i = 0; i < 256; i++) inv_sbox[sbox[i]] = (uint8_t) i;
    for (i = 0; i < 16; i++) round_keys[i] = key[i];
    for (i = 16; i < 176; i += 4) {
        uint8_t t[4] = { round_keys[i - 4], round_keys[i - 3], round_keys[i - 2], round_keys[i - 1] };
        if (i % 16 == 0) {                  /* RotWord, SubWord, Rcon */
            uint8_t t0 = t[0];
            t[0] = (uint8_t) (sbox[t[1]] ^ rcon);
            t[1] = sbox[t[2]];
            t[2] = sbox[t[3]];
            t[3] = sbox[t0];
            rcon = xtime(rcon);
        }
        for (int j = 0; j < 4; j++) round_keys[i + j] = (uint8_t) (round_keys[i - 16 + j] ^ t[j]);
    }
}

static void add_round_key(uint8_t *s, int round) {
    for (int i = 0; i < 16; i++) s[i] ^= round_keys[round * 16 + i];
}

/* state is column-major: s[4 * c + r] */
static void shift_rows(uint8_t *s, int inverse) {
    uint8_t t[16];
    for (int c = 0; c < 4; c++)
        for (int r = 0; r < 4; r++)
            t[4 * c + r] = inverse ? s[4 * ((c - r + 4) % 4) + r] : s[4 * ((c + r) % 4) + r];
    for (int i = 0; i < 16; i++) s[i] = t[i];
}

static void mix_columns(uint8_t *s, int inverse) {
    const uint8_t *m = inverse ? (const uint8_t[]) {14, 11, 13, 9} : (const uint8_t[]) {2, 3, 1, 1};
    for (int c = 0; c < 4; c++) {
        uint8_t *col = s + 4 * c, a[4] = { col[0], col[1], col[2], col[3] };
        for (int r = 0; r < 4; r++)
            col[r] = (uint8_t) (gmul(a[r], m[0]) ^ gmul(a[(r + 1) % 4], m[1])
                    ^ gmul(a[(r + 2) % 4], m[2]) ^ gmul(a[(r + 3) % 4], m[3]));
    }
}

static void encrypt_block(uint8_t *s) {
    add_round_key(s, 0);
    for (int round = 1; round <= 10; round++) {
        for (int i = 0; i < 16; i++) s[i] = sbox[s[i]];
        shift_rows(s, 0);
        if (round < 10) mix_columns(s, 0);
        add_round_key(s, round);
    }
}

static void decrypt_block(uint8_t *s) {
    add_round_key(s, 10);
    for (int round = 9; round >= 0; round--) {
        shift_rows(s, 1);
        for (int i = 0; i < 16; i++) s[i] = inv_sbox[s[i]];
        add_round_key(s, round);
        if (round > 0) mix_columns(s, 1);
    }
}

/* whole 16-byte blocks of in, as far as both arrays reach, go to out */
static void run_blocks(JNIEnv *env, jbyteArray in, jbyteArray out, void (*fn)(uint8_t *)) {
    if (in == NULL || out == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "aes");
        return;
    }
    jsize len = (*env)->GetArrayLength(env, in), outLen = (*env)->GetArrayLength(env, out);
    if (outLen < len) len = outLen;
    for (jsize off = 0; off + 16 <= len; off += 16) {
        uint8_t block[16];
        (*env)->GetByteArrayRegion(env, in, off, 16, (jbyte *) block);
        fn(block);
        (*env)->SetByteArrayRegion(env, out, off, 16, (const jbyte *) block);
    }
}

/* the default key is in force from loading until a key is set */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    expand_key(default_key);
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_csh_tiro_cc_aes_keyExpansion(JNIEnv *env, jclass clazz, jbyteArray key) {
    uint8_t k[16];
    if (key == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "aes key");
        return;
    }
    (*env)->GetByteArrayRegion(env, key, 0, 16, (jbyte *) k);  /* shorter than 16: exception */
    if ((*env)->ExceptionCheck(env)) return;
    expand_key(k);
}

JNIEXPORT void JNICALL Java_csh_tiro_cc_aes_keyExpansionDefault(JNIEnv *env, jclass clazz) {
    expand_key(default_key);
}

JNIEXPORT void JNICALL Java_csh_tiro_cc_aes_cipher(JNIEnv *env, jclass clazz, jbyteArray in, jbyteArray out) {
    run_blocks(env, in, out, encrypt_block);
}

JNIEXPORT void JNICALL Java_csh_tiro_cc_aes_invCipher(JNIEnv *env, jclass clazz, jbyteArray in, jbyteArray out) {
    run_blocks(env, in, out, decrypt_block);
}
