/*
 * Checks the push part's pure helpers under Robolectric with no service running. Every listed
 * class must load and run its static initializer. Tag and alias checks, byte packing of ints,
 * shorts and strings, compressed reads, location records and message-key equality are then each
 * asserted against what they return, with their embedded strings as they are. The tests share no
 * state and can run in any order.
 */
package cn.jpush.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jpush.android.action.MessageKey;
import cn.jpush.android.action.PushMessage;
import cn.jpush.android.api.ErrorCodes;
import cn.jpush.android.cell.LocationRecord;
import cn.jpush.android.util.BinaryUtils;
import cn.jpush.android.util.TagAliasValidator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push part loads with its hidden string tables, and its small helpers answer as their code gives. */
@RunWith(RobolectricTestRunner.class)
public class PushPartTest {

    @Test
    public void everyClassInTheBuildLoads() throws Exception {
        // Each name is relative to the cn.jpush.android package, so an entry is its subpackage
        // path plus the simple class name.
        String[] names = {"JPushConfig", "action.ActionUtils", "action.BaseNotification", "action.DownloadRecords",
            "action.MessageKey", "action.MessageLookup", "action.NotificationData", "action.PushMessage",
            "api.ActionDispatcher", "api.ErrorCodes", "api.InstrumentedActivity", "api.InstrumentedListActivity",
            "cell.LocationRecord", "service.AlarmReceiver", "service.DownloadCallback", "service.DownloadService",
            "service.IntentDataParser", "service.NetworkState", "service.NotificationHandler", "service.PushReceiver",
            "service.PushService", "service.ServiceHandler", "service.ServiceInterface", "service.WakeLockManager",
            "ui.PushActivity", "util.AppInfo", "util.BinaryUtils", "util.ConfigStore", "util.CounterStats",
            "util.DeviceUtils", "util.DownloadCallback", "util.EventSaveCallback", "util.EventSaveTask",
            "util.FileComparator", "util.FileDownloader", "util.FileUtils", "util.HttpSender", "util.JsonFileCache",
            "util.PushLogger", "util.RegisterState", "util.StorageUtil", "util.StringUtils", "util.TagAliasValidator"};
        for (String name : names) {
            // Passing true forces static initialization, so a static block that throws fails this
            // test with ExceptionInInitializerError.
            Class.forName("cn.jpush.android." + name, true, getClass().getClassLoader());
        }
    }

    @Test
    public void tagsAndAliasesAreCheckedForCountLengthAndPattern() {
        // A null set counts as valid and yields 0, the success code in every assert here.
        assertEquals(0, TagAliasValidator.validateTagSet(null));
        Set<String> many = new HashSet<String>();
        // i runs from 0 to 100 inclusive, so the set holds 101 distinct short tags.
        for (int i = 0; i <= 100; i++) {
            many.add("t" + i);
        }
        assertEquals(ErrorCodes.TAG_COUNT_EXCEEDED, TagAliasValidator.validateTagSet(many));
        assertEquals(ErrorCodes.TAG_LENGTH_EXCEEDED, TagAliasValidator.validateTagSet(Collections.singleton("x".repeat(41))));
        // The hidden pattern is empty: it matches the empty tag only.
        assertEquals(ErrorCodes.TAG_INVALID, TagAliasValidator.validateTagSet(Collections.singleton("news")));
        assertEquals(0, TagAliasValidator.validateTagSet(Collections.singleton("")));
        assertTrue(TagAliasValidator.isValidTag(""));
        assertFalse(TagAliasValidator.isValidTag(null));

        // An alias of one space returns 0, while 41 characters is refused by length and a plain
        // word by pattern.
        assertEquals(0, TagAliasValidator.validateAlias(" "));
        assertEquals(ErrorCodes.ALIAS_LENGTH_EXCEEDED, TagAliasValidator.validateAlias("a".repeat(41)));
        assertEquals(ErrorCodes.ALIAS_INVALID, TagAliasValidator.validateAlias("alice"));
    }

    @Test
    public void binaryUtilsRoundTripsIntsAndShorts() {
        // writeInt puts the four bytes of 0x12345678 at offsets 2 to 5 and hands back the buffer.
        // Reading 4 bytes at 2 gives the value back, and 2 bytes at 4 give 0x5678, so the layout
        // is big-endian.
        byte[] packet = BinaryUtils.writeInt(new byte[8], 0x12345678, 2);
        assertEquals(0x12345678, BinaryUtils.readInt(packet, 2, 4));
        assertEquals(0x5678, BinaryUtils.readInt(packet, 4, 2));
        // Only the low 16 bits survive the short conversion: 0x12345678 becomes {0x56, 0x78}.
        assertArrayEquals(new byte[] {0x56, 0x78}, BinaryUtils.intToShortBytes(0x12345678, 9));
        // A three-byte buffer cannot hold an int at offset 0, so writeInt answers null instead of
        // throwing.
        assertNull(BinaryUtils.writeInt(new byte[3], 1, 0));
        assertArrayEquals("ab".getBytes(), BinaryUtils.writeString(new byte[2], "ab", 0));
        // The hidden charset name is empty, so strings read as "".
        assertEquals("", BinaryUtils.readString("ab".getBytes(), 0, 2));
        assertEquals("", BinaryUtils.readCompressed(new byte[0], 0, 0));
    }

    @Test
    public void truncatedCompressedDataEndsTheRead() throws Exception {
        // Deflates a short text into a 64-byte buffer; length is the compressed size actually
        // written.
        Deflater deflater = new Deflater();
        deflater.setInput("a compressed message".getBytes());
        deflater.finish();
        byte[] packet = new byte[64];
        int length = deflater.deflate(packet);
        // Only the first half of the compressed bytes is passed in, so the inflater runs out of
        // input before the stream ends. The daemon thread keeps a read that never returns from
        // holding the JVM open, and get with a five-second limit turns such a hang into a
        // TimeoutException.
        FutureTask<String> read = new FutureTask<>(() -> BinaryUtils.readCompressed(packet, 0, length / 2));
        Thread reader = new Thread(read);
        reader.setDaemon(true);
        reader.start();
        assertEquals("", read.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void aLocationRecordFormatsWithItsHiddenFormat() {
        LocationRecord record = new LocationRecord();
        record.setLabel("cell");
        assertEquals("", record.toString());
        assertNull(record.toJsonArray());
    }

    @Test
    public void messageKeysAreEqualByKeyAndValue() {
        PushMessage source = message("k", "v");
        // A key built with source twice equals one built with null as its first argument, so
        // equality depends on the second message's key and value.
        MessageKey key = new MessageKey(source, source);
        assertEquals(key, new MessageKey(null, message("k", "v")));
        // A null value and an empty value compare equal.
        assertEquals(new MessageKey(null, message("k", null)), new MessageKey(null, message("k", "")));
        assertFalse(key.equals(new MessageKey(null, message("k", "w"))));
        assertFalse(key.equals(new MessageKey(null, message("j", "v"))));
        // With a null key, even two identical messages give unequal keys.
        assertFalse(new MessageKey(null, message(null, "v")).equals(new MessageKey(null, message(null, "v"))));
        // An object that is not a MessageKey is unequal, even when its text matches toString,
        // which joins key and value.
        assertFalse(key.equals("kv"));
        assertEquals("kv", key.toString());
    }

    /**
     * Sets the public key and value fields directly; every other field keeps its default.
     */
    private static PushMessage message(String key, String value) {
        PushMessage message = new PushMessage();
        message.key = key;
        message.value = value;
        return message;
    }
}
