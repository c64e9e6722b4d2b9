package app.store;

import java.io.IOException;

public class ConfigParseException extends IOException {
    /**
     * The message comes from pOriginal, and the cause comes from pOriginal.getCause(), not from
     * pOriginal itself.
     */
    public ConfigParseException(Exception pOriginal) {
        super(pOriginal.getMessage());
        initCause(pOriginal.getCause());
    }
}
