/*
 * Holds symmetric encryption helpers: AES with a key hashed from a seed string, AES-CBC with a
 * PBKDF2-derived key, decryption of hex ciphertext with a hex key and IV, and Blowfish encryption
 * of a cookie string into text. parseHexBinary and hexToBin turn the hex inputs into bytes for
 * getDecryptedString and decryptPBE. The decrypt-from-hex and cookie paths return null or an empty
 * string on failure, while encryptAES, decryptAES and encryptPBE throw.
 */
package com.obmemex.nmal.util;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
	private static String CIPHER_SPEC = "AES/CBC/PKCS5Padding";
	private static final byte[] salt = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };
	
	public static byte[] encryptAES(String seed, String text) throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes("UTF8"));
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		// "AES" alone leaves the mode and padding to the provider's defaults, so decryptAES must
		// run on a provider with the same defaults.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(text.getBytes("UTF8"));
	}
	
	public static byte[] decryptAES(String seed, byte[] encrypted) throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes("UTF8"));
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}
	
	private static byte[] getRawKey(byte[] seed) throws Exception {
		// the first key a seeded SHA1PRNG gives, SHA-1(SHA-1(seed)): newer providers no longer replay a seeded generator
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// KEY_BITS is assigned during class initialization, before any call, so declaring it below
		// this method does not matter; 128/8 keeps the first 16 of SHA-1's 20 bytes.
		return Arrays.copyOf(sha1.digest(sha1.digest(seed)), KEY_BITS / 8); // 128 bit key
	}
	
	private static int KEY_BITS = 128;
	
	private static byte[] pad(byte[] orig)
	{
		byte padded[] = new byte[KEY_BITS/8];
		for(int cnt = 0; cnt < (KEY_BITS/8); cnt++) { padded[cnt] = 0x00; }
		for(int orgCnt = 0; orgCnt < orig.length; orgCnt++) { padded[orgCnt] = orig[orgCnt]; }
		return padded;
	}
	
	public static byte[] encryptPBE(String password, String plainText) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// 1024 PBKDF2 iterations yield a 256-bit key, so the cipher runs AES-256.
		KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1024, 256);
		SecretKey derived = factory.generateSecret(spec);
		SecretKey secret = new SecretKeySpec(derived.getEncoded(), "AES");
		Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
		cipher.init(Cipher.ENCRYPT_MODE, secret);
		// No IV is passed to init, so the provider creates a random one, which is read back here.
		AlgorithmParameters params = cipher.getParameters();
		byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		byte[] ivAndEncrypted = Arrays.copyOf(iv, iv.length + encrypted.length); // the IV first, as decryptPBE needs it
		System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
		// Output length is 16 IV bytes plus the padded text: a 5-byte plaintext pads to one
		// 16-byte block, giving 32 bytes.
		return ivAndEncrypted;
	}

	public static String decryptPBE(SecretKey key, String ciphertextHex, byte[] iv) {
		String result = null;
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			// parseHexBinary's IllegalArgumentException is unchecked and not caught, so bad hex
			// reaches the caller instead of yielding null.
			byte[] plaintext = cipher.doFinal(parseHexBinary(ciphertextHex));
			result = new String(plaintext, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getDecryptedString(String key, String ciphertext, String iv) {
		// The key length decides the AES variant: 32 hex chars give a 16-byte key, 64 give 32
		// bytes.
		SecretKey secretKey = new SecretKeySpec(parseHexBinary(key), "AES");
		String decrypted = decryptPBE(secretKey, ciphertext, parseHexBinary(iv));
		if (decrypted != null) {
			return decrypted;
		} else {
			return "";
		}
	}

	static public byte[] parseHexBinary(String s) {
		final int len = s.length();

		// "111" is not a valid hex encoding.
		if (len % 2 != 0)
			throw new IllegalArgumentException("hexBinary needs to be even-length: " + s);

		byte[] out = new byte[len / 2];

		for (int i = 0; i < len; i += 2) {
			int h = hexToBin(s.charAt(i));
			int l = hexToBin(s.charAt(i + 1));
			if (h == -1 || l == -1)
				throw new IllegalArgumentException("contains illegal character for hexBinary: " + s);

			// Each pair gives one byte, high digit first: "1f" is 1*16+15 = 31; values over 127,
			// like "ff" (255), wrap to negative bytes.
			out[i / 2] = (byte) (h * 16 + l);
		}

		return out;
	}

	private static int hexToBin(char ch) {
		if ('0' <= ch && ch <= '9')
			return ch - '0';
		if ('A' <= ch && ch <= 'F')
			return ch - 'A' + 10;
		if ('a' <= ch && ch <= 'f')
			return ch - 'a' + 10;
		// -1 marks a non-hex character, which parseHexBinary rejects.
		return -1;
	}

	public static String encryptOTTCookie(String key, String eye, String token) {
		String cipherText = null;
		String content = eye + "::" + token + "::ott";
		try {
			// getBytes() with no charset uses the platform default for both the key and the text.
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// Any failure, including a key length Blowfish rejects, is printed and gives a null
			// result.
			cipherText = Utils.bytesToHex(cipher.doFinal(content.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cipherText;
	}
}
