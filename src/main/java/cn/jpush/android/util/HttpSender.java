/*
 * Sends HTTP requests on the Apache HttpClient stack. postJson gzips a JSON body, adds headers and
 * a signature built through JsonFileCache, and maps the response status to a small set of integer
 * codes. getString and downloadBytes issue GET requests through newHttpClient inside a
 * retry-and-sleep loop, and downloadFile checks its arguments before starting a FileDownloader
 * thread. All header names and values, charsets and result markers come from the strings table
 * filled by the static initializer, so every method relies on that initializer. isInvalid lets
 * callers of getString tell marker results from real content.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class HttpSender {
	
	/**
	 * Written without synchronization by any thread running getString or downloadBytes, which set
	 * it true before every request attempt; the static initializer sets it false.
	 */
	public static boolean busy = false;

	/**
	 * Simple version of post a json object.
	 * 
	 * Return Codes: 
	 *	-1		Http Request error
	 *	-2		Empty data error
	 *	-3		signing error
	 *	-4		compressing error
	 *	-5		unexpected status code, too bad 
	 * 	 200	OK
	 * 	 401	Unauthorized
	 * 	 404	Resource Not Found
	 * 	 429	Too Many Requests
	 * 	 500	Server Error (any 5xx)
	 * 
	 * @param c
	 * @param json
	 * @param isConn
	 * @return result
	 */
	public static int postJson(Context c, JSONObject json, boolean isConn) {
		// The POST target comes from JsonFileCache. A value that URLUtil does not accept as an
		// http URL ends the call with -1 before any client is built.
		String reqUrl = JsonFileCache.resolveCachePath();
		//验证url
		if(!URLUtil.isHttpUrl(reqUrl)) {
			PushLogger.e();
			return -1;
		}
		
		//执行请求
		HttpPost method = new HttpPost(reqUrl);

		// 设置超时
		HttpParams httpParams = new BasicHttpParams();
		// Connect and read timeouts are both 30 seconds (30 * 1000 ms) for this client only; the
		// GET paths use newHttpClient's own 30000 ms values.
		int timeout = 30 * 1000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		
		// The network check runs only when the package holds the permission named by strings[23];
		// without it no proxy is set and the request goes direct.
		if(c.getPackageManager().checkPermission(strings[23], c.getPackageName()) == PackageManager.PERMISSION_GRANTED)
 {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(strings[30]);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Only non-Wi-Fi connections are inspected, and a null active network skips the proxy
			// branch.
			if(info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
				String extraInfo = info.getExtraInfo();
				
				// When the network's extra info equals one of three table entries, the client
				// parameter named by strings[26] is set to an HttpHost on port 80.
				if(extraInfo != null && (extraInfo.equals(strings[25]) || extraInfo.equals(strings[31]) || extraInfo.equals(strings[36]))) {
					// make proxy work
					final HttpParams params = client.getParams();
					params.setParameter(strings[26], new HttpHost(strings[24], 80));
				}
			}
		}
		
		//准备数据
		String jsonStr = json != null ? json.toString() : "";
		//验证数据
		if(StringUtils.isEmpty(jsonStr)) {
			// A null json becomes an empty string, so both a null object and one whose text is
			// empty return -2.
			PushLogger.i();
			return -2;
		}
		
		// These headers go on before signing, so a signing failure still leaves them on a request
		// that is never sent. The third header carries the value DeviceUtils reads from the
		// context.
		method.addHeader(strings[22], strings[29]);
		method.addHeader(strings[33], strings[37]);
		method.addHeader(strings[35], DeviceUtils.getMetaValue(c));

		//设置加密head
		boolean ok = true;
		// Signing takes two steps: buildKey derives a key from the context and the JSON text, then
		// encode turns that key into the signature. An empty result at either step clears ok, and
		// the call returns -3 before any body is built.
		String key = JsonFileCache.buildKey(c, jsonStr);
		if(!StringUtils.isEmpty(key)) {
			String sign = JsonFileCache.encode(key);
			if(!StringUtils.isEmpty(sign)) {
				// The header value is the strings[34] prefix followed directly by the signature.
				method.addHeader(strings[21], strings[34] + sign);
			} else {
				PushLogger.i();
				ok = false;
			}
		} else {
			PushLogger.i();
			ok = false;
		}
		if(!ok) {
			PushLogger.i();
			return -3;
		}
		
		//设置post data
		try {
			// The JSON text is encoded with the charset in strings[0] and gzipped in memory.
			// close() must run before toByteArray so the GZIP trailer is flushed into baos.
			byte[] bytes = jsonStr.getBytes(strings[0]);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzos = new GZIPOutputStream(baos);
			gzos.write(bytes);
			gzos.close();
			byte[] zip = baos.toByteArray();
			baos.close();
			ByteArrayEntity entity = new ByteArrayEntity(zip);
			// The entity's content encoding uses strings[37], the same value sent in the header
			// added with strings[33].
			entity.setContentEncoding(strings[37]);

			// 发送压缩后的数据
			method.setEntity(entity);
		} catch(IOException e) {
			// Any IOException from encoding or compression returns -4, including an unsupported
			// charset, which is an IOException subtype.
			return -4;
		}
		
		//处理
		try {
			// 执行请求
			HttpResponse response = client.execute(method);
			
			// 状态码处理
			int statusCode = response.getStatusLine().getStatusCode();
			new StringBuilder(strings[27]).append(statusCode).toString();
			PushLogger.i();
			int result;
			// Statuses 200, 401, 404 and 429 are returned unchanged, and any other 5xx becomes
			// 500. For example, 503 / 100 == 5 gives 500, while 302 / 100 == 3 gives -5.
			switch(statusCode) {
			case HttpStatus.SC_OK:
				result = 200;
				break;
				
			case HttpStatus.SC_UNAUTHORIZED:
				PushLogger.ww();
				result = 401;
				break;
				
			case HttpStatus.SC_NOT_FOUND:
				result = 404;
				break;
				
			case 429:
				result = 429;
				break;
				
			default:
				result = (statusCode / 100 == 5) ? 500 : -5;
			}
			return result;
		} catch(ClientProtocolException e) {
			new StringBuilder(strings[28]).append(e.getMessage()).toString();
		} catch(IOException e) {
			new StringBuilder(strings[32]).append(e.getMessage()).toString();
		}
		// Reached only after a protocol or I/O failure during execute; both are reported as -1,
		// like an invalid URL.
		PushLogger.e();
		return -1;
	}
	
	/**
	 * Download String.
	 * 
	 * @param requestUrl
	 * @param retryTimes not used, the request is tried up to 5 times
	 * @param sleepTime
	 * @return String
	 */
	public static String getString(String requestUrl, int retryTimes, long sleepTime) {
		//准备url
		new StringBuilder(strings[11]).append(requestUrl).toString();
		PushLogger.i();
		
		// Sleep times outside 200..60000 ms fall back to 2000 ms, so 100 becomes 2000 while 5000
		// is kept.
		if(sleepTime < 200 || sleepTime > 60000) {
			sleepTime = 2000;
		}
		// One HttpGet carrying the strings[9] header is reused for every attempt, while each
		// attempt gets a new client from newHttpClient.
		HttpGet httpRequest = new HttpGet(requestUrl);
		httpRequest.addHeader(strings[9], strings[5]);

		int retriedTimes = 0;
		//处理
		while(true) {
			HttpResponse httpResponse = null;
			// Any exception from building the client or from execute leaves httpResponse null,
			// which sends control to the retry counter below.
			try {
				busy = true;
				//执行请求
				DefaultHttpClient httpClient = newHttpClient();
				httpResponse = httpClient.execute(httpRequest);
			} catch(Exception e) {
				//client protocol exception also
				PushLogger.w();
			}
			// Any response with a status line ends the loop with a return, so only failed
			// executions are retried, not HTTP error statuses.
			if(httpResponse != null && httpResponse.getStatusLine() != null) {
				HttpEntity entity = null;
				
				//状态码处理
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				String result = null;

				// A 2xx body is read as text in the strings[0] charset. A null body or a read
				// failure yields the strings[16] marker instead of throwing.
				if(HttpStatus.SC_OK <= statusCode && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
					// 2xx
					try {
						entity = httpResponse.getEntity();
						result = EntityUtils.toString(entity, strings[0]);
						if(result == null) {
							PushLogger.w();
							result = strings[16];
						}
					} catch(Exception e) {
						PushLogger.d();
						result = strings[16];
					} finally {
						if(httpResponse != null && entity != null) {
							try {
								// Releases the entity's stream in finally, whether or not reading
								// succeeded.
								entity.consumeContent();
							} catch(IOException e) {
								PushLogger.ii();
							}
						}
					}
				} else if(HttpStatus.SC_BAD_REQUEST <= statusCode && statusCode < HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					// 400 401 404 406 408 ...
					if(HttpStatus.SC_BAD_REQUEST == statusCode) {
						new StringBuilder(strings[13]).append(requestUrl).toString();
						PushLogger.i();
						// Status 400 maps to its own marker, strings[14], and the other listed 4xx
						// codes map to strings[16]. Any 4xx not listed leaves result null, and
						// that null is returned.
						result = strings[14];
					} else if(HttpStatus.SC_UNAUTHORIZED == statusCode) {
						new StringBuilder(strings[15]).append(requestUrl).toString();
						PushLogger.i();
						result = strings[16];
					} else if(HttpStatus.SC_NOT_FOUND == statusCode) {
						new StringBuilder(strings[3]).append(requestUrl).toString();
						PushLogger.i();
						result = strings[16];
					} else if(HttpStatus.SC_NOT_ACCEPTABLE == statusCode) {
						new StringBuilder(strings[20]).append(requestUrl).toString();
						PushLogger.i();
						result = strings[16];
					} else if(HttpStatus.SC_REQUEST_TIMEOUT == statusCode) {
						new StringBuilder(strings[18]).append(requestUrl).toString();
						PushLogger.i();
						result = strings[16];
					} else if(HttpStatus.SC_CONFLICT == statusCode) {
						new StringBuilder(strings[17]).append(requestUrl).toString();
						PushLogger.i();
						result = strings[16];
					}
				} else if(HttpStatus.SC_INTERNAL_SERVER_ERROR <= statusCode
						&& statusCode < 600) {
					// 500 502 503 ...
					new StringBuilder(strings[12]).append(statusCode).append(strings[4]).append(requestUrl).toString();
					PushLogger.i();
					result = strings[16];
				} else {
					new StringBuilder(strings[6]).append(statusCode).append(strings[4]).append(requestUrl).toString();
					PushLogger.i();
					result = strings[16];
				}
				return result;
			}
			
			//已经超过最大重试次数，则停止
			retriedTimes += 1;
			// The loop stops after 5 failed executions whatever retryTimes is. Failures 1 to 4
			// each sleep sleepTime, and the fifth aborts the request and returns strings[19].
			if(retriedTimes >= 5) {
				httpRequest.abort();
				return strings[19];
			}
			
			//等待
			try {
				Thread.sleep(sleepTime);
			} catch(InterruptedException e) {
				// Restores the interrupt flag so callers can see the interruption, then returns
				// the same marker as exhausted retries.
				Thread.currentThread().interrupt();
				return strings[19];
			}
		}
	}
	
	/**
	 * Builds a fresh HTTP/1.1 client on every call, with the strings[0] content charset, the
	 * strings[1] user agent, Nagle disabled and 30-second connect and read timeouts; nothing is
	 * shared between calls.
	 */
	public static DefaultHttpClient newHttpClient() {
		//参数
		HttpParams params  = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, strings[0]);
		HttpProtocolParams.setUserAgent(params, strings[1]);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		
		return new DefaultHttpClient(params);
	}
	
	/**
	 * Download file by url request and async it.
	 * 
	 * @param attachUrl
	 * @param dir 
	 * @param callback
	 */
	public static synchronized void downloadFile(String attachUrl, String dir, DownloadCallback callback) {
		new StringBuilder(strings[2]).append(attachUrl).toString();
		PushLogger.v();
		// An empty or null URL, or a null dir, is reported at once through
		// callback.onResult(false, "") on the caller's thread. Otherwise the trimmed URL is handed
		// to a new thread, and synchronized serializes only this check and the thread start.
		if(TextUtils.isEmpty(attachUrl) || dir == null) {
			callback.onResult(false, "");
			return;
		}
		
		new Thread(new FileDownloader(attachUrl.trim(), dir, callback)).start();
	}
	
	/**
	 * Returns true if a result of getString() is empty or one of the error markers.
	 * 
	 * @param result
	 * @return
	 */
	public static boolean isInvalid(final String result) {
		// TextUtils.isEmpty covers null, so null and the empty string count as invalid along with
		// four markers, among them strings[38], which getString never returns.
		return 
			TextUtils.isEmpty(result) 
			|| result.equals(strings[16])
			|| result.equals(strings[14])
			|| result.equals(strings[19])
			|| result.equals(strings[38]);
	}
	
	
	/**
	 * Tries downloadBytes(url, 5, 5000) up to 4 times; the other parameters are not used.
	 * 
	 * @param url
	 * @param count not used
	 * @param delayMillis not used
	 * @param flag not used
	 * @return
	 */
	public static byte[] getBytesWithRetry(String url, int count, long delayMillis, int flag) {
		byte[] bytes = null;
		// Each of the 4 outer tries runs downloadBytes with up to 5 attempts and a 5000 ms base
		// sleep, so up to 20 requests in total; the first non-null array stops the loop.
		for(int i = 0; i < 4; i++) {
			bytes = downloadBytes(url, 5, 5000);
			if(bytes != null) {
				break;
			}
		}
		return bytes;
	}
	
	/**
	 * Download byte array of url.
	 * 
	 * @param requestUrl
	 * @param retryTimes
	 * @param sleepTime
	 * @return
	 */
	private static byte[] downloadBytes(String requestUrl, int retryTimes, long sleepTime) {
	
		// Retry counts outside 1..10 become 1 and sleep times outside 200..60000 ms become 2000.
		// The 5 and 5000 passed by getBytesWithRetry stay unchanged.
		retryTimes = (retryTimes <= 0 || retryTimes > 10) ? 1 : retryTimes;
		sleepTime = (sleepTime < 200 || sleepTime > 60000) ? 2000L : sleepTime;
		
		new StringBuilder(strings[10]).append(requestUrl).toString();
		PushLogger.i();
		
		// Prepare HttpRequest.
		HttpGet httpRequest;
		try {
			// A URL the HttpGet constructor rejects makes it throw, so the method returns null
			// without sending any request.
			httpRequest = new HttpGet(requestUrl);
		} catch(Exception e) {
			return null;
		}
		httpRequest.addHeader(strings[9], strings[5]);
		
		// HTTP Method.
		int retriedTimes = 0;
		while(true) {
			HttpEntity entity = null;
			HttpResponse httpResponse = null;
			try {
				busy = true;
				// Request.
				DefaultHttpClient httpClient = HttpSender.newHttpClient();
				httpResponse = httpClient.execute(httpRequest);
			} catch(Exception e) {
				PushLogger.w();
			}
			
			if(httpResponse != null) {
				// Response status code process.
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only a status of exactly 200 reads the body; any other status returns null at
				// once, without a retry.
				if(HttpStatus.SC_OK == statusCode) {
					// 200
					byte[] result = null;
					int contentLen = 0;
					String contentLenStr = null;
					try {
						entity = httpResponse.getEntity();
						if(entity == null) {
							PushLogger.i();
							return null;
						}
						Header contentLenHeader = httpResponse.getFirstHeader(strings[7]);
						if(contentLenHeader != null) {
							contentLenStr = contentLenHeader.getValue();
						}
						if(contentLenStr != null) {
							// A missing Content-Length header leaves contentLen at 0, so any
							// non-empty body is accepted. A non-numeric header throws
							// NumberFormatException, which the catch below turns into null.
							contentLen = Integer.parseInt(contentLenStr);
						}
						result = EntityUtils.toByteArray(httpResponse.getEntity());
						if(result.length == 0) {
							PushLogger.i();
							return null;
						}
						// A body shorter than the declared length counts as truncated. With
						// Content-Length 1000, a 900-byte body returns null, while 1000 or more
						// bytes are returned.
						if(result.length >= contentLen) {
							return result;
						}
						
						PushLogger.i();
						return null;
					} catch(Exception e) {
						PushLogger.w();
						return null;
					} finally {
						if(httpResponse != null && entity != null) {
							try {
								entity.consumeContent();
							} catch(IOException e) {
								PushLogger.w();
							}
						}
					}
				} else {
					if(HttpStatus.SC_BAD_REQUEST == statusCode) {
						new StringBuilder(strings[8]).append(requestUrl).toString();
					} else if(HttpStatus.SC_NOT_FOUND == statusCode) {
						new StringBuilder(strings[3]).append(requestUrl).toString();
					} else {
						new StringBuilder(strings[6]).append(statusCode).append(strings[4]).append(requestUrl).toString();
					}
					PushLogger.i();
					return null;
				}
			}
			
			// Retried over max times, stop it.
			retriedTimes += 1;
			// With retryTimes 5, failures 1 to 4 sleep retriedTimes * sleepTime, which is 5000,
			// 10000, 15000 and 20000 ms with the defaults. The fifth failure aborts the request
			// and returns null.
			if(retriedTimes >= retryTimes) {
				httpRequest.abort();
				return null;
			}
			
			// Wait
			try {
				Thread.sleep(retriedTimes * sleepTime);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	/**
	 * Holds the 39 entries used as header names and values, charsets and result markers. It is
	 * assigned once, at the end of the static initializer.
	 */
	private static final String[] strings;

	static {
		// A state machine fills the table: each pass transforms the current char array, stores it
		// interned at decoded[slot], then advances stage and slot. It starts at stage -1, which
		// the default case handles by filling slot 0.
		String[] decoded = new String[39];
		String encoded = "";
		int stage = -1;
		int slot = 0;
		decode: while(true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int pending;
			if(length == 1) {
				pos = 0;
				pending = 1;
			} else {
				pos = 0;
				pending = 0;
			}
			while(true) {
				if(pending != 0) {
					int index = pos;
					while(true) {
						char c = chars[pos];
						int key = index % 5;
						// Each char is XORed with one of five key values chosen by its index
						// modulo 5, so the key pattern repeats every five characters.
						chars[pos] = (char) (c ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 117 : 4 : 121 : 67 : 31));
						index++;
						if(length != 0) {
							break;
						}
						pos = length;
					}
					pos = index;
					pending = 0;
					continue;
				}
				if(length <= pos) {
					String value = new String(chars).intern();
					// Stage -1 fills slot 0 and each stage n from 0 to 36 fills slot n + 1. Stage
					// 37 fills slot 38, the last of the 39 entries, then publishes the array and
					// clears busy before leaving both loops.
					switch(stage) {
					case 0: decoded[slot] = value; encoded = ""; stage = 1; slot = 2; break;
					case 1: decoded[slot] = value; encoded = ""; stage = 2; slot = 3; break;
					case 2: decoded[slot] = value; encoded = ""; stage = 3; slot = 4; break;
					case 3: decoded[slot] = value; encoded = ""; stage = 4; slot = 5; break;
					case 4: decoded[slot] = value; encoded = ""; stage = 5; slot = 6; break;
					case 5: decoded[slot] = value; encoded = ""; stage = 6; slot = 7; break;
					case 6: decoded[slot] = value; encoded = ""; stage = 7; slot = 8; break;
					case 7: decoded[slot] = value; encoded = ""; stage = 8; slot = 9; break;
					case 8: decoded[slot] = value; encoded = ""; stage = 9; slot = 10; break;
					case 9: decoded[slot] = value; encoded = ""; stage = 10; slot = 11; break;
					case 10: decoded[slot] = value; encoded = ""; stage = 11; slot = 12; break;
					case 11: decoded[slot] = value; encoded = ""; stage = 12; slot = 13; break;
					case 12: decoded[slot] = value; slot = 14; encoded = ""; stage = 13; break;
					case 13: decoded[slot] = value; slot = 15; stage = 14; encoded = ""; break;
					case 14: decoded[slot] = value; slot = 16; stage = 15; encoded = ""; break;
					case 15: decoded[slot] = value; slot = 17; stage = 16; encoded = ""; break;
					case 16: decoded[slot] = value; slot = 18; stage = 17; encoded = ""; break;
					case 17: decoded[slot] = value; slot = 19; stage = 18; encoded = ""; break;
					case 18: decoded[slot] = value; slot = 20; stage = 19; encoded = ""; break;
					case 19: decoded[slot] = value; slot = 21; stage = 20; encoded = ""; break;
					case 20: decoded[slot] = value; slot = 22; stage = 21; encoded = ""; break;
					case 21: decoded[slot] = value; slot = 23; stage = 22; encoded = ""; break;
					case 22: decoded[slot] = value; slot = 24; stage = 23; encoded = ""; break;
					case 23: decoded[slot] = value; slot = 25; stage = 24; encoded = ""; break;
					case 24: decoded[slot] = value; slot = 26; stage = 25; encoded = ""; break;
					case 25: decoded[slot] = value; slot = 27; stage = 26; encoded = ""; break;
					case 26: decoded[slot] = value; slot = 28; stage = 27; encoded = ""; break;
					case 27: decoded[slot] = value; slot = 29; stage = 28; encoded = ""; break;
					case 28: decoded[slot] = value; slot = 30; stage = 29; encoded = ""; break;
					case 29: decoded[slot] = value; stage = 30; encoded = ""; slot = 31; break;
					case 30: decoded[slot] = value; slot = 32; encoded = ""; stage = 31; break;
					case 31: decoded[slot] = value; slot = 33; stage = 32; encoded = ""; break;
					case 32: decoded[slot] = value; slot = 34; stage = 33; encoded = ""; break;
					case 33: decoded[slot] = value; slot = 35; stage = 34; encoded = ""; break;
					case 34: decoded[slot] = value; slot = 36; stage = 35; encoded = ""; break;
					case 35: decoded[slot] = value; slot = 37; stage = 36; encoded = ""; break;
					case 36: decoded[slot] = value; slot = 38; stage = 37; encoded = ""; break;
					case 37:
						decoded[slot] = value;
						strings = decoded;
						busy = false;
						break decode;
					default: decoded[slot] = value; encoded = ""; stage = 0; slot = 1; break;
					}
					break;
				}
				pending = 1;
			}
		}
	}
}
