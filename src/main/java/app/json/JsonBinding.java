/*
 * Immutable holder pairing a name with a source object and a target object, all set at
 * construction.
 */
package app.json;

public class JsonBinding {

  private final String name;
  private final Object source;
  private final Object target;

  public JsonBinding(String name, Object source, Object target) {
    this.name = name;
    this.source = source;
    this.target = target;
  }

}
