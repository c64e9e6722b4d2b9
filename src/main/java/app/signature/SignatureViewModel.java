package app.signature;

import android.net.Uri;

import androidx.lifecycle.ViewModel;

import java.io.File;

/**
 * Keeps the file of a drawn signature, keyed by the field name, across configuration changes.
 * While it holds one, the drawing wins over a bound value.
 */
public class SignatureViewModel extends ViewModel {

    private Uri signatureUri;

    public void setSignatureUri(Uri uri) {
        this.signatureUri = uri;
    }

    public Uri getPendingSignature() {
        return signatureUri;
    }

    /**
     * Null until a signature has been saved.
     */
    public File getSignatureFile() {
        return signatureUri != null && signatureUri.getPath() != null ? new File(signatureUri.getPath()) : null;
    }
}
