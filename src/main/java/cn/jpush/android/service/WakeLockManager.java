/*
 * A single shared holder of one PowerManager.WakeLock, reached through getInstance. The lock is
 * null until setWakeLock stores one, and this class never acquires or releases it.
 */
package cn.jpush.android.service;

import android.os.PowerManager;

/**
 * Holds the push part's wake lock.
 */
public final class WakeLockManager {

    private static final WakeLockManager INSTANCE = new WakeLockManager();
    private PowerManager.WakeLock wakeLock;

    public static WakeLockManager getInstance() {
        return INSTANCE;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public void setWakeLock(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }
}
