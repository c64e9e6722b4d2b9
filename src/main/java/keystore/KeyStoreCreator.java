/*
 * A null result makes KeyStoreProvider fall back to the configured certificate.
 */
package keystore;

import android.content.Context;

import java.security.KeyStore;

public interface KeyStoreCreator {
    KeyStore create(Context context);
}
