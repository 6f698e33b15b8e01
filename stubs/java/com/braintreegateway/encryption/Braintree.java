/*
 * Stand-in for com.braintreegateway.encryption.Braintree (Braintree client-side encryption), which
 * no package registry serves; only the members this app calls. It uses the project's own stand-in
 * scheme, which the stand-in server decrypts: "$stub$" + base64(nonce || value XOR keystream).
 */
package com.braintreegateway.encryption;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Encrypts card data with the merchant's key before it leaves the device.
 */
public class Braintree {

    private static final String PREFIX = "$stub$";
    private static final int NONCE_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String mPublicKey;
    private final SecureRandom mRandom = new SecureRandom();

    public Braintree(String publicKey) {
        mPublicKey = publicKey;
    }

    /**
     * Returns "$stub$" + base64(nonce || (utf8(value) XOR keystream)), with a fresh 16-byte random
     * nonce. The keystream is SHA-256(utf8(key) || nonce || counter) for the 4-byte big-endian
     * block counters 0, 1, 2 ... joined together.
     */
    public String encrypt(String value) {
        byte[] nonce = new byte[NONCE_LENGTH];
        mRandom.nextBytes(nonce);
        byte[] plain = value.getBytes(UTF8);
        byte[] key = mPublicKey.getBytes(UTF8);

        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }

        byte[] out = new byte[NONCE_LENGTH + plain.length];
        System.arraycopy(nonce, 0, out, 0, NONCE_LENGTH);
        byte[] block = null;
        for (int i = 0; i < plain.length; i++) {
            int offset = i % 32;
            if (offset == 0) {
                int counter = i / 32;
                sha256.reset();
                sha256.update(key);
                sha256.update(nonce);
                sha256.update(new byte[] {
                        (byte) (counter >>> 24), (byte) (counter >>> 16),
                        (byte) (counter >>> 8), (byte) counter });
                block = sha256.digest();
            }
            out[NONCE_LENGTH + i] = (byte) (plain[i] ^ block[offset]);
        }
        return PREFIX + Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
