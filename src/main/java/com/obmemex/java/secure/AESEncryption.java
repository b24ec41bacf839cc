package com.obmemex.java.secure;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES streams keyed by a text key. The key is the first 128 bits of the text's SHA-256; each
 * encrypted stream starts with its random IV.
 */
public class AESEncryption {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/**
	 * Closing the returned stream writes the final block and closes out.
	 */
	public static OutputStream encryptOutputStream(OutputStream out, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		out.write(iv);
		return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, key, iv));
	}

	public static InputStream decryptInputStream(InputStream in, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new DataInputStream(in).readFully(iv);
		return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key, iv));
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
