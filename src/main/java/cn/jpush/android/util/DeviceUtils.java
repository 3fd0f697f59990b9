/*
 * Collects device and environment facts for the push client, resolves a persistent device id,
 * checks the app's manifest setup, and builds the intents, notifications and JSON payloads the
 * push service sends. A static initializer fills the strings table, and nearly every key, action,
 * permission name and separator below is read from it by index, so the order of that table is part
 * of each method's contract. getOrCreateDeviceId and persistId look up and write back the device
 * id across three stores: ConfigStore, Settings.System and a file on external storage.
 * getOrCreateDeviceId also records in the public state field which store supplied the id.
 * checkPushSetup validates declared components and permissions, and when PushReceiver is missing
 * from the manifest it registers the shared pushReceiver at run time, which unregisterPushReceiver
 * later removes. acquireWakeLock and releaseWakeLock likewise share one lock through
 * WakeLockManager.
 */
package cn.jpush.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.JPushConfig;
import cn.jpush.android.action.PushMessage;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.InstrumentedListActivity;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.service.WakeLockManager;
import cn.jpush.android.ui.PushActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUtils {
    /**
     * Holds the ordinal of the RegisterState that getOrCreateDeviceId last reached (config,
     * settings, file, created or fallback). It starts at 1 from the static initializer until that
     * method runs. Because it is public and unsynchronized, other classes can read or overwrite it
     * at any time.
     */
    public static int state;
    /**
     * Ids equal to or starting with any entry here are rejected by isValidDeviceId. The static
     * initializer adds four entries and addBlacklistPrefix appends more at run time. The list is
     * shared by every caller without locking.
     */
    private static List<String> blacklistPrefixes;
    /**
     * Created lazily by registerPushReceivers the first time it runs and then reused.
     * unregisterPushReceiver unregisters it but leaves the field set, so a later registration
     * reuses the same instance.
     */
    private static PushReceiver pushReceiver;
    /**
     * Table of 118 entries filled in index order 0 to 117 by the static initializer. Methods read
     * keys, actions, service names, permissions and messages from it by fixed index, so inserting
     * or reordering entries shifts the meaning of every index used below.
     */
    private static final String[] strings;
    /**
     * Despite its name, checkPushSetup checks each entry with hasPermission, and a missing one
     * stops the setup from being reported valid. The static initializer adds four entries, one of
     * them strings[1], and checkPushSetup appends the app's own permission to it.
     */
    private static final ArrayList<String> activityNames;
    /**
     * Permissions whose absence checkPushSetup only warns about; the static initializer adds two.
     */
    private static final ArrayList<String> permissions;
    /**
     * Further permissions checkPushSetup warns about with an extra suffix. The last of its four
     * entries is strings[74], the same permission getMacAddressOr and getMacHash require.
     */
    private static final ArrayList<String> optionalPermissions;
    /**
     * Subject name, built from strings[117], that isSignatureMatched compares against each signing
     * certificate of the app.
     */
    private static final X500Principal signingPrincipal;
    /**
     * External-storage path of the install-id file that getOrCreateInstallId reads and writes. It
     * is computed once at class load from the storage root reported at that moment.
     */
    private static final String cacheDirPath;
    /**
     * External-storage path of the device-id file used by readIdFromFile and writeIdToFile. This
     * file is the third store behind ConfigStore and Settings.System in getOrCreateDeviceId.
     */
    private static final String cacheFilePath;

    // Decodes the obfuscated string table, then fills the id blacklist and the permission lists.
    static {
        // step selects the switch branch and slot is the array index the next decoded value goes
        // to. Starting step at -1 sends the first pass to the default branch, which writes slot 0.
        String[] strs = new String[118];
        int step = -1;
        int slot = 0;
        String src = "";
        // Each pass decodes src, stores the result at slot, then advances step and slot by one.
        // After default comes case 0 (slot 1), then case 1 (slot 2) and so on, so case k writes
        // slot k+1 and the array fills without gaps.
        decode:
        while (true) {
            String decoded = decryptChars(toCharArray(src));
            switch (step) {
                case 0:
                    strs[slot] = decoded;
                    src = "";
                    step = 1;
                    slot = 2;
                    continue;
                case 1:
                    strs[slot] = decoded;
                    src = "";
                    step = 2;
                    slot = 3;
                    continue;
                case 2:
                    strs[slot] = decoded;
                    src = "";
                    step = 3;
                    slot = 4;
                    continue;
                case 3:
                    strs[slot] = decoded;
                    src = "";
                    step = 4;
                    slot = 5;
                    continue;
                case 4:
                    strs[slot] = decoded;
                    src = "";
                    step = 5;
                    slot = 6;
                    continue;
                case 5:
                    strs[slot] = decoded;
                    src = "";
                    step = 6;
                    slot = 7;
                    continue;
                case 6:
                    strs[slot] = decoded;
                    src = "";
                    step = 7;
                    slot = 8;
                    continue;
                case 7:
                    strs[slot] = decoded;
                    src = "";
                    step = 8;
                    slot = 9;
                    continue;
                case 8:
                    strs[slot] = decoded;
                    src = "";
                    step = 9;
                    slot = 10;
                    continue;
                case 9:
                    strs[slot] = decoded;
                    src = "";
                    step = 10;
                    slot = 11;
                    continue;
                case 10:
                    strs[slot] = decoded;
                    src = "";
                    step = 11;
                    slot = 12;
                    continue;
                case 11:
                    strs[slot] = decoded;
                    src = "";
                    step = 12;
                    slot = 13;
                    continue;
                case 12:
                    strs[slot] = decoded;
                    src = "";
                    step = 13;
                    slot = 14;
                    continue;
                case 13:
                    strs[slot] = decoded;
                    src = "";
                    step = 14;
                    slot = 15;
                    continue;
                case 14:
                    strs[slot] = decoded;
                    src = "";
                    step = 15;
                    slot = 16;
                    continue;
                case 15:
                    strs[slot] = decoded;
                    src = "";
                    step = 16;
                    slot = 17;
                    continue;
                case 16:
                    strs[slot] = decoded;
                    src = "";
                    step = 17;
                    slot = 18;
                    continue;
                case 17:
                    strs[slot] = decoded;
                    src = "";
                    step = 18;
                    slot = 19;
                    continue;
                case 18:
                    strs[slot] = decoded;
                    src = "";
                    step = 19;
                    slot = 20;
                    continue;
                case 19:
                    strs[slot] = decoded;
                    src = "";
                    step = 20;
                    slot = 21;
                    continue;
                case 20:
                    strs[slot] = decoded;
                    src = "";
                    step = 21;
                    slot = 22;
                    continue;
                case 21:
                    strs[slot] = decoded;
                    src = "";
                    step = 22;
                    slot = 23;
                    continue;
                case 22:
                    strs[slot] = decoded;
                    src = "";
                    step = 23;
                    slot = 24;
                    continue;
                case 23:
                    strs[slot] = decoded;
                    src = "";
                    step = 24;
                    slot = 25;
                    continue;
                case 24:
                    strs[slot] = decoded;
                    src = "";
                    step = 25;
                    slot = 26;
                    continue;
                case 25:
                    strs[slot] = decoded;
                    src = "";
                    step = 26;
                    slot = 27;
                    continue;
                case 26:
                    strs[slot] = decoded;
                    src = "";
                    step = 27;
                    slot = 28;
                    continue;
                case 27:
                    strs[slot] = decoded;
                    src = "";
                    step = 28;
                    slot = 29;
                    continue;
                case 28:
                    strs[slot] = decoded;
                    src = "";
                    step = 29;
                    slot = 30;
                    continue;
                case 29:
                    strs[slot] = decoded;
                    src = "";
                    step = 30;
                    slot = 31;
                    continue;
                case 30:
                    strs[slot] = decoded;
                    src = "";
                    step = 31;
                    slot = 32;
                    continue;
                case 31:
                    strs[slot] = decoded;
                    src = "";
                    step = 32;
                    slot = 33;
                    continue;
                case 32:
                    strs[slot] = decoded;
                    src = "";
                    step = 33;
                    slot = 34;
                    continue;
                case 33:
                    strs[slot] = decoded;
                    src = "";
                    step = 34;
                    slot = 35;
                    continue;
                case 34:
                    strs[slot] = decoded;
                    src = "";
                    step = 35;
                    slot = 36;
                    continue;
                case 35:
                    strs[slot] = decoded;
                    src = "";
                    step = 36;
                    slot = 37;
                    continue;
                case 36:
                    strs[slot] = decoded;
                    src = "";
                    step = 37;
                    slot = 38;
                    continue;
                case 37:
                    strs[slot] = decoded;
                    src = "";
                    step = 38;
                    slot = 39;
                    continue;
                case 38:
                    strs[slot] = decoded;
                    src = "";
                    step = 39;
                    slot = 40;
                    continue;
                case 39:
                    strs[slot] = decoded;
                    src = "";
                    step = 40;
                    slot = 41;
                    continue;
                case 40:
                    strs[slot] = decoded;
                    src = "";
                    step = 41;
                    slot = 42;
                    continue;
                case 41:
                    strs[slot] = decoded;
                    src = "";
                    step = 42;
                    slot = 43;
                    continue;
                case 42:
                    strs[slot] = decoded;
                    src = "";
                    step = 43;
                    slot = 44;
                    continue;
                case 43:
                    strs[slot] = decoded;
                    src = "";
                    step = 44;
                    slot = 45;
                    continue;
                case 44:
                    strs[slot] = decoded;
                    src = "";
                    step = 45;
                    slot = 46;
                    continue;
                case 45:
                    strs[slot] = decoded;
                    src = "";
                    step = 46;
                    slot = 47;
                    continue;
                case 46:
                    strs[slot] = decoded;
                    src = "";
                    step = 47;
                    slot = 48;
                    continue;
                case 47:
                    strs[slot] = decoded;
                    src = "";
                    step = 48;
                    slot = 49;
                    continue;
                case 48:
                    strs[slot] = decoded;
                    src = "";
                    step = 49;
                    slot = 50;
                    continue;
                case 49:
                    strs[slot] = decoded;
                    src = "";
                    step = 50;
                    slot = 51;
                    continue;
                case 50:
                    strs[slot] = decoded;
                    src = "";
                    step = 51;
                    slot = 52;
                    continue;
                case 51:
                    strs[slot] = decoded;
                    src = "";
                    step = 52;
                    slot = 53;
                    continue;
                case 52:
                    strs[slot] = decoded;
                    src = "";
                    step = 53;
                    slot = 54;
                    continue;
                case 53:
                    strs[slot] = decoded;
                    src = "";
                    step = 54;
                    slot = 55;
                    continue;
                case 54:
                    strs[slot] = decoded;
                    src = "";
                    step = 55;
                    slot = 56;
                    continue;
                case 55:
                    strs[slot] = decoded;
                    src = "";
                    step = 56;
                    slot = 57;
                    continue;
                case 56:
                    strs[slot] = decoded;
                    src = "";
                    step = 57;
                    slot = 58;
                    continue;
                case 57:
                    strs[slot] = decoded;
                    src = "";
                    step = 58;
                    slot = 59;
                    continue;
                case 58:
                    strs[slot] = decoded;
                    src = "";
                    step = 59;
                    slot = 60;
                    continue;
                case 59:
                    strs[slot] = decoded;
                    src = "";
                    step = 60;
                    slot = 61;
                    continue;
                case 60:
                    strs[slot] = decoded;
                    src = "";
                    step = 61;
                    slot = 62;
                    continue;
                case 61:
                    strs[slot] = decoded;
                    src = "";
                    step = 62;
                    slot = 63;
                    continue;
                case 62:
                    strs[slot] = decoded;
                    src = "";
                    step = 63;
                    slot = 64;
                    continue;
                case 63:
                    strs[slot] = decoded;
                    src = "";
                    step = 64;
                    slot = 65;
                    continue;
                case 64:
                    strs[slot] = decoded;
                    src = "";
                    step = 65;
                    slot = 66;
                    continue;
                case 65:
                    strs[slot] = decoded;
                    src = "";
                    step = 66;
                    slot = 67;
                    continue;
                case 66:
                    strs[slot] = decoded;
                    src = "";
                    step = 67;
                    slot = 68;
                    continue;
                case 67:
                    strs[slot] = decoded;
                    src = "";
                    step = 68;
                    slot = 69;
                    continue;
                case 68:
                    strs[slot] = decoded;
                    src = "";
                    step = 69;
                    slot = 70;
                    continue;
                case 69:
                    strs[slot] = decoded;
                    src = "";
                    step = 70;
                    slot = 71;
                    continue;
                case 70:
                    strs[slot] = decoded;
                    src = "";
                    step = 71;
                    slot = 72;
                    continue;
                case 71:
                    strs[slot] = decoded;
                    src = "";
                    step = 72;
                    slot = 73;
                    continue;
                case 72:
                    strs[slot] = decoded;
                    src = "";
                    step = 73;
                    slot = 74;
                    continue;
                case 73:
                    strs[slot] = decoded;
                    src = "";
                    step = 74;
                    slot = 75;
                    continue;
                case 74:
                    strs[slot] = decoded;
                    src = "";
                    step = 75;
                    slot = 76;
                    continue;
                case 75:
                    strs[slot] = decoded;
                    src = "";
                    step = 76;
                    slot = 77;
                    continue;
                case 76:
                    strs[slot] = decoded;
                    src = "";
                    step = 77;
                    slot = 78;
                    continue;
                case 77:
                    strs[slot] = decoded;
                    src = "";
                    step = 78;
                    slot = 79;
                    continue;
                case 78:
                    strs[slot] = decoded;
                    src = "";
                    step = 79;
                    slot = 80;
                    continue;
                case 79:
                    strs[slot] = decoded;
                    src = "";
                    step = 80;
                    slot = 81;
                    continue;
                case 80:
                    strs[slot] = decoded;
                    src = "";
                    step = 81;
                    slot = 82;
                    continue;
                case 81:
                    strs[slot] = decoded;
                    src = "";
                    step = 82;
                    slot = 83;
                    continue;
                case 82:
                    strs[slot] = decoded;
                    src = "";
                    step = 83;
                    slot = 84;
                    continue;
                case 83:
                    strs[slot] = decoded;
                    src = "";
                    step = 84;
                    slot = 85;
                    continue;
                case 84:
                    strs[slot] = decoded;
                    src = "";
                    step = 85;
                    slot = 86;
                    continue;
                case 85:
                    strs[slot] = decoded;
                    src = "";
                    step = 86;
                    slot = 87;
                    continue;
                case 86:
                    strs[slot] = decoded;
                    src = "";
                    step = 87;
                    slot = 88;
                    continue;
                case 87:
                    strs[slot] = decoded;
                    src = "";
                    step = 88;
                    slot = 89;
                    continue;
                case 88:
                    strs[slot] = decoded;
                    src = "";
                    step = 89;
                    slot = 90;
                    continue;
                case 89:
                    strs[slot] = decoded;
                    src = "";
                    step = 90;
                    slot = 91;
                    continue;
                case 90:
                    strs[slot] = decoded;
                    src = "";
                    step = 91;
                    slot = 92;
                    continue;
                case 91:
                    strs[slot] = decoded;
                    src = "";
                    step = 92;
                    slot = 93;
                    continue;
                case 92:
                    strs[slot] = decoded;
                    src = "";
                    step = 93;
                    slot = 94;
                    continue;
                case 93:
                    strs[slot] = decoded;
                    src = "";
                    step = 94;
                    slot = 95;
                    continue;
                case 94:
                    strs[slot] = decoded;
                    src = "";
                    step = 95;
                    slot = 96;
                    continue;
                case 95:
                    strs[slot] = decoded;
                    src = "";
                    step = 96;
                    slot = 97;
                    continue;
                case 96:
                    strs[slot] = decoded;
                    src = "";
                    step = 97;
                    slot = 98;
                    continue;
                case 97:
                    strs[slot] = decoded;
                    src = "";
                    step = 98;
                    slot = 99;
                    continue;
                case 98:
                    strs[slot] = decoded;
                    src = "";
                    step = 99;
                    slot = 100;
                    continue;
                case 99:
                    strs[slot] = decoded;
                    src = "";
                    step = 100;
                    slot = 101;
                    continue;
                case 100:
                    strs[slot] = decoded;
                    src = "";
                    step = 101;
                    slot = 102;
                    continue;
                case 101:
                    strs[slot] = decoded;
                    src = "";
                    step = 102;
                    slot = 103;
                    continue;
                case 102:
                    strs[slot] = decoded;
                    src = "";
                    step = 103;
                    slot = 104;
                    continue;
                case 103:
                    strs[slot] = decoded;
                    src = "";
                    step = 104;
                    slot = 105;
                    continue;
                case 104:
                    strs[slot] = decoded;
                    src = "";
                    step = 105;
                    slot = 106;
                    continue;
                case 105:
                    strs[slot] = decoded;
                    src = "";
                    step = 106;
                    slot = 107;
                    continue;
                case 106:
                    strs[slot] = decoded;
                    src = "";
                    step = 107;
                    slot = 108;
                    continue;
                case 107:
                    strs[slot] = decoded;
                    src = "";
                    step = 108;
                    slot = 109;
                    continue;
                case 108:
                    strs[slot] = decoded;
                    src = "";
                    step = 109;
                    slot = 110;
                    continue;
                case 109:
                    strs[slot] = decoded;
                    src = "";
                    step = 110;
                    slot = 111;
                    continue;
                case 110:
                    strs[slot] = decoded;
                    src = "";
                    step = 111;
                    slot = 112;
                    continue;
                case 111:
                    strs[slot] = decoded;
                    src = "";
                    step = 112;
                    slot = 113;
                    continue;
                case 112:
                    strs[slot] = decoded;
                    src = "";
                    step = 113;
                    slot = 114;
                    continue;
                case 113:
                    strs[slot] = decoded;
                    src = "";
                    step = 114;
                    slot = 115;
                    continue;
                case 114:
                    strs[slot] = decoded;
                    src = "";
                    step = 115;
                    slot = 116;
                    continue;
                case 115:
                    strs[slot] = decoded;
                    src = "";
                    step = 116;
                    slot = 117;
                    continue;
                // Case 116 writes slot 117, the last index of the 118-entry array, and leaves the
                // loop. Adding a slot means raising the array size and moving this exit.
                case 116:
                    strs[slot] = decoded;
                    break decode;
                // Reached only on the first pass, because step starts at -1 and every later branch
                // sets step to a value that has its own case.
                default:
                    strs[slot] = decoded;
                    src = "";
                    step = 0;
                    slot = 1;
                    continue;
            }
        }
        // Assigned only after every slot is filled, and before the initializers below read
        // strings[1], strings[74] and strings[117]; those reads must stay after this line.
        strings = strs;

        // These four entries are the built-in prefixes isValidDeviceId rejects. The list stays
        // mutable so addBlacklistPrefix can extend it.
        blacklistPrefixes = new ArrayList<String>();
        blacklistPrefixes.add(decryptChars(toCharArray("")));
        blacklistPrefixes.add(decryptChars(toCharArray("")));
        blacklistPrefixes.add(decryptChars(toCharArray("")));
        blacklistPrefixes.add(decryptChars(toCharArray("")));

        // Must stay after strings is assigned, since the principal's name comes from the table.
        signingPrincipal = new X500Principal(strings[117]);

        // Each path is the external-storage root followed by its own decoded suffix. A fresh
        // StringBuilder is used for the second path so it does not inherit the first suffix.
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath());
        cacheDirPath = sb.append(decryptChars(toCharArray(""))).toString();
        sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath());
        cacheFilePath = sb.append(decryptChars(toCharArray(""))).toString();

        // Initial value of state until getOrCreateDeviceId records which store supplied the id.
        state = 1;
        activityNames = new ArrayList<String>();
        permissions = new ArrayList<String>();
        // Order matters here: checkPushSetup reports only the first entry that is not granted, so
        // earlier entries are reported before later ones.
        activityNames.add(decryptChars(toCharArray("")));
        activityNames.add(decryptChars(toCharArray("")));
        activityNames.add(strings[1]);
        activityNames.add(decryptChars(toCharArray("")));
        permissions.add(decryptChars(toCharArray("")));
        permissions.add(decryptChars(toCharArray("")));
        optionalPermissions = new ArrayList<String>();
        optionalPermissions.add(decryptChars(toCharArray("")));
        optionalPermissions.add(decryptChars(toCharArray("")));
        optionalPermissions.add(decryptChars(toCharArray("")));
        optionalPermissions.add(strings[74]);
    }

    /**
     * Last-resort id chosen when getOrCreateDeviceId could not persist a new one. It tries the
     * Settings.Secure id, then Build.SERIAL, then the telephony id, returning the first that
     * passes isValidDeviceId and otherwise a random UUID. Nothing is saved, so the UUID branch
     * yields a different value on each call.
     */
    private static String pickDeviceId(Context context) {
        String secureId = getSecureId(context);
        if (!StringUtils.isEmpty(secureId) && isValidDeviceId(secureId)) {
            return secureId;
        }
        String phoneId = null;
        // Build.SERIAL exists only from API level 9, so older devices skip straight to the
        // telephony id.
        if (Build.VERSION.SDK_INT >= 9) {
            phoneId = Build.SERIAL;
        }
        if (!StringUtils.isEmpty(phoneId) && isValidDeviceId(phoneId)) {
            return phoneId;
        }
        // The single-space fallback has length 1, so when the phone permission is missing
        // isValidDeviceId rejects it (minimum ten characters) and control falls through to the
        // UUID.
        String phoneId1 = getImeiOr(context, " ");
        if (!StringUtils.isEmpty(phoneId1) && isValidDeviceId(phoneId1)) {
            return phoneId1;
        }
        return UUID.randomUUID().toString();
    }

    /**
     * Writes a value into the Settings.System key strings[26]. It keeps any value already there,
     * otherwise uses the telephony id, or the fallback when that permission is missing.
     * getOrCreateDeviceId uses the boolean as a probe of whether settings can actually be written.
     * Any exception, such as a refused write, is logged and yields false.
     */
    private static boolean persistDeviceIdToSettings(Context context) {
        try {
            String deviceId = Settings.System.getString(context.getContentResolver(), DeviceUtils.strings[26]);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getImeiOr(context, "");
            }
            // When a value is already present it is written back unchanged, so in that case the
            // call mainly tests that putString succeeds.
            Settings.System.putString(context.getContentResolver(), DeviceUtils.strings[26], deviceId);
        } catch (Exception exc) {
            PushLogger.errorMark();
            return false;
        }
        PushLogger.infoMark();
        return true;
    }

    /**
     * Resolves the app's own activity for action strings[15] with category strings[16] and reports
     * whether its class extends InstrumentedActivity or InstrumentedListActivity. Every failure
     * returns false: no matching activity (resolveActivity returns null and the field access
     * throws), a class that cannot be loaded, or any other exception. checkPushSetup turns that
     * false into a warning.
     */
    private static boolean isInstrumentedActivityDeclared(Context context) {
        try {
            Intent intent = new Intent(DeviceUtils.strings[15]);
            intent.setPackage(context.getPackageName());
            intent.addCategory(DeviceUtils.strings[16]);
            ActivityInfo activityInfo = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
            if (activityInfo != null) {
                Class<?> cls = Class.forName(activityInfo.name);
                if (cls == null) {
                    return false;
                }
                return InstrumentedActivity.class.isAssignableFrom(cls) || InstrumentedListActivity.class.isAssignableFrom(cls);
            }
            return false;
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Registers the shared pushReceiver at run time, which checkPushSetup does when PushReceiver
     * is not declared in the manifest. Five filters are added: two plain actions, two actions
     * restricted to data scheme strings[77], and strings[44] at SYSTEM_HIGH_PRIORITY with the
     * app's package as category. Only the last three registrations are inside the try, so a
     * failure there is swallowed while a failure on the first two reaches the caller.
     */
    private static void registerPushReceivers(Context context) {
        PushLogger.infoMark();
        if (pushReceiver == null) {
            pushReceiver = new PushReceiver();
        }
        context.registerReceiver(pushReceiver, new IntentFilter(DeviceUtils.strings[80]));
        context.registerReceiver(pushReceiver, new IntentFilter(DeviceUtils.strings[79]));
        try {
            IntentFilter intentFilter = new IntentFilter(DeviceUtils.strings[76]);
            intentFilter.addDataScheme(DeviceUtils.strings[77]);
            IntentFilter intentFilter2 = new IntentFilter(DeviceUtils.strings[78]);
            intentFilter2.addDataScheme(DeviceUtils.strings[77]);
            IntentFilter intentFilter3 = new IntentFilter(DeviceUtils.strings[44]);
            // The package-name category mirrors what hasBroadcastReceiver queries for the same
            // action, so broadcasts must carry this app's package as a category to match.
            intentFilter3.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            intentFilter3.addCategory(context.getPackageName());
            context.registerReceiver(pushReceiver, intentFilter);
            context.registerReceiver(pushReceiver, intentFilter2);
            context.registerReceiver(pushReceiver, intentFilter3);
        } catch (Exception ignored) {
        }
    }

    /**
     * Delegates to ConfigStore.nextSequence; the stored counter lives there, not in this class.
     */
    public static short getSavedShort(Context context) {
        return ConfigStore.nextSequence(context);
    }

    /**
     * Masks off sign extension, so (byte) -1 gives 255 and (byte) 0x7F gives 127.
     */
    public static int unsignedByte(byte b) {
        return b & 255;
    }

    /**
     * Multiplies by the display density and truncates toward zero. For example, 3 dp at density
     * 1.5 is 4.5, returned as 4; at density 2.0 it is 6.
     */
    public static int dipToPx(Context context, float f) {
        return (int) (f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Reads byte index 3 as a value in 0..255. Null buffers and buffers shorter than six bytes
     * give -1, which no real byte value can produce.
     */
    public static int getPacketType(byte[] bArr) {
        return (bArr == null || bArr.length < 6) ? -1 : (bArr[3] & 255);
    }

    /**
     * Reads the first two bytes big-endian as 0..65535; for example {0x01, 0x02, ...} gives 0x0102
     * = 258. Short or null input returns 0, which callers cannot tell apart from a real zero. The
     * six-byte minimum matches getPacketType.
     */
    public static int readUnsignedShort(byte[] bytes) {
        int value = 0;
        if (bytes == null || bytes.length < 6) {
            return 0;
        }
        for (int i = 0; i < 2; i++) {
            value = (value << 8) + (bytes[i] & 255);
        }
        return value;
    }

    /**
     * Builds the intent for action strings[18] that carries the PushMessage under strings[19] and
     * the flag z under strings[17]. The package-name category limits it to this app's handler.
     * FLAG_ACTIVITY_NEW_TASK lets it start an activity from a non-activity context such as a
     * service.
     */
    public static Intent createMessageIntent(Context context, PushMessage pushMessage, boolean z) {
        Intent intent = new Intent();
        intent.putExtra(DeviceUtils.strings[17], z);
        intent.putExtra(DeviceUtils.strings[19], pushMessage);
        intent.setAction(DeviceUtils.strings[18]);
        intent.addCategory(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Hashes str, encoded with charset strings[22], using algorithm strings[21], and writes the
     * digest bytes in hex. Any failure, such as an unknown algorithm or charset or a null str, is
     * logged and yields an empty string rather than an exception.
     */
    public static String digestHexUtf8(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(DeviceUtils.strings[21]);
            byte[] bArr = messageDigest.digest(str.getBytes(DeviceUtils.strings[22]));
            StringBuffer stringBuffer = new StringBuffer();
            // Iterating a byte array into an int variable sign-extends each byte, so the & 255 is
            // needed. Byte 0xF0 is -16 as an int and would print as fffffff0 without the mask, but
            // prints as f0 with it.
            for (int i : bArr) {
                int i2 = i & 255;
                if (i2 < 16) {
                    stringBuffer.append("");
                }
                stringBuffer.append(Integer.toHexString(i2));
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            PushLogger.debugMark();
            return "";
        }
    }

    /**
     * Casts the strings[20] system service to PowerManager, so that entry must name the power
     * service or the cast fails.
     */
    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(DeviceUtils.strings[20])).isScreenOn();
    }

    /**
     * Counterpart of acquireWakeLock. It works on whatever lock WakeLockManager currently holds
     * and does nothing when none was ever set.
     */
    public static void releaseWakeLock() {
        PowerManager.WakeLock wakeLock = WakeLockManager.getInstance().getWakeLock();
        if (wakeLock == null) {
            return;
        }
        // Releasing a lock that is not held throws, so the isHeld check makes repeated calls
        // harmless.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        PushLogger.debugMark();
    }

    /**
     * Returns the current widthPixels and heightPixels together as text, so the value changes with
     * orientation. When no metrics are available it returns strings[0] instead.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics == null) {
            return DeviceUtils.strings[0];
        }
        return displayMetrics.widthPixels + "" + displayMetrics.heightPixels;
    }

    /**
     * Produces one delimited record describing the device. Its fields are: OS release plus SDK
     * level, model, the ConfigStore value under strings[85] (default strings[84]), Build.DEVICE,
     * the device tag or a single space, the caller's str, a 0/1 flag and the screen size. Each
     * field except the last is followed by strings[99]. buildDeviceJson reports the same first
     * five values as JSON.
     */
    public static String buildDeviceInfo(Context context, String str) {
        String osVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String serviceValue = ConfigStore.getString(context, DeviceUtils.strings[85], DeviceUtils.strings[84]);
        String device = Build.DEVICE;
        String deviceTag = JPushConfig.deviceTag;
        // A blank tag is replaced by one space so the field is never empty and its position
        // between delimiters is kept.
        if (StringUtils.isEmpty(deviceTag)) {
            deviceTag = " ";
        }
        String info = osVersion + DeviceUtils.strings[99] + model + DeviceUtils.strings[99] + serviceValue + DeviceUtils.strings[99] + device + DeviceUtils.strings[99] + deviceTag + DeviceUtils.strings[99] + str + DeviceUtils.strings[99];
        int i = 0;
        String sourceDir = context.getApplicationInfo().sourceDir;
        if (StringUtils.isEmpty(sourceDir)) {
            PushLogger.errorMark();
        } else {
            new StringBuilder(DeviceUtils.strings[98]).append(sourceDir).toString();
            PushLogger.debugMark();
            // The flag is 1 only when the APK path starts with strings[101]; any other path gives
            // 0. Paths matching neither strings[101] nor strings[100] are also logged.
            if (sourceDir.startsWith(DeviceUtils.strings[101])) {
                i = 1;
            } else if (!sourceDir.startsWith(DeviceUtils.strings[100])) {
                PushLogger.infoMark();
            }
        }
        return info + i + DeviceUtils.strings[99] + getScreenSize(context);
    }

    /**
     * Reads the sticky broadcast for action strings[67] by registering a null receiver, which
     * returns the last sticky intent without installing a listener. Only when its strings[68]
     * extra is 2 or 5 does it return the strings[66] extra. Any other value, or a missing extra
     * (default -1), gives -1.
     */
    public static int getStickyExtraValue(Context context) {
        Intent registerReceiver = context.registerReceiver(null, new IntentFilter(DeviceUtils.strings[67]));
        int intExtra = registerReceiver.getIntExtra(DeviceUtils.strings[68], -1);
        boolean z = intExtra == 2 || intExtra == 5;
        if (!z) {
            return -1;
        }
        return registerReceiver.getIntExtra(DeviceUtils.strings[66], -1);
    }

    /**
     * True when any receiver on the device handles the action with this app's package as a
     * category.
     */
    public static boolean hasBroadcastReceiver(Context context, String action, boolean z) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        return !packageManager.queryBroadcastReceivers(intent, 0).isEmpty();
    }

    /**
     * Unlike the other declaration checks, this query is not restricted to this app's package. A
     * service in any installed app that handles the action makes it true.
     */
    private static boolean hasIntentService(Context context, String action, boolean z) {
        return !context.getPackageManager().queryIntentServices(new Intent(action), 0).isEmpty();
    }

    /**
     * Describes the active network as its type name followed directly by its subtype name when one
     * exists. With no active network, or a null type name, it returns strings[116].
     */
    public static String getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(DeviceUtils.strings[5])).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return DeviceUtils.strings[116];
        }
        String typeName = activeNetworkInfo.getTypeName();
        String subtypeName = activeNetworkInfo.getSubtypeName();
        if (typeName == null) {
            typeName = DeviceUtils.strings[116];
        } else if (subtypeName != null) {
            typeName = typeName + "" + subtypeName;
        }
        return typeName;
    }

    /**
     * Upper-cases the active network's type name in the default locale, or returns an empty string
     * when there is no active network.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(DeviceUtils.strings[5])).getActiveNetworkInfo();
        return activeNetworkInfo == null ? "" : activeNetworkInfo.getTypeName().toUpperCase(Locale.getDefault());
    }

    /**
     * Probes the package manager and treats NameNotFoundException as not installed; other
     * exceptions reach the caller.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the telephony device id only when permission strings[65] is granted, otherwise the
     * caller's fallback. The fallback is not applied when the permission is granted but the
     * platform returns no id, so callers such as getDeviceIdentifier still pass the result through
     * isValidDeviceId.
     */
    public static String getImeiOr(Context context, String fallback) {
        return hasPermission(context, DeviceUtils.strings[65]) ? ((TelephonyManager) context.getSystemService(DeviceUtils.strings[64])).getDeviceId() : fallback;
    }

    /**
     * Accepts an id only if it is non-empty, at least ten characters long, and neither equals nor
     * begins with any blacklisted prefix. For example, a nine-character serial is rejected by
     * length alone, and any id starting with a listed prefix is rejected however long it is.
     */
    private static boolean isValidDeviceId(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        if (id.length() < 10) {
            return false;
        }
        for (int i = 0; i < blacklistPrefixes.size(); i++) {
            if (id.equals(blacklistPrefixes.get(i)) || id.startsWith(blacklistPrefixes.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the Wi-Fi MAC address when permission strings[74] is granted. It returns the
     * fallback when the permission is missing, the address is empty or the lookup throws.
     */
    public static String getMacAddressOr(Context context, String fallback) {
        if (!hasPermission(context, DeviceUtils.strings[74])) {
            return fallback;
        }
        try {
            String macAddress = ((WifiManager) context.getSystemService(DeviceUtils.strings[73])).getConnectionInfo().getMacAddress();
            return StringUtils.isEmpty(macAddress) ? fallback : macAddress;
        } catch (Exception e) {
            PushLogger.exceptionMark();
            return fallback;
        }
    }

    /**
     * Same lookup as getMacAddressOr, but returns digestHex of the address followed by Build.MODEL
     * rather than the raw address. Returns null on a missing permission, an empty or null address,
     * or any exception.
     */
    private static String getMacHash(Context context) {
        if (!hasPermission(context, DeviceUtils.strings[74])) {
            return null;
        }
        try {
            String macAddress = ((WifiManager) context.getSystemService(DeviceUtils.strings[73])).getConnectionInfo().getMacAddress();
            if (macAddress == null || macAddress.equals("")) {
                return null;
            }
            new StringBuilder(DeviceUtils.strings[72]).append(macAddress).toString();
            PushLogger.infoMark();
            // Appending Build.MODEL means the same address yields different hashes on different
            // models.
            return digestHex(macAddress + Build.MODEL);
        } catch (Exception e) {
            PushLogger.exceptionMark();
            return null;
        }
    }

    /**
     * Checks that a manifest activity with this class name exists in the app's own package. The
     * returned info is discarded; only whether the lookup succeeds matters.
     */
    private static boolean isActivityDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), className);
        try {
            packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tests whether this app's package has been granted the permission. A null context or empty
     * permission name throws IllegalArgumentException with message strings[6] instead of returning
     * false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(DeviceUtils.strings[6]);
        }
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a hardware-derived identifier, trying candidates in this order: the telephony id, the
     * Settings.Secure id, a hash of the MAC address and model, and finally the install id from
     * getOrCreateInstallId. Each of the first three must pass isValidDeviceId. getStoredId caches
     * whatever this returns.
     */
    private static String getDeviceIdentifier(Context context) {
        try {
            String imeiOr = getImeiOr(context, "");
            if (isValidDeviceId(imeiOr)) {
                return imeiOr;
            }
            String secureId = getSecureId(context);
            // The secure id is also rejected when, lower-cased, it equals strings[7], even if it
            // passes the length and prefix checks.
            if (!StringUtils.isEmpty(secureId) && isValidDeviceId(secureId) && !DeviceUtils.strings[7].equals(secureId.toLowerCase(Locale.getDefault()))) {
                return secureId;
            }
            String macHash = getMacHash(context);
            if (!StringUtils.isEmpty(macHash) && isValidDeviceId(macHash)) {
                return macHash;
            }
            // A null install id becomes a single space, so getStoredId never stores null.
            String installId = getOrCreateInstallId(context);
            return installId == null ? " " : installId;
        } catch (Exception e) {
            PushLogger.exceptionMark();
            return getOrCreateInstallId(context);
        }
    }

    /**
     * Returns the first line of the device-id file at cacheFilePath, or null. Storage must be
     * mounted and permission strings[1] granted, and only a failure of that precondition is
     * logged. A missing, empty or unopenable file returns null silently.
     */
    private static String readIdFromFile(Context context) {
        if (isExternalStorageMounted() && hasPermission(context, DeviceUtils.strings[1])) {
            File file = new File(cacheFilePath);
            if (file.exists()) {
                try {
                    ArrayList<String> lines = FileUtils.readLines(new FileInputStream(file));
                    if (lines.size() > 0) {
                        String id = lines.get(0);
                        new StringBuilder(DeviceUtils.strings[113]).append(id).toString();
                        PushLogger.infoMark();
                        return id;
                    }
                } catch (FileNotFoundException e) {
                }
            }
            return null;
        }
        PushLogger.errorMark();
        return null;
    }

    /**
     * Replaces the device-id file with id and returns id on success. It returns null when storage
     * is unavailable, the permission is missing, the old file cannot be deleted, or writing fails.
     * getOrCreateDeviceId treats a non-null result as proof that the id was persisted to this
     * store.
     */
    private static String writeIdToFile(Context context, String id) {
        if (!isExternalStorageMounted() || !hasPermission(context, DeviceUtils.strings[1])) {
            return null;
        }
        File file = new File(cacheFilePath);
        // Deleting first ensures the file ends up holding only the new id.
        if (file.exists()) {
            try {
                file.delete();
            } catch (SecurityException e) {
                return null;
            }
        }
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // getBytes() without a charset uses the platform default; for ASCII ids such as
                // hex digests or UUIDs the choice of charset makes no difference.
                fileOutputStream.write(id.getBytes());
                fileOutputStream.flush();
                PushLogger.infoMark();
                // A failing close after a successful flush still counts as success, so the id is
                // returned either way.
                try {
                    fileOutputStream.close();
                    return id;
                } catch (IOException e2) {
                    return id;
                }
            } catch (IOException e3) {
                PushLogger.exceptionMark();
                return null;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e4) {
                    }
                }
            }
        } catch (IOException e5) {
            PushLogger.exceptionMark();
            return null;
        }
    }

    /**
     * Reads the device id kept in Settings.System under strings[2], gated on permission
     * strings[3]. Without that permission, or on an exception, it returns the fallback. An unset
     * key comes back as null, which getOrCreateDeviceId treats as empty.
     */
    private static String readSettingsId(Context context, String fallback) {
        if (hasPermission(context, DeviceUtils.strings[3])) {
            try {
                return Settings.System.getString(context.getContentResolver(), DeviceUtils.strings[2]);
            } catch (Exception e) {
                PushLogger.errorMark();
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Writes id to Settings.System under strings[2] and returns it only when putString reports
     * success. A missing permission, a false result or an exception gives null.
     */
    private static String writeSettingsId(Context context, String id) {
        if (!hasPermission(context, DeviceUtils.strings[3])) {
            return null;
        }
        try {
            if (Settings.System.putString(context.getContentResolver(), DeviceUtils.strings[2], id)) {
                return id;
            }
            return null;
        } catch (Exception e) {
            PushLogger.errorMark();
            return null;
        }
    }

    /**
     * Returns the device id, preferring stored copies over creating one. It looks in ConfigStore,
     * then Settings.System, then the external file. A hit in a later store is copied back into the
     * others, so the next call finds it in ConfigStore. Each path records in state which
     * RegisterState supplied the id. A new id is generated only when no store has one.
     */
    public static String getOrCreateDeviceId(Context context) {
        String configId = ConfigStore.getString(context, DeviceUtils.strings[2], null);
        if (!StringUtils.isEmpty(configId)) {
            state = RegisterState.FROM_CONFIG.ordinal();
            return configId;
        }
        // configId is empty at this point, so it serves as the fallback for a failed settings
        // read.
        String storedSettingsId = readSettingsId(context, configId);
        if (!StringUtils.isEmpty(storedSettingsId)) {
            state = RegisterState.FROM_SETTINGS.ordinal();
            // Copying the id into the file and ConfigStore keeps all three stores in step, so any
            // one surviving store can restore the others on a later call.
            writeIdToFile(context, storedSettingsId);
            ConfigStore.putString(context, DeviceUtils.strings[2], storedSettingsId);
            return storedSettingsId;
        }
        String fileId = readIdFromFile(context);
        if (!StringUtils.isEmpty(fileId)) {
            state = RegisterState.FROM_FILE.ordinal();
            writeSettingsId(context, fileId);
            ConfigStore.putString(context, DeviceUtils.strings[2], fileId);
            return fileId;
        }
        // Before generating an id, checks whether it could be saved anywhere. Settings need
        // permission strings[3]; the file needs permission strings[1] and mounted storage.
        boolean canWriteSettings = hasPermission(context, DeviceUtils.strings[3]);
        boolean canWriteFile = hasPermission(context, DeviceUtils.strings[1]) && isExternalStorageMounted();
        // Resolves to true when the file is writable, to the result of the settings write probe
        // when only settings are writable, and to false when neither is. With only settings
        // writable, the probe actually writes to key strings[26], so this expression has a side
        // effect.
        boolean persisted = (canWriteSettings || canWriteFile) ? canWriteFile ? true : (canWriteSettings && persistDeviceIdToSettings(context)) : false;
        if (!persisted) {
            state = RegisterState.FALLBACK.ordinal();
        } else {
            String imei = getImeiOr(context, fileId);
            String secureId = getSecureId(context);
            String macAddress = getMacAddressOr(context, "");
            // The random UUID makes each generated id unique even when the telephony id, secure id
            // and MAC are unavailable or identical across devices. If hashing fails, the UUID
            // itself becomes the id.
            String uuid = UUID.randomUUID().toString();
            String digest = digestHex(imei + secureId + macAddress + uuid);
            if (StringUtils.isEmpty(digest)) {
                digest = uuid;
            }
            String settingsId = writeSettingsId(context, digest);
            // Both writes run before the check. The id is kept when at least one store accepted
            // it, and is then cached in ConfigStore so later calls return at the first step.
            if (!StringUtils.isEmpty(writeIdToFile(context, digest)) || !StringUtils.isEmpty(settingsId)) {
                new StringBuilder(DeviceUtils.strings[4]).append(digest).toString();
                PushLogger.debugMark();
                ConfigStore.putString(context, DeviceUtils.strings[2], digest);
                state = RegisterState.CREATED.ordinal();
                return digest;
            }
            state = RegisterState.FALLBACK.ordinal();
            PushLogger.debugMark();
        }
        // Reached when nothing could be persisted. The result of pickDeviceId is not saved, so it
        // may differ between calls when it falls back to a random UUID.
        return pickDeviceId(context);
    }

    /**
     * Returns a per-install id, first from SharedPreferences file strings[60], key strings[61]. If
     * external storage is unmounted, a random UUID is created and committed there. With storage
     * mounted, it tries ConfigStore key strings[62], then the first line of the file at
     * cacheDirPath; otherwise it generates an id, saves it to ConfigStore and writes it to that
     * file. Ids obtained on the mounted path are never written to the preferences file.
     */
    private static String getOrCreateInstallId(Context context) {
        PushLogger.debugMark();
        SharedPreferences sharedPreferences = context.getSharedPreferences(DeviceUtils.strings[60], Context.MODE_PRIVATE);
        String installId = sharedPreferences.getString(DeviceUtils.strings[61], null);
        if (!StringUtils.isEmpty(installId)) {
            return installId;
        }
        // This branch repeats the preferences read from above before generating. commit() is
        // synchronous, so the new id is on disk before it is returned.
        if (!isExternalStorageMounted()) {
            SharedPreferences prefs = context.getSharedPreferences(DeviceUtils.strings[60], Context.MODE_PRIVATE);
            String storedId = prefs.getString(DeviceUtils.strings[61], null);
            if (storedId != null) {
                return storedId;
            }
            String uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(DeviceUtils.strings[61], uuid);
            edit.commit();
            return uuid;
        }
        String configId = ConfigStore.getString(context, DeviceUtils.strings[62], null);
        if (configId != null) {
            return configId;
        }
        File file = new File(cacheDirPath);
        if (file.exists()) {
            try {
                ArrayList<String> lines = FileUtils.readLines(new FileInputStream(file));
                if (lines.size() > 0) {
                    String fileId = lines.get(0);
                    // Copying the file's id into ConfigStore lets later calls return at the
                    // ConfigStore check without reading the file.
                    ConfigStore.putString(context, DeviceUtils.strings[62], fileId);
                    new StringBuilder(DeviceUtils.strings[63]).append(fileId).toString();
                    PushLogger.infoMark();
                    return fileId;
                }
            } catch (FileNotFoundException ignored) {
            }
        }
        // Builds a name-based UUID (MD5, version 3) from the current time in milliseconds as text,
        // then passes it through StringUtils.normalize. It depends only on the clock reading, so
        // two generations in the same millisecond produce the same id.
        String generated = StringUtils.normalize(UUID.nameUUIDFromBytes((System.currentTimeMillis() + "").getBytes()).toString());
        ConfigStore.putString(context, DeviceUtils.strings[62], generated);
        // ConfigStore already holds the id, so a failure to create the file still returns it, and
        // a later call finds it in ConfigStore before reading the file.
        try {
            file.createNewFile();
        } catch (IOException e) {
            PushLogger.exceptionMark();
            return generated;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(generated.getBytes());
            fileOutputStream.flush();
            PushLogger.infoMark();
        } catch (IOException e) {
            PushLogger.exceptionMark();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return generated;
    }

    /**
     * True only when there is an active network and it reports connected; an active network that
     * is still connecting counts as false.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(DeviceUtils.strings[5])).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * JSON counterpart of buildDeviceInfo, with each field under its own key. It holds: OS version
     * with SDK level, model, the ConfigStore value under strings[85], Build.DEVICE, the device tag
     * (a single space when blank), network type and the caller's url. The ConfigStore value is
     * stored under key strings[84], the same entry used as its default. A JSONException returns
     * whatever fields were put before it.
     */
    public static String buildDeviceJson(Context context, String url) {
        String osVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String serviceValue = ConfigStore.getString(context, DeviceUtils.strings[85], DeviceUtils.strings[84]);
        String device = Build.DEVICE;
        String deviceTag = JPushConfig.deviceTag;
        if (StringUtils.isEmpty(deviceTag)) {
            deviceTag = " ";
        }
        String networkType = getNetworkType(context);
        JSONObject json = new JSONObject();
        try {
            json.put(DeviceUtils.strings[83], osVersion);
            json.put(DeviceUtils.strings[88], model);
            json.put(DeviceUtils.strings[84], serviceValue);
            json.put(DeviceUtils.strings[82], device);
            json.put(DeviceUtils.strings[86], deviceTag);
            json.put(DeviceUtils.strings[87], networkType);
            json.put(DeviceUtils.strings[81], url);
            return json.toString();
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /**
     * Checks for a manifest receiver with this class in the app's own package. checkPushSetup and
     * unregisterPushReceiver use it to tell a declared PushReceiver from the run-time
     * registration.
     */
    public static boolean isReceiverDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), className);
        try {
            packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Posts an ongoing notification whose tap broadcasts action strings[11] to PushReceiver. The
     * broadcast carries strings[13] set to true, the text under strings[12] and i under
     * strings[10]. The notification id is tickerText.hashCode(), so posting again with the same
     * ticker replaces the earlier notification instead of adding one. Titles come from strings[9]
     * and strings[8].
     */
    public static void showNotification(Context context, String tickerText, String text, int i) {
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction(DeviceUtils.strings[11]);
        intent.putExtra(DeviceUtils.strings[13], true);
        intent.putExtra(DeviceUtils.strings[12], text);
        intent.putExtra(DeviceUtils.strings[10], i);
        // Request code 0 with FLAG_UPDATE_CURRENT means this method and showSignedNotification
        // share one PendingIntent, since both target the same component and action. Each call
        // overwrites the extras of any still-pending one.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(DeviceUtils.strings[14]);
        int icon = -1;
        try {
            icon = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // icon stays -1 only when the package lookup fails; the built-in share drawable is used
        // then.
        if (icon < 0) {
            icon = android.R.drawable.ic_menu_share;
        }
        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
        // FLAG_NO_CLEAR together with FLAG_ONGOING_EVENT keeps the user from dismissing it by
        // swipe or clear-all, so only code cancelling its id removes it.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notification.setLatestEventInfo(context, DeviceUtils.strings[9], DeviceUtils.strings[8], broadcast);
        notificationManager.notify(tickerText.hashCode(), notification);
    }

    // Only shown when the app is signed with the expected certificate.
    public static void showSignedNotification(Context context, String tickerText, String text) {
        // When no signing certificate matches signingPrincipal, the method returns before building
        // anything.
        if (!isSignatureMatched(context)) {
            return;
        }
        PushLogger.debugMark();
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction(DeviceUtils.strings[11]);
        intent.putExtra(DeviceUtils.strings[13], true);
        // Unlike showNotification, the text goes under strings[71] and no integer extra is added;
        // titles come from strings[69] and strings[70].
        intent.putExtra(DeviceUtils.strings[71], text);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(DeviceUtils.strings[14]);
        int icon = -1;
        try {
            icon = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (icon < 0) {
            icon = android.R.drawable.ic_menu_share;
        }
        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notification.setLatestEventInfo(context, DeviceUtils.strings[69], DeviceUtils.strings[70], broadcast);
        notificationManager.notify(tickerText.hashCode(), notification);
    }

    /**
     * Scans the file at path strings[52] line by line. For each line containing strings[53], it
     * appends the trimmed text after the separator. Matches are concatenated with no delimiter. A
     * missing file or a read error returns what was collected so far, which may be an empty
     * string.
     */
    public static String readFileFieldValues() {
        StringBuffer stringBuffer = new StringBuffer();
        if (new File(DeviceUtils.strings[52]).exists()) {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(DeviceUtils.strings[52])))) {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    } else if (readLine.contains(DeviceUtils.strings[53])) {
                        int indexOf = readLine.indexOf("");
                        // Skips lines where the separator is absent or is the last character, so
                        // substring never starts past the end.
                        if (indexOf >= 0 && indexOf < readLine.length() - 1) {
                            stringBuffer.append(readLine.substring(indexOf + 1).trim());
                        }
                    }
                }
            } catch (IOException e) {
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Reads the Settings.Secure value under key strings[51]; an unset key gives null, which
     * callers check with StringUtils.isEmpty.
     */
    public static String getSecureId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), DeviceUtils.strings[51]);
    }

    /**
     * Returns the launcher intent for an installed package, or null when the package is missing or
     * declares no launcher activity.
     */
    private static Intent getLaunchIntent(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS) != null) {
                return packageManager.getLaunchIntentForPackage(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Returns true when any of the app's signing certificates, parsed with factory type
     * strings[94], has a subject equal to signingPrincipal. A parse failure or lookup error
     * returns false rather than throwing.
     */
    public static boolean isSignatureMatched(Context context) {
        try {
            Signature[] signatureArr = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory instance = CertificateFactory.getInstance(DeviceUtils.strings[94]);
            for (int i = 0; i < signatureArr.length; i++) {
                if (((X509Certificate) instance.generateCertificate(new ByteArrayInputStream(signatureArr[i].toByteArray()))).getSubjectX500Principal().equals(signingPrincipal)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Delivers a received PushMessage to the target app as a broadcast of action strings[102]. It
     * copies content, title, content type, extras, payload and message id into extras, plus the
     * attachment when present. Only receivers holding the permission built by formatting
     * strings[105] with the target package receive it, and the category narrows it to that
     * package. After sending, action code 1018 is reported for the message id; any exception is
     * logged and skips the report.
     */
    public static void broadcastMessage(Context context, PushMessage pushMessage) {
        try {
            Intent intent = new Intent(DeviceUtils.strings[102]);
            intent.putExtra(DeviceUtils.strings[109], pushMessage.content);
            intent.putExtra(DeviceUtils.strings[104], pushMessage.title);
            intent.putExtra(DeviceUtils.strings[110], pushMessage.contentType);
            intent.putExtra(DeviceUtils.strings[106], pushMessage.extras);
            intent.putExtra(DeviceUtils.strings[58], pushMessage.payload);
            intent.putExtra(DeviceUtils.strings[103], pushMessage.messageId);
            if (pushMessage.hasAttachment()) {
                intent.putExtra(DeviceUtils.strings[107], pushMessage.attachment);
            }
            intent.addCategory(pushMessage.appPackage);
            context.sendBroadcast(intent, String.format(DeviceUtils.strings[105], pushMessage.appPackage));
            new StringBuilder(DeviceUtils.strings[108]).append(String.format(DeviceUtils.strings[105], pushMessage.appPackage)).toString();
            PushLogger.infoMark();
            ServiceInterface.reportAction(pushMessage.messageId, 1018, context);
        } catch (Exception e) {
            e.getMessage();
            PushLogger.errorMark();
        }
    }

    /**
     * Delegates to PushService.getStoredString; the value is kept there.
     */
    public static String getPushServiceString(Context context) {
        return PushService.getStoredString(context);
    }

    /**
     * Lists every installed package as a JSON object holding label, package name, version name and
     * version code under keys strings[48], strings[47], strings[50] and strings[49]. The list is
     * gathered first and then serialized. A JSONException during serialization stops there and
     * returns the objects added so far.
     */
    public static JSONArray getInstalledAppsJson(Context context) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            AppInfo appInfo = new AppInfo();
            appInfo.label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            appInfo.packageName = packageInfo.packageName;
            appInfo.versionName = packageInfo.versionName;
            appInfo.versionCode = packageInfo.versionCode;
            apps.add(appInfo);
        }
        JSONArray appsJson = new JSONArray();
        try {
            Iterator<AppInfo> it = apps.iterator();
            while (it.hasNext()) {
                AppInfo app = it.next();
                JSONObject appJson = new JSONObject();
                appJson.put(DeviceUtils.strings[48], app.label);
                appJson.put(DeviceUtils.strings[47], app.packageName);
                appJson.put(DeviceUtils.strings[50], app.versionName);
                appJson.put(DeviceUtils.strings[49], app.versionCode);
                appsJson.put(appJson);
            }
        } catch (JSONException ignored) {
        }
        return appsJson;
    }

    /**
     * Asks the system to open filePath as a file URI with action strings[24] and MIME type
     * strings[23]. NEW_TASK is needed because context may not be an activity. If no app handles
     * the intent, startActivity throws and the exception reaches the caller.
     */
    public static void openFile(Context context, String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(DeviceUtils.strings[24]);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), DeviceUtils.strings[23]);
        context.startActivity(intent);
    }

    /**
     * Wraps a non-empty event array in a report object: the events under strings[114], str under
     * strings[10] and the current time in whole seconds under strings[115]. A null or empty array
     * returns null, and so does any failure while building.
     */
    public static JSONObject buildReport(String str, JSONArray events) {
        if (events == null || events.length() == 0) {
            return null;
        }
        JSONObject report = new JSONObject();
        try {
            report.put(DeviceUtils.strings[114], events);
            report.put(DeviceUtils.strings[10], str);
            // Integer division truncates, e.g. 12345 ms becomes 12 s.
            report.put(DeviceUtils.strings[115], System.currentTimeMillis() / 1000);
            return report;
        } catch (Exception e) {
            e.getMessage();
            PushLogger.errorMark();
            return null;
        }
    }

    /**
     * Creates a new partial wake lock tagged strings[95] and stores it in WakeLockManager,
     * replacing any previous one. It acquires the lock with no timeout, so the CPU stays awake
     * until releaseWakeLock releases it.
     */
    public static void acquireWakeLock(Context context) {
        PowerManager.WakeLock newWakeLock = ((PowerManager) context.getSystemService(DeviceUtils.strings[20])).newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, DeviceUtils.strings[95]);
        WakeLockManager.getInstance().setWakeLock(newWakeLock);
        // A freshly created lock is never held, so this check passes for the lock just stored and
        // it is acquired once per call.
        if (!WakeLockManager.getInstance().getWakeLock().isHeld()) {
            WakeLockManager.getInstance().getWakeLock().acquire();
        }
        PushLogger.debugMark();
    }

    /**
     * Decides whether pushes are currently silenced by a stored weekly schedule. With no value
     * under ConfigStore key strings[55] it returns false; with that set but no schedule under
     * strings[57] it returns true. Otherwise the schedule is split into a day part and an hour
     * range, and it returns true when today is a listed day and the current hour lies within the
     * range. Any parse error also returns true, so a malformed schedule silences rather than
     * allows.
     */
    public static boolean isInSilentPeriod(Context context) {
        String logPrefix = DeviceUtils.strings[54];
        try {
            if (ConfigStore.getString(context, DeviceUtils.strings[55], "").equals("")) {
                PushLogger.infoMark();
                return false;
            }
            String silence = ConfigStore.getString(context, DeviceUtils.strings[57], "");
            if (StringUtils.isEmpty(silence)) {
                PushLogger.infoMark();
                return true;
            }
            new StringBuilder(logPrefix).append(silence).toString();
            PushLogger.infoMark();
            String[] parts = silence.split("");
            String days = parts[0];
            String hours = parts[1];
            char[] charArray = days.toCharArray();
            String[] hourRange = hours.split(DeviceUtils.strings[56]);
            Calendar calendar = Calendar.getInstance();
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            for (char c : charArray) {
                // Each day character is a digit that is one less than Calendar.DAY_OF_WEEK, where
                // Sunday is 1: digit 0 means Sunday and digit 2 means Tuesday (DAY_OF_WEEK 3). A
                // non-digit character throws, which makes the method return true.
                if (dayOfWeek == Integer.valueOf(String.valueOf(c)).intValue() + 1) {
                    int fromHour = Integer.valueOf(hourRange[0]);
                    int toHour = Integer.valueOf(hourRange[1]);
                    // Both ends are inclusive whole hours, so a range from 8 to 18 covers 08:00
                    // through 18:59. A range whose start exceeds its end, such as 22 to 6, never
                    // matches, unlike isInDoNotDisturbWindow, which handles wrap-around.
                    if (hour >= fromHour && hour <= toHour) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reads ConfigStore key strings[112], defaulting to an empty string when unset.
     */
    public static String getPrefString(Context context) {
        return ConfigStore.getString(context, DeviceUtils.strings[112], "");
    }

    /**
     * Compares the external-storage state with strings[111]; any other state counts as unmounted
     * and is logged. readIdFromFile, writeIdToFile and getOrCreateDeviceId require it before
     * touching cacheFilePath.
     */
    public static boolean isExternalStorageMounted() {
        boolean mounted = Environment.getExternalStorageState().equals(DeviceUtils.strings[111]);
        if (!mounted) {
            PushLogger.debugMark();
        }
        return mounted;
    }

    /**
     * Appends to the shared prefix list consulted by isValidDeviceId. Duplicates are kept and
     * nothing removes entries, so a prefix stays blocked for the life of the process.
     */
    public static void addBlacklistPrefix(String prefix) {
        blacklistPrefixes.add(prefix);
    }

    /**
     * Like digestHexUtf8, but converts the string to bytes by keeping only the low eight bits of
     * each char instead of using a charset. The two give the same bytes only for text below
     * U+0100: 'A' (0x41) becomes byte 0x41 in both, while U+4E2D becomes the single byte 0x2D
     * here. getMacHash and getOrCreateDeviceId use this variant.
     */
    public static String digestHex(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance(DeviceUtils.strings[21]);
            char[] charArray = str.toCharArray();
            byte[] bArr = new byte[charArray.length];
            for (int i = 0; i < charArray.length; i++) {
                bArr[i] = (byte) charArray[i];
            }
            byte[] digest = instance.digest(bArr);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i2 : digest) {
                int i3 = i2 & 255;
                if (i3 < 16) {
                    stringBuffer.append("");
                }
                stringBuffer.append(Integer.toHexString(i3));
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            PushLogger.debugMark();
            return "";
        }
    }

    /**
     * Checks whether the permission is defined on the device, by this or any other package, not
     * whether it is granted. checkPushSetup uses it for the app's own permission. Like
     * hasPermission, it throws IllegalArgumentException on a null context or empty name.
     */
    private static boolean isPermissionDeclared(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(DeviceUtils.strings[6]);
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Validates the app's push setup and logs each problem under tag strings[35]. Components are
     * checked in a fixed order: PushService, services for strings[45] and strings[31],
     * PushReceiver, a receiver for strings[44], AlarmReceiver, the app's own permission and the
     * required permissions. The first failure stops the chain with componentsValid false. The
     * result is true only when those checks pass and JPushConfig.metaValue is non-empty; the
     * instrumented-activity check only warns.
     */
    public static boolean checkPushSetup(Context context) {
        PushLogger.debug(DeviceUtils.strings[35], DeviceUtils.strings[41]);
        boolean componentsValid = false;
        if (!isServiceDeclared(context, PushService.class.getCanonicalName())) {
            PushLogger.error(DeviceUtils.strings[35], DeviceUtils.strings[37] + PushService.class.getCanonicalName());
        } else if (!hasIntentService(context, DeviceUtils.strings[45], false)) {
            PushLogger.error(DeviceUtils.strings[35], DeviceUtils.strings[33]);
        } else if (!hasIntentService(context, DeviceUtils.strings[31], false)) {
            PushLogger.error(DeviceUtils.strings[35], DeviceUtils.strings[28]);
        } else {
            isServiceDeclared(context, DownloadService.class.getCanonicalName());
            // A missing manifest PushReceiver is logged as an error but then registered at run
            // time. That path counts as valid without running the later receiver, permission and
            // signature checks.
            if (!isReceiverDeclared(context, PushReceiver.class.getCanonicalName())) {
                PushLogger.error(DeviceUtils.strings[35], DeviceUtils.strings[32] + PushReceiver.class.getCanonicalName());
                registerPushReceivers(context);
                componentsValid = true;
            } else {
                // Only a warning: PushReceiver also handling action strings[29] in this package
                // does not fail the check.
                if (hasReceiverWithName(context, PushReceiver.class.getCanonicalName(), DeviceUtils.strings[29])) {
                    PushLogger.warn(DeviceUtils.strings[35], DeviceUtils.strings[43]);
                }
                if (!hasBroadcastReceiver(context, DeviceUtils.strings[44], true)) {
                    PushLogger.error(DeviceUtils.strings[35], DeviceUtils.strings[39]);
                } else if (!isReceiverDeclared(context, AlarmReceiver.class.getCanonicalName())) {
                    PushLogger.error(DeviceUtils.strings[35], DeviceUtils.strings[32] + AlarmReceiver.class.getCanonicalName());
                } else {
                    isActivityDeclared(context, PushActivity.class.getCanonicalName());
                    String action = DeviceUtils.strings[18];
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = new Intent(action);
                    intent.addCategory(context.getPackageName());
                    packageManager.queryIntentActivities(intent, 0).isEmpty();
                    // The app must declare a permission named after its own package plus the
                    // suffix strings[38]. It is added to the required list so the loop below also
                    // verifies that it is granted.
                    String ownPermission = context.getPackageName() + DeviceUtils.strings[38];
                    if (isPermissionDeclared(context, ownPermission)) {
                        activityNames.add(ownPermission);
                        String missing = null;
                        // Stops at the first required permission that is not granted and reports
                        // only that one, so fixing one permission may reveal the next on a
                        // following run.
                        for (String next : activityNames) {
                            if (!hasPermission(context.getApplicationContext(), next)) {
                                missing = next;
                                break;
                            }
                        }
                        if (missing != null) {
                            PushLogger.error(DeviceUtils.strings[35], DeviceUtils.strings[42] + missing);
                        } else if (isSignatureMatched(context) && !hasPermission(context.getApplicationContext(), DeviceUtils.strings[3])) {
                            PushLogger.error(DeviceUtils.strings[35], DeviceUtils.strings[27]);
                        } else {
                            // Missing entries of permissions and optionalPermissions only produce
                            // warnings; componentsValid becomes true regardless.
                            for (String permission : permissions) {
                                if (!hasPermission(context.getApplicationContext(), permission)) {
                                    PushLogger.warn(DeviceUtils.strings[35], DeviceUtils.strings[30] + permission);
                                }
                            }
                            for (String permission : optionalPermissions) {
                                if (!hasPermission(context.getApplicationContext(), permission)) {
                                    PushLogger.warn(DeviceUtils.strings[35], DeviceUtils.strings[30] + permission + DeviceUtils.strings[46]);
                                }
                            }
                            componentsValid = true;
                        }
                    } else {
                        PushLogger.error(DeviceUtils.strings[35], DeviceUtils.strings[34] + ownPermission);
                    }
                }
            }
        }
        boolean configValid;
        // Evaluated even when the component checks failed, so the metaValue warning is logged
        // independently of them.
        if (!StringUtils.isEmpty(JPushConfig.metaValue)) {
            configValid = true;
        } else {
            PushLogger.warn(DeviceUtils.strings[35], DeviceUtils.strings[36]);
            configValid = false;
        }
        // JPushConfig.skipActivityCheck turns off the instrumented-activity warning; this check
        // never affects the return value.
        if (!JPushConfig.skipActivityCheck && !isInstrumentedActivityDeclared(context)) {
            PushLogger.warn(DeviceUtils.strings[35], DeviceUtils.strings[40]);
        }
        return configValid && componentsValid;
    }

    /**
     * True when one of this package's receivers for the action has exactly the given class name.
     * setPackage excludes receivers in other packages.
     */
    private static boolean hasReceiverWithName(Context context, String className, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        boolean found = false;
        Iterator<ResolveInfo> it = packageManager.queryBroadcastReceivers(intent, 0).iterator();
        while (true) {
            if (it.hasNext()) {
                ActivityInfo activityInfo = it.next().activityInfo;
                if (activityInfo != null && activityInfo.name.equals(className)) {
                    found = true;
                    break;
                }
            } else {
                break;
            }
        }
        return found;
    }

    /**
     * Checks for a manifest service with this class in the app's own package, treating
     * NameNotFoundException as absent.
     */
    private static boolean isServiceDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), className);
        try {
            packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Delegates to PushService.getStoredTime; the value is kept there.
     */
    public static long getPushServiceTime(Context context) {
        return PushService.getStoredTime(context);
    }

    /**
     * Returns the identifier cached in ConfigStore under strings[75] when it still passes
     * isValidDeviceId. The check runs on every call, so prefixes added with addBlacklistPrefix
     * invalidate a cached id. Otherwise it recomputes with getDeviceIdentifier and caches the
     * result, even a value that fails validation, so such a value is recomputed on every call.
     */
    public static String getStoredId(Context context) {
        String storedId = ConfigStore.getString(context, DeviceUtils.strings[75], "");
        if (!StringUtils.isEmpty(storedId) && isValidDeviceId(storedId)) {
            return storedId;
        }
        String deviceIdentifier = getDeviceIdentifier(context);
        ConfigStore.putString(context, DeviceUtils.strings[75], deviceIdentifier);
        return deviceIdentifier;
    }

    /**
     * Prefers JPushConfig.metaValue, and otherwise reads the application meta-data entry
     * strings[25]. The result can be null when neither is set, because Bundle.getString returns
     * null for a missing key.
     */
    public static String getMetaValue(Context context) {
        String metaValue = JPushConfig.metaValue;
        if (StringUtils.isEmpty(metaValue)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (!(applicationInfo == null || applicationInfo.metaData == null)) {
                    return applicationInfo.metaData.getString(DeviceUtils.strings[25]);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return metaValue;
    }

    /**
     * Starts the app in packageName, preferring its launcher intent and otherwise an explicit
     * component from className with category strings[16]. It returns false for an empty package
     * name, when no launcher intent exists and className is empty, or when startActivity throws. A
     * null context throws IllegalArgumentException.
     */
    public static boolean startActivityByName(Context context, String packageName, String className) {
        if (context == null) {
            throw new IllegalArgumentException(DeviceUtils.strings[96]);
        }
        if (TextUtils.isEmpty(packageName)) {
            new StringBuilder(DeviceUtils.strings[97]).append(packageName).toString();
            PushLogger.warnMark();
            return false;
        }
        Intent launchIntent = getLaunchIntent(context, packageName);
        try {
            if (launchIntent == null) {
                if (TextUtils.isEmpty(className)) {
                    PushLogger.debugMark();
                    return false;
                }
                launchIntent = new Intent();
                launchIntent.setClassName(packageName, className);
                launchIntent.addCategory(DeviceUtils.strings[16]);
            }
            // setFlags replaces any flags the launcher intent already carried with NEW_TASK alone,
            // which is required when starting from a non-activity context.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            return true;
        } catch (Exception e) {
            PushLogger.failureMark();
            return false;
        }
    }

    /**
     * Decides whether the current time falls inside a daily quiet window stored as JSON under
     * ConfigStore key strings[91]. The JSON holds start hour, start minute, end hour and end
     * minute under strings[93], strings[89], strings[92] and strings[90]. A missing value, a
     * missing or out-of-range field, or invalid JSON all return false, so a broken setting never
     * silences anything.
     */
    public static boolean isInDoNotDisturbWindow(Context context) {
        String window = ConfigStore.getString(context, DeviceUtils.strings[91], "");
        if (TextUtils.isEmpty(window)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(window);
            int startHour = json.optInt(DeviceUtils.strings[93], -1);
            int startMinute = json.optInt(DeviceUtils.strings[89], -1);
            int endHour = json.optInt(DeviceUtils.strings[92], -1);
            int endMinute = json.optInt(DeviceUtils.strings[90], -1);
            if (startHour < 0 || startMinute < 0 || endHour < 0 || endMinute < 0) {
                return false;
            }
            if (startMinute > 59 || endMinute > 59 || endHour > 23 || startHour > 23) {
                return false;
            }
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Same-day window with inclusive ends: for 08:30–17:00, 08:30 and 17:00 match, while
            // 08:29 and 17:01 do not.
            if (startHour < endHour) {
                return (hour > startHour && hour < endHour) || (hour == startHour && minute >= startMinute) || (hour == endHour && minute <= endMinute);
            }
            // Single-hour window such as 09:10–09:50: only minutes 10 through 50 of hour 9 match.
            if (startHour == endHour) {
                return hour == startHour && minute >= startMinute && minute <= endMinute;
            }
            if (startHour <= endHour) {
                return false;
            }
            // Overnight window, where the start hour is after the end hour. For 22:30–07:15, 23:05
            // and 03:00 match by hour, 22:40 matches on the start-hour minute check and 07:10 on
            // the end-hour check, while 12:00 and 22:10 do not.
            return (hour > startHour && hour <= 23) || (hour >= 0 && hour < endHour) || ((hour == startHour && minute >= startMinute) || (hour == endHour && minute <= endMinute));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Unregisters pushReceiver only when it was created and PushReceiver is not declared in the
     * manifest. An exception from unregistering, such as for a receiver that is not registered, is
     * caught and logged.
     */
    public static void unregisterPushReceiver(Context context) {
        if (pushReceiver != null && !isReceiverDeclared(context, PushReceiver.class.getCanonicalName())) {
            try {
                context.unregisterReceiver(pushReceiver);
            } catch (Exception e) {
                e.getMessage();
                PushLogger.errorMark();
            }
        }
    }

    /**
     * Writes a non-empty id into all three stores used by getOrCreateDeviceId. Each write may fail
     * independently with no error reported, and state is left unchanged.
     */
    public static void persistId(Context context, String id) {
        if (!StringUtils.isEmpty(id)) {
            writeSettingsId(context, id);
            writeIdToFile(context, id);
            ConfigStore.putString(context, DeviceUtils.strings[2], id);
        }
    }

    /**
     * Starts the app's own activity for action strings[15] and category strings[16], the same one
     * isInstrumentedActivityDeclared inspects. It starts it as an explicit component with
     * NEW_TASK, and does nothing when none resolves.
     */
    public static void launchOwnActivity(Context context) {
        Intent intent = new Intent(DeviceUtils.strings[15]);
        String packageName = context.getPackageName();
        intent.setPackage(packageName);
        String str = null;
        if (!StringUtils.isEmpty(null)) {
            intent.putExtra(DeviceUtils.strings[58], str);
        }
        intent.addCategory(DeviceUtils.strings[16]);
        ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveActivity == null) {
            return;
        }
        new StringBuilder(DeviceUtils.strings[59]).append(resolveActivity.activityInfo.name).toString();
        PushLogger.infoMark();
        // Setting the class name pins the intent to the resolved activity, so startActivity goes
        // straight to it rather than resolving the action again.
        intent.setClassName(packageName, resolveActivity.activityInfo.name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // XORs each character with a five-value rotating key.
    private static String decryptChars(char[] chars) {
        // The keys for positions modulo 5 are 3, 24, 34, 59 and 112, so positions 0, 5 and 10
        // share key 3 and position 4 uses 112. The input array is modified in place, and the
        // result is interned so equal decoded strings share one instance.
        int length = chars.length;
        int index = 0;
        // The inner loop breaks after one character because length is non-zero inside this branch.
        // Each pass therefore handles exactly one position, and the outer loop walks the array
        // from start to end.
        if (length == 1 || length > index) {
            do {
                int position = index;
                while (true) {
                    char current = chars[index];
                    int keySlot = position % 5;
                    int key = 3;
                    if (keySlot != 0) {
                        key = keySlot != 1 ? keySlot != 2 ? keySlot != 3 ? 112 : 59 : 34 : 24;
                    }
                    chars[index] = (char) (current ^ key);
                    position++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = position;
            } while (length > index);
        }
        return new String(chars).intern();
    }

    // Single-character sources get their only character pre-masked.
    private static char[] toCharArray(String str) {
        char[] chars = str.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        // For a one-character source, the character is XORed with 0x70 here and then with key 3 at
        // position 0 in decryptChars, a combined mask of 0x73. Longer sources are returned
        // untouched.
        chars[0] ^= 0x70;
        return chars;
    }
}
