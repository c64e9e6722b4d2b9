/*
 * Holds four int constants set in a static initializer. Because they are not initialized at their
 * declarations, they are not compile-time constants and are not inlined.
 */
package app.resid;

public abstract class LayoutIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    public static final int fourthId;

    static {
        firstId = 2131558458;
        secondId = 2131558569;
        thirdId = 2131558651;
        fourthId = 2131558652;
    }
}
