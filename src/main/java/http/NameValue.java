package http;

/**
 * A form field.
 */
public interface NameValue {
    String getName();

    String getValue();
}
