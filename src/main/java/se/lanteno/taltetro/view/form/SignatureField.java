/*
 * Holds a drawn signature for a form, either as encoded data delivered by SignatureView or as a
 * file URI after the view saves it. bindSignatureView has to run before isValid, since it creates
 * the tracker that compares signing times. The signature view then drives changes through the
 * SignatureUpdatedListener callbacks. getValue reads straight from the bound view: encoded data in
 * edit mode, otherwise a saved file's URI.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

import se.lanteno.taltetro.views.SignatureView;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FormCallbacks;
import app.form.Validatable;
import app.form.WriteOnceValue;
import app.content.Content;

public class SignatureField implements FieldState, SignatureView.SignatureUpdatedListener, Validatable {

    private String value;
    private SignatureFieldView view;
    private String key;
    private boolean editMode;
    private SignatureView signatureView;

    private Date signedAt;
    private WriteOnceValue valueTracker;

    public SignatureField(Context context, JSONObject config, Content view, FormCallbacks formStore) {
        this.key = config.optString("key", null);
        editMode = formStore.isDirty();
    }

    /**
     * Builds eight random lowercase letters from a to z: nextFloat times 26 floors to 0 through
     * 25, and adding 97, the code of 'a', maps that to a letter.
     */
    private String randomName() {
        Random r = new Random();
        StringBuilder buf = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            buf.append((char) ((int) (r.nextFloat() * 26) + 97));
        }
        return buf.toString();
    }

    @Override
    public boolean isFieldValid() {
        return true; // no field validation
    }

    @Override
    public boolean isValid() {
        // Compares the time of the last encoded signature rather than the data, so each new
        // signature counts as a change.
        return !valueTracker.matches(signedAt);
    }

    @Override
    public void onFileSaved(Uri uri) {
        if (uri == null) {
            return;
        }
        File file = new File(uri.getPath());
        this.value = Uri.fromFile(file).toString();
    }

    @Override
    public Object getState() {
        return value;
    }

    @Override
    public void onEncodedSignature(String value) {
        this.value = value;
        this.signedAt = new Date();
    }

    @Override
    public void reset() {
        this.view.setValue(value);
    }

    @Override
    public void setListener(FieldStateListener listener) {
        view = (SignatureFieldView) listener;
    }

    @Override
    public Object getValue() {
        // Without a bound view the result is null. Outside edit mode, each call saves to a file
        // named after the key, or a random name when no key is set, and returns its URI only if
        // the file exists.
        if (this.editMode && this.signatureView != null) {
            return this.signatureView.getSignature();
        } else if (this.signatureView != null) {
            // save the signature to a file named after the key, or a random name
            String path = this.signatureView.saveToFile(this.key != null ?
                    this.key : randomName());
            File file = new File(path);
            if (file.exists()) {
                return Uri.fromFile(file).toString();
            }
        }
        return null;
    }

    public void bindSignatureView(SignatureView signatureView) {
        this.valueTracker = new WriteOnceValue();
        this.signatureView = signatureView;
        // Names the view after the key, which is null when the config has none.
        signatureView.setName(key);
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        if (view != null) {
            view.setValue(value);
        }
    }

    public interface SignatureFieldView extends FieldStateListener {
        void setValue(String image);
    }
}
