/*
 * Packs and unpacks fields of a byte buffer: big-endian integers, strings, and zlib-compressed
 * text. Each reader first copies the requested range into a fresh array from zeroBytes and then
 * decodes that copy. Several failures come back as an empty string or null after logging, not as
 * exceptions.
 */
package cn.jpush.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

public final class BinaryUtils {

	/**
	 * Set once in the static block below, and used by decompress and readString to turn bytes into
	 * text.
	 */
	private static final String charset;

	// Decodes the charset name from its XOR-encoded form.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int i = 0;
		if (length == 1 || length > i) {
			do {
				int j = i;
				while (true) {
					char c = chars[i];
					int k = j % 5;
					chars[i] = (char) (c ^ (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 54 : 107 : 58 : 81 : 17));
					j++;
					if (length != 0) {
						break;
					}
					i = length;
				}
				i = j;
			} while (length > i);
		}
		charset = new String(chars).intern();
	}

	/**
	 * Inflates in 1 KB chunks until the stream reports finished, then decodes the collected bytes
	 * with charset; null or empty input, a truncated stream, or any exception gives an empty
	 * string.
	 */
	private static String decompress(byte[] bytes) {
		if ((bytes == null) || (bytes.length == 0)) {
			return "";
		}
		Inflater inflater = new Inflater();
		inflater.reset();
		inflater.setInput(bytes);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				// Zero output while the inflater still wants input means the data ended early;
				// without this check the loop would never end.
				if (count == 0 && inflater.needsInput()) {
					return "";
				}
				outputStream.write(buffer, 0, count);
			}
			return new String(outputStream.toByteArray(), charset);
		} catch (Exception e) {
			PushLogger.logError();
		} finally {
			inflater.end();
			try {
				outputStream.close();
			} catch (IOException e) {
				PushLogger.logError();
				return "";
			}
		}
		return "";
	}

	/**
	 * An out-of-range slice throws here, outside decompress's catch.
	 */
	public static String readCompressed(byte[] bytes, int offset, int count) {
		byte[] data = zeroBytes(count);
		System.arraycopy(bytes, offset, data, 0, data.length);
		return decompress(data);
	}

	/**
	 * Big-endian, so 0x01020304 becomes {1, 2, 3, 4}.
	 */
	private static byte[] intToBytes(int value) {
		byte[] result = new byte[4];
		int i = 0;
		for (;;) {
			if (i >= result.length) {
				return result;
			}
			int shift = (result.length - 1 - i) * 8;
			result[i] = (byte) (0xFF & value >>> shift);
			i += 1;
		}
	}

	// The second argument is ignored; the result always holds the two low-order bytes.
	public static byte[] intToShortBytes(int value, int length) {
		byte[] intBytes = intToBytes(value);
		byte[] result = new byte[2];

		// Index 2 selects the two low-order bytes, so 0x12345 gives {0x23, 0x45}.
		int srcPos = intBytes.length - 2;
		int destPos;
		int copyLength;
		if (2 > intBytes.length) {
			destPos = 2 - intBytes.length;
			copyLength = intBytes.length;
			srcPos = 0;
		} else {
			destPos = 0;
			copyLength = 2;
		}
		System.arraycopy(intBytes, srcPos, result, destPos, copyLength);
		return result;
	}

	/**
	 * Encodes with the platform default charset, not charset, and returns null without logging if
	 * the bytes do not fit.
	 */
	public static byte[] writeString(byte[] bytes, String value, int offset) {
		try {
			byte[] stringBytes = value.getBytes();
			System.arraycopy(stringBytes, 0, bytes, offset, stringBytes.length);
			return bytes;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Big-endian over count bytes, so {0x01, 0x00} gives 256; beyond four bytes only the low 32
	 * bits survive the cast.
	 */
	public static int readInt(byte[] bytes, int offset, int count) {
		byte[] data = zeroBytes(count);
		System.arraycopy(bytes, offset, data, 0, data.length);
		long l = 0L;
		int i = 0;
		for (;;) {
			if (i >= data.length - 1) {
				l += (0xFF & data[(data.length - 1)]);
				return (int) l;
			}
			int shift = (data.length - 1 - i) * 8;
			l += (0xFFL & data[i]) << shift;
			i += 1;
		}
	}

	private static byte[] zeroBytes(int length) {
		byte[] result = new byte[length];
		int i = 0;
		for (;;) {
			if (i >= result.length) {
				return result;
			}
			result[i] = 0;
			i += 1;
		}
	}

	/**
	 * Unlike readInt, a bad range here is caught and becomes an empty string.
	 */
	public static String readString(byte[] bytes, int offset, int count) {
		try {
			byte[] data = zeroBytes(count);
			System.arraycopy(bytes, offset, data, 0, data.length);
			return new String(data, charset);
		} catch (Exception e) {
			PushLogger.logError();
		}
		return "";
	}

	/**
	 * Returns the passed buffer, or null after logging if four bytes do not fit at offset.
	 */
	public static byte[] writeInt(byte[] bytes, int value, int offset) {
		try {
			byte[] intBytes = intToBytes(value);
			System.arraycopy(intBytes, 0, bytes, offset, 4);
			return bytes;
		} catch (Exception e) {
			PushLogger.logError();
		}
		return null;
	}
}
