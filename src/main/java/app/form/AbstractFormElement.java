/*
 * Empty abstract base type that declares no members or behaviour.
 */
package app.form;

public abstract class AbstractFormElement {
}
