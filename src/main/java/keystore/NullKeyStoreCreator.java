/*
 * Always returns null, so KeyStoreProvider goes on to the configured raw resource, asset or file.
 */
package keystore;

import android.content.Context;

import java.security.KeyStore;

public final class NullKeyStoreCreator implements KeyStoreCreator {

    @Override
    public KeyStore create(Context context) {
        return null;
    }
}
