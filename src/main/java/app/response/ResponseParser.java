/*
 * Contract for turning response bytes into a T, optionally wrapped, and back.
 */
package app.response;

public interface ResponseParser<T> {

    ResponseWrapper<T> parseResponse(byte[] responseStr);

    T parse(byte[] responseStr);

    byte[] serialize(T t);
}
