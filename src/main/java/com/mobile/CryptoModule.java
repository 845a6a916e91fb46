/*
 * Provides hashing helpers to JavaScript. Both methods decode Base64 input, hash the bytes and
 * resolve a promise: sha384 resolves a lowercase hex digest, and argon2id resolves the Base64 of
 * the raw Argon2id hash.
 */
package com.mobile;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lambdapioneer.argon2kt.Argon2Kt;
import com.lambdapioneer.argon2kt.Argon2Mode;

import java.security.MessageDigest;
import java.util.Base64;

public final class CryptoModule extends ReactContextBaseJavaModule {

    public CryptoModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "CryptoModule";
    }


    @ReactMethod
    public final void sha384(String base64info, Promise promise) {
        try {
            byte[] info = Base64.getDecoder().decode(base64info);
            MessageDigest md = MessageDigest.getInstance("SHA-384");

            byte[] raw = md.digest(info);

            // Each digest byte becomes two hex characters, so the 48-byte SHA-384 digest yields a
            // 96-character string.
            StringBuilder chars = new StringBuilder(raw.length * 2);
            for (byte b: raw) {
                // Masking with 0xF0 before the unsigned shift keeps negative bytes from
                // sign-extending. For example, byte 0xA7 gives index 10 ('a') here and 7 ('7') on
                // the next line.
                chars.append("0123456789abcdef".charAt((b & 0xF0) >>> 4));
                chars.append("0123456789abcdef".charAt(b & 0x0F));
            }
            promise.resolve(chars.toString());
        } catch (Exception e) {
            // Any exception, such as malformed Base64 input, rejects the promise with SHA384_ERROR
            // and the exception's message.
            promise.reject("SHA384_ERROR", e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public final void argon2id(String password, String salt, int hashLength, int memoryCost, int timeCost, int parallelism, Promise promise) {
        var decoder = Base64.getDecoder();
        var passwordBytes = decoder.decode(password);
        var saltBytes = decoder.decode(salt);
        // The library's argument order differs from this method's parameters: time cost, memory
        // cost and parallelism come before hash length.
        var argon2 = new Argon2Kt().hash(
                Argon2Mode.ARGON2_ID, passwordBytes, saltBytes, timeCost, memoryCost, parallelism, hashLength);
        var b64 = Base64.getEncoder().encodeToString(argon2.rawHashAsByteArray());
        promise.resolve(b64);
    }
}
