package cn.jpush.android.util;

/**
 * Where DeviceUtils.getOrCreateDeviceId found the device id (DeviceUtils.state holds its ordinal).
 */
public enum RegisterState {
    /**
     * Ordinals are stored, so reordering or inserting constants changes what stored values mean.
     */
    FALLBACK,
    FROM_CONFIG,
    FROM_SETTINGS,
    FROM_FILE,
    CREATED
}
