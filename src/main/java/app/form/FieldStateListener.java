package app.form;

/**
 * The view side of a form field: a FieldState reports its changes to it, through the listener type the field declares.
 */
public interface FieldStateListener {

}
