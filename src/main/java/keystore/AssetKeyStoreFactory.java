/*
 * Opens a certificate stored in the app's assets so that the ACRA base factory can turn it into a
 * key store. If the asset cannot be opened, the error is logged through ACRA and a null stream is
 * returned.
 */
package keystore;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.acra.security.BaseKeyStoreFactory;

import org.acra.ACRA;

/**
 * Creates an {@link KeyStore} from an InputStream provided from an asset.
 */
public final class AssetKeyStoreFactory extends BaseKeyStoreFactory {
    private final String assetName;

    public AssetKeyStoreFactory(final String certificateType, final String assetName) {
        super(certificateType);
        this.assetName = assetName;
    }

    @Override
    public InputStream getInputStream(Context context) {
        try {
            return context.getAssets().open(assetName);
        } catch (final IOException e) {
            ACRA.log.e(ACRA.LOG_TAG, "Could not open certificate in asset://" + assetName, e);
            return null;
        }
    }
}
