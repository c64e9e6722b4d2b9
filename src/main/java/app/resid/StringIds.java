/*
 * Holds two int constants set once in a static initializer.
 */
package app.resid;

public abstract class StringIds {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131689475;
        secondId = 2131689476;
    }
}
