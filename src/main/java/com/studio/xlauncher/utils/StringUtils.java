package com.studio.xlauncher.utils;

/**
 * Text helpers for app labels.
 */
public class StringUtils {
    private static final String tag = "StringUtils";

    /**
     * Removes every kind of white space from a label (line breaks, tabs, non-breaking and
     * zero-width spaces), so "微 信\n" becomes "微信". Null gives "".
     */
    public static String format(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c) || Character.isSpaceChar(c) || c == '\u200B' || c == '\uFEFF') {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Similarity of two strings from their Levenshtein edit distance: 1 - distance / length of
     * the longer one, case-insensitive. Equal strings give 1, "地图" and "高德地图" give 0.5; a null
     * or empty string gives 0.
     */
    public static float levenshtein(String str1, String str2) {
        if (str1 == null || str2 == null || str1.length() == 0 || str2.length() == 0) {
            return 0f;
        }
        String s1 = str1.toLowerCase();
        String s2 = str2.toLowerCase();
        int len1 = s1.length();
        int len2 = s2.length();
        int[] prev = new int[len2 + 1];
        int[] curr = new int[len2 + 1];
        for (int j = 0; j <= len2; j++) {
            prev[j] = j;
        }
        for (int i = 1; i <= len1; i++) {
            curr[0] = i;
            char c1 = s1.charAt(i - 1);
            for (int j = 1; j <= len2; j++) {
                int cost = c1 == s2.charAt(j - 1) ? 0 : 1;
                curr[j] = Math.min(Math.min(curr[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
            }
            int[] tmp = prev;
            prev = curr;
            curr = tmp;
        }
        int distance = prev[len2];
        return 1f - (float) distance / Math.max(len1, len2);
    }
}
