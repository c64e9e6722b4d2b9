package app.core;

import se.lanteno.taltetro.R;

public abstract class TextIds {
    /**
     * stringIdC skips one value after stringIdB, so ids are not consecutive.
     */
    public static final int stringIdA = 2131820544; public static final int stringIdB = 2131820545; public static final int stringIdC = 2131820547;

    /**
     * Raw resources: the bundled messages (Java properties) and the JavaScript shim that WebBridge
     * injects into web pages.
     */
    public static final int defaultMessages = R.raw.default_messages;
    public static final int swedishMessages = R.raw.swedish_messages;
    public static final int javascriptInterface = R.raw.javascript_interface;
}
