/*
 * Holds one contact value with its ContactType and maps the type to an action name for dispatch
 * and to a localized label for display.
 */
package app.contacts;

import android.content.Context;

import app.core.StringIds;

public class ContactEntry {

    public enum ContactType { PHONE, MOBILE, WEB, EMAIL, ADDRESS, CUSTOM }

    private ContactType type;
    private String value;

    /**
     * Neither argument is checked, and a null type makes both switches below throw
     * NullPointerException.
     */
    public ContactEntry(String value, ContactType type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Intent actions used to trigger dialing, ...
     */
    public String getIntentAction() {
        // MOBILE and PHONE share the phone action, and CUSTOM matches no case and yields null.
        switch (getType()) {
            case ADDRESS:
                return "directions";
            case EMAIL:
                return "email";
            case MOBILE:
            case PHONE:
                return "phone";
            case WEB:
                return "web";
        }
        return null;
    }

    public ContactType getType() {
        return type;
    }

    /**
     * CUSTOM has no label string, so it gets an empty label.
     */
    public String getLabel(Context context) {
        switch (type) {
            case ADDRESS:
                return context.getString(StringIds.address);
            case EMAIL:
                return context.getString(StringIds.email);
            case MOBILE:
                return context.getString(StringIds.mobile);
            case PHONE:
                return context.getString(StringIds.phone);
            case WEB:
                return context.getString(StringIds.web);
        }
        return "";
    }

    public String getValue() {
        return value;
    }
}
