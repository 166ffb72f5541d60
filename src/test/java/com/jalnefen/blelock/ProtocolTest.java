/*
 * Checks the app's lock protocol code against fixed vectors and against a bare simulated GATT
 * peer. Key derivation, the cipher and the time check are reached by reflection on private members
 * of BLEModel. Its session key and mapping list are static fields, so a derive call changes what
 * later encrypt and decrypt calls use. The session-start test and the joiner test go through
 * connect(), which records the gatt and the notify characteristic that later steps drive by hand.
 * dropLink resets the shared BLETool and event-bus state after each test.
 */
package com.jalnefen.blelock;

import static com.jalnefen.base_util.utils.bluetooth.BLEModel.bytesToHex;
import static com.jalnefen.base_util.utils.bluetooth.BLEModel.hexToBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.utils.bluetooth.BLEModel;
import com.jalnefen.base_util.utils.bluetooth.BLETool;
import com.jalnefen.base_util.utils.bluetooth.BLEUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lock.LockStandIn;

/** The lock protocol as BLEModel and BLETool write and read it, against the test vectors of notes/area-b §4. */
public class ProtocolTest extends AppTest {
    /**
     * C and D are the two strings passed to initDataCryptFactory and to timestampVerify; K becomes
     * the 16-entry root-key table through table().
     */
    private static final String C = "a1b2c3d4";
    private static final String D = "1a2b3c4d";
    private static final String K = "0b30557a9fc4e90e33587da2c7ec1136";

    private final BleDeviceData lockData = new BleDeviceData("NXP0000a023", "0201", "0000a023", null);
    /**
     * Filled by onNotify while the test is registered on the event bus, one entry per frame
     * delivered under the BLE_NOTIFY tag, in arrival order.
     */
    private final List<byte[]> notified = new ArrayList<>();
    /**
     * Both are set inside connect()'s connection interceptor, so they stay null until a test has
     * connected.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    @After
    public void dropLink() {
        // Undoes the registration the joiner test makes, then drops the link and BLETool's data so
        // one test's session does not carry into the next.
        EventBus.getDefault().unregister(this);
        BleManager.getInstance().disconnectAllDevice();
        BLETool.resetData();
    }

    @Test
    public void sessionKeysCipherAndTimeCheckMatchTheTestVectors() throws Exception {
        BLEModel model = new BLEModel(lockData);
        derive(model, new int[16]);
        // The expected text is the 16-byte session key in hex followed by the 16-byte mapping
        // list, in the order sessionKeys() joins them.
        assertEquals("3b27fb2941815c270f0ee62366f06c63" + "00000000000000000000000000000000", sessionKeys());
        derive(model, table(K));
        assertEquals("5df55927a46482f55f792c755ebb9f22" + "080e060007040209030c0b0f0d010a05", sessionKeys());

        // dataCrypt takes a 4-byte key, the data, and a length that equals the data length in
        // every call here; this one processes two bytes.
        assertEquals("4ba8", bytesToHex(BLEModel.dataCrypt(hexToBytes("0f1e2d3c"), hexToBytes("2201"), 2)));
        // timestampVerify is private, so it is invoked by reflection; it turns C, D and four input
        // bytes into four output bytes.
        Method verify = BLEModel.class.getDeclaredMethod("timestampVerify", String.class, String.class, byte[].class);
        verify.setAccessible(true);
        assertEquals("cfbbccdd", bytesToHex((byte[]) verify.invoke(model, C, D, hexToBytes("65000000"))));
    }

    @Test
    public void commandFramesAreEncryptedAndOnlyReplyFramesAreRead() throws Exception {
        // Deriving from K first sets BLEModel's static keys before any frame is built.
        derive(new BLEModel(lockData), table(K));
        byte[] frame = BLEModel.bleDataGenerate(0x03, 0x3A, new byte[]{4, 1, 2, 3, 4});
        // A command frame is FE, the type byte, four key bytes, the payload length L, then 1 + L
        // encrypted bytes of code and payload; a 5-byte payload therefore gives 8 + 5 = 13 bytes.
        assertEquals(8 + 5, frame.length);
        assertEquals("fe03", bytesToHex(Arrays.copyOf(frame, 2)));
        assertEquals(5, frame[6]);
        byte[] key = Arrays.copyOfRange(frame, 2, 6);
        // Decrypting bytes 7 to 12 with the frame's own key bytes 2 to 5 gives back the code 3A
        // followed by the five payload bytes.
        assertEquals("3a0401020304", bytesToHex(BLEModel.dataCrypt(key, Arrays.copyOfRange(frame, 7, 13), 6)));

        // The lock's reply FE 02 k[4] L enc(code ‖ payload) gives code ‖ payload; any other frame gives nothing.
        byte[] reply = reply(0x3B, 0x01);
        // reply(0x3B, 0x01) builds a 9-byte FE 02 frame; processing it strips the header and
        // decrypts the code and the payload.
        assertEquals("3b01", bytesToHex(BLEModel.bleDataProcess(reply)));
        // The command frame just built starts FE 03 and the next input starts FE 01, so neither
        // counts as a reply.
        assertEquals(0, BLEModel.bleDataProcess(frame).length);
        assertEquals(0, BLEModel.bleDataProcess(hexToBytes("fe012e2d0a0b0c0d")).length);
    }

    @Test
    public void sessionStartsOnlyFromADeviceRandomWithBothChecksums() {
        // Connecting first gives a gatt whose shadow keeps whatever getSessionKey writes, so it
        // can be read back.
        connect();
        BLEModel model = new BLEModel(lockData);
        int[] rootKey = table(K);
        // Held by identity: assertSame below proves that the two bad frames wrote nothing at all.
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        model.getSessionKey(rootKey, hexToBytes("fe012f2e0a0b0c0d"), true);   // buf[2] != sum(buf[4..7])
        model.getSessionKey(rootKey, hexToBytes("fe012e2c0a0b0c0d"), true);   // buf[3] != sum(buf[0..2])
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, shadowOf(gatt).getLatestWrittenBytes());

        // This frame passes both checks: 0A + 0B + 0C + 0D = 0x2E, which is buf[2], and FE + 01 +
        // 2E = 0x12D, whose low byte 0x2D is buf[3].
        model.getSessionKey(rootKey, hexToBytes("fe012e2d0a0b0c0d"), true);
        shadowOf(Looper.getMainLooper()).idle();
        byte[] f = shadowOf(gatt).getLatestWrittenBytes();
        // The 20-byte answer holds FE 01, two checksums, the random R at bytes 4 to 7, a 4-byte
        // key at bytes 8 to 11, and 8 encrypted bytes at bytes 12 to 19.
        assertEquals(20, f.length);
        assertEquals("fe01", bytesToHex(Arrays.copyOf(f, 2)));
        int s = 0;
        for (int i = 4; i < 20; i++) s += f[i] & 0xFF;
        assertEquals(s & 0xFF, f[2] & 0xFF);
        // These are the same checksum rules as for incoming frames: f[2] is the low byte of the
        // sum of bytes 4 to 19, and FE + 01 + that sum matches the sum of bytes 0 to 2 taken
        // modulo 256.
        assertEquals((s + 0xFE + 0x01) & 0xFF, f[3] & 0xFF);
        // E = enc_k(utc ‖ uTime), uTime[i] = utc[i] ^ (D[i] & 0x0F) ^ (R[i] & 0xF0), under the keys of (R, D, root key).
        byte[] time = BLEModel.dataCrypt(Arrays.copyOfRange(f, 8, 12), Arrays.copyOfRange(f, 12, 20), 8);
        // The first four decrypted bytes, read as a big-endian number, give Unix seconds; the
        // 5-second bound allows for the time the test takes.
        long utc = Long.parseLong(bytesToHex(Arrays.copyOf(time, 4)), 16);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - utc) < 5);
        // D here is bytes 4 to 7 of the device random frame passed in above.
        byte[] d = hexToBytes("0a0b0c0d");
        for (int i = 0; i < 4; i++) {
            assertEquals((byte) (time[i] ^ (d[i] & 0x0F) ^ (f[4 + i] & 0xF0)), time[4 + i]);
        }
    }

    @Test
    public void notificationPiecesAreJoinedIntoWholeFrames() {
        connect();
        // Registering lets onNotify receive each whole frame the joiner posts under BLE_NOTIFY.
        EventBus.getDefault().register(this);
        List<byte[]> frames = Arrays.asList(
                hexToBytes("fe012e2d0a0b0c0d"),   // device random, one short piece
                frame(12),                     // 20 bytes, one whole piece
                frame(13),                     // 21 bytes: 20 + 1
                frame(33));                    // 41 bytes: 20 + 20 + 1
        // A frame whose pieces stop after the first leaves nothing in front of the next one.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, Arrays.copyOf(frame(33), 20));
        for (byte[] frame : frames) {
            // Each frame is cut into 20-byte pieces, with a shorter last piece, and each piece
            // goes to the GATT callback as its own notification, as a lock's pieces would arrive.
            for (int i = 0; i < frame.length; i += 20) {
                byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, piece);
            }
        }
        // Runs whatever the callback posted to the main looper before the frames are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The count shows the truncated piece sent first produced no frame, and the byte-by-byte
        // match shows it left no bytes ahead of the frame after it.
        assertEquals(frames.size(), notified.size());
        for (int i = 0; i < frames.size(); i++) {
            assertArrayEquals("frame " + i, frames.get(i), notified.get(i));
        }
    }

    @Subscriber(tag = "BLE_NOTIFY")
    private void onNotify(byte[] frame) {
        notified.add(frame);
    }

    /** Connects BLETool to a bare peer that offers the lock's 1A01/1A02 service and answers nothing. */
    private void connect() {
        waitOutConnectGuard();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("02:00:00:00:A0:23");
        shadowOf(device).setName(lockData.getName());
        // The interceptor runs when the app opens a GATT connection. It gives the peer the lock's
        // service with a write characteristic and a notify characteristic, the latter with the
        // standard 0x2902 client configuration descriptor so notifications can be switched on.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            BluetoothGattService service = new BluetoothGattService(LockStandIn.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(LockStandIn.WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(LockStandIn.NOTIFY_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            ShadowBluetoothGatt shadow = shadowOf(g);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            // Kept so the tests can read written bytes and inject notifications on this very
            // connection.
            gatt = g;
            // Posted rather than called directly, so the connected callback comes on the main
            // looper after the connect call has returned.
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
        });
        BLEUtil.connect(new BleDevice(device));
        // BLETool reporting the lock's name shows it has taken over this connection through the
        // app's own connect path.
        waitUntil(() -> lockData.getName().equals(BLETool.getDeviceName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A reply frame FE 02 k[4] L body with an L-byte payload (body not encrypted: the joiner only counts). */
    private static byte[] frame(int length) {
        // The frame is 8 + L bytes: a seven-byte header, then L + 1 body bytes. Each body byte
        // holds its own index, so neighbouring bytes always differ.
        byte[] frame = new byte[8 + length];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x02;
        frame[6] = (byte) length;
        for (int i = 7; i < frame.length; i++) frame[i] = (byte) i;
        return frame;
    }

    /** A reply as the lock sends it, under the current session keys. */
    private static byte[] reply(int code, int... payload) {
        byte[] plain = new byte[1 + payload.length];
        plain[0] = (byte) code;
        for (int i = 0; i < payload.length; i++) plain[1 + i] = (byte) payload[i];
        // A fixed 4-byte frame key, written at bytes 2 to 5 and used to encrypt the code and the
        // payload from byte 7 onward.
        byte[] key = hexToBytes("5a6b7c8d");
        byte[] frame = new byte[7 + plain.length];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x02;
        System.arraycopy(key, 0, frame, 2, 4);
        // L counts only the payload, so the frame is 7 + 1 + L bytes, the same 8 + L as a command
        // frame.
        frame[6] = (byte) payload.length;
        System.arraycopy(BLEModel.dataCrypt(key, plain, plain.length), 0, frame, 7, plain.length);
        return frame;
    }

    private static void derive(BLEModel model, int[] keyTable) throws Exception {
        // initDataCryptFactory is private; invoking it fills BLEModel's session key and mapping
        // list, which sessionKeys() reads back.
        Method m = BLEModel.class.getDeclaredMethod("initDataCryptFactory", String.class, String.class, int[].class);
        m.setAccessible(true);
        m.invoke(model, C, D, keyTable);
    }

    /** The session key and mapping list BLEModel holds, as hex. */
    private static String sessionKeys() throws Exception {
        // Both fields are static, which is why they are read with get(null).
        Field sk = BLEModel.class.getDeclaredField("sessionKeyBytes");
        Field map = BLEModel.class.getDeclaredField("mappingListBytes");
        sk.setAccessible(true);
        map.setAccessible(true);
        return bytesToHex((byte[]) sk.get(null)) + bytesToHex((byte[]) map.get(null));
    }

    private static int[] table(String hex) {
        int[] table = new int[16];
        byte[] bytes = hexToBytes(hex);
        // Each byte becomes an unsigned value from 0 to 255; the hex must give at least 16 bytes,
        // and only the first 16 are used.
        for (int i = 0; i < 16; i++) table[i] = bytes[i] & 0xFF;
        return table;
    }
}
