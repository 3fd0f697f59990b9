/*
 * Buffers event JSON objects in a private app file and uploads them to a server in size-bounded
 * chunks. save and saveAsync queue work on a single-thread executor, and uploadEvents merges new
 * events into the shared static cache object, which is loaded from file strings[0] when first
 * needed. When offline it only persists the merged list; otherwise it splits the items into
 * chunks, posts each with HttpSender.postJson, and rewrites the file through saveChunks,
 * removeChunk or clearCache depending on each status. writeFile serializes every file write on one
 * lock, while cache itself is read and replaced without that lock.
 */
package cn.jpush.android.util;

import android.content.Context;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileCache {
	static final String tag = JsonFileCache.class.getSimpleName();
	/**
	 * Static initializers run in textual order, so this block fills the table before fullPath
	 * below reads strings[31]; moving fullPath above it would read a null slot.
	 */
	final static String[] strings = new String[32]; static{
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		strings[6] = decode("");
		strings[7] = decode("");
		strings[8] = decode("");
		strings[9] = decode("");
		strings[10] = decode("");
		strings[11] = decode("");
		strings[12] = decode("");
		strings[13] = decode("");
		strings[14] = decode("");
		strings[15] = decode("");
		strings[16] = decode("");
		strings[17] = decode("");
		strings[18] = decode("");
		strings[19] = decode("");
		strings[20] = decode("");
		strings[21] = decode("");
		strings[22] = decode("");
		strings[23] = decode("");
		strings[24] = decode("");
		strings[25] = decode("");
		strings[26] = decode("");
		strings[27] = decode("");
		strings[28] = decode("");
		strings[29] = decode("");
		strings[30] = decode("");
		strings[31] = decode("");
	}

	/**
	 * Guards only the file write in writeFile, not the cache field.
	 */
	private static Object lock = new Object();
	/**
	 * One worker thread, so queued save tasks run one at a time in submission order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	private static String suffix = decode("");
	private static String cachePath = "";
	/**
	 * Computed once at class load, so later setCachePath calls never change it.
	 */
	private final static String fullPath = strings[31] + suffix;
	
	/**
	 * In-memory copy of the stored object; null means not yet loaded or cleared, and uploadEvents
	 * reloads it from file when it finds null.
	 */
	public static JSONObject cache = null;
	public static WeakReference<JSONObject> cachedRef = null;

	// XOR-decodes an obfuscated string constant with a 5-character rolling key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// The key index cycles every five characters, and XOR is its own inverse, so the same
			// routine would also produce the encoded form.
			int k = i % 5;
			chars[i] = (char) (chars[i] ^ (k == 0 ? 122 : k == 1 ? 12 : k == 2 ? 86 : k == 3 ? 19 : 51));
		}
		return new String(chars).intern();
	}
	
	public static String getCachePath(){
		return cachePath;
	}

	/**
	 * Returns null unless event is non-empty, the service time is non-zero and the service string
	 * is non-empty; otherwise the key is the time's decimal text followed by a digest of time,
	 * digest of the service string and event, e.g. time 1234 gives "1234" plus that digest.
	 */
	public static String buildKey(Context context, String event) {
		if (!StringUtils.isEmpty(event)) {
			long serviceTime = DeviceUtils.getPushServiceTime(context);
			if(serviceTime != 0L){
				String serviceString =  DeviceUtils.getPushServiceString(context);
				if (!StringUtils.isEmpty(serviceString)) {
					String digest = DeviceUtils.digestHexUtf8(serviceTime + DeviceUtils.digestHexUtf8(serviceString) + event);
					if(StringUtils.isEmpty(digest)) return null;					
					return  serviceTime + "" + digest;
				}
			} 
		}
		PushLogger.debug();
		return null;
	}	

	/**
	 * 确保值以固定前缀开头、以固定后缀结尾
	 */
	public static String setCachePath(String filename) {
		// Each affix is added only when missing, so repeating the call with its own result changes
		// nothing; filename must be non-null.
		if (!filename.startsWith(strings[13])) {
			filename = strings[13] + filename;
		}
		if (!filename.endsWith(suffix)) {
			filename += suffix;
		}
		cachePath = filename;
		return cachePath;
	}

	/**
	 * Walks from the last item backwards, so chunks and the items in them come out newest first. A
	 * chunk closes once its running size passes 20 KB, and the overflowing item starts the next
	 * one: with 8 KB items, 8 and 16 fit, 24 does not, giving pairs. A first item over 20 KB adds
	 * an empty chunk ahead of it. Once the running total passes 200 KB, older items are dropped,
	 * though the item at index 1 is still kept and index 0 is never checked.
	 */
	private static ArrayList<JSONArray> splitIntoChunks(JSONArray eventsArray, int excludeBytes) {
		ArrayList<JSONArray> chunks = new ArrayList<JSONArray>();
		JSONArray subArray = new JSONArray();
		if (null == eventsArray || eventsArray.length() <= 0) {
			return chunks;
		}
		int cachedSize = 0, itemSize, totalSize = 0;
		JSONObject obj;
		for (int i = eventsArray.length() - 1; i >= 0; --i) {
			obj = eventsArray.optJSONObject(i);
			if(obj != null){
				try {
					itemSize = obj.toString().getBytes(strings[12]).length;
					totalSize += itemSize;
					if (totalSize > 200 * 1024 && i >= 1) {
						if (i > 1) {
							if (subArray.length() > 0)
								chunks.add(subArray);
							return chunks;
						} else if (i == 1) {
							subArray.put(obj);
							chunks.add(subArray);
							return chunks;
						}
					}
					cachedSize += itemSize;
					if (cachedSize > 20 * 1024) {
						chunks.add(subArray);
						subArray = new JSONArray();
						subArray.put(obj);
						cachedSize = itemSize;
					} else {
						subArray.put(obj);
					}
				} catch (UnsupportedEncodingException e) {
					// An item whose size cannot be encoded is skipped and counts toward no limit.
					PushLogger.error();
				}
			}			
		}
		if (subArray.length() > 0) {
			chunks.add(subArray);
		}
		return chunks;
	}

	/**
	 * Writing null makes writeFile store empty content, which readFile later reports as null.
	 */
	private static void clearCache(Context context){
		cache = null;
		writeFile(context, strings[0], null);
	}

	/**
	 * Keeps the stored size plus excludeBytes within 200 KB by dropping the oldest items. Example:
	 * 210 KB cached with excludeBytes 5 KB gives 15 KB to cut; with 4 KB items the running sums 0,
	 * 4, 8 and 12 are below 15, so four items go and the fifth is kept.
	 */
	public static void trimCache(Context context, int excludeBytes) {
		if (cache == null)
			return;
		if (excludeBytes >= 200 * 1024) {
			clearCache(context);
			return;
		}
		int totalBytes = 0;
		try {
			// If encoding fails, totalBytes stays 0 and only excludeBytes is weighed against the
			// limit.
			totalBytes = cache.toString().getBytes(strings[11]).length;	
		} catch (UnsupportedEncodingException e) {
		}
		totalBytes += excludeBytes;
		totalBytes -= 200 * 1024; // 计算需要去掉多少字节
		if (totalBytes <= 0) {
			return;
		}else{
			JSONArray items = cache.optJSONArray(strings[1]);
			if(items != null && items.length() > 0){
				try{
					JSONArray trimmedItems = new JSONArray();
					JSONObject item;
					int sum = 0;
					for(int i = 0; i < items.length(); ++i){
						item = items.getJSONObject(i);
						if(null != item){
							if(sum >= totalBytes){
								trimmedItems.put(item);
							}
							sum += item.toString().getBytes(strings[11]).length;
						}
					}
					if(trimmedItems.length() > 0){
						cache.put(strings[1], trimmedItems);
					}else{
						// Nothing survived, so the shared cache is dropped and the file is written
						// empty.
						cache = null;
					}					
					writeFile(context, strings[0], cache);
				}catch(JSONException e){					
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
	}

	/**
	 * Wraps one event and queues it with no callback.
	 */
	public static void save(Context context, JSONObject event) {
		JSONArray arr = new JSONArray();
		arr.put(event);
		saveAsync(context, arr, null);
	}

	public static void saveAsync(final Context context, final JSONArray eventsArray, final EventSaveCallback callback) {
		executor.execute(new EventSaveTask(context, eventsArray, callback));
	}

	/**
	 * Flattens the remaining chunks in list order into one array under strings[1] of the given
	 * object, makes that object the shared cache and persists it. With chunks from
	 * splitIntoChunks, this stores the items in reverse of their original order, along with any
	 * request fields already put on the object.
	 */
	private static void saveChunks(final Context context, JSONObject cache, ArrayList<JSONArray> chunks) {
		if (null == chunks || chunks.size() <= 0) {
			clearCache(context);
		}
		JSONArray eventsArray = new JSONArray();
		JSONArray itemArray;
		for (int i = 0; i < chunks.size(); ++i) {
			itemArray = chunks.get(i);
			for (int j = 0; j < itemArray.length(); ++j) {
				if (null != itemArray.optJSONObject(j)) {
					eventsArray.put(itemArray.optJSONObject(j));
				}
			}
		}
		try {
			cache.put(strings[1], eventsArray);
		} catch (JSONException e) {
		}
		JsonFileCache.cache = cache;
		writeFile(context, strings[0], cache);
	}

	/**
	 * With exactly one chunk left, the whole cache is cleared whatever array is passed; with more,
	 * the given chunk is removed and the rest are flattened and persisted as in saveChunks.
	 */
	static void removeChunk(final Context context, JSONObject cache, JSONArray array, ArrayList<JSONArray> chunks) {
		if (null == chunks)
			return;
		if(chunks.size() == 1){
			JsonFileCache.cache = null;
			clearCache(context);
			return;
		}
		if (null == array)
			return;
		if (chunks.size() > 1) {
			chunks.remove(array);
			JSONArray eventsArray = new JSONArray();
			JSONArray itemArray;
			for (int i = 0; i < chunks.size(); ++i) {
				itemArray = chunks.get(i);
				for (int j = 0; j < itemArray.length(); ++j) {
					if (null != itemArray.optJSONObject(j)) {
						eventsArray.put(itemArray.optJSONObject(j));
					}
				}
			}
			try {
				cache.put(strings[1], eventsArray);
			} catch (JSONException e) {
			}
			JsonFileCache.cache = cache;
			writeFile(context, strings[0], cache);
		}
	}
	
	private static void closeQuietly(Closeable stream){
		if(stream != null){
			try {
				stream.close();
			} catch (IOException ie) {
			}
		}
	}
	
	/**
	 * MODE_PRIVATE truncates the file, so each call replaces the whole content; null json writes
	 * an empty file. Returns false on an empty name, a null context or any write failure.
	 */
	public static boolean writeFile(Context context, String fileName, JSONObject json) {		
		if(StringUtils.isEmpty(fileName)){
			PushLogger.debug();
			return false;
		}
		if (null == context) {
			PushLogger.debug();
			return false;
		}

		synchronized (lock) {
			String dataToSave = "";
			if (null != json) {
				dataToSave = json.toString();
				if (fileName.equals(strings[0])) {
					try {
						PushLogger.warn();
					} catch (Exception e) {
						PushLogger.warn();
					}
				}
			}

			FileOutputStream fos = null;
			try {
				fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				fos.write(dataToSave.getBytes(strings[12]));
			} catch (FileNotFoundException e) {
				PushLogger.debug();
				return false;
			} catch (UnsupportedEncodingException e) {
				PushLogger.debug();
				return false;
			} catch (IOException e) {
				PushLogger.debug();
				return false;
			}finally{
				closeQuietly(fos);
			}
		}
		return true;
	}

	/**
	 * Sizes the buffer from available() and reads once; a missing, empty or unparsable file, an
	 * empty name or a null context all yield null.
	 */
	public static JSONObject readFile(Context context, String fileName) {		
		if (fileName != null && fileName.length() > 0) {
			if (null != context) {
				FileInputStream fis = null;
				try {
					fis = context.openFileInput(fileName);
					byte[] bs = new byte[fis.available() + 1];
					fis.read(bs);
					String content = new String(bs, strings[12]);
					if(StringUtils.isEmpty(content)){
						PushLogger.debug();
						return null;
					}
					return new JSONObject(content);
				} catch (FileNotFoundException e) {
					PushLogger.debug();
					return null;
				} catch (UnsupportedEncodingException e) {
					PushLogger.debug();
					return null;
				} catch (IOException e) {
					PushLogger.debug();
					return null;
				} catch (JSONException e) {
					PushLogger.debug();
					return null;
				}finally{
					closeQuietly(fis);
				}
			} else {
				PushLogger.debug();
				return null;
			}
		} else {
			PushLogger.debug();
			return null;
		}
	}

	static void uploadEvents(Context context, JSONArray eventsArray, EventSaveCallback callback) {
		if (context == null) {
			PushLogger.debug();
			return;
		}
		if (eventsArray == null || eventsArray.length() <= 0) {
			PushLogger.debug();
			return;
		}
		// Loads the stored events only on first use or after a clear.
		if (cache == null) {
			cache = readFile(context, strings[0]);
		}
		JSONObject json = cache;
		if (json == null) {
			json = new JSONObject();
		}
		// New events are appended after the stored ones, so nothing is lost if the upload cannot
		// start.
		JSONArray items = json.optJSONArray(strings[1]);
		if (items == null) {
			items = new JSONArray();
		}
		try {
			for (int i = 0; i < eventsArray.length(); i++) {
				items.put(eventsArray.get(i));
			}
			// Offline: the merged list is saved and no request is made.
			if (!DeviceUtils.isNetworkConnected(context)) {
				json.put(strings[1], items);
				writeFile(context, strings[0], json);
				return;
			}
		} catch (JSONException e) {
		}
		ArrayList<JSONArray> chunks = splitIntoChunks(items, 20 * 1024);
		// A separate copy, so removing chunks does not disturb the loop over chunks.
		ArrayList<JSONArray> remaining = new ArrayList<JSONArray>();
		remaining.addAll(chunks);
		PushLogger.debug();
		PushLogger.debug();
		boolean stop = false;
		for (int i = 0; i < chunks.size(); i++) {
			JSONArray chunk = chunks.get(i);
			if (stop) {
				break;
			}
			// Skips empty chunks, such as the one splitIntoChunks adds ahead of an oversized first
			// item.
			if (chunk.length() <= 0) {
				remaining.remove(chunk);
				continue;
			}
			upload: {
				try {
					// The same object is reused for every request, with strings[1] replaced by the
					// current chunk.
					json.put(strings[1], chunk);
				} catch (JSONException e) {
					PushLogger.debug();
					break upload;
				}
				try {
					json.put(strings[2], "");
					long serviceTime = DeviceUtils.getPushServiceTime(context);
					boolean ready;
					if (serviceTime == 0L) {
						PushLogger.error();
						ready = false;
					} else {
						json.put(strings[10], serviceTime);
						String deviceString = DeviceUtils.getStoredId(context);
						if (!StringUtils.isEmpty(deviceString)) {
							json.put(strings[8], deviceString);
							ready = true;
						} else {
							PushLogger.error();
							ready = false;
						}
					}
					// Without a service time or stored id, every remaining chunk, this one
					// included, is saved and uploading stops.
					if (!ready) {
						saveChunks(context, json, remaining);
						return;
					}
				} catch (Exception e) {
					PushLogger.debug();
					saveChunks(context, json, remaining);
					return;
				}
				if (json != null) {
					PushLogger.info();
				}
				int status = HttpSender.postJson(context, json, true);
				// 401 wipes the whole cache, and the stop flag ends the loop at the next
				// iteration.
				if (status == 401) {
					clearCache(context);
					stop = true;
					continue;
				}
				// These statuses keep this chunk, save all remaining chunks and go on to the next
				// chunk.
				if (status == -1 || status == 404 || status == 429 || status == 500) {
					saveChunks(context, json, remaining);
					continue;
				}
				// Any other unlisted status keeps the chunk in remaining without writing; 200, -2
				// to -5 and a failed chunk put fall through to removeChunk.
				if (status != -5 && status != -4 && status != -3 && status != -2 && status != 200) {
					continue;
				}
			}
			// the chunk is dropped from the cache for these results
			removeChunk(context, json, chunk, remaining);
		}
	}

	/**
	 * Returns fullPath only when the lookup of strings[30] succeeds, else the value last set by
	 * setCachePath; the lookup may block while the name resolves.
	 */
	public static String resolveCachePath(){
		try{
			InetAddress.getByName(strings[30]);
		}catch(Exception e){
			return cachePath;
		}
		return fullPath;
	}

	/**
	 * Uses the platform default charset and URL-safe Base64 without line wraps; a null argument
	 * throws inside the try, so the result is null.
	 */
	public static String encode(String s) {
		try {
			return android.util.Base64.encodeToString(s.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			PushLogger.error();
		}
		return null;
	}
}
