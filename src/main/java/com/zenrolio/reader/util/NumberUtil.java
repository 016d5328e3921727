/*
 * Parses strings to int or float, treating null or empty as 0; other non-numeric text still throws
 * NumberFormatException.
 */
package com.zenrolio.reader.util;

public class NumberUtil {
    public static int string2int(String str) {
        int reValue = (str == null || str.equals("")) ? 0 : Integer
                .parseInt(str);
        return reValue;
    }

    public static float string2float(String str) {
        float reValue = (str == null || str.equals("")) ? 0 : Float
                .parseFloat(str);
        return reValue;
    }
}
