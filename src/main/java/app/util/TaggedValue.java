package app.util;

/**
 * A value with a string label.
 */
public class TaggedValue<T> {

  public String label;
  public T value;
  
  /**
   * Value stays null until assigned; both fields are public and mutable.
   */
  public TaggedValue(String label) {
    this(label, null);
  }
  
  public TaggedValue(String label, T value) {
    this.label = label;
    this.value = value;
  }
}
