/*
 * Opens a certificate from a file system path so that the ACRA base factory can build a key store
 * from it. A missing file is logged through ACRA and gives a null stream.
 */
package keystore;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Objects;

import org.acra.security.BaseKeyStoreFactory;

import org.acra.ACRA;

/**
 * Creates an {@link KeyStore} from an InputStream provided from a file path.
 */
public final class FileKeyStoreFactory extends BaseKeyStoreFactory {
    private final String filePath;

    public FileKeyStoreFactory(final String certificateType, final String filePath) {
        // certificateType must be non-null; filePath is not checked here.
        super(Objects.requireNonNull(certificateType));
        this.filePath = filePath;
    }

    @Override
    public InputStream getInputStream(Context context) {
        try {
            // A new stream is opened on every call.
            return new FileInputStream(filePath);
        } catch (final FileNotFoundException e) {
            ACRA.log.e(ACRA.LOG_TAG, "Could not find File " + filePath, e);
            return null;
        }
    }
}
