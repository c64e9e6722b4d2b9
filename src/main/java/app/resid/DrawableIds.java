/*
 * Holds one int constant set in a static initializer, so it is not a compile-time constant.
 */
package app.resid;

public abstract class DrawableIds {
    public static final int dimenId;

    static {
        dimenId = 2131231000;
    }
}
