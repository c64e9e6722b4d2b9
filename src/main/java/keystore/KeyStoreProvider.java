package keystore;

import android.content.Context;

import java.security.KeyStore;

import org.acra.config.ConfigUtils;
import org.acra.config.CoreConfiguration;
import org.acra.config.HttpSenderConfiguration;
import org.acra.util.InstanceCreator;

import kotlin.text.StringsKt;

/*
 * The source of the KeyStore is taken from the configuration, with the
 * following preference:
 *
 *  1. The creator class name defines a class that has to implement
 *  KeyStoreCreator and create the KeyStore.
 *
 *  2. The raw certificate is provided as a raw resource.
 *
 *  3. The certificate is given as an asset at the location given in the
 *  path property, prefixed with asset://.
 *
 *  4. The certificate is located in the path property, which is a file path.
 */

public final class KeyStoreProvider {
    public final KeyStore loadKeyStore(final Context context, final CoreConfiguration config) {
        final HttpSenderConfiguration data = ConfigUtils.getPluginConfiguration(config, HttpSenderConfiguration.class);
        final Class creatorClass = data.getKeyStoreFactoryClass();
        // The creator runs first. If it returns null, as NullKeyStoreCreator from CreatorSupplier
        // does, the configured sources below are tried.
        KeyStore keyStore = ((KeyStoreCreator) InstanceCreator.create(creatorClass, CreatorSupplier.INSTANCE)).create(context);

        if (keyStore == null) {
            final Integer rawRes = data.getResCertificate();
            final String path = data.getCertificatePath();
            final String certificateType = data.getCertificateType();

            // A raw resource id takes precedence over path. If neither is set, the result stays
            // null.
            if (rawRes != null) {
                keyStore = new RawResourceKeyStoreFactory(certificateType, rawRes).create(context);
            } else if (path != null) {
                if (StringsKt.startsWith(path, "asset://", false)) {
                    // Assume it is an asset-relative resource.
                    final String assetName = path.substring(8);
                    keyStore = new AssetKeyStoreFactory(certificateType, assetName).create(context);
                } else {
                    // Assume it is an absolute file name.
                    keyStore = new FileKeyStoreFactory(certificateType, path).create(context);
                }
            }
        }

        // Null when every source fails or none is configured.
        return keyStore;
    }

    private KeyStoreProvider() {
    }

    public static final KeyStoreProvider INSTANCE;


    static {
        INSTANCE = new KeyStoreProvider();
    }

}
