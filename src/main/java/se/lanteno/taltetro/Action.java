/*
 * Describes an executable action whose fields are mostly strings, so it can be parcelled and
 * compared by size. ActionBuilder fills those strings, usually by resolving templates against a
 * Content binding through BindingResolver. build() then settles the screen affinity and hands out
 * the instance while the builder keeps working on a copy. execute() asks ActionRegistry whether
 * the action name is handled and may show a confirmation dialog described by the confirm JSON
 * before delegating to the registry. The accessors parse the stored strings on demand into JSON or
 * Content, and fall back to loading through ConfigLoader or ResourceAccess. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package se.lanteno.taltetro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import java.io.IOException;
import java.util.Locale;

import app.core.ConfirmedGroups;
import app.core.LayoutIds;
import app.core.LocalizationManager;
import app.core.ResourceAccess;
import app.core.ScreenMode;
import app.core.StringIds;
import app.core.ViewAction;
import app.core.ViewIds;

import app.content.ArrayContentSource;
import app.util.ConfigLoader;
import app.content.ConfigRequest;
import app.content.Content;
import app.content.ContentList;
import app.content.ContentPair;
import app.content.JsonContent;

import app.logging.Logger;

import lombok.SneakyThrows;

import app.util.JsonUtils;
import app.util.StringUtils;

import taltetro.binding.BindingResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * nextAction links actions into a chain that is parcelled recursively and walked by
 * resolveAffinity and totalSize.
 */
public class Action implements Parcelable {

    private static final String TAG = "a";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Action name: isViewAction tests it for the "view-" prefix, and canHandle passes it to
     * ActionRegistry.handleUrl.
     */
    private String action;
    private String parameter;
    private String title;
    /**
     * Either a "config-" resource name that loadConfig reads through ResourceAccess, or inline
     * JSON; getConfigurationJson tries both in that order.
     */
    private String configuration;
    /**
     * May hold an inline JSON object, an inline JSON array or a locator handed to ConfigLoader;
     * the getContent* accessors try these forms in turn.
     */
    private String content;
    /**
     * JSON text of the selected Content, written by setSelectionContent and read back by
     * getSelectionContent and getSelectionJson.
     */
    private String selection;
    /**
     * Normalised JSON with optional title, groupid, ok, cancel and a message, written by
     * setConfirm; when empty, execute runs the action without asking.
     */
    private String confirm;
    private String target;
    private String animation;
    private String statistics;
    /**
     * Explicit screen mode; build clears it for actions that are not view actions.
     */
    private ScreenMode affinity;
    private Bundle extra;
    /**
     * completeName comes from the "completeaction" key; completeContent holds the binding's JSON
     * captured at the same moment.
     */
    private String completeName;
    private String completeContent;

    private Action nextAction;
    /**
     * Set only through ActionBuilder.setAffinity(ScreenMode); used when neither this action nor
     * its chain gives a DETAIL, FULLSCREEN or MASTER mode.
     */
    private ScreenMode fallbackAffinity;

    /**
     * Wraps one mutable Action and writes each setter straight into it, returning this for
     * chaining. The overloads that take a context resolve their text with
     * BindingResolver.resolveTextSource against the binding first.
     */
    public static class ActionBuilder {
        private static final String TAG = "se.lanteno.taltetro.a$d";
        private Action action;

        public ActionBuilder() {
            action = new Action();
        }

        public ActionBuilder setNextAction(Action a) {
            action.nextAction = a;
            return this;
        }

        /**
         * Despite the name this writes fallbackAffinity, not affinity; setAffinityMode and
         * setAffinity(String) set the explicit affinity.
         */
        public ActionBuilder setAffinity(ScreenMode affinity) {
            action.fallbackAffinity = affinity;
            return this;
        }

        //<editor-fold desc="Parameter">
        public ActionBuilder setParameter(Context context, String parameter, Content model) {
            // No fallback to the raw text here, so whatever the resolver returns, null included,
            // replaces the parameter.
            String resolvedParameter = BindingResolver.resolveTextSource(context, parameter, model);
            return setParameter(resolvedParameter);
        }

        public ActionBuilder setParameter(String parameter) {
            this.action.parameter = parameter;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Selection">
        public ActionBuilder setSelection(String selection){
            action.selection = selection;
            return this;
        }
        /**
         * A null selection leaves the current value; if serialising fails the error is logged and
         * the previous selection is kept.
         */
        public ActionBuilder setSelectionContent(Content selection){
            if(selection == null)
                return this;
            try {
                action.selection = selection.toJson().toString();
            } catch (JSONException e) {
                Log.e(TAG, "Could not convert selection to json");
            } catch (UnsupportedOperationException e1){
                Log.e(TAG,"Could not convert selection to json");
            }
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Statistics">
        public ActionBuilder setStatistics(Context context, String statistics, Content model) {
            String resolvedStatistics = BindingResolver.resolveTextSource(context, statistics, model);
            // Falling back to the unresolved text keeps a literal statistics value when the
            // resolver gives null.
            if (resolvedStatistics == null) {
                resolvedStatistics = statistics;
            }
            return setStatistics(resolvedStatistics);
        }

        public ActionBuilder setStatistics(String statistics) {
            this.action.statistics = statistics;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Target">
        public ActionBuilder setTarget(Context context, String target, Content model) {
            String resolvedTarget = BindingResolver.resolveTextSource(context, target, model);
            return setTarget(resolvedTarget);
        }

        public ActionBuilder setTarget(String target) {
            this.action.target = target;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Title">
        public ActionBuilder setTitle(Context context, String title, Content model) {
            String resolvedTitle = BindingResolver.resolveTextSource(context, title, model);
            return setTitle(resolvedTitle);
        }

        public ActionBuilder setTitle(String title) {
            this.action.title = title;
            return this;
        }
        //</editor-fold>

        public Action build(Context context) {
            // Only names starting with "view-" keep or get an affinity; for every other action it
            // is cleared to null.
            if (action.isViewAction()) {
                checkAffinity(context);
            }else{
                this.action.affinity = null;
            }
            // The finally block runs after the return value is fixed, so the caller gets the
            // current instance and the builder swaps in a copy. Later setter calls therefore
            // cannot change an Action already built. The copy carries neither nextAction nor
            // fallbackAffinity, so those must be set again before another build.
            try {
                return action;
            } finally {
                action = action.copy();
            }
        }

        /**
         * Builds first, so this also moves the builder onto a fresh copy.
         */
        public boolean execute(Context context){
            Action action = this.build(context);
            return action.execute(context);
        }

        /**
         * An explicit affinity wins. Otherwise ViewRegistry supplies the view type registered for
         * the action name, or DEFAULT when there is no context.
         */
        private void checkAffinity(Context context) {
            if (action.affinity != null) {
                return;
            }

            // fallback on context
            if(context != null)
                action.affinity = ViewRegistry.getInstance().getViewType(action.action);
            else
                action.affinity = ScreenMode.DEFAULT;
        }

        /**
         * The new Bundle gives the builder its own extra mapping rather than sharing the other
         * action's instance. completeContent, nextAction and fallbackAffinity keep this builder's
         * values.
         */
        public ActionBuilder copyFrom(Action other) {

            action.action = other.action;
            action.parameter = other.parameter;
            action.title = other.title;
            action.configuration = other.configuration;
            action.content = other.content;
            action.confirm = other.confirm;
            action.target = other.target;
            action.animation = other.animation;
            action.statistics = other.statistics;
            action.selection = other.selection;
            action.affinity = other.affinity;
            action.extra = other.extra != null ? new Bundle(other.extra) : null;
            action.completeName = other.completeName;

            return this;
        }

        /**
         * Fills the action from a ViewAction template. The title comes from the template title, or
         * from its source JSON when the title is empty. The other fields are resolved against the
         * binding, and confirm is finally normalised through setConfirm.
         */
        public ActionBuilder applyTemplate(Context context, ViewAction source, Content binding) {

            if (!JsonUtils.isEmptyJson(source.getTitle()))
                action.title = BindingResolver.resolveText(context, source.getTitle(), binding);
            else if (!JsonUtils.isEmptyJson(source.getSource()))
                action.title = BindingResolver.resolveText(context, source.getSource(), binding);

            // The source JSON's "html" flag turns a non-empty title from HTML into plain text.
            if(!TextUtils.isEmpty(action.title)){
                if(source.getSource().optBoolean("html", false))
                    action.title = Html.fromHtml(action.title).toString();
            }
            action.action = BindingResolver.resolveText(context, source.getAction(), binding);
            action.parameter = BindingResolver.resolveText(context, source.getParameter(), binding);
            action.configuration = BindingResolver.resolveText(context, source.getConfig(), binding);
            action.content = BindingResolver.resolveText(context, source.getContent(), binding);
            // This resolved value stays in place whenever the setConfirm call at the end returns
            // early, for an empty confirm or an empty message.
            action.confirm = BindingResolver.resolveTextSource(context, source.getConfirm(), binding);
            action.target = BindingResolver.resolveTextSource(context, source.getTarget(), binding);
            action.animation = BindingResolver.resolveTextSource(context, source.getAnimation(), binding);
            action.statistics = BindingResolver.resolveTextSource(context, source.getStatistics(), binding);
            // Keeps the template's raw statistics text when resolution yields null.
            if(action.statistics == null)
                action.statistics = source.getStatistics();
            setCompleteName(context, source.getCompleteAction(), binding);
            applyCompleteContent(binding);

            String affinity = BindingResolver.resolveTextSource(context, source.getAffinity(), binding);
            if(!TextUtils.isEmpty(affinity)) {
                try {
                    // Locale.US keeps the upper-casing independent of the device locale, so
                    // "master" becomes MASTER. An unknown name is logged and the earlier affinity
                    // stays.
                    this.action.affinity = ScreenMode.valueOf(affinity.toUpperCase(Locale.US));
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "Invalid view affinity", ex);
                }
            }
            // Only when the template gave no content does the binding's JSON become the content.
            if(action.content == null)
                setContent(binding);
            return this.setConfirm(context, source.getConfirm(), binding);
        }

        public ActionBuilder fromJson(Context context, JSONObject source, Content binding) {
            return fromJson(context, source, binding, true);
        }
        /**
         * Only keys present in the JSON are applied, so absent keys keep whatever the builder
         * already holds. When setAbsoluteSelection is true the binding itself becomes the
         * selection JSON.
         */
        public ActionBuilder fromJson(Context context, JSONObject source, Content binding, boolean setAbsoluteSelection){
            if (source == null)
                return this;

            if(source.has("action"))
                setAction(context, source.optString("action"), binding);
            if(source.has("parameter"))
                setParameter(context, source.optString("parameter"), binding);
            if(source.has("content"))
                setContent(context, source.optString("content"), binding);
            if(source.has("title"))
                setTitle(context, source.optString("title"), binding);
            if(source.has("config"))
                setConfiguration(context, source.optString("config"), binding);
            if(source.has("confirm"))
                setConfirm(context, source.optString("confirm"), binding);
            if(source.has("target"))
                setTarget(context, source.optString("target"), binding);
            if(source.has("animation"))
                setAnimation(context, source.optString("animation"), binding);
            if(source.has("statistics"))
                setStatistics(context, source.optString("statistics"), binding);
            if(source.has("affinity"))
                setAffinity(context, source.optString("affinity"), binding);
            if(setAbsoluteSelection)
                setSelectionContent(binding);
            // completeContent is captured only when "completeaction" is present.
            if(source.has("completeaction")) {
                setCompleteName(context, source.optString("completeaction"), binding);
                applyCompleteContent(binding);
            }

            return this;
        }

        public ActionBuilder setAction(Context context, String action, Content binding) {
            return setAction(BindingResolver.resolveTextSource(context, action, binding));
        }

        public ActionBuilder setAction(String action) {
            this.action.action = action;
            return this;
        }

        public ActionBuilder setAffinity(Context context, String affinity, Content binding) {
            String resolvedAffinity = BindingResolver.resolveTextSource(context, affinity, binding);
            return setAffinity(resolvedAffinity);
        }

        /**
         * Empty text is ignored. A name that matches no ScreenMode constant after upper-casing is
         * logged and leaves the affinity unchanged.
         */
        public ActionBuilder setAffinity(String affinity) {
            if(TextUtils.isEmpty(affinity))
                return this;
            try {
                this.action.affinity = ScreenMode.valueOf(affinity.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "Invalid view affinity", ex);
            }

            return this;
        }

        /**
         * Sets the explicit affinity directly; null lets build fall back to checkAffinity for view
         * actions.
         */
        public ActionBuilder setAffinityMode(ScreenMode affinity) {
            this.action.affinity = affinity;
            return this;
        }

        public ActionBuilder setAnimation(Context context, String animation, Content binding) {
            String resolvedAnimation = BindingResolver.resolveTextSource(context, animation, binding);
            return setAnimation(resolvedAnimation);
        }

        public ActionBuilder setAnimation(String animation) {
            this.action.animation = animation;
            return this;
        }

        public ActionBuilder setCompleteName(Context context, String completeName, Content binding) {
            String resolvedCompleteName = BindingResolver.resolveTextSource(context, completeName, binding);
            if (resolvedCompleteName == null) {
                resolvedCompleteName = completeName;
            }
            return setCompleteName(resolvedCompleteName);
        }

        public ActionBuilder setCompleteName(String completeName) {
            this.action.completeName = completeName;
            return this;
        }

        /**
         * A null binding throws NullPointerException inside the try; it is logged and
         * completeContent keeps its earlier value.
         */
        private ActionBuilder applyCompleteContent(Content binding) {
            try {
                action.completeContent = binding.toJson().toString();
            } catch (JSONException e) {
                Log.w(TAG, "Could not set completeaction content");
            } catch (NullPointerException npf) {
                Log.w(TAG, "Could not set completeaction content");
            }
            return this;
        }

        public ActionBuilder setConfiguration(Context context, String configuration, Content binding) {
            String resolvedConfiguration = BindingResolver.resolveTextSource(context, configuration, binding);
            return setConfiguration(resolvedConfiguration);
        }

        public ActionBuilder setConfiguration(String configuration) {
            this.action.configuration = configuration;
            return this;
        }

        public ActionBuilder setConfirm(Context context, String confirm) {
            return setConfirm(context, confirm, null);
        }

        /**
         * Accepts either a JSON object whose title, groupid, ok, cancel and message are each
         * resolved against the binding, or plain text. Plain text fails to parse and becomes the
         * message after placeholder expansion; for example "Delete item?" is stored as
         * {"message":"Delete item?"}. Nothing is stored when the message ends up empty.
         */
        public ActionBuilder setConfirm(Context context, String confirm, Content binding) {
            if (TextUtils.isEmpty(confirm)) {
                return this;
            }

            String title;
            String message;
            String groupId;
            String ok;
            String cancel;

            JSONObject confirmJson = null;

            try {
                confirmJson = new JSONObject(confirm);
                title = resolveString(context, confirmJson.optString("title"), binding);
                groupId = resolveString(context, confirmJson.optString("groupid"), binding);
                ok = resolveString(context, confirmJson.optString("ok"), binding);
                cancel = resolveString(context, confirmJson.optString("cancel"), binding);
                message = resolveString(context, confirmJson.optString("message"), binding);
            } catch (JSONException e) {
                message = LocalizationManager.getInstance().expandPlaceholders(confirm);
                title = null;
                groupId = null;
                ok = null;
                cancel = null;
            }

            if (TextUtils.isEmpty(message)) {
                return this;
            }

            // org.json's put removes the key when the value is null, so unset parts are left out
            // and showConfirmDialog falls back to its localized defaults.
            JSONObject confirmContent = new JSONObject();
            try {
                confirmContent.put("title", title);
                confirmContent.put("groupid", groupId);
                confirmContent.put("ok", ok);
                confirmContent.put("cancel", cancel);
                confirmContent.put("message", message);
            } catch (JSONException e) {
                Log.e(TAG, "Could not set confirm message", e);
                return this;
            }

            this.action.confirm = confirmContent.toString();
            return this;
        }

        /**
         * Turns empty resolutions into null so that the put calls above drop the key instead of
         * storing "".
         */
        private String resolveString(Context context, String def, Content binding) {
            String resolved = BindingResolver.resolveTextSource(context, def, binding);
            if (TextUtils.isEmpty(resolved))
                return null;
            else return resolved;
        }

        public ActionBuilder setContent(Context context, String content, Content binding ) {
            String resolvedContent = BindingResolver.resolveTextSource(context, content, binding);
            return setContent(resolvedContent);
        }

        public ActionBuilder setContent(String content) {
            this.action.content = content;
            return this;
        }

        /**
         * A null argument is ignored; if serialising fails the error is logged and the previous
         * content stays.
         */
        public ActionBuilder setContent(Content content) {
            if(content == null)
                return this;

            try {
                action.content = content.toJson().toString();
            } catch (JSONException e) {
                Log.e(TAG, "Could not convert content to json");
            } catch (UnsupportedOperationException e1){
                Log.e(TAG, "Could not convert selection to json");
            }
            return this;
        }

        /**
         * Stores JSON array text, which getContentArray later wraps in an ArrayContentSource.
         */
        public ActionBuilder setContentList(ContentList contentList){
            if(contentList == null)
                return this;
            action.content = contentList.toJsonArray().toString();
            return this;
        }

        /**
         * Stores the Bundle reference as given; copyFrom and copy are what make new Bundles.
         */
        public ActionBuilder setExtra(Bundle extra) {
            this.action.extra = extra;
            return this;
        }
    }

    public Action(){
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. A null or unknown affinity comes back as UNKNOWN, not null.
     */
    public Action(Parcel p) {
        this.action = readString(p);
        this.parameter = readString(p);
        this.title = readString(p);
        this.configuration = readString(p);
        this.content = readString(p);
        this.selection = readString(p);
        this.confirm = readString(p);
        this.target = readString(p);
        this.animation = readString(p);
        this.statistics = readString(p);
        String affinityString = readString(p);
        if(affinityString != null) {
            try {
                this.affinity = ScreenMode.valueOf(affinityString);
            } catch (IllegalArgumentException ex) {
                this.affinity = ScreenMode.UNKNOWN;
                Log.e(TAG, "Could not parse affinity", ex);
            }
        }else
            this.affinity = ScreenMode.UNKNOWN;
        this.extra = p.readBundle();
        this.completeName = readString(p);
        this.completeContent = readString(p);
        // The int flag written before nextAction tells whether a nested action follows.
        if (p.readInt() == 1) {
            this.nextAction = p.readParcelable(Action.class.getClassLoader());
        }
    }

    /**
     * Only names starting with "config-" that the ResourceAccess reports as available are read.
     * Every other case, read errors included, returns null so callers can try the text as inline
     * JSON.
     */
    private JSONObject loadConfig(ResourceAccess manager, String config){
        if(config != null && config.startsWith("config-")){
            if(manager.isAvailable(config)){
                try {
                    return new JSONObject(manager.readString(config));
                }catch(IOException ioex){
                    Log.e(TAG, "Failed to read config: " + config, ioex);
                    return null;
                }catch(JSONException jsonex){
                    Log.e(TAG, "Failed to parse config: " + config, jsonex);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Adds a checkbox layout only when a groupid is set. Title and button labels fall back to
     * localized defaults, but a missing message throws JSONException, so no dialog is shown and
     * false is returned. True means the dialog was shown, not that the user confirmed.
     */
    private boolean showConfirmDialog(final Context context) {
        try {
            final JSONObject json = new JSONObject(this.confirm);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final CheckBox groupBox;
            final String groupId = json.optString("groupid", null);
            if (!TextUtils.isEmpty(groupId)) {
                View v = LayoutInflater.from(context).inflate(LayoutIds.CONFIRM_DIALOG, null);
                groupBox = (CheckBox) v.findViewById(ViewIds.CONFIRM_CHECKBOX);
                groupBox.setText(LocalizationManager.getInstance().getString(StringIds.GROUP_CHECKBOX));
                builder.setView(v);
            } else
                groupBox = null;

            builder.setTitle(json.optString("title", LocalizationManager.getInstance().getString(StringIds.CONFIRM_TITLE)))
                    .setMessage(json.getString("message"))
                    .setPositiveButton(json.optString("ok", LocalizationManager.getInstance().getString(StringIds.OK)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ticking the box records the group as confirmed, so needsConfirm lets
                            // later actions of that group run without asking.
                            if (groupBox != null && groupBox.isChecked()) {
                                ConfirmedGroups.markConfirmed(context, groupId);
                            }
                            // Goes straight to the registry instead of through execute, so the
                            // confirmation is not asked again.
                            ActionRegistry.getInstance().executeAction(context, Action.this);
                        }
                    }).setNegativeButton(json.optString("cancel", LocalizationManager.getInstance().getString(StringIds.CANCEL)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "Invalid confirm configuration", e);
            return false;
        }
    }

    /**
     * Copies the fields one by one with a new Bundle for extra; nextAction and fallbackAffinity
     * are not carried over.
     */
    private Action copy(){
        Action a = new Action();
        a.action = this.action;
        a.parameter = this.parameter;
        a.title = this.title;
        a.configuration = this.configuration;
        a.content = this.content;
        a.confirm = this.confirm;
        a.target = this.target;
        a.animation = this.animation;
        a.statistics = this.statistics;
        a.selection = this.selection;
        a.affinity = this.affinity;
        a.extra = this.extra != null ? new Bundle(this.extra) : null;
        a.completeName = this.completeName;
        a.completeContent = this.completeContent;
        return a;
    }

    /**
     * Succeeds only for an inline JSON object; arrays and locators fail to parse and yield null,
     * so getContentObject goes on to loading.
     */
    private Content parseContent(){
        if(this.content != null){
            try {
                return new JsonContent(new JSONObject(this.content));
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * An IOException is logged and gives null, as does a loaded object that is not a Content.
     */
    private Content loadContent(Context context) {
        Object content = null;
        try {
            content = this.readContent(context);
        } catch (IOException e) {
            Log.w(TAG, "Failed to read content: " + this.content);
        }
        if(content instanceof Content)
            return (Content)content;
        else
            return null;
    }

    /**
     * Same as loadContent but for ContentList results, and read failures are not logged.
     */
    private ContentList loadContentList(Context context){
        Object content = null;
        try{
            content = this.readContent(context);
        }catch (IOException nex){
        }
        if(content instanceof ContentList)
            return (ContentList) content;
        return null;
    }

    /**
     * The content string is used both to pick the ConfigRequest and as the key it loads; empty
     * content returns null without touching the loader.
     */
    private Object readContent(Context context) throws IOException {
        if (!TextUtils.isEmpty(this.content)) {
            ConfigRequest manager = ConfigLoader.forUrl(context, this.content);
            return manager.getContent(this.content);
        } else {
            return null;
        }
    }

    /**
     * DETAIL, FULLSCREEN and MASTER count as decisive; any other mode defers down the chain and
     * finally to fallbackAffinity. For example, an action with DEFAULT followed by one with MASTER
     * resolves to MASTER.
     */
    private ScreenMode resolveAffinity() {
        ScreenMode mode = this.affinity;
        if(mode == ScreenMode.DETAIL || mode == ScreenMode.FULLSCREEN || mode == ScreenMode.MASTER)
            return mode;
        if(this.nextAction != null)
            return this.nextAction.resolveAffinity();
        return this.fallbackAffinity;
    }

    /**
     * Sums the byte lengths of the string fields, including the chained actions recursively; extra
     * and affinity are not counted.
     */
    public long totalSize(){
        long total = 0;
        total += utf8Length(action);
        total += utf8Length(parameter);
        total += utf8Length(title);
        total += utf8Length(configuration);
        total += utf8Length(content);
        total += utf8Length(confirm);
        total += utf8Length(target);
        total += utf8Length(animation);
        total += utf8Length(statistics);
        total += utf8Length(selection);
        if(nextAction != null)
            total += nextAction.totalSize();
        total += utf8Length(completeName);
        total += utf8Length(completeContent);
        return total;
    }

    /**
     * getBytes() uses the platform default charset, which on Android is UTF-8, so "å" counts as
     * two bytes.
     */
    private int utf8Length(String input){
        if(input != null)
            return input.getBytes().length;
        else
            return 0;
    }

    /**
     * Pairs with writeValue in writeToParcel; a null written there reads back as null.
     */
    public String readString(Parcel p){
        return (String)p.readValue(null);
    }

    public boolean canHandle(Context context){
        ActionRegistry registry = ActionRegistry.getInstance();
        return registry.handleUrl(context, this.action);
    }

    /**
     * Asks when the confirm JSON has no groupid, or when the group has not been confirmed yet. A
     * confirm that is not JSON never triggers the dialog.
     */
    private boolean needsConfirm(Context context) {
        if (TextUtils.isEmpty(this.confirm))
            return false;
        try {
            JSONObject json = new JSONObject(this.confirm);
            String groupId = json.optString("groupid", null);
            return TextUtils.isEmpty(groupId) || !ConfirmedGroups.isConfirmed(context, groupId);
        } catch (JSONException e) {
            return false;
        }
    }

    public String getAction() {
        return action;
    }

    public ScreenMode getAffinity() {
        return affinity;
    }
    public String getAnimation() {
        return animation;
    }
    public String getCompleteName() {
        return completeName;
    }
    public String getCompleteContent() {
        return completeContent;
    }
    public String getConfiguration() {
        return configuration;
    }

    /**
     * The configuration is tried first: as a "config-" resource, then as inline JSON, and a parse
     * failure is logged. The parameter is tried the same way, without logging, only when the
     * configuration is empty. A configuration that is present but unparseable therefore never
     * falls through to the parameter.
     */
    public JSONObject getConfigurationJson(ResourceAccess manager){
        JSONObject result = null;
        if(!TextUtils.isEmpty(this.configuration)){
            result = loadConfig(manager, this.configuration);
            if(result == null){
                try{
                    result = new JSONObject(this.configuration);
                }catch(JSONException ex){
                    Log.e(TAG,"Could not parse configuration: " + this.configuration, ex);
                }
            }
        }else if(!TextUtils.isEmpty(this.parameter)){
            result = loadConfig(manager, this.parameter);
            if(result == null){
                try{
                    result = new JSONObject(this.parameter);
                }catch(JSONException ex){
                }
            }
        }
        return result;
    }
    public String getContent() {
        return content;
    }

    /**
     * Inline JSON is tried first so that no loader is touched when the content is already an
     * object.
     */
    public Content getContentObject(Context context){
        Content result = this.parseContent();
        if(result != null)
            return result;
        result = loadContent(context);
        return result;
    }

    /**
     * Returns null unless the content is an inline JSON array.
     */
    public ContentList getContentArray(){
        ContentList result = null;
        if(this.content != null){
            try {
                JSONArray arr = new JSONArray(this.content);
                result = new ArrayContentSource(arr);
            } catch (JSONException ex){
            }
        }
        return result;
    }

    /**
     * An inline array wins; otherwise the content is treated as a locator and loaded.
     */
    public ContentList getContentList(Context context){
        ContentList result = getContentArray();
        if(result != null)
            return result;
        result = loadContentList(context);
        return result;
    }

    /**
     * Parses only; unlike getContentObject it never loads from a locator.
     */
    public JSONObject getContentJson() {
        if (this.content == null)
            return null;
        try {
            return new JSONObject(this.content);
        } catch (JSONException e) {
            Logger.debug("Content is not JSON: " + this.content);
            return null;
        }
    }
    public Bundle getExtra() { return extra; }
    /**
     * Unlike resolveAffinity, this skips this action's own affinity and looks only at the chain,
     * then fallbackAffinity.
     */
    public ScreenMode getResolvedAffinity(){
        if(this.nextAction != null)
            return this.nextAction.resolveAffinity();
        else
            return this.fallbackAffinity;
    }
    public String getParameter() {
        return parameter;
    }

    /**
     * Throws JSONException when the parameter is not a JSON array.
     */
    public JSONArray getParameterArray() throws JSONException {
        return new JSONArray(this.parameter);
    }

    @SneakyThrows
    public JSONObject getParameterJson(){
        if (this.parameter != null)
            return new JSONObject(this.parameter);
        else
            return null;
    }

    public String getSelection(){
        return this.selection;
    }

    /**
     * Pairs the selection with the content; either side may be null when missing or unparseable.
     */
    public Content getMergedContent(Context context){
        Content currentContent = getContentObject(context);
        Content parameterAbsolute = getSelectionContent();
        return new ContentPair(parameterAbsolute, currentContent);
    }

    public Content getSelectionContent(){
        if(this.selection != null){
            try {
                return new JsonContent(new JSONObject(this.selection));
            } catch (JSONException e) {
                Log.e(TAG,"Could not read selection as Content", e);
                return null;
            }
        }
        return null;
    }

    public JSONObject getSelectionJson(){
        if(this.selection != null){
            try {
                return new JSONObject(this.selection);
            } catch (JSONException e) {
                Log.e(TAG,"Could not read selection as json", e);
                return null;

            }
        }
        return null;
    }

    public String getStatistics() {
        return statistics;
    }
    public String getTarget() {
        return target;
    }

    public String getTitleOrEmpty(){
        String title = this.title;
        if(title == null)
            return "";
        return title;
    }

    /**
     * Returns false when no handler accepts the action name. When confirmation is needed, the
     * result only reports whether the dialog could be shown.
     */
    public boolean execute(Context context) {
        if(!canHandle(context))
            return false;
        if(needsConfirm(context))
            return showConfirmDialog(context);
        return ActionRegistry.getInstance().executeAction(context, this);
    }

    /**
     * The limit is 51,200 bytes; together with isSmallAction's 10,240 bytes, a size such as 20,000
     * counts as neither large nor small.
     */
    public boolean isLargeAction(){
        long size = totalSize();
        if(size> 50*1024){
            Log.d(TAG,"Large action: "+ StringUtils.formatFileSize(size));
            return true;
        }else
            return false;
    }

    public boolean isSmallAction(){
        long size = totalSize();
        return size < 10*1024;
    }

    @Override
    public String toString() {
        return "action: (" + this.action
                + ") parameter: (" + this.parameter
                + ") title: (" + this.title
                + ") configuration: (" + this.configuration
                + ") content: (" + this.content
                + ") selection: (" + this.selection
                + ") affinity: (" + this.affinity
                + ") confirm: (" + this.confirm
                + ") target: (" + this.target
                + ") animation: (" + this.animation
                + ") statistics: (" +  this.statistics
                + ") extra: (" + this.extra
                + ") complete: ("  + this.completeName + ")";

    }

    public boolean isViewAction() {
        String action = this.action;
        return (action != null && action.startsWith("view-"));
    }

    /**
     * Raw Creator type, so callers receive Object and must cast to Action.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source){
            return new Action(source);
        }
        @Override
        public Object[] newArray(int size){
            return new Action[size];
        }
    };

    /**
     * The affinity is written as its enum name for ScreenMode.valueOf to read back, and the flag
     * int precedes the optional nested action.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.action);
        dest.writeValue(this.parameter);
        dest.writeValue(this.title);
        dest.writeValue(this.configuration);
        dest.writeValue(this.content);
        dest.writeValue(this.selection);
        dest.writeValue(this.confirm);
        dest.writeValue(this.target);
        dest.writeValue(this.animation);
        dest.writeValue(this.statistics);
        dest.writeValue(this.affinity != null ? this.affinity.toString() : null);
        dest.writeBundle(this.extra);
        dest.writeValue(this.completeName);
        dest.writeValue(this.completeContent);
        dest.writeInt(this.nextAction != null ? 1 : 0);
        if (this.nextAction != null)
            dest.writeParcelable(this.nextAction, flags);
    }
}
