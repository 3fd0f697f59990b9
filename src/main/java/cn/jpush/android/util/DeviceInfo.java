/*
 * Collects a set of device and app properties, compares it with the last saved set, and records a
 * change so it can be reported later. updateDeviceInfo calls collectDeviceInfo, rebuilds the
 * static cache from a private preferences file on its first call in the process, and compares the
 * two maps. When they differ, it updates the cache and the preferences through saveToPreferences
 * and saves a timestamped JSON object through JsonFileCache. After that, any pending report from
 * PendingReport gets the current map attached, is saved the same way and is then cleared.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.jpush.android.api.PendingReport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Key cycled over each encoded string, one key char per string char, repeating every five
     * characters.
     */
    private static final char[] KEY = {62, 98, 75, 85, 87};
    /**
     * Decoded once, during class initialisation, and used by index as preference keys, JSON keys
     * and fixed values.
     */
    private static final String[] STRINGS = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""});
	private final static String tag = DeviceInfo.class.getSimpleName();
	/**
	 * Process-wide copy of the last known map; null until the first updateDeviceInfo call fills it
	 * from preferences.
	 */
	private static Map<String, String> cachedInfo = null;

    // XOR 解码混淆的字符串
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                // Char i is XORed with KEY[i % 5]; applying the same XOR twice gives back the
                // input.
                cs[i] ^= KEY[i % 5];
            }
            // Interning makes equal decoded strings share one instance.
            decoded[n] = new String(cs).intern();
        }
        return decoded;
    }

    /**
     * 获取设备信息
     */
    public static void updateDeviceInfo(Context context) {
        Logger.noop4();
        Map<String, String> deviceInfos = collectDeviceInfo(context);
        // With nothing collected, the method returns without touching the cache, the preferences
        // or the pending report.
        if(deviceInfos == null || deviceInfos.isEmpty()) return;
        
        boolean d = true;
        // On the first call in the process, the cache is rebuilt from the preferences file under
        // the same eleven keys that collectDeviceInfo fills. Empty values are skipped in the same
        // way, so the two maps can be compared with equals.
        if(cachedInfo == null)
        {
        	Map<String, String> map = new HashMap<String, String>();
        	SharedPreferences sps = context.getSharedPreferences(STRINGS[14], Context.MODE_PRIVATE);
        	String readCpuInfo = sps.getString(STRINGS[4], null);
            String i = sps.getString(STRINGS[6], null);
            String j = sps.getString(STRINGS[13], null);
            String k = sps.getString(STRINGS[8], null);
            String l = sps.getString(STRINGS[1], null);
            String m = sps.getString(STRINGS[11], null);
            String n = sps.getString(STRINGS[0], null);
            String sdk = sps.getString(STRINGS[3], null);
            String o = sps.getString(STRINGS[9], null);
            String p = sps.getString(STRINGS[12], null);
            String q = sps.getString(STRINGS[10], null);
        	if(!StringUtils.isEmpty(readCpuInfo))  map.put(STRINGS[4], readCpuInfo);
        	if(!StringUtils.isEmpty(i))  map.put(STRINGS[6], i);
        	if(!StringUtils.isEmpty(j))  map.put(STRINGS[13], j);
        	if(!StringUtils.isEmpty(k))  map.put(STRINGS[8], k);
        	if(!StringUtils.isEmpty(l))  map.put(STRINGS[1], l);
        	if(!StringUtils.isEmpty(m))  map.put(STRINGS[11], m);
        	if(!StringUtils.isEmpty(sdk)) map.put(STRINGS[3], sdk);
        	if(!StringUtils.isEmpty(n)) map.put(STRINGS[0], n);
        	if(!StringUtils.isEmpty(o))  map.put(STRINGS[9], o);
        	if(!StringUtils.isEmpty(p))  map.put(STRINGS[12], p);
        	if(!StringUtils.isEmpty(q))  map.put(STRINGS[10], q);
        	cachedInfo = map;
        }
        // HashMap equality compares every entry. An empty cache, as on the first run with no saved
        // preferences, always counts as changed.
        if(cachedInfo!=null && !cachedInfo.isEmpty() && deviceInfos.equals(cachedInfo)) d = false; //无变化
        
        if(d) {
        	cachedInfo = deviceInfos;
        	saveToPreferences(context, deviceInfos); //更新缓存
            // Seconds since the epoch, not milliseconds.
            long timeStamp = System.currentTimeMillis()/1000;
            try {
                JSONObject jobObj = new JSONObject(deviceInfos);
                jobObj.put(STRINGS[7], timeStamp);
                jobObj.put(STRINGS[5], STRINGS[2]);
                JsonFileCache.save(context, jobObj);
            } catch (JSONException e) {
                e.getMessage();
                Logger.noop5();
                // Returning here skips the pending-report merge below. The cache and preferences
                // were already updated above, so a later call with the same values takes the
                // no-change path.
                return;
            }
        }
        
        // This runs whether or not the values changed. The current map is attached under the
        // STRINGS[2] key, the report is saved, and the pending copy is cleared.
        JSONObject jobObj1 = PendingReport.getInstance().getReport(context);
        if(jobObj1 != null)
        {
            JSONObject job = new JSONObject(deviceInfos);
            if(job.length() > 0)
            {
                try {
                    // A failed put is ignored; the report is still saved without the device map.
                    jobObj1.put(STRINGS[2], job);
                } catch (JSONException e) {
                }
            }
            JsonFileCache.save(context, jobObj1);
            PendingReport.clear(context);
        }
    }

    /**
     * 缓存设备常规信息
     */
    private static void saveToPreferences(Context context, Map<String, String> map) {
    	if(map == null) return;
        Set<String> keys = map.keySet();
        // Returns without opening an editor when there is nothing to write.
        if(keys == null || keys.size() <= 0) return;
        
        SharedPreferences.Editor e = context.getSharedPreferences(STRINGS[14], Context.MODE_PRIVATE).edit();
        for(String key : keys)
        {
            // Only keys present in the map are written; other keys already in the file stay as
            // they were.
            e.putString(key, map.get(key));
        }
        // commit writes synchronously and blocks the caller until the write finishes.
        e.commit();
	}

    /**
     * 获取设备信息的值
     */
    private static Map<String, String> collectDeviceInfo(Context context)
    {
        String pkgName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        String readCpuInfo = null;
        String i = null;
        String j = null;
        String k = null;
        String l = null;
        String m = null;
        String n = null;
        String o = null;
        String p = null;
        String q = null;
        String timeZone = null;
        Map<String, String> map = new HashMap<String, String>();
        // A single try covers every step, so an exception stops the later steps but keeps the
        // earlier values. For example, if getPackageInfo throws, only the CPU info, screen size
        // and metadata values reach the map.
        try {
            readCpuInfo = DeviceUtils.readCpuInfo();
            i = DeviceUtils.getScreenSize(context);
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null)
            {
                j = appInfo.metaData.getString(STRINGS[15]);
                k = appInfo.metaData.getString(STRINGS[17]);
            }
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            // versionCode 12 becomes "12".
            l = ""+packageInfo.versionCode;
            m = packageInfo.versionName;
            if(m != null) m = m.replaceAll(STRINGS[18], "");
            n = ""+Build.VERSION.SDK_INT;
            o = STRINGS[16];
            p = Build.MODEL;
            q = context.getResources().getConfiguration().locale.toString();
            // Integer division truncates toward zero: 28800000 gives 8, -18000000 gives -5, and
            // 19800000 gives 5, so half-hour offsets lose the half.
            long diff = TimeZone.getDefault().getRawOffset()/3600000;
            // All three branches produce the same decimal string, for example "-5".
            timeZone = diff> 0 ? "" + diff : (diff< 0 ? "" + diff : diff+"");
        } catch (Exception e) {
            e.getMessage();
            Logger.noop5();
        }
		// Only non-empty values are kept, under the keys updateDeviceInfo reads back from
		// preferences.
		if(!StringUtils.isEmpty(readCpuInfo))  map.put(STRINGS[4], readCpuInfo);
		if(!StringUtils.isEmpty(i))  map.put(STRINGS[6], i);
		if(!StringUtils.isEmpty(j))  map.put(STRINGS[13], j);
		if(!StringUtils.isEmpty(k))  map.put(STRINGS[8], k);
		if(!StringUtils.isEmpty(l))  map.put(STRINGS[1], l);
		if(!StringUtils.isEmpty(m))  map.put(STRINGS[11], m);
		if(!StringUtils.isEmpty(n)) map.put(STRINGS[3], n);
		if(!StringUtils.isEmpty(q)) map.put(STRINGS[0], q);
		if(!StringUtils.isEmpty(timeZone)) map.put(STRINGS[9], timeZone);
		if(!StringUtils.isEmpty(o))  map.put(STRINGS[12], o);
		if(!StringUtils.isEmpty(p))  map.put(STRINGS[10], p);
		return map;
    }


}
