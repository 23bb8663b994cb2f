/*
 * Declares an empty public class with no fields or methods.
 */
package com.soldaren.common;

public class EmptyPlaceholder {
}
