/*
 * Namespaces string preferences: each key gets keyPrefix prepended before it is handed to the
 * inherited getValue or setValue, so callers use short names while the stored entries share one
 * prefix.
 */
package cn.jpush.android.util;

public final class PrefsHelper
    extends BaseStore
{
    /**
     * Built once at class load, and every key passes through it, so changing it makes earlier
     * entries unreachable through this class.
     */
    private static final String keyPrefix;

    // Decodes the key prefix from its XOR-encoded form.
    static
    {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        if (length <= 1 || length > i)
        {
            do
            {
                int j = i;
                while (true)
                {
                    char c = chars[i];
                    int k = j % 5;
                    chars[i] = (char) (c ^ (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 60 : 9 : 126 : 109 : 85));
                    j++;
                    if (length != 0)
                    {
                        break;
                    }
                    i = length;
                }
                i = j;
            } while (length > i);
        }
        keyPrefix = new String(chars).intern();
    }

    public static String getString(String key)
    {
        // A missing key falls back to an empty-string default.
        return getValue(keyPrefix + key, "");
    }

    public static void putString(String key, String value)
    {
        setValue(keyPrefix + key, value);
    }
}
