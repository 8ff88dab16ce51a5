package com.rensalix.yelli.utility;

/**
 * Static helpers for text that comes from the server.
 */
public class Utility {

    /**
     * Never returns null: null becomes "", anything else is trimmed. Callers chain concat and
     * equalsIgnoreCase on the result.
     */
    public static String normalizeString(String text) {
        if (text == null) {
            return "";
        }
        return text.trim();
    }
}
