/*
 * Routes clicks on links in text to configured actions. A lazily created singleton loads "rules"
 * from the "linkhandler" configuration into LinkRule objects. It reloads them whenever its
 * registered group reports changed messages. linkifyText replaces each URLSpan in a TextView's
 * spanned text with a LinkSpan whose click calls handleLink. handleLink takes the first matching
 * rule and builds and runs an Action from it, with the URL as content under "url".
 */
package taltetro.binding;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.MessagesListener;
import app.core.ResourceAccess;
import se.lanteno.taltetro.Action;
import app.sync.GroupRegistry;
import app.util.ConfigLoader;
import app.logging.Logger;
import app.content.JsonContent;

public class LinkHandler implements MessagesListener {
    /**
     * One random id per handler, used both for the group registration and for the resource access
     * that loads the configuration.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private List rules;
    private final Context appContext;
    private static LinkHandler instance;

    private LinkHandler(final Context appContext) {
        // Keeps the application context, so the long-lived singleton holds no reference to a
        // caller's activity context.
        this.appContext = appContext.getApplicationContext();
        GroupRegistry.register(this.appContext, this, sessionId);
        loadRules();
    }

    /**
     * Reads the field into a local, so a reload replacing the list does not swap it mid-loop.
     * Rules are tried in configuration order and the first match wins.
     */
    private JSONObject findRule(String url) {
        List rules = this.rules;
        if (rules == null) {
            return null;
        }
        for (LinkRule rule : (List<LinkRule>) rules) {
            if (rule.matches(url)) {
                return rule.toJson();
            }
        }
        return null;
    }

    /**
     * Not synchronized; only the context of the first call is used to build the handler.
     */
    public static LinkHandler getInstance(Context appContext) {
        if (instance == null) {
            instance = new LinkHandler(appContext);
        }
        return instance;
    }

    /**
     * On failure rules becomes null, so every link is logged as unhandled until a reload succeeds;
     * only JSON errors are logged here.
     */
    private void loadRules() {
        try {
            fetchRules();
        } catch (IOException e) {
            rules = null;
        } catch (JSONException e) {
            rules = null;
            Logger.error(e, "Invalid configuration");
        }
    }

    /**
     * A rule with an invalid pattern or fields is logged and skipped, but an element that is not
     * an object throws and aborts the whole load.
     */
    private List parseRules(JSONArray array) throws JSONException {
        List rules = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject content = array.getJSONObject(i);
            try {
                rules.add(new LinkRule(content));
            } catch (PatternSyntaxException | JSONException e) {
                Logger.error(e, "Invalid configuration");
            }
        }
        return rules;
    }

    private void fetchRules() throws JSONException, IOException {
        rules = parseRules(ConfigLoader.loadMergedArrayForKey("linkhandler", null, new ResourceAccess(appContext, sessionId), "rules"));
    }

    /**
     * The matched rule's JSON serves as the action description, resolved against content holding
     * only the clicked URL under "url".
     */
    public void handleLink(Context context, String url) {
        JSONObject rule = findRule(url);
        if (rule == null) {
            Logger.warn("Could not handle link: %s", url);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            Action action = new Action.ActionBuilder().fromJson(context, rule, new JsonContent(json)).build(context);
            action.execute(context);
        } catch (JSONException e) {
            Logger.error(e, "Could not handle link: %s", url);
        }
    }

    /**
     * Text that is not Spanned is left untouched. Span positions are read from the original text
     * and applied to a copy, which then replaces the view's text.
     */
    public void linkifyText(TextView view) {
        CharSequence text = view.getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
            SpannableStringBuilder result = new SpannableStringBuilder(text);
            for (URLSpan url : urls) {
                result.removeSpan(url);
                result.setSpan(new LinkSpan(url.getURL(), this), spanned.getSpanStart(url), spanned.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(result);
        }
    }

    @Override
    public void onMessagesChanged(String messageId) {
        loadRules();
    }

    /**
     * Click span that sends its URL back through the handler instead of opening it directly.
     */
    private static class LinkSpan extends ClickableSpan {
        private final String url;
        private final LinkHandler handler;

        LinkSpan(String url, LinkHandler handler) {
            this.handler = handler;
            this.url = url;
        }

        @Override public void onClick(View view) {
            handler.handleLink(view.getContext(), url);
        }
    }
}
