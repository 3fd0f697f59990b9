/*
 * Pairs a key string with a value string taken from a PushMessage and keeps a reference to the
 * PushMessage that owns the pair. Two instances are equal only when both keys are non-empty and
 * equal, and their values are either both empty or both non-empty and equal. The text form joins
 * two decoded table strings with the key and the value.
 */
package cn.jpush.android.action;

import cn.jpush.android.util.StringUtils;

public final class MessageKey {
    /**
     * Filled once by the static block below with two entries, which toString places before the key
     * and before the value.
     */
    private static final String[] strings;
    public String key;
    public String value;
    final PushMessage message;

    // Decodes the XOR-obfuscated string table.
    static {
        // Each finished string is stored at slot, and the code then moves on to the next slot: the
        // first pass fills slot 0, then stage becomes 0 and slot 1, and the second pass publishes
        // the array.
        String[] decoded = new String[2];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length == 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int mod = keyIndex % 5;
                        // Each character is XORed with one of five key values, chosen by its
                        // position modulo 5, so position 0 uses 42, position 1 uses 77 and
                        // position 5 uses 42 again.
                        chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 23 : 33 : 34 : 77 : 42));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String text = new String(chars).intern();
                    if (stage != 0) {
                        decoded[slot] = text;
                        encoded = "";
                        stage = 0;
                        slot = 1;
                        break;
                    }
                    decoded[slot] = text;
                    strings = decoded;
                    break outer;
                }
                pending = 1;
            }
        }
    }

    /**
     * Only key and value are copied from source; owner is kept as the back-reference and plays no
     * part in equals.
     */
    public MessageKey(final PushMessage owner, final PushMessage source) {
        super();
        this.message = owner;
        this.key = source.key;
        this.value = source.value;
    }

    @Override
    public final boolean equals(final Object object) {
        if (!(object instanceof MessageKey)) {
            return false;
        }
        final MessageKey other = (MessageKey) object;
        // An empty key on either side makes the objects unequal, even when both keys are empty.
        // For example, key "id" with value "x" against key "id" with an empty value gives false,
        // because only one value is empty.
        if (!StringUtils.isEmpty(this.key)
                && !StringUtils.isEmpty(other.key)) {
            if (!StringUtils.areEqual(this.key, other.key)) {
                return false;
            }
            if (StringUtils.isEmpty(this.value) && StringUtils.isEmpty(other.value)) {
                return true;
            }
            if (!StringUtils.isEmpty(this.value)
                    && !StringUtils.isEmpty(other.value)
                    && StringUtils.areEqual(this.value, other.value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        // Output has the form strings[0] + key + strings[1] + value.
        return new StringBuilder(strings[0]).append(this.key).append(strings[1]).append(this.value).toString();
    }
}
