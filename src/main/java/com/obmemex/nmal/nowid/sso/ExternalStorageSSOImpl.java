/*
 * Stores a small login record on shared external storage as one AES-encrypted file in a nowID
 * folder. Each write generates a fresh 128-bit key and writes the raw key bytes followed by the
 * ciphertext. Each read takes the leading key bytes back and decrypts the rest with them. Errors
 * are printed and turned into null or false rather than thrown.
 */
package com.obmemex.nmal.nowid.sso;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ExternalStorageSSOImpl implements NowIdSSO {

	private static final String TAG = ExternalStorageSSOImpl.class.getSimpleName();
	private Context context;
	
	/**
	 * Measured in bits, so the key takes the first 16 bytes of the file.
	 */
	private static final int KEY_SIZE = 128;
	private static final String pathName = "nowID";
	private static final String fileName = "nowTVData.dat";
	
	public ExternalStorageSSOImpl(Context context) {
		this.context = context;
	}
	
	private String getNowIdSSOfilePath() {
		
		// The folder sits under the external storage root; the file itself is fileName inside it.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + pathName;
	}

	@Override
	public boolean isAvailable() {
		// Checks only that the storage root is writable; the factory uses this to choose between
		// this class and SharedPreferenceSSOImpl.
		return Environment.getExternalStorageDirectory().canWrite();
	}

	@Override
	public void setData(NowTVData data) {
		createData(data);
	}

	/**
	 * Returns null when the file is missing or shorter than the key. An IOException after the key
	 * was read leaves the ciphertext null, so null comes back then too, and decryption errors also
	 * yield null.
	 */
	@Override
	public NowTVData getData() {
		FileInputStream fis = null;
		File f = new File(getNowIdSSOfilePath(),fileName);
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] keyEncoded = new byte[KEY_SIZE/8]; // the key length in bytes is KEY_SIZE/8
		byte[] encryptDataInByte = null;
		try {
			fis = new FileInputStream(f);
			if (fis.read(keyEncoded, 0, keyEncoded.length) != keyEncoded.length) {// the file must start with a complete key
				fis.close();
				bao.close();
				return null;
			}
			
			int c;
			// Reads byte by byte until end of file, treating everything after the key as
			// ciphertext.
			while ((c = fis.read()) != -1) {
				bao.write(c);
			}
			encryptDataInByte = bao.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {fis.close();}
				bao.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}			
		}
		Log.d(TAG, "getData");
		// The leading bytes are rebuilt into an AES key spec, matching what encryptNowTVData
		// wrote.
		return decryptNowTVData(encryptDataInByte, new SecretKeySpec(keyEncoded, "AES"));
	}

	@Override
	public boolean createData(NowTVData data) {
		boolean success = true;
		File path = new File(getNowIdSSOfilePath());
		File f = new File(getNowIdSSOfilePath(),fileName);		
		FileOutputStream fos = null;
		try {
			if (!path.exists()) {
				path.mkdir();
			}
			fos = new FileOutputStream(f);
			fos.write(encryptNowTVData(data));
		} catch (IOException ioe) {
			ioe.printStackTrace();
			success = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}

		Log.d(TAG, "createData: "+success);
		return success;		
	}

	@Override
	public void removeData() {
		// Builds the same path as getNowIdSSOfilePath with "/" written out; the result of delete
		// is ignored, so a missing file passes silently.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pathName, fileName);
		file.delete();
		Log.d(TAG, "removeData");
	}
	
	/**
	 * The output is the key bytes followed by the ciphertext, or null if encryption throws. The
	 * text is encoded here, and decoded later, with the platform default charset, so both must
	 * match.
	 */
	private byte[] encryptNowTVData(NowTVData data) {
		Key key = this.genKey();		
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
		
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		
		try {
			/* Prepend Key */
			bOut.write(key.getEncoded());
			
			/* Encrypt Data */
			byte[] cipherTextBytes = cipher.doFinal(data.marshal().getBytes());
			bOut.write(cipherTextBytes);			
			return bOut.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} finally {
			try {
				bOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	

	private NowTVData decryptNowTVData(byte[] encryptedData, Key key) {
		// Null arrives here when reading the file failed.
		if (encryptedData == null) return null;
		
		NowTVData nowtvData = null;
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
		try {
			byte[] plainTextBytes = cipher.doFinal(encryptedData);
			String stringData = new String(plainTextBytes);
			nowtvData = new NowTVData();
			nowtvData.unmarshal(stringData);
		} catch(IllegalBlockSizeException ibe) {
			ibe.printStackTrace();
		} catch(BadPaddingException bpe) {
			bpe.printStackTrace();
		}
		return nowtvData;
	}
		
	/**
	 * Uses the provider's default mode and padding for "AES"; on any listed exception the error is
	 * printed and null is returned.
	 */
	private Cipher getCipher(int mode, Key key) {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES");
			cipher.init(mode, key);
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		} catch (NoSuchPaddingException nspe) {
			nspe.printStackTrace();
		} catch (InvalidKeyException ike) {
			ike.printStackTrace();
		}
		return cipher;
	}
	
	/**
	 * A new random key is made on each call, so every write produces different file bytes even for
	 * the same data.
	 */
	private Key genKey() {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			SecureRandom random = new SecureRandom();
			keyGen.init(KEY_SIZE, random);
			return keyGen.generateKey();
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		return null;
	}	
}
