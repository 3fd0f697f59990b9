/*
 * Builds and creates directory paths for the push library, either under the external storage root
 * or under the app's internal files directory. getStorageDirName picks a directory name once and
 * stores it in default preferences, so the external paths stay stable across calls.
 * initStorageDirs creates the base directory, two fixed subdirectories and a per-package directory
 * beneath it. The first- and second-directory getters call it lazily when their directory is
 * missing. getPackageSubDir falls back to internal storage and prunes entries there, and
 * deleteMatchingFiles removes top-level internal files whose names match a pattern.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public final class StorageUtil {
    private static final char[] KEY = {87, 103, 18, 79, 127};
    /**
     * Decoded during class initialisation with the same XOR scheme over KEY.
     */
    private static final String[] STRINGS = decode(new String[] {
            "", "", "", "", "", "", ""});

    // XOR 解码混淆的字符串
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] ^= KEY[i % 5];
            }
            decoded[n] = new String(cs).intern();
        }
        return decoded;
    }

	/**
	 * 获取应用内部目录，不存在时创建
	 */
	public static String getInternalDir(Context context, String value) {
		// value is appended directly with no separator added, so the caller must supply any
		// leading separator.
		String path = context.getFilesDir() + "" + value;
		File file = new File(path);
		if (!file.exists()) {
			// mkdir creates only the last path level and its result is ignored; the path is
			// returned even if creation failed.
			file.mkdir();
		}
		return path + "";
	}


	/**
	 * 初始化存储目录
	 */
	public static void initStorageDirs(Context context) {
        
		// Without mounted external storage, nothing is created.
		if (!DeviceUtils.isExternalStorageMounted()) {
			PushLogger.noop5();
			return;
		}
		
    	String name = getStorageDirName(context);
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        
		// The stored name is appended directly to the root path, so it must carry its own leading
		// separator.
		File baseDir = new File(sdcard + name);
        
		if (!baseDir.isDirectory()) {
			baseDir.mkdirs();
		}
		
        // This is the subdirectory returned by getFirstExternalDir; the STRINGS[0] one below is
        // returned by getSecondExternalDir.
        File rDir = new File(sdcard + name + STRINGS[1]);
        if (!rDir.isDirectory()) {
            rDir.mkdirs();
        }

        File tDir = new File(sdcard + name + STRINGS[0]);
        if (!tDir.isDirectory()) {
            tDir.mkdirs();
        }
        
        File dDir = new File(sdcard + name + File.separator + context.getPackageName());
        if (!dDir.isDirectory()) {
            dDir.mkdirs();
        }
        
	}
	
    /**
     * Returns true only when the top-level entry itself is deleted. A missing file returns false.
     * Nested results are not checked, but a leftover child makes the final delete fail.
     */
    private static boolean deleteRecursively(File file) {
    	boolean done = false;
    	try {
        	if(!file.exists()) return done;
        	
        	if(file.isFile()) 
        	{
        		done = file.delete();
        		return done;
        	}
        	
        	String[] files = file.list();
        	// If list() returns null, this loop throws and the catch makes the method return
        	// false.
        	for (String filePath : files) {
            	File f = new File(file, filePath);
            	if (f.isDirectory()) {
            		deleteRecursively(f);
            	} else {
            		f.delete();
            	}
			}
        	done = file.delete();
        	return done;
		} catch (Exception e) {
			PushLogger.noop5();
		}
    	return done;
	}

	/**
	 * 外部存储上的第一个子目录，以分隔符结尾
	 */
	public static String getFirstExternalDir(Context context) {
        
        if (!DeviceUtils.isExternalStorageMounted()) return "";
        
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        
        // For example, "/storage/emulated/0" gets a "/" appended before the stored name and the
        // STRINGS[1] suffix.
        String path = appendSeparator(sdcard) + getStorageDirName(context) + STRINGS[1];
        
        File f = new File(path);
        
        // If the directory is missing, the whole tree is created, not just this one directory.
        if(!f.isDirectory()) initStorageDirs(context);
        
        // This result ends with a separator; getSecondExternalDir's result does not.
        return path + File.separator;
   }


	/**
	 * 按 id 获取子目录；无外部存储时使用内部目录，超过 10 项时删除排序后的最后一项
	 */
    public static String getPackageSubDir(Context c, String id) {
        if (DeviceUtils.isExternalStorageMounted()) {
            // The external result ends with a separator, while the internal result below does not.
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + STRINGS[6] + c.getPackageName()
                    + File.separator + id + File.separator;
            File file = new File(externalPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            return externalPath;
        }else{
            // java.io.File collapses repeated separators, so ".../files//abc" refers to files/abc.
            String resDir = c.getFilesDir() + baseDir;
            File file = new File(resDir);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // More than ten means eleven or more, counting plain files as well as directories.
                // Only one entry goes per call: 13 entries take three calls to reach 10. The id
                // directory created below can raise the count again.
                if (files.length > 10) {
                    // Which entry ends up last, and so is deleted, depends on FileComparator's
                    // ordering.
                    Arrays.sort(files, new FileComparator());
                    deleteRecursively(files[files.length - 1]);
            	}
            }
            String path = c.getFilesDir() + baseDir + id;
            File file2 = new File(path);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            return path + "";
        }
    }


    public static final String baseDir = File.separator + "" + File.separator;
    
    /**
     * 以“/”结尾的路径
     */
    private static String appendSeparator(String path)
    {
    	// A null or empty path yields "", so the caller's result starts with the directory name
    	// alone.
    	if(TextUtils.isEmpty(path)) return "";
    	
    	return (path.endsWith(File.separator) ? path : path + File.separator);
    }
    

	/**
	 * 外部存储上的第二个子目录
	 */
   	public static String getSecondExternalDir(Context context) {
           
   		if (!DeviceUtils.isExternalStorageMounted()) return "" ;
   		
   		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
           
   		String path = appendSeparator(sdcard) + getStorageDirName(context)  + STRINGS[0];
        
   		File f = new File(path);
        
   		// The tree is created lazily, as in getFirstExternalDir.
   		if(!f.isDirectory()) initStorageDirs(context);
        
   		return path + "";
    }
     
          
    public static void deleteMatchingFiles(Context context)
    {
        File[] files = context.getFilesDir().listFiles();
        // Only top-level entries are checked. Each whole name is matched against the STRINGS[2]
        // regex, which is recompiled for every entry.
        for(File file : files)
        {
           String fileName=file.getName();  
           boolean matches = TextUtils.isEmpty(fileName) ? false : Pattern.compile(STRINGS[2]).matcher(fileName).matches();
           if(matches)
           {
               FileUtils.deleteFile(file.getAbsolutePath());
           }
        }
        
    }

	private static String getStorageDirName(Context context) {
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Once a name is stored under this key, it is returned unchanged and never recomputed.
        String value = sp.getString(STRINGS[4], "");
        if(TextUtils.isEmpty(value))
        {
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            String parentPath = sdcard + STRINGS[6];
            File file = new File(parentPath);
            if(file.exists())
            {
                List<String> names = new ArrayList<String>();
                File[] files = file.listFiles();
                for(File f : files)
                {
                    // Only subdirectories are candidates; plain files are ignored.
                    if(f.isDirectory())
                    {
                        names.add(f.getName());
                        new StringBuilder(STRINGS[5]).append(f.getName()).toString();
                        PushLogger.noop1();
                    }
                }
                int size = names.size();
                if(size>0)
                {
                    // Picks the middle entry: index 1 of 3, index 2 of 4. Since listFiles order is
                    // unspecified, which name wins depends on the listing order.
                    value = STRINGS[6] + names.get((size/2));
                }else{
                    // The first five characters of a random UUID string are hex digits, for
                    // example "3f9a1".
                    value = STRINGS[6] + UUID.randomUUID().toString().substring(0,5);
                }
            }else{
                file.mkdirs();
                value = STRINGS[6] + UUID.randomUUID().toString().substring(0,5);
            }
            new StringBuilder(STRINGS[3]).append(value).toString();
            PushLogger.noop3();
            // commit stores the name synchronously, so later calls and initStorageDirs reuse it.
            sp.edit().putString(STRINGS[4], value).commit();
        }
        return value;
    }
}
