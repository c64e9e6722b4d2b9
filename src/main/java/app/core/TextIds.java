package app.core;

public abstract class TextIds {
    /**
     * stringIdC skips one value after stringIdB, so ids are not consecutive.
     */
    public static final int stringIdA = 2131820544; public static final int stringIdB = 2131820545; public static final int stringIdC = 2131820547;
}
