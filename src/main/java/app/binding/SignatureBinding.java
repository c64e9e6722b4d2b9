/*
 * Posts a SignatureView's saved image to the scene event bus. While the binding is started, each
 * onFileSaved call posts the file uri as a string, and encoded signatures are ignored. start() and
 * stop() set and clear the view's listener.
 */
package app.binding;

import android.net.Uri;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

import se.lanteno.taltetro.views.SignatureView;

/**
 * Listens to value changes, sending the image uri as string.
 */
public class SignatureBinding extends Settings implements SignatureView.SignatureUpdatedListener {

    public SignatureBinding(SignatureView signatureView, int senderId) {
        super(signatureView, senderId);
    }

    @Override
    public void onFileSaved(Uri uri) {
        // Unlike the tag-based bindings, the topic uses the view's name, so no tag check guards
        // this post.
        String topic = "event:view/" + ((SignatureView) view).getName() + "/value";
        EventBusManager.Companion.postEvent(((SignatureView) view).getContext(), new Event(EventScope.SCENE, topic, uri.toString(), true, getSenderId()));
    }

    @Override
    public void onEncodedSignature(String encoded) {
        // ignore this
    }

    @Override
    public void start() {
        ((SignatureView) view).setSignatureUpdatedListener(this);
    }

    @Override
    public void stop() {
        ((SignatureView) view).setSignatureUpdatedListener(null);
    }
}
