/*
 * Encrypts and decrypts strings with AES-CBC, turning any key string into an AES key by hashing
 * it, so generateID's device string can serve as the password. Each encryption draws a new IV, so
 * the same text encrypts to different output each time. decrypt reverses encrypt only when given
 * the same key string.
 */
package com.pelrorix.engine.android;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher for writeToFile's save files. The output is Base64 text on one line: a random IV
 * followed by the cipher text.
 */
public class Crypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/**
	 * A key string built from the device's build fields, so it needs no Context and stays the
	 * same on one device.
	 */
	public String generateID() {
		return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
	}

	public String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// The copy is sized for both parts: the IV fills bytes 0-15 and the cipher text follows.
		// For example, a 5-byte text pads to one 16-byte block, giving 32 bytes and 44 Base64
		// characters.
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.getEncoder().encodeToString(out);
	}

	/**
	 * Surrounding whitespace is ignored, as ReadFromfile adds a newline after each line it reads.
	 */
	public String decrypt(String key, String text) throws Exception {
		byte[] in = Base64.getDecoder().decode(text.trim());
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 decoded bytes are taken as the IV and the rest as cipher text, matching the
		// layout encrypt writes.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		// Only the first 16 of SHA-256's 32 bytes are kept, which gives a 128-bit AES key.
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
