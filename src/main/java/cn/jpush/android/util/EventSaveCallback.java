package cn.jpush.android.util;

/**
 * Handed along with report events that JsonFileCache saves.
 */
public interface EventSaveCallback {
}
