/*
 * Tests that a string is non-null with at least one character.
 */
package com.zenratra.sdk.cconfig.utils;

public class StringUtil {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
