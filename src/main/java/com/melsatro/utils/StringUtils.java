package com.melsatro.utils;

/**
 * String checks for user input and stored values.
 */
public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for an optionally signed whole number, e.g. "7", "-3", "+12"; false for "", "1.5" or
     * "abc".
     */
    public static boolean isNumber(String s) {
        return s != null && s.matches("[+-]?\\d+");
    }
}
