/*
 * Keeps one shared table from field type names to the factories that build each field's state
 * object and view. Every factory registered in the constructor, and any registered later, gets the
 * next integer index, and all type names declared by that factory map to the same entry, so
 * getViewType gives them the same number. createField, createView and getViewType all look up the
 * name in this table.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import app.content.Content;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FormCallbacks;

public class FieldRegistry {

    private static final FieldRegistry INSTANCE = new FieldRegistry();

    /**
     * Pairs a factory with the view-type index it was given at registration.
     */
    private static class FieldEntry {
        private FieldFactory factory;
        private int index;

        FieldEntry(final int index, final FieldFactory factory) {
            this.index = index;
            this.factory = factory;
        }

        static FieldFactory getFactory(final FieldEntry entry) {
            return entry.factory;
        }

        static int getIndex(FieldEntry entry) {
            return entry.index;
        }
    }

    /**
     * Raw map from a type name String to its FieldEntry.
     */
    private HashMap factories = new HashMap();

    private int nextIndex = 0;

    public static FieldRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * The 17 factories get indexes 0 to 16 in this order, so TextFieldFactory is 0 and
     * InputBarCodeFactory is 16; reordering the calls changes every view type.
     */
    private FieldRegistry() {
        register(new TextField.TextFieldFactory());
        register(new SpaceField.SpaceFactory());
        register(new ButtonField.ButtonFieldFactory());
        register(new ImageField.ImageFieldFactory());
        register(new InputTextField.TextFieldFactory());
        register(new InputAudio.InputAudioFactory());
        register(new InputDropdown.InputDropdownFactory());
        register(new ItemField.ItemFactory());
        register(new InputRadioButton.InputRadioButtonFactory());
        register(new InputCheckbox.InputCheckboxFactory());
        register(new InputSlider.InputSliderFactory());
        register(new InputTime.TimeFactory());
        register(new InputTextArea.TextAreaFactory());
        register(new InputImage.InputImageFactory());
        register(new InputSignature.InputSignatureFactory());
        register(new InputVideo.VideoFactory());
        register(new InputBarCode.InputBarCodeFactory());
    }

    public FieldState createField(String name, Context context, JSONObject properties, Content content, FormCallbacks formCallbacks) {
        // An unregistered name makes get return null and getFactory throw a NullPointerException;
        // the same applies to createView and getViewType.
        return FieldEntry.getFactory((FieldEntry) factories.get(name)).createField(context, properties, content, formCallbacks);
    }

    public View createView(String name, ViewGroup parent, LayoutInflater inflater) {
        return FieldEntry.getFactory((FieldEntry) factories.get(name)).createView(parent, inflater);
    }

    public int getViewType(String name) {
        return FieldEntry.getIndex((FieldEntry) factories.get(name));
    }

    /**
     * A type name already registered by an earlier factory is overwritten by the new entry, and
     * nextIndex advances once per factory, not once per name.
     */
    public void register(FieldFactory sf) {
        Set fieldTypes = sf.getFieldTypes();
        FieldEntry entry = new FieldEntry(nextIndex, sf);
        for (String fieldType : ((Set<String>) fieldTypes)) {
            factories.put(fieldType, entry);
        }
        nextIndex++;
    }
}
