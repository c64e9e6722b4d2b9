/*
 * Categories for manifest entries, each stored as a short code string that fromCode maps back to
 * its constant.
 */
package app.sync;

/**
 * Category of a manifest entry.
 */
public enum EntryCategory {

    VOLATILE("1"),

    TRANSACTION("2"),

    BULK("3");

    private String code;

    EntryCategory(String code) {
        this.code = code;
    }

    public static EntryCategory fromCode(String code) {
        if (code != null) {
            for (EntryCategory cat : EntryCategory.values()) {
                if (cat.code.equals(code)) {
                    return cat;
                }
            }
        }
        // Null or unknown codes fall back to TRANSACTION; for example, fromCode("9") returns
        // TRANSACTION.
        return TRANSACTION;
    }

    public String getCode() {
        return this.code;
    }
}
