package cn.jpush.android.util;

/**
 * How often the network came and went while the push part ran.
 */
public final class CounterStats {

    /**
     * Unsynchronized statics; they start at zero in each process.
     */
    public static int connectCount;
    public static int disconnectCount;
}
