package app.signature;

import android.content.Context;
import android.widget.FrameLayout;

import se.lanteno.taltetro.views.SignatureView;

/**
 * Frame around a SignatureView. The border is the frame's own background, shown as padding of the
 * border size around the signature.
 */
public abstract class SignatureHost extends FrameLayout {

    private final SignatureView signatureView;

    public SignatureHost(Context context) {
        super(context);
        signatureView = new SignatureView(context);
        addView(signatureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public SignatureView getSignatureView() {
        return signatureView;
    }

    public void setBorderSize(int size) {
        setPadding(size, size, size, size);
    }
}
