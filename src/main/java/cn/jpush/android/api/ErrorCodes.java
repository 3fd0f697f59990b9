package cn.jpush.android.api;

/**
 * Why a tag set or an alias was refused.
 */
public final class ErrorCodes {

    /**
     * Alias codes 6003 and 6004 come before tag codes 6005 to 6007.
     */
    public static final int ALIAS_INVALID = 6003;
    public static final int ALIAS_LENGTH_EXCEEDED = 6004;
    public static final int TAG_INVALID = 6005;
    public static final int TAG_LENGTH_EXCEEDED = 6006;
    public static final int TAG_COUNT_EXCEEDED = 6007;
}
