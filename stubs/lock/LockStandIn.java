// Stand-in for the smart lock (a device): advertises over Robolectric's Bluetooth shadows, serves the 1A01/1A02 GATT service, answers the app's frames.
package lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalnefen.base_util.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class LockStandIn {

    public static final String CID = "0201";
    public static final UUID SERVICE_UUID = UUID.fromString("00001a00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("00001a01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("00001a02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int RECORDS_PER_PAGE = 13;
    /** Setting commands (no reply) and the cfg byte each one sets. */
    private static final int[][] SETTINGS = {{0x2E, 1}, {0x2C, 2}, {0x34, 3}, {0x45, 4}, {0x4B, 11}, {0x4C, 12},
            {0x4D, 13}, {0x4E, 14}, {0x4F, 15}, {0x52, 25}};

    private final String did;
    private final String mac;
    private final byte[] rootKey;
    /** Config as the 0x23 reply carries it; 5/6/7 are filled from the stored users when sent. */
    private final byte[] cfg = {0, 1, 2, 0, 1, 0, 0, 0, 4, 16, 5, 3, 0, 1, 2, 1, 10, 10, 10, 0, 0, 0, 0, 1, 0, 0, 3, 3, 3};
    private final TreeMap<Integer, String> passwords = new TreeMap<>();
    private final TreeMap<Integer, String> cards = new TreeMap<>();
    private final TreeMap<Integer, String> fingerprints = new TreeMap<>();
    /** Open records, oldest first: t1 n1 t2 n2 time(u32 LE). */
    private final List<byte[]> records = new ArrayList<>();
    private final String lockModel = "M1";
    private final String hardwareVersion = "H1";
    private final int customerCode = 1;
    private String softwareVersion = "V1.0.0";
    private int openCount;
    /** While true, record reads are answered with a failure. */
    private boolean recordsUnreadable;
    private final SecureRandom random = new SecureRandom();

    private Link link;
    /** Slot of the card / fingerprint being enrolled, -1 when none. */
    private int cardEnrolSlot = -1;
    private int fingerEnrolSlot = -1;
    private int fingerTouches;
    private byte[] otaImage;
    private int otaLength;
    private int otaCrc;
    private String otaVersion;

    public LockStandIn(String did, String rootKeyHex) {
        this.did = did;
        rootKey = LockCrypto.unhex(rootKeyHex);
        int h = did.hashCode();
        mac = String.format("02:4C:%02X:%02X:%02X:%02X", (h >> 24) & 0xFF, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
    }

    /** Advertises: running scans see the lock at once, later scans when they start. */
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(getName());
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        byte[] name = getName().getBytes(StandardCharsets.US_ASCII);
        ByteBuffer ad = ByteBuffer.allocate(3 + 2 + name.length + 4);
        ad.put(new byte[]{2, 0x01, 0x06});
        ad.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        ad.put(new byte[]{3, 0x16, 0x01, 0x02});
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.array()), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The lock drops the link. */
    public void disconnect() {
        if (link != null) {
            shadowOf(link.gatt).notifyDisconnection(mac);
        }
    }

    public boolean isConnected() {
        return link != null;
    }

    public String getDid() {
        return did;
    }

    public String getName() {
        return "NXP" + did;
    }

    public String getRootKeyHex() {
        return LockCrypto.hex(rootKey);
    }

    /** The config bytes as the 0x23 reply carries them. */
    public byte[] getConfig() {
        byte[] out = cfg.clone();
        out[5] = (byte) cards.size();
        out[6] = (byte) fingerprints.size();
        out[7] = (byte) passwords.size();
        return out;
    }

    /** Sets one config byte, indexed as in the 0x23 reply (e.g. 17 allowed cards, 18 allowed fingerprints). */
    public void setConfig(int index, int value) {
        cfg[index] = (byte) value;
    }

    public String getConfigHex() {
        return LockCrypto.hex(getConfig());
    }

    /** The password in the first manager slot, null when none is set. */
    public String getAdminPassword() {
        Map.Entry<Integer, String> first = passwords.firstEntry();
        return first != null && first.getKey() < cfg[28] ? first.getValue() : null;
    }

    public void setAdminPassword(String digits) {
        passwords.put(0, digits);
    }

    /** Stored users by slot (live maps): password digits, card ids, fingerprint ids. */
    public Map<Integer, String> getPasswords() {
        return passwords;
    }

    public Map<Integer, String> getCards() {
        return cards;
    }

    public Map<Integer, String> getFingerprints() {
        return fingerprints;
    }

    /** True while an 0x17 or 0x13 waits for a card or finger. */
    public boolean isEnrolling() {
        return cardEnrolSlot >= 0 || fingerEnrolSlot >= 0;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setRecordsUnreadable(boolean unreadable) {
        recordsUnreadable = unreadable;
    }

    /** Open records, oldest first (live list). */
    public List<byte[]> getOpenRecords() {
        return records;
    }

    private void addRecord(int type1, int no1, int type2, int no2, long seconds) {
        records.add(new byte[]{(byte) type1, (byte) no1, (byte) type2, (byte) no2,
                (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)});
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /** Someone types a password on the keypad; a stored one opens the door. */
    public boolean enterPassword(String digits) {
        Integer slot = slotOf(passwords, digits);
        if (slot != null) {
            open(1, slot, 0, 0);
        }
        return slot != null;
    }

    /** A card is held to the lock: it is enrolled while an 0x17 is pending, else a stored card opens the door. */
    public void presentCard(String cardId) {
        if (cardEnrolSlot < 0) {
            Integer slot = slotOf(cards, cardId);
            if (slot != null) {
                open(2, slot, 0, 0);
            }
            return;
        }
        int slot = cardEnrolSlot;
        cardEnrolSlot = -1;
        Integer owner = slotOf(cards, cardId);
        if (cardId == null || cardId.isEmpty()) {
            reply(0x18, 0, 0);
        } else if (owner != null && owner != slot) {
            reply(0x18, 2);
        } else {
            addRecord(cards.containsKey(slot) ? 32 : 12, slot, 0, 0, now());
            cards.put(slot, cardId);
            reply(0x18, 1, slot);
        }
    }

    /** A finger touches the sensor: three touches enrol it while an 0x13 is pending, else a stored one opens the door. */
    public void presentFinger(String fingerId) {
        if (fingerEnrolSlot < 0) {
            Integer slot = slotOf(fingerprints, fingerId);
            if (slot != null) {
                open(3, slot, 0, 0);
            }
            return;
        }
        int slot = fingerEnrolSlot;
        Integer owner = slotOf(fingerprints, fingerId);
        if (owner != null && owner != slot) {
            fingerEnrolSlot = -1;
            reply(0x14, 0xC8, 0, 0);
        } else if (++fingerTouches < 3) {
            reply(0x14, 1, fingerTouches * 33);
        } else {
            fingerEnrolSlot = -1;
            addRecord(fingerprints.containsKey(slot) ? 33 : 13, slot, 0, 0, now());
            fingerprints.put(slot, fingerId);
            reply(0x14, 0, 100, slot);
        }
    }

    private void onNewGatt(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        link = new Link(gatt, shadow.getGattCallback(), notify);
        shadow.setGattCallback(link);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(mac);
            }
        });
    }

    private void command(int cmd, byte[] p) {
        switch (cmd) {
            case 0x22:
            case 0x3E:
                reply(cmd + 1, getConfig());
                break;
            case 0x3A: {
                int slot = managerSlotOf(digits(p, 0));
                reply(0x3B, slot < 0 ? 0xFF : slot);
                break;
            }
            case 0x24: {
                int slot = managerSlotOf(digits(p, 0));
                if (slot >= 0) {
                    open(5, 0, 1, slot);
                }
                reply(0x25, slot >= 0 ? 1 : 0);
                break;
            }
            case 0x1C: {
                int len = p[0];
                long start = ByteBuffer.wrap(p, 1 + len, 4).getInt() & 0xFFFFFFFFL;
                long end = ByteBuffer.wrap(p, 5 + len, 4).getInt() & 0xFFFFFFFFL;
                boolean valid = managerSlotOf(digits(p, 0)) >= 0 && start <= now() && now() <= end;
                if (valid) {
                    open(5, 0, 0, 0);
                }
                reply(0x1D, valid ? 1 : 0);
                break;
            }
            case 0x09: {
                int slot = p[0] & 0xFF;
                reply(0x27, storePassword(slot < cfg[28] ? slot : -1, digits(p, 1)));
                break;
            }
            case 0x0A:
                reply(0x0B, storePassword(freeSlot(passwords, cfg[28], cfg[16], p[0] == 1), digits(p, 1)));
                break;
            case 0x0C:
                reply(0x0D, delete(passwords, p[0] & 0xFF, 21));
                break;
            case 0x19:
                reply(0x1A, delete(cards, p[0] & 0xFF, 22));
                break;
            case 0x15:
                reply(0x16, delete(fingerprints, p[0] & 0xFF, 23));
                break;
            case 0x0E:
                reply(0x0F, list(passwords));
                break;
            case 0x20:
                reply(0x21, list(cards));
                break;
            case 0x1E:
                reply(0x1F, list(fingerprints));
                break;
            case 0x17:
                cardEnrolSlot = p[0] == 1 ? p[1] & 0xFF : freeSlot(cards, cfg[27], cfg[17], p[1] == 1);
                if (cardEnrolSlot < 0) {
                    reply(0x18, 0, 1);
                }
                break;
            case 0x13:
                fingerTouches = 0;
                fingerEnrolSlot = p[0] == 1 ? p[1] & 0xFF : freeSlot(fingerprints, cfg[26], cfg[18], p[1] == 1);
                if (fingerEnrolSlot < 0) {
                    reply(0x14, 0x64, 0, 0);
                }
                break;
            case 0x36:
                cardEnrolSlot = -1;
                fingerEnrolSlot = -1;
                reply(0x37, 1);
                break;
            case 0x43: {
                boolean ok = managerSlotOf(digits(p, 0)) >= 0;
                if (ok) {
                    passwords.clear();
                    cards.clear();
                    fingerprints.clear();
                    cardEnrolSlot = -1;
                    fingerEnrolSlot = -1;
                    addRecord(15, 0, 0, 0, now());
                }
                reply(0x44, ok ? 1 : 0);
                break;
            }
            case 0x49:
                reply(0x4A, recordsUnreadable ? bytes(0) : recordPage(p[0] & 0xFF));
                break;
            case 0x5C:
                reply(0x5D, (lockModel + "_" + hardwareVersion + "_" + softwareVersion + "_" + customerCode)
                        .getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x56:
                reply(0x57, otaHeader(p) ? 1 : 0);
                break;
            case 0x58:
                reply(0x59, otaPacket(p) ? 1 : 0);
                break;
            case 0x5A: {
                boolean ok = p[0] == 1 && otaImage != null && otaLength == otaImage.length
                        && (Constants.CRC16(otaImage) & 0xFFFF) == otaCrc;
                if (ok) {
                    softwareVersion = otaVersion;
                }
                otaImage = null;
                reply(0x5B, ok ? 1 : 0);
                break;
            }
            default:
                for (int[] setting : SETTINGS) {
                    if (setting[0] == cmd) {
                        cfg[setting[1]] = p[0];
                    }
                }
                break;
        }
    }

    /** [status, x]: 1 stored (x = slot); 0 with x 1 full / 0 bad length; 2 duplicate. */
    private byte[] storePassword(int slot, String digits) {
        if (slot < 0) {
            return bytes(0, 1);
        }
        if (digits.length() < cfg[8] || digits.length() > cfg[9]) {
            return bytes(0, 0);
        }
        Integer owner = slotOf(passwords, digits);
        if (owner != null && owner != slot) {
            return bytes(2, 0);
        }
        addRecord(passwords.containsKey(slot) ? 31 : 11, slot, 0, 0, now());
        passwords.put(slot, digits);
        return bytes(1, slot);
    }

    private byte[] delete(Map<Integer, String> users, int slot, int recordType) {
        if (users.remove(slot) == null) {
            return bytes(0);
        }
        addRecord(recordType, slot, 0, 0, now());
        return bytes(1);
    }

    private static byte[] list(TreeMap<Integer, String> users) {
        byte[] out = new byte[2 + users.size()];
        out[0] = 1;
        out[1] = (byte) users.size();
        int i = 2;
        for (int slot : users.keySet()) {
            out[i++] = (byte) slot;
        }
        return out;
    }

    /** [1, count, count x 8 record bytes], newest first, 13 a page, pages from 1. */
    private byte[] recordPage(int page) {
        int from = (page - 1) * RECORDS_PER_PAGE;
        int count = Math.max(0, Math.min(RECORDS_PER_PAGE, records.size() - from));
        byte[] out = new byte[2 + count * 8];
        out[0] = 1;
        out[1] = (byte) count;
        for (int i = 0; i < count; i++) {
            System.arraycopy(records.get(records.size() - 1 - from - i), 0, out, 2 + i * 8, 8);
        }
        return out;
    }

    /** 0x56: model+hardware+software ASCII (16 bytes shared), size u32, crc u16, customer u16, big endian. */
    private boolean otaHeader(byte[] p) {
        int n = 0;
        while (n < 16 && p[n] != 0) {
            n++;
        }
        String ids = new String(p, 0, n, StandardCharsets.US_ASCII);
        ByteBuffer numbers = ByteBuffer.wrap(p, n, 8);
        int size = numbers.getInt();
        otaCrc = numbers.getShort() & 0xFFFF;
        int customer = numbers.getShort() & 0xFFFF;
        otaImage = null;
        if (!ids.startsWith(lockModel + hardwareVersion) || customer != customerCode) {
            return false;
        }
        otaVersion = ids.substring((lockModel + hardwareVersion).length());
        otaImage = new byte[size];
        otaLength = 0;
        return true;
    }

    /** 0x58: addr u32, n u16, data[n], crc16(data) u16, zero pad. */
    private boolean otaPacket(byte[] p) {
        ByteBuffer packet = ByteBuffer.wrap(p);
        int addr = packet.getInt();
        int n = packet.getShort() & 0xFFFF;
        byte[] data = Arrays.copyOfRange(p, 6, 6 + n);
        packet.position(6 + n);
        if (otaImage == null || addr + n > otaImage.length
                || (Constants.CRC16(data) & 0xFFFF) != (packet.getShort() & 0xFFFF)) {
            return false;
        }
        System.arraycopy(data, 0, otaImage, addr, n);
        otaLength = Math.max(otaLength, addr + n);
        return true;
    }

    private void open(int type1, int no1, int type2, int no2) {
        openCount++;
        addRecord(type1, no1, type2, no2, now());
    }

    private int managerSlotOf(String digits) {
        Integer slot = slotOf(passwords, digits);
        return slot != null && slot < cfg[28] ? slot : -1;
    }

    private static Integer slotOf(Map<Integer, String> users, String value) {
        for (Map.Entry<Integer, String> user : users.entrySet()) {
            if (user.getValue().equals(value)) {
                return user.getKey();
            }
        }
        return null;
    }

    /** First free slot: managers 0..manageLimit-1, others manageLimit..total-1; -1 when full. */
    private static int freeSlot(Map<Integer, String> users, int manageLimit, int total, boolean manager) {
        for (int slot = manager ? 0 : manageLimit; slot < (manager ? manageLimit : total); slot++) {
            if (!users.containsKey(slot)) {
                return slot;
            }
        }
        return -1;
    }

    /** [len, d1..dlen] from offset: digits 0..9 as a string. */
    private static String digits(byte[] p, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p[offset]; i++) {
            sb.append((char) ('0' + p[offset + 1 + i]));
        }
        return sb.toString();
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void reply(int code, int... payload) {
        reply(code, bytes(payload));
    }

    /** Sends FE 02 k[4] L enc(code ‖ payload) in 20-byte notifications; k is drawn so no later piece starts with FE. */
    private void reply(int code, byte[] payload) {
        Link l = link;
        if (l == null || l.sessionKey == null) {
            return;
        }
        byte[] plain = new byte[1 + payload.length];
        plain[0] = (byte) code;
        System.arraycopy(payload, 0, plain, 1, payload.length);
        byte[] frame = new byte[7 + plain.length];
        boolean clash;
        do {
            byte[] k = new byte[4];
            random.nextBytes(k);
            frame[0] = (byte) 0xFE;
            frame[1] = 0x02;
            System.arraycopy(k, 0, frame, 2, 4);
            frame[6] = (byte) payload.length;
            System.arraycopy(LockCrypto.crypt(l.sessionKey, l.map, k, plain), 0, frame, 7, plain.length);
            clash = false;
            for (int i = 20; i < frame.length; i += 20) {
                clash |= (frame[i] & 0xFF) == 0xFE;
            }
        } while (clash);
        l.send(frame);
    }

    /** One connection: passes every event on to the app's gatt callback and plays the lock's side. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        final byte[] deviceRandom = new byte[4];
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        boolean notifying;
        byte[] sessionKey;
        byte[] map;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                link = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (notifying) {
                new Handler(Looper.getMainLooper()).post(this::sendDeviceRandom);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            if (WRITE_UUID.equals(characteristic.getUuid())) {
                receive(characteristic.getValue());
            }
        }

        /** FE 01 s c D[4]: s = sum(D), c = FE + 01 + s. */
        void sendDeviceRandom() {
            random.nextBytes(deviceRandom);
            int s = 0;
            for (byte b : deviceRandom) {
                s += b & 0xFF;
            }
            send(new byte[]{(byte) 0xFE, 0x01, (byte) s, (byte) (0xFE + 0x01 + s),
                    deviceRandom[0], deviceRandom[1], deviceRandom[2], deviceRandom[3]});
        }

        void send(byte[] frame) {
            for (int i = 0; notifying && link == this && i < frame.length; i += 20) {
                byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
                notify.setValue(piece);
                app.onCharacteristicChanged(gatt, notify, piece);
            }
        }

        /** Joins the app's pieces: session frames are 20 bytes, command frames 8 + L. */
        void receive(byte[] piece) {
            if (received.size() == 0 && (piece.length == 0 || (piece[0] & 0xFF) != 0xFE)) {
                return;
            }
            received.write(piece, 0, piece.length);
            byte[] b = received.toByteArray();
            if (b.length < 7) {
                return;
            }
            int total = b[1] == 0x03 ? 8 + (b[6] & 0xFF) : 20;
            if (b.length < total) {
                return;
            }
            received.reset();
            if (b[1] == 0x01 || b[1] == 0x07) {
                session(b);
            } else if (b[1] == 0x03 && sessionKey != null) {
                byte[] plain = LockCrypto.crypt(sessionKey, map, Arrays.copyOfRange(b, 2, 6), Arrays.copyOfRange(b, 7, total));
                command(plain[0] & 0xFF, Arrays.copyOfRange(plain, 1, plain.length));
            }
        }

        /** FE cmd s c R[4] k[4] E[8]: keys from R, the device random and the root key (zeros for 0x07). */
        void session(byte[] f) {
            int s = 0;
            for (int i = 4; i < 20; i++) {
                s += f[i] & 0xFF;
            }
            if ((s & 0xFF) != (f[2] & 0xFF) || ((s + 0xFE + f[1]) & 0xFF) != (f[3] & 0xFF)) {
                return;
            }
            byte[] r = Arrays.copyOfRange(f, 4, 8);
            byte[][] keys = LockCrypto.derive(r, deviceRandom, f[1] == 0x07 ? new byte[16] : rootKey);
            byte[] time = LockCrypto.crypt(keys[0], keys[1], Arrays.copyOfRange(f, 8, 12), Arrays.copyOfRange(f, 12, 20));
            if (!Arrays.equals(Arrays.copyOfRange(time, 4, 8), LockCrypto.uTime(r, deviceRandom, Arrays.copyOfRange(time, 0, 4)))) {
                return;
            }
            sessionKey = keys[0];
            map = keys[1];
            if (f[1] == 0x07) {
                reply(0x54, rootKey);
            }
        }
    }
}
