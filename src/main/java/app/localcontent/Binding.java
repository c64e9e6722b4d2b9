package app.localcontent;

/**
 * A file attached to a local document: the attachment name, its content type and the file:// or
 * content:// uri it is read from.
 */
public class Binding {

    private final String name;
    private final String contentType;
    private final String source;

    public Binding(String name, String contentType, String source) {
        this.name = name;
        this.contentType = contentType;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public Object getSource() {
        return source;
    }
}
