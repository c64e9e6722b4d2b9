/*
 * Keeps basic-auth credentials per realm in an in-memory map backed by the persist handler. A
 * lookup checks the map first, then loads and decodes the realm's stored bytes. Saving puts the
 * credential in the map at once and writes its encoded bytes on an AsyncTask. buildAuthHeader
 * turns a realm's credential, or empty strings when there is none, into a Basic Authorization
 * value. The instance is process-wide and keeps the context it was first created with.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import app.core.PersistHandlerFactory;

/**
 * Provides credentials. Will store credentials identified by realm if app
 * handles authentication of requests.
 * 
 */
public class CredentialManager implements CredentialProvider {

	private static final String logTag = "c";

	private static CredentialManager instance;
	private Context context;

	private CredentialManager(Context context) {
		this.context = context;
	}

	/**
	 * Later calls ignore their context argument and return the existing instance.
	 */
	public static CredentialManager getInstance(Context context) {
		if (null == instance) {
			instance = new CredentialManager(context);
		}
		return instance;
	}

	public class Credential {

		private String password;
		private String username;
		private String domain;

		/**
		 * Writes domain, username and password in that order, each as a two-byte length followed
		 * by its bytes; fromBytes reads them back in the same order. Returns null if writing
		 * fails.
		 */
		public byte[] toBytes() {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteArrayOutputStream);
			try {
				dataOutput.writeShort(domain.getBytes().length);
				dataOutput.write(domain.getBytes());

				dataOutput.writeShort(username.getBytes().length);
				dataOutput.write(username.getBytes());

				dataOutput.writeShort(password.getBytes().length);
				dataOutput.write(password.getBytes());

				return byteArrayOutputStream.toByteArray();
			} catch (IOException e) {
				Log.e(logTag, "Could not create or write credentials", e);
			}
			return null;
		}

		/**
		 * On a read failure, fields read before the failure keep their new values and the rest
		 * stay as they were.
		 */
		public void fromBytes(byte[] credential) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(credential);
			DataInputStream dataInput = new DataInputStream(byteArrayInputStream);
			try {
				domain = readField(dataInput);
				username = readField(dataInput);
				password = readField(dataInput);
			} catch (IOException e) {
				Log.e(logTag, "Could not read credentials", e);
			}

		}

		private String readField(DataInputStream dataInput) throws IOException {
			int length = dataInput.readShort();
			byte[] fieldBytes = new byte[length];
			// A short read is treated as truncated data and raised as an IOException.
			if (dataInput.read(fieldBytes) < length) {
				throw new IOException("Unexpected end of buffer");
			}
			return new String(fieldBytes, "UTF-8");
		}
	}

	/**
	 * Returns false when nothing is stored for the realm. A loaded entry is cached, so later
	 * lookups skip storage.
	 */
	private boolean loadCredential(String realm) {
		long time = System.currentTimeMillis();
		byte[] credentialData = PersistHandlerFactory.getPersistHandler(context).loadBytes(context, realm);

		if (null != credentialData) {
			Credential cred = new Credential();
			cred.fromBytes(credentialData);
			credentials.put(realm, cred);
			long dt = System.currentTimeMillis() - time;
			Log.i(logTag, "Time to load cred:" + dt);
			return true;
		}
		return false;
	}

	private HashMap credentials = new HashMap();

	@Override
	public String getDomain(String realm) {
		Credential cred = findCredential(realm);
		if (null != cred) {
			return cred.domain;
		}
		// Returns an empty string, not null, when the realm has no credential.
		return "";
	}

	@Override
	public void saveCredentials(String domain, String username, String password, String realm) {
		// A null realm is ignored, so nothing is cached or stored.
		if (realm == null)
			return;

		Credential cred = new Credential();
		cred.domain = domain;
		cred.password = password;
		cred.username = username;

		storeCredential(realm, cred);
	}

	@Override
	public String getUsername(String realm) {
		Credential cred = findCredential(realm);
		if (null != cred) {
			return cred.username;
		}
		return "";
	}

	public String buildAuthHeader(String realm) {
		Credential cred = findCredential(realm);
		if (cred == null) {
			// if no credentials are entered, add empty credentials to request
			cred = new Credential();
			cred.domain = "";
			cred.username = "";
			cred.password = "";
		}
		String credentials = cred.domain + "\\" + cred.username + ":" + cred.password;
		String encoded = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
		return "Basic " + encoded;
	}

	public Credential findCredential(String realm) {
		// hasCredential may load the entry from storage, so the map lookup after it finds the
		// loaded entry.
		if (hasCredential(realm))
			return (Credential) credentials.get(realm);
		return null;
	}

	public boolean hasCredential(String realm) {
		if (credentials.containsKey(realm))
			return true;

		return loadCredential(realm);
	}

	public void storeCredential(String realm, Credential cred) {
		// The map is updated synchronously, so reads right after this call see the new credential
		// before the background write finishes.
		credentials.put(realm, cred);
		StoreRequest storeRequest = new StoreRequest(context, realm, cred.toBytes());
		new AsyncTask<StoreRequest, Void, Void>() {

			@Override
			protected Void doInBackground(StoreRequest... storeRequests) {
				StoreRequest request = storeRequests[0];
				PersistHandlerFactory.getPersistHandler(context).saveBytes(request.context, request.key, request.data);
				return null;
			}
		}.execute(storeRequest);
	}

	private static class StoreRequest {
		private Context context;
		private String key;
		private byte[] data;

		StoreRequest(Context context, String key, byte[] data) {
			this.context = context;
			this.key = key;
			this.data = data;
		}
	}

}
