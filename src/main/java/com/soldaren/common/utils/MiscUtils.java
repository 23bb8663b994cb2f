/*
 * Declares an empty final class with no members.
 */
package com.soldaren.common.utils;

public final class MiscUtils {}
