package com.weibo.graph.util;

import java.util.Formatter;

/**
 * Provide utils for string operate.
 */
public final class StringUtil {

    public static final String NEWLINE;
    public static final String TAB;
    
    public static final String EMPTY_STRING = "";
    public static final String STRING_PLACEHOLDER = "%s";

    static {
        String newLine;

        try {
            // %n gives the platform line separator. "\n" is used only if formatting throws.
            newLine = new Formatter().format("%n").toString();
        } catch (Exception e) {
            newLine = "\n"; // We know '\n' is a reasonable default in most case.
        }

        String tab;

        try {
            tab = new Formatter().format("\t").toString();
        } catch (Exception e) {
            tab = "\t";
        }

        NEWLINE = newLine;
        TAB = tab;
    }
    
    private StringUtil() {
        
    }
    
    /**
     * Is the string null or empty. 
     */
    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only strings count as empty.
        return null == str || str.trim().isEmpty();
    }

}
