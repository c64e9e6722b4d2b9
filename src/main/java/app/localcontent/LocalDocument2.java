package app.localcontent;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A document to save to the local content store.
 *
 * @see LocalContentStore
 */
public class LocalDocument2 {

    public static final String TAG = "k";
    /**
     * The document type, also stored as the "type" property.
     */
    private String type;
    /**
     * The unique document id.
     * <br><br>
     * When the document is saved its properties will be merged with the
     * existing document properties.
     */
    private final String id;
    /**
     * The document's properties that will be saved.
     */
    private final Map properties;
    /**
     * The document's attachments that will be saved.
     */
    private final List attachments;

    public static DocumentBuilder builder() {
        return new DocumentBuilder();
    }

    public List getAttachments() {
        return attachments;
    }

    public String getId() {
        return id;
    }

    public Map getProperties() {
        return properties;
    }

    public String getType() {
        return type;
    }

    /**
     * The builder's Map and List are shared, not copied, so documents built from the same builder
     * share them.
     */
    private LocalDocument2(DocumentBuilder builder) {
        this.type = DocumentBuilder.getType(builder);
        this.id = DocumentBuilder.getId(builder);
        this.properties = DocumentBuilder.getProperties(builder);
        this.attachments = DocumentBuilder.getAttachments(builder);
    }


    public static final class DocumentBuilder {
        private String type;
        private String id;
        private Map properties = new HashMap();
        private List attachments = new ArrayList();

        private DocumentBuilder() {
        }

        static List getAttachments(DocumentBuilder instance) {
            return instance.attachments;
        }

        static String getId(DocumentBuilder instance) {
            return instance.id;
        }

        static Map getProperties(DocumentBuilder instance) {
            return instance.properties;
        }

        static String getType(DocumentBuilder instance) {
            return instance.type;
        }

        /**
         * Recurses through JSONObject into HashMap and JSONArray into ArrayList. Unsupported
         * values, including Long and JSONObject.NULL, are logged and become null, and those nulls
         * are kept inside the maps and lists. Example: {"a":[1,"x"]} becomes {a=[1, x]}.
         */
        private Object convertValue(Object value) {
            if (value instanceof String || value instanceof Integer || value instanceof Float || value instanceof Boolean ||
                    value instanceof Double) {
                return value;
            } else if (value instanceof JSONObject) {
                Iterator<String> keys = ((JSONObject) value).keys();
                HashMap props = new HashMap();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        props.put(key, convertValue(((JSONObject) value).get(key)));
                    } catch (JSONException e) {
                        Log.w(LocalDocument2.TAG, "Could not read value in JSONObject");
                    }
                }
                return props;
            } else if (value instanceof JSONArray) {
                ArrayList props = new ArrayList();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    try {
                        props.add(convertValue(((JSONArray) value).get(i)));
                    } catch (JSONException e) {
                        Log.w(LocalDocument2.TAG, "Could not read value in JSONArray");
                    }
                }
                return props;
            }

            Log.e(LocalDocument2.TAG, "Local store cant handle value of " + value.getClass().getSimpleName());
            return null;
        }

        /**
         * attachFiles casts every attachment to Binding.
         */
        public DocumentBuilder addAttachment(Binding attachment) {
            this.attachments.add(attachment);
            return this;
        }

        /**
         * Adds a single property value to the documents properties.
         * <ul>
         *     <li>Supported types:
         *     <ul>
         *         <li>{@link JSONObject}'s with supported values as their values.</li>
         *         <li>{@link JSONArray}'s with supported values as their values.</li>
         *         <li>String</li>
         *         <li>Integer</li>
         *         <li>Float</li>
         *         <li>Boolean</li>
         *         <li>Double</li>
         *     </ul>
         *     </li>
         * </ul>
         * Values of other types are stored as null.
         *
         * @param key   The key to identify the property.
         * @param value The value to store with the document.
         */
        public DocumentBuilder putProperty(String key, Object value) {
            // A null key or value is ignored silently, so setType(null) sets the field but adds no
            // "type" property.
            if (key == null || value == null) {
                return this;
            }
            Object converted = convertValue(value);
            // A repeated key replaces the earlier value.
            this.properties.put(key, converted);
            return this;

        }

        /**
         * @return a new instance of LocalDocument2.
         */
        public LocalDocument2 build() {
            LocalDocument2 localDocument = new LocalDocument2(this);
            return localDocument;
        }

        /**
         * A null id leads saveDocument to use database.createDocument() instead of database.getDocument(id).
         */
        public DocumentBuilder setId(String id) {
            this.id = id;
            return this;
        }

        /**
         * Sets the document type and stores it as the "type" property.
         */
        public DocumentBuilder setType(String type) {
            // A later putProperty("type", ...) can make the property differ from this field.
            this.type = type;
            putProperty("type", type);
            return this;
        }

    }
}
