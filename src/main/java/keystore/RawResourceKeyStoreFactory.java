package keystore;

import android.content.Context;

import java.io.InputStream;

import org.acra.security.BaseKeyStoreFactory;

/**
 * Creates an {@link KeyStore} from an InputStream provided from a raw resource folder.
 */
public final class RawResourceKeyStoreFactory extends BaseKeyStoreFactory {
    private final int rawRes;

    public RawResourceKeyStoreFactory(final String certificateType, final int rawResId) {
        super(certificateType);
        this.rawRes = rawResId;
    }

    /**
     * Unlike the asset and file factories, nothing is caught here. A missing id throws
     * Resources.NotFoundException.
     */
    @Override
    public InputStream getInputStream(Context context) {
        return context.getResources().openRawResource(rawRes);
    }
}
