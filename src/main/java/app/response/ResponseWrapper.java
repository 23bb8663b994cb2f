/*
 * Mutable holder for a parsed response body, its sign and return code.
 */
package app.response;

public class ResponseWrapper<T> {
    public T data;
    public String sign;
    public int retCode;
}
