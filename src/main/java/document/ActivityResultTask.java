/*
 * Deferred task that turns a document picker result into component state. It reads the returned
 * URI and records optional name and type metadata for content URIs. Then it stores the URI as the
 * value and sets status "success". DocumentPickerPlugin creates one per result and either invokes
 * it at once or holds it until the app returns to the foreground.
 */
package document;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.component.ComponentStateStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONObject;

final class ActivityResultTask extends Lambda implements Function0 {
    final Intent intent;
    final DocumentPickerPlugin plugin;
    final int resultCode;
    final ComponentStateStore store;

    ActivityResultTask(Intent intent, int i, DocumentPickerPlugin plugin, ComponentStateStore store) {
        super(0);
        this.intent = intent;
        this.resultCode = i;
        this.plugin = plugin;
        this.store = store;
    }

    public final void deliverResult() {
        try {
            Uri uri = null;
            if (this.intent != null) {
                uri = this.intent.getData();
            }
            // A cancel or missing URI only sets status "error", leaving
            // value and meta untouched.
            if (this.resultCode != Activity.RESULT_OK || uri == null) {
                this.store.setStatus("error");
                return;
            }
            String uriString = uri.toString();
            Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
            // Only content URIs are queried for metadata; other schemes still get the value and
            // "success", but no meta.
            if (StringsKt.startsWith(uriString, "content", false)) {
                DocumentFile fileInfo = DocumentFile.fromSingleUri(this.plugin.getAppContext(), uri);
                if (fileInfo != null) {
                    JSONObject json = new JSONObject();
                    String name = fileInfo.getName();
                    if (name != null) {
                        json.put("name", name);
                    }
                    String type = fileInfo.getType();
                    if (type != null) {
                        json.put("type", type);
                    }
                    // Meta is a JSON object such as {"name":"a.pdf","type":"application/pdf"},
                    // with either key left out when the document does not report it.
                    this.store.setMeta(json.toString());
                }
            }
            this.store.setValue(uri.toString());
            this.store.setStatus("success");
        } catch (Throwable thrown) {
            // Any failure, including a JSONException from put, propagates unchanged to the caller
            // of invoke.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object invoke() {
        deliverResult();
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
