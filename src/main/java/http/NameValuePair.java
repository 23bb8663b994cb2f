/*
 * The plain NameValue: a name and a value fixed at construction, such as the ("act", "bulk") field
 * the message tests post.
 */
package http;

public class NameValuePair implements NameValue {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
