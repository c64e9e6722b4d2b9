package app.resid;

/**
 * Literal initializers make these compile-time constants, so they are inlined into classes that
 * use them.
 */
public abstract class AttrIds {
    public static final int firstId = 2130771999;
    public static final int secondId = 2130772019;
}
