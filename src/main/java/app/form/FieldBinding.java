/*
 * Receives values pushed by FieldValueBus for the dotted key it reports.
 */
package app.form;

public interface FieldBinding {


	void setValue2(String text);


	String getKey();


}
