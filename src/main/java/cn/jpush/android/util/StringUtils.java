package cn.jpush.android.util;

public final class StringUtils {

    /** Null, empty or only white space. */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean areEqual(String first, String second) {
        // Two nulls are equal.
        return first == null ? second == null : first.equals(second);
    }

    /** An id without its dashes. */
    public static String normalize(String value) {
        // Null throws; "a-b-c" gives "abc".
        return value.replace("-", "");
    }
}
