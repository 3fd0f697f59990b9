/*
 * Keeps push-service settings in one private SharedPreferences file and copies them into static
 * fields and setters of PushService and ServiceInterface. initialize opens the file through
 * getPrefs and applies what is stored; saveSettings copies recognised entries from a JSON object
 * into the file, commits, and applies them again, so new values take effect at once. The generic
 * get and put helpers read or write any key in the same file without applying anything, and
 * nextSequence keeps a rolling counter there. Every file name, key and sentinel comes from the
 * string table built by the static initializer, and all methods share one cached preferences
 * handle set by the first call that reaches getPrefs.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.JPushConfig;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holder of only static members; all callers share the same string table and the same cached
 * preferences handle.
 */
public final class ConfigStore {
    /**
     * Decoded table addressed purely by position: slot 0 names the preferences file, slot 15 is
     * the default that marks an absent string setting, and most other slots are keys. Reordering
     * the table would silently swap keys.
     */
    private static final String[] strings;
    /**
     * Cached handle for the settings file, null until getPrefs first runs; applySavedSettings and
     * nextSequence read it directly and so rely on getPrefs having been called before them.
     */
    private static SharedPreferences prefs;

    // Decodes the obfuscated string table (XOR with a five-byte key).
    static {
        // Holds 49 entries. The default branch (state -1) fills slot 0, each later state k fills
        // slot k+1, and state 47 fills slot 48 and leaves the loop, so every slot is written
        // exactly once in order.
        String[] decoded = new String[49];
        String encoded = "";
        int state = -1;
        int index = 0;

        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decoding;
            // A one-character string starts in decoding mode at once. A longer one first passes
            // the length check below, so a zero-length string is stored without any character
            // being changed.
            if (length == 1) {
                pos = 0;
                decoding = 1;
            } else {
                pos = 0;
                decoding = 0;
            }

            while (true) {
                if (decoding != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char current = chars[pos];
                        int keyPos = keyIndex % 5;
                        // Each character is XORed once with a key value chosen by its position
                        // modulo 5, so positions 0, 5, 10 and so on share one key value.
                        chars[pos] = (char) (current ^ (keyPos != 0 ? keyPos != 1 ? keyPos != 2 ? keyPos != 3 ? 99 : 9 : 76 : 30 : 97));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    // Moves on to the next character and returns to the length check, which either
                    // finishes the string or switches decoding back on for the following
                    // character.
                    pos = keyIndex;
                    decoding = 0;
                    continue;
                }

                if (length <= pos) {
                    // Interning makes equal decoded strings share one instance.
                    String value = (new String(chars)).intern();
                    // The state records which table entry is being decoded: it picks the target
                    // slot and then loads the next encoded input, until state 47 ends the whole
                    // loop.
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            state = 1;
                            index = 2;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            state = 2;
                            index = 3;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            encoded = "";
                            state = 5;
                            index = 6;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            encoded = "";
                            state = 6;
                            index = 7;
                            continue outer;
                        case 6:
                            decoded[index] = value;
                            encoded = "";
                            state = 7;
                            index = 8;
                            continue outer;
                        case 7:
                            decoded[index] = value;
                            encoded = "";
                            state = 8;
                            index = 9;
                            continue outer;
                        case 8:
                            decoded[index] = value;
                            encoded = "";
                            state = 9;
                            index = 10;
                            continue outer;
                        case 9:
                            decoded[index] = value;
                            encoded = "";
                            state = 10;
                            index = 11;
                            continue outer;
                        case 10:
                            decoded[index] = value;
                            encoded = "";
                            state = 11;
                            index = 12;
                            continue outer;
                        case 11:
                            decoded[index] = value;
                            encoded = "";
                            state = 12;
                            index = 13;
                            continue outer;
                        case 12:
                            decoded[index] = value;
                            encoded = "";
                            state = 13;
                            index = 14;
                            continue outer;
                        case 13:
                            decoded[index] = value;
                            encoded = "";
                            state = 14;
                            index = 15;
                            continue outer;
                        case 14:
                            decoded[index] = value;
                            encoded = "";
                            state = 15;
                            index = 16;
                            continue outer;
                        case 15:
                            decoded[index] = value;
                            encoded = "";
                            state = 16;
                            index = 17;
                            continue outer;
                        case 16:
                            decoded[index] = value;
                            encoded = "";
                            state = 17;
                            index = 18;
                            continue outer;
                        case 17:
                            decoded[index] = value;
                            encoded = "";
                            state = 18;
                            index = 19;
                            continue outer;
                        case 18:
                            decoded[index] = value;
                            encoded = "";
                            state = 19;
                            index = 20;
                            continue outer;
                        case 19:
                            decoded[index] = value;
                            encoded = "";
                            state = 20;
                            index = 21;
                            continue outer;
                        case 20:
                            decoded[index] = value;
                            encoded = "";
                            state = 21;
                            index = 22;
                            continue outer;
                        case 21:
                            decoded[index] = value;
                            encoded = "";
                            state = 22;
                            index = 23;
                            continue outer;
                        case 22:
                            decoded[index] = value;
                            encoded = "";
                            state = 23;
                            index = 24;
                            continue outer;
                        case 23:
                            decoded[index] = value;
                            encoded = "";
                            state = 24;
                            index = 25;
                            continue outer;
                        case 24:
                            decoded[index] = value;
                            encoded = "";
                            state = 25;
                            index = 26;
                            continue outer;
                        case 25:
                            decoded[index] = value;
                            encoded = "";
                            state = 26;
                            index = 27;
                            continue outer;
                        case 26:
                            decoded[index] = value;
                            encoded = "";
                            state = 27;
                            index = 28;
                            continue outer;
                        case 27:
                            decoded[index] = value;
                            encoded = "";
                            state = 28;
                            index = 29;
                            continue outer;
                        case 28:
                            decoded[index] = value;
                            encoded = "";
                            state = 29;
                            index = 30;
                            continue outer;
                        case 29:
                            decoded[index] = value;
                            encoded = "";
                            state = 30;
                            index = 31;
                            continue outer;
                        case 30:
                            decoded[index] = value;
                            encoded = "";
                            state = 31;
                            index = 32;
                            continue outer;
                        case 31:
                            decoded[index] = value;
                            encoded = "";
                            state = 32;
                            index = 33;
                            continue outer;
                        case 32:
                            decoded[index] = value;
                            encoded = "";
                            state = 33;
                            index = 34;
                            continue outer;
                        case 33:
                            decoded[index] = value;
                            encoded = "";
                            state = 34;
                            index = 35;
                            continue outer;
                        case 34:
                            decoded[index] = value;
                            encoded = "";
                            state = 35;
                            index = 36;
                            continue outer;
                        case 35:
                            decoded[index] = value;
                            encoded = "";
                            state = 36;
                            index = 37;
                            continue outer;
                        case 36:
                            decoded[index] = value;
                            encoded = "";
                            state = 37;
                            index = 38;
                            continue outer;
                        case 37:
                            decoded[index] = value;
                            encoded = "";
                            state = 38;
                            index = 39;
                            continue outer;
                        case 38:
                            decoded[index] = value;
                            encoded = "";
                            state = 39;
                            index = 40;
                            continue outer;
                        case 39:
                            decoded[index] = value;
                            encoded = "";
                            state = 40;
                            index = 41;
                            continue outer;
                        case 40:
                            decoded[index] = value;
                            encoded = "";
                            state = 41;
                            index = 42;
                            continue outer;
                        case 41:
                            decoded[index] = value;
                            encoded = "";
                            state = 42;
                            index = 43;
                            continue outer;
                        case 42:
                            decoded[index] = value;
                            encoded = "";
                            state = 43;
                            index = 44;
                            continue outer;
                        case 43:
                            decoded[index] = value;
                            encoded = "";
                            state = 44;
                            index = 45;
                            continue outer;
                        case 44:
                            decoded[index] = value;
                            encoded = "";
                            state = 45;
                            index = 46;
                            continue outer;
                        case 45:
                            decoded[index] = value;
                            encoded = "";
                            state = 46;
                            index = 47;
                            continue outer;
                        case 46:
                            decoded[index] = value;
                            encoded = "";
                            state = 47;
                            index = 48;
                            continue outer;
                        case 47:
                            decoded[index] = value;
                            break outer;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            continue outer;
                    }
                }

                decoding = 1;
            }
        }

        // Publishes the table only after all 49 slots are filled, so no method can observe a
        // partly decoded table.
        strings = decoded;
        // The handle cannot be opened here because no Context is available yet; getPrefs opens it
        // lazily on first use.
        prefs = null;
    }

    /**
     * Opens or reuses the shared handle, then returns the stored int or the default when the key
     * is absent. A key stored under another type makes SharedPreferences throw ClassCastException,
     * which is not caught here.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        getPrefs(context);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Same lazy open as getInt, for long values; the default is returned only when the key is
     * absent.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        getPrefs(context);
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Same lazy open as getInt, for string values; no reapplying of settings happens on read.
     */
    public static String getString(Context context, String key, String defaultValue) {
        getPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Pushes each stored setting into the runtime. An absent string key returns the slot 15
     * default and is skipped; an absent int or long key returns -1 and is skipped. Text toggles
     * compare the lowercased value with slot 27 (switch on) and slot 33 (switch off); any other
     * text leaves the current field unchanged. Each key is read independently, so one missing key
     * does not affect the others.
     */
    private static void applySavedSettings() {
        PushLogger.noop3();
        // The guard runs before any comparison, so a stored value equal to the sentinel is treated
        // the same as an absent one.
        String value = prefs.getString(strings[20], strings[15]);
        if (!value.equals(strings[15])) {
            if (value.toLowerCase().equals(strings[27])) {
                PushService.vibrateOn = true;
            } else if (value.toLowerCase().equals(strings[33])) {
                PushService.vibrateOn = false;
            }

            new StringBuilder(strings[8]).append(value).toString();
            PushLogger.noop2();
        }

        value = prefs.getString(strings[6], strings[15]);
        if (!value.equals(strings[15])) {
            if (value.toLowerCase().equals(strings[27])) {
                PushService.soundEnabled = true;
            } else if (value.toLowerCase().equals(strings[33])) {
                PushService.soundEnabled = false;
            }
        }

        value = prefs.getString(strings[16], strings[15]);
        if (!value.equals(strings[15])) {
            if (value.toLowerCase().equals(strings[27])) {
                PushService.setReportEnabled(true);
            } else if (value.toLowerCase().equals(strings[33])) {
                PushService.setReportEnabled(false);
            }

            new StringBuilder(strings[24]).append(value).toString();
            PushLogger.noop2();
        }

        value = prefs.getString(strings[10], strings[15]);
        if (!value.equals(strings[15])) {
            if (value.toLowerCase().equals(strings[27])) {
                PushService.soundOn = true;
            } else if (value.toLowerCase().equals(strings[33])) {
                PushService.soundOn = false;
            }

            new StringBuilder(strings[19]).append(value).toString();
            PushLogger.noop2();
        }

        // This toggle is stored as an int: 1 turns the light on, 0 turns it off, and any other
        // value except -1 leaves the field unchanged.
        int configInt = prefs.getInt(strings[12], -1);
        if (configInt != -1) {
            if (configInt == 1) {
                PushService.lightOn = true;
            } else if (configInt == 0) {
                PushService.lightOn = false;
            }

            new StringBuilder(strings[22]).append(PushService.lightOn).toString();
            PushLogger.noop2();
        }

        value = prefs.getString(strings[1], strings[15]);
        if (!value.equals(strings[15])) {
            if (value.toLowerCase().equals(strings[27])) {
                PushService.notificationEnabled = true;
            } else if (value.toLowerCase().equals(strings[33])) {
                PushService.notificationEnabled = false;
            }
        }

        // Unlike the other strings, this key defaults to the empty string and is tested with
        // StringUtils.isEmpty, so both an absent key and a stored empty value leave the cache path
        // alone.
        value = prefs.getString(strings[18], "");
        if (!StringUtils.isEmpty(value)) {
            JsonFileCache.setCachePath(value);
        }

        value = prefs.getString(strings[31], strings[15]);
        if (!value.equals(strings[15])) {
            if (value.toLowerCase().equals(strings[27])) {
                PushService.setStatisticsEnabled(true);
            } else if (value.toLowerCase().equals(strings[33])) {
                PushService.setStatisticsEnabled(false);
            }
        }

        value = prefs.getString(strings[29], strings[15]);
        if (!value.equals(strings[15])) {
            if (value.toLowerCase().equals(strings[27])) {
                PushService.setLocationEnabled(true);
            } else if (value.toLowerCase().equals(strings[33])) {
                PushService.setLocationEnabled(false);
            }
        }

        // For all int settings, -1 means unset, so a stored value of -1 can never be applied as a
        // real setting.
        configInt = prefs.getInt(strings[3], -1);
        if (configInt != -1) {
            PushService.setReconnectInterval(configInt);
        }

        configInt = prefs.getInt(strings[7], -1);
        if (configInt != -1) {
            // The new interval is assigned before the heartbeat is restarted. The restart uses the
            // application context held in JPushConfig, because this method is given no Context of
            // its own.
            PushService.heartbeatSeconds = configInt;
            ServiceInterface.restartHeartbeat(JPushConfig.appContext);
        }

        configInt = prefs.getInt(strings[21], -1);
        if (configInt != -1) {
            // Both the field and the update call receive the port; the host at the next step is
            // handled the same way.
            PushService.serverPort = configInt;
            PushService.updateServerPort(configInt);
        }

        value = prefs.getString(strings[14], strings[15]);
        if (!value.equals(strings[15])) {
            PushService.serverHost = value;
            PushService.updateServerHost(value);
        }

        value = prefs.getString(strings[28], strings[15]);
        if (!value.equals(strings[15])) {
            PushService.setBackupHosts(value);
        }

        value = prefs.getString(strings[17], strings[15]);
        if (!value.equals(strings[15])) {
            PushService.setReportHost(value);
        }

        configInt = prefs.getInt(strings[32], -1);
        if (configInt != -1) {
            PushService.retryMode = configInt;
        }

        value = prefs.getString(strings[13], strings[15]);
        if (!value.equals(strings[15])) {
            PushService.setStatisticsHost(value);
        }

        configInt = prefs.getInt(strings[23], -1);
        if (configInt != -1) {
            PushService.setStatisticsPort(configInt);
        }

        value = prefs.getString(strings[5], strings[15]);
        if (!value.equals(strings[15])) {
            PushService.serviceMode = value;
        }

        value = prefs.getString(strings[25], strings[15]);
        if (!value.equals(strings[15])) {
            if (value.toLowerCase().equals(strings[27])) {
                PushService.setWakeLockEnabled(true);
            } else if (value.toLowerCase().equals(strings[33])) {
                PushService.setWakeLockEnabled(false);
            }
        }

        configInt = prefs.getInt(strings[30], -1);
        if (configInt != -1) {
            PushService.setReportInterval(configInt);
        }

        // saveSettings never writes this key, nor the keys in slots 18 and 30 read above; these
        // values appear here only when another writer of this preferences file has stored them.
        configInt = prefs.getInt(strings[4], -1);
        if (configInt != -1) {
            PushService.hostIndex = configInt;
        }

        configInt = prefs.getInt(strings[34], -1);
        if (configInt != -1) {
            ServiceInterface.setRetryCount(configInt);
        }

        configInt = prefs.getInt(strings[26], -1);
        if (configInt != -1) {
            ServiceInterface.setRetryInterval(configInt);
        }

        value = prefs.getString(strings[9], strings[15]);
        if (!value.equals(strings[15])) {
            ServiceInterface.setSilenceStart(value);
        }

        value = prefs.getString(strings[2], strings[15]);
        if (!value.equals(strings[15])) {
            ServiceInterface.setSilenceEnd(value);
        }

        // The session duration is the only long setting; -1L marks it as absent.
        long longConfig = prefs.getLong(strings[11], -1L);
        if (-1L != longConfig) {
            PushService.sessionDuration = longConfig;
        }

    }

    /**
     * Entry point: opening the handle first is required because applySavedSettings reads the prefs
     * field directly. Any exception, such as a null context or a key stored with an unexpected
     * type, is caught and not rethrown. Settings applied before the failing key stay in effect,
     * and those after it are not applied.
     */
    public static void initialize(Context context) {
        try {
            getPrefs(context);
            applySavedSettings();
        } catch (Exception e) {
            e.getMessage();
            PushLogger.noop5();
        }

    }

    /**
     * Copies each recognised key from the JSON object into the preferences file, skipping string
     * entries equal to the slot 15 default and numeric entries equal to -1. Keys that are absent
     * keep their previously stored values; nothing is ever removed. Unlike initialize, this method
     * has no catch, so an exception from the JSON handling or from applying settings reaches the
     * caller.
     */
    public static void saveSettings(Context context, JSONObject configJson) {
        // Calling getPrefs here also sets the shared field that applySavedSettings relies on at
        // the end of this method.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        String value = configJson.optString(strings[20], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[20], value);
        }

        value = configJson.optString(strings[25], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[25], value);
        }

        // optInt returns the -1 fallback for a missing key and for a value it cannot turn into an
        // int, so both cases leave the stored value untouched.
        int intValue = configJson.optInt(strings[7], -1);
        if (intValue != -1) {
            editor.putInt(strings[7], intValue);
        }

        intValue = configJson.optInt(strings[12], -1);
        if (intValue != -1) {
            editor.putInt(strings[12], intValue);
        }

        intValue = configJson.optInt(strings[3], -1);
        if (intValue != -1) {
            editor.putInt(strings[3], intValue);
        }

        value = configJson.optString(strings[29], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[29], value);
        }

        value = configJson.optString(strings[14], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[14], value);
        }

        value = configJson.optString(strings[28], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[28], value);
        }

        value = configJson.optString(strings[13], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[13], value);
        }

        intValue = configJson.optInt(strings[21], -1);
        if (intValue != -1) {
            editor.putInt(strings[21], intValue);
        }

        value = configJson.optString(strings[17], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[17], value);
        }

        value = configJson.optString(strings[10], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[10], value);
        }

        value = configJson.optString(strings[16], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[16], value);
        }

        value = configJson.optString(strings[31], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[31], value);
        }

        value = configJson.optString(strings[5], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[5], value);
        }

        value = configJson.optString(strings[1], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[1], value);
        }

        value = configJson.optString(strings[6], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[6], value);
        }

        intValue = configJson.optInt(strings[23], -1);
        if (intValue != -1) {
            editor.putInt(strings[23], intValue);
        }

        intValue = configJson.optInt(strings[34], -1);
        if (intValue != -1) {
            editor.putInt(strings[34], intValue);
        }

        intValue = configJson.optInt(strings[26], -1);
        if (intValue != -1) {
            editor.putInt(strings[26], intValue);
        }

        value = configJson.optString(strings[9], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[9], value);
        }

        value = configJson.optString(strings[2], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[2], value);
        }

        intValue = configJson.optInt(strings[32], -1);
        if (intValue != -1) {
            editor.putInt(strings[32], intValue);
        }

        // The keys in slots 37 and 45, and the range key handled next, are stored here but not
        // read by applySavedSettings.
        value = configJson.optString(strings[37], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[37], value);
        }

        value = configJson.optString(strings[45], strings[15]);
        if (!value.equals(strings[15])) {
            editor.putString(strings[45], value);
        }

        // A range setting is stored only after it passes a pattern check and every listed range
        // expands without error; otherwise the previously stored value is kept.
        value = configJson.optString(strings[41], strings[15]);
        if (!value.equals(strings[15])) {
            // The pattern is assembled from table entries, with slot 44 placed between the four
            // other pieces; matches() requires the whole value to fit, not just part of it.
            String regex = strings[35] + strings[44] + strings[36] + strings[44] + strings[42] + strings[44] + strings[46];
            if (!Pattern.compile(regex).matcher(value).matches()) {
                new StringBuilder(strings[39]).append(value).toString();
                PushLogger.noop5();
            } else {
                // The first split element is kept as a prefix for the rebuilt value, and the
                // second holds the list of ranges that is split into portions below.
                String[] elements = value.split("");
                String numbers = elements[1];
                new StringBuilder(strings[40]).append(numbers).toString();
                PushLogger.noop1();
                String[] portions = numbers.split("");
                ArrayList<String> sections = new ArrayList<String>();
                boolean rangesValid = true;

                // Expands each "start-end" range into its single numbers.
                for (String portion : portions) {
                    new StringBuilder(strings[47]).append(portion).toString();
                    PushLogger.noop1();
                    // Each portion splits on slot 43 into a start bound and an end bound. A
                    // missing bound or a non-numeric one throws, and the catch below treats that
                    // portion as invalid.
                    String[] bounds = portion.split(strings[43]);

                    try {
                        Integer start = Integer.parseInt(bounds[0]);
                        Integer end = Integer.parseInt(bounds[1]);
                        // Only a strictly increasing range is accepted, so a range whose two
                        // bounds are equal is rejected like a reversed one. For example, a range
                        // from 8 to 10 adds "8", "9" and "10".
                        if (end.intValue() > start.intValue()) {
                            for (int number = start; number <= end.intValue(); ++number) {
                                // The contains check keeps each number once, in order of first
                                // appearance. If a range from 9 to 12 follows the one from 8 to
                                // 10, it adds only "11" and "12", and the list is not sorted.
                                if (!sections.contains(String.valueOf(number))) {
                                    sections.add(String.valueOf(number));
                                }
                            }
                        } else {
                            new StringBuilder(strings[39]).append(value).toString();
                            PushLogger.noop5();
                            // Processing does not stop at an invalid portion; the remaining
                            // portions are still parsed, but the flag already prevents anything
                            // from being saved.
                            rangesValid = false;
                        }
                    } catch (Exception e) {
                        new StringBuilder(strings[39]).append(value).toString();
                        PushLogger.noop9();
                        rangesValid = false;
                    }
                }

                // One bad portion discards the whole value, including numbers taken from valid
                // portions, so nothing is written under slot 41 in that case.
                if (rangesValid) {
                    StringBuilder builder = new StringBuilder();
                    // The rebuilt value starts with the prefix element and then appends each
                    // expanded number followed by a separator; the last character is removed
                    // before storing.
                    builder.append(elements[0] + "");

                    for (String number : sections) {
                        builder.append(number);
                        builder.append("");
                    }

                    builder.deleteCharAt(builder.length() - 1);
                    value = builder.toString();
                    editor.putString(strings[41], value);
                    new StringBuilder(strings[38]).append(value).toString();
                    PushLogger.noop2();
                }
            }
        }

        // The session duration is read as a long with -1L as its absent marker, matching how
        // applySavedSettings reads it.
        long longValue = configJson.optLong(strings[11], -1L);
        if (longValue != -1L) {
            editor.putLong(strings[11], longValue);
        }

        // The commit must come before applySavedSettings, because the reapply reads from the same
        // preferences and must see the values just written.
        editor.commit();
        applySavedSettings();
    }

    /**
     * Returns the next value of a counter stored in the same file, persisting it before returning.
     * With no stored value the base is 100, so the first call returns 101. A stored 32766 gives
     * (32766 + 1) % 32767 = 0, so results stay within 0 to 32766 and never go negative.
     */
    public static short nextSequence(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        short sequenceId = (short)((prefs.getInt(strings[48], 100) + 1) % Short.MAX_VALUE);
        // The short is widened back to int for storage, and the next call reads it as its base.
        editor.putInt(strings[48], sequenceId);
        editor.commit();
        return sequenceId;
    }

    /**
     * Writes one value and commits synchronously. No settings are applied again, so a key that
     * applySavedSettings reads has no effect on the runtime until initialize or saveSettings runs
     * next.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Same commit-only behaviour as putInt, for long values.
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Same commit-only behaviour as putInt, for string values.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Opens the file named in slot 0 in private mode on the first call and caches it; later calls
     * return the cached handle and ignore their context. The first call therefore needs a non-null
     * context.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(strings[0], Context.MODE_PRIVATE);
        }

        return prefs;
    }
}
