/*
 * Persists byte arrays under string keys, encrypting each save with a fresh GCM IV. saveBytes and
 * loadBytes both get the key through getKey, which creates it on first use, and share one
 * preferences file. Each stored record is the IV followed by the ciphertext and its tag, and
 * loadBytes reads the first 12 bytes back as the IV.
 */
package se.lanteno.taltetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.core.PersistHandler;

/**
 * The default PersistHandler: bytes are encrypted with AES/GCM under a key kept in the Android
 * key store and stored Base64-encoded, IV first, in private preferences. Nothing is stored or
 * loaded when the key store fails.
 */
public class TaltetroPersistEncrypt implements PersistHandler {
	private static final String LOG_TAG = "TaltetroPersistEncrypt";
	private static final String KEY_STORE = "AndroidKeyStore";
	private static final String KEY_ALIAS = "taltetro.persist";
	private static final String PREFS = "taltetro.persist";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;

	private SecretKey getKey() throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
		// load(null) opens the Android key store, which takes no stream or password.
		keyStore.load(null);
		// The key is created once and then reused, so data saved earlier can still be decrypted.
		if (keyStore.containsAlias(KEY_ALIAS)) {
			return ((KeyStore.SecretKeyEntry) keyStore.getEntry(KEY_ALIAS, null)).getSecretKey();
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
		// The key may only be used with GCM and no padding, which matches TRANSFORMATION.
		generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.build());
		return generator.generateKey();
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public void saveBytes(Context context, String key, byte[] bytes) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Initialising without an IV lets the key store pick a random one, which must
			// therefore be stored with the data.
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			byte[] iv = cipher.getIV();
			byte[] encrypted = cipher.doFinal(bytes);
			// For example, a 12-byte IV and 5 input bytes give 12 + 5 + 16 tag bytes = 33 stored
			// bytes.
			byte[] stored = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, stored, 0, iv.length);
			System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
			// NO_WRAP keeps the Base64 text on one line, and loadBytes decodes with the same flag.
			getPreferences(context).edit().putString(key, Base64.encodeToString(stored, Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			// On failure nothing is written, so any earlier value under the key stays.
			Log.e(LOG_TAG, "Could not store encrypted data", e);
		}
	}

	/**
	 * Null when nothing is stored under the key or it cannot be decrypted.
	 */
	@Override
	public byte[] loadBytes(Context context, String key) {
		String value = getPreferences(context).getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			byte[] stored = Base64.decode(value, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first IV_LENGTH bytes are the IV and the tag is 128 bits, matching what
			// saveBytes wrote.
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, stored, 0, IV_LENGTH));
			// doFinal also verifies the tag, so altered or mismatched data throws and the method
			// returns null.
			return cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not load encrypted data", e);
			return null;
		}
	}
}
