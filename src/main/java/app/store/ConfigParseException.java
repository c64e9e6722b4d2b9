package app.store;

import java.io.IOException;

public class ConfigParseException extends IOException {
    /**
     * The message comes from original, and the cause comes from original.getCause(), not from
     * original itself.
     */
    public ConfigParseException(Exception original) {
        super(original.getMessage());
        initCause(original.getCause());
    }
}
