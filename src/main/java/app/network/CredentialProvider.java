package app.network;

/**
 * Callback interface used when getting credentials from users.
 */
public interface CredentialProvider {
	/**
	 * All lookups and saves are per realm. saveCredentials takes domain, username, password and
	 * realm in that order.
	 */
	public String getDomain(String realm);
	public void saveCredentials(String domain, String username, String password, String realm);
	public String getUsername(String realm);
}
