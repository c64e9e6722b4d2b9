/*
 * Holds three consecutive int constants and nothing else.
 */
package app.core;

public abstract class ResIds {
    public static final int firstAttrId = 2130903040;
    public static final int secondAttrId = 2130903041;
    public static final int thirdAttrId = 2130903042;
}
