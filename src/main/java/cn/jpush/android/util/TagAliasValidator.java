/*
 * Checks push tags and aliases against count, length and pattern limits, returning 0 when input is
 * acceptable or an ErrorCodes value for the first rule broken. The validation methods compile
 * their expressions from decoded strings on each call. The public Pattern fields are built once at
 * class load, from decoded strings and, for stringPattern, from other patterns.
 */
package cn.jpush.android.util;

import cn.jpush.android.api.ErrorCodes;

import java.util.Set;
import java.util.regex.Pattern;

public final class TagAliasValidator {

    private static final String[] strings;

    public static final Pattern tagPattern;

    public static final Pattern aliasPattern;

    public static final Pattern digitsPattern;

    public static final Pattern prefixPattern;

    public static final Pattern stringPattern;

    public static final Pattern suffixPattern;

    // Strings are stored XOR-encoded and decoded when the class loads
    static {
        strings = new String[] {decode(""), decode(""), decode("")};
        tagPattern = Pattern.compile(decode(""));
        suffixPattern = Pattern.compile(decode(""));
        prefixPattern = Pattern.compile(decode(""));
        // Needs tagPattern and prefixPattern to be assigned above; Pattern.toString returns the
        // source expression, so their regex text is spliced into this one.
        stringPattern = Pattern.compile(strings[2] + tagPattern + decode("") + prefixPattern + "");
        digitsPattern = Pattern.compile(decode(""));
        aliasPattern = Pattern.compile(decode(""));
    }

    public static int validateTagSet(Set<String> tags) {
        // A null or empty set counts as valid.
        if (null == tags || tags.isEmpty()) {
            return 0;
        }

        if (tags.size() > 100) {
            return ErrorCodes.TAG_COUNT_EXCEEDED;
        }

        Pattern pattern = Pattern.compile(strings[0]);

        // Tags are checked in the set's iteration order, and the first failing tag decides the
        // code. Length is tested before the pattern, so a 41-character tag reports
        // TAG_LENGTH_EXCEEDED whether or not it would match.
        for (String tag : tags) {
            if (tag.length() > 40) {
                return ErrorCodes.TAG_LENGTH_EXCEEDED;
            }

            if (!pattern.matcher(tag).matches()) {
                return ErrorCodes.TAG_INVALID;
            }
        }
        return 0;
    }

    public static boolean isValidTag(String tag) {
        if (null == tag) {
            return false;
        }

        Pattern pattern = Pattern.compile(strings[1]);

        // matches requires the whole tag to fit the expression, not just part of it.
        return pattern.matcher(tag).matches();
    }

    public static int validateAlias(String alias) {
        // Having no alias is accepted and returns 0.
        if (null == alias || StringUtils.isEmpty(alias)) {
            return 0;
        }

        // String.length counts UTF-16 units, so a character outside the Basic Multilingual Plane
        // uses two of the 40.
        if (alias.length() > 40) {
            return ErrorCodes.ALIAS_LENGTH_EXCEEDED;
        }

        // Uses the same expression, strings[0], as validateTagSet.
        Pattern pattern = Pattern.compile(strings[0]);
        if (!pattern.matcher(alias).matches()) {
            return ErrorCodes.ALIAS_INVALID;
        }
        return 0;
    }

    /**
     * Same five-key XOR cycle as PushLogger's decode but with different keys; index 3 gives key
     * 126.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mod = index % 5;
            chars[index] = (char) (chars[index]
                    ^ (mod == 0 ? 59 : mod == 1 ? 89 : mod == 2 ? 16 : mod == 3 ? 126 : 56));
            index++;
        }
        return new String(chars).intern();
    }
}
