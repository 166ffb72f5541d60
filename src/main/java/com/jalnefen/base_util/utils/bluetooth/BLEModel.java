/*
 * Builds, encrypts and parses the byte frames exchanged with a Bluetooth device, and sets up the
 * shared keys those frames depend on. A handshake starts from a device frame whose four random
 * bytes pass two checksums. The session key and mapping list are then either derived locally from
 * a key table and both randoms, or fetched from a server, and a 20-byte handshake frame carrying a
 * random and an encrypted timestamp is written back. Later commands go through bleDataGenerate,
 * which prefixes a fresh 4-byte random, encrypts command plus data with dataCrypt and hands the
 * frame to BLETool; bleDataProcess reverses this for incoming type 0x02 frames. Both key arrays
 * are static and shared by every instance, so a handshake must set them before any frame is built
 * or decoded.
 */
package com.jalnefen.base_util.utils.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnefen.base_util.bean.BleDeviceData;
import com.jalnefen.base_util.bean.SessionKeyMappingListData;
import com.jalnefen.base_util.utils.LogUtil;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.utils.net.retrofit.interfaces.BaseDeviceApiInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Only the device data is per instance; every other field is static, so two instances read and
 * overwrite the same session key and mapping list.
 */
public class BLEModel {
    /**
     * Supplies the did and cid sent to the server; if it is null or either id is empty, every
     * handshake stops before anything is written.
     */
    private BleDeviceData bleDeviceData = null;
    /**
     * 16-byte session key, read by dataCrypt through the mapping list.
     */
    private static byte[] sessionKeyBytes = null;
    /**
     * 16 entries, each used as an index into sessionKeyBytes, so every value must lie in 0..15.
     */
    private static byte[] mappingListBytes = null;
    public static int adminPasswordId = -1;
    /**
     * One shared generator feeds the client randoms and every per-frame key.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    public BLEModel(BleDeviceData bleDeviceData) {
        this.bleDeviceData = bleDeviceData;
    }

    /**
     * 初始化root key
     */
    public void requestRootKey(byte[] readBuffer) {
        //根密钥表（占位）
        int[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        //获取random
        String clientRandom = bytesToHex(initRandom());
        //获取设备random
        String deviceRandom = getDeviceRandomStr(readBuffer);
        // A missing device or a failed checksum ends the handshake quietly; no frame is written
        // and the keys stay unchanged.
        if (deviceRandom == null) {
            return;
        }
        //根据设备和用户的random 初始化加密表
        initDataCryptFactory(clientRandom, deviceRandom, key);
        //时间戳
        long currentTime = new Date().getTime() / 1000;
        // Seconds are written as hex, and hexToBytes left-pads an odd count, so seven hex digits
        // still give four bytes; timestampVerify needs at least four.
        String timeStr = Long.toHexString(currentTime);
        byte[] timeOriginBytes = hexToBytes(timeStr);
        //将时间戳转换成秘钥
        byte[] timeKeyBytes = timestampVerify(clientRandom, deviceRandom, timeOriginBytes);
        // Command 0x07 marks this root-key handshake, while the getSessionKey overloads send 0x01;
        // the time goes as a decimal string because sendServerRandom parses it as decimal.
        sendServerRandom(0x07, clientRandom, Long.toString(currentTime, 10), bytesToHex(timeKeyBytes));
    }

    /**
     * @param clientRandom     用户的random
     * @param deviceRandom     设备的random
     * @param keyTable 密钥表
     */
    private void initDataCryptFactory(String clientRandom,String deviceRandom, int[] keyTable) {
        //获取设备random byte
        byte[] deviceRandomBytes = hexToBytes(deviceRandom);
        //获取user random byte
        byte[] clientRandomBytes = hexToBytes(clientRandom);

        // V0 collects key entries XORed with random bytes, stored in permuted slots; V1 holds the
        // low byte of their products; V2 later keeps V1's unsorted order for the mapping list.
        int[] V0 = new int[16];
        byte[] V1 = new byte[16];
        byte[] V2 = new byte[16];

        // V4 holds each of 0..15 exactly once, so the sixteen writes into V0 fill every slot and
        // every V0[V4[i]] read is in range.
        int[] V4 = {0x0C, 0x07, 0x03, 0x0F, 0x02, 0x00, 0x0D, 0x01, 0x06, 0x09, 0x0A, 0x0E, 0x05, 0x0B, 0x08, 0x04};

        // Fresh arrays replace the static ones, so frames built after this call use the new keys.
        sessionKeyBytes = new byte[16];
        mappingListBytes = new byte[16];
        //设备random 与用户random 各4字节，分别与密钥表的前8个和后8个配置
        int i = 0;
        // Random byte i pairs with key entries 2i and 2i+1; the four device bytes feed entries
        // 0..7 here and the four client bytes feed entries 8..15 below.
        while (i < 4)
        {
            // Only the low byte of the product is kept: a key entry 0x13 times a random 0x21 is
            // 0x273, stored as 0x73.
            V1[i * 2] = (byte) (((keyTable[i * 2] * (deviceRandomBytes[i] & 0xFF)) & 0xFF));
            V1[i * 2 + 1] = (byte) (((keyTable[i * 2 + 1] * (deviceRandomBytes[i] & 0xFF)) & 0xFF));
            V0[V4[i * 2]] = keyTable[i * 2] ^ (deviceRandomBytes[i] & 0xFF);
            V0[V4[i * 2 + 1]] = keyTable[i * 2 + 1] ^ (deviceRandomBytes[i] & 0xFF);
            i++;
        }
        i = 4;
        while (i < 8)
        {
            V1[i * 2] = (byte)(((keyTable[i * 2] * (clientRandomBytes[i - 4] & 0xFF)) & 0xFF));
            V1[i * 2 + 1] = (byte) (((keyTable[i * 2 + 1] * (clientRandomBytes[i - 4] & 0xFF)) & 0xFF));
            V0[V4[i * 2]] = keyTable[i * 2] ^ (clientRandomBytes[i - 4] & 0xFF);
            V0[V4[i * 2 + 1]] = keyTable[i * 2 + 1] ^ (clientRandomBytes[i - 4] & 0xFF);
            i++;
        }
        for (i = 0; i < 16; i++)
        {
            // Each key byte multiplies two V0 entries and keeps bits 4..11: 0x12 times 0x34 is
            // 0x3A8, giving 0x3A, which becomes 0x60 after the XOR with 0x5A below.
            sessionKeyBytes[i] = (byte) (((V0[i] * V0[V4[i]]) >> 4) & 0xFF);
        }
        for (i = 0; i < 16; i++)
        {
            // V2 must be copied before the sort below, because the mapping list needs each value's
            // original position.
            V2[i] = V1[i];
            sessionKeyBytes[i] = (byte) ((sessionKeyBytes[i] ^ 0x5A) & 0xFF);
        }
        // Bubble sort of V1 in ascending unsigned order; the & 0xFF makes 0x80 rank above 0x7F.
        for (i = 0; i < 15; i++)
        {
            int j = 0;
            while (j < (16 - i - 1))
            {
                if ((V1[j] & 0xFF) > (V1[j + 1] & 0xFF))
                {
                    byte t = V1[j];
                    V1[j] = V1[j + 1];
                    V1[j + 1] = t;
                }
                j++;
            }
        }
        // mappingListBytes[i] becomes the original position of the i-th smallest V1 value: if V2
        // starts {0x30, 0x10, 0x20} and these are the three smallest, the list starts {1, 2, 0}.
        for (i = 0; i < 16; i++)
        {
            for (int j = 0; j < 16; j++)
            {
                if (V1[i] == V2[j])
                {
                    mappingListBytes[i] = (byte) (j & 0xFF);
                    // Stopping at the first match means equal V1 values all map to the same
                    // earliest position, so the list can repeat an index.
                    break;
                }
            }
        }
    }

    /**
     * 返回时间秘钥
     */
    private byte[] timestampVerify(String clientRandom, String deviceRandom, byte[] timeOriginBytes) {
        // The timestamp is copied so the caller's array is left unchanged.
        byte[] timeKeyBytes = new byte[timeOriginBytes.length];
        for (int i = 0; i < timeOriginBytes.length; i++)
        {
            timeKeyBytes[i] = timeOriginBytes[i];
        }
        byte[] deviceRandomBytes = hexToBytes(deviceRandom);
        byte[] clientRandomBytes = hexToBytes(clientRandom);

        // Only the first four bytes are mixed: the low nibble with the device random and the high
        // nibble with the client random. A time byte 0x65 with device byte 0x3C and client byte
        // 0xA7 becomes 0x65 ^ 0x0C = 0x69, then 0x69 ^ 0xA0 = 0xC9.
        for (int i = 0; i < 4; i++)
        {
            timeKeyBytes[i] = (byte)(timeKeyBytes[i] ^ (deviceRandomBytes[i] & 0x0F));
            timeKeyBytes[i] = (byte)(timeKeyBytes[i] ^ (clientRandomBytes[i] & 0xF0));
        }

        return timeKeyBytes;
    }

    /**
     * Same handshake as requestRootKey, but with a caller-supplied root key and command 0x01;
     * unless openState is set, a device-config query follows 300 ms later.
     */
    public void getSessionKey(int[] rootKey,byte[] readBuffer, boolean openState) {
        //获取设备随机字符串
        String deviceRandomStr = getDeviceRandomStr(readBuffer);
        if (deviceRandomStr == null) {
            return;
        }
        //获取随机字符串
        String clientRandom = bytesToHex(initRandom());
        //密钥初始化
        initDataCryptFactory(clientRandom, deviceRandomStr, rootKey);
        //获取时间
        long currentTime = new Date().getTime() / 1000;
        //转换成16进制
        String timeStr = Long.toHexString(currentTime);
        //转换成byte
        byte[] timeOriginBytes = hexToBytes(timeStr);
        byte[] timeKeyBytes = timestampVerify(clientRandom, deviceRandomStr, timeOriginBytes);
        sendServerRandom(0x01, clientRandom, Long.toString(currentTime, 10), bytesToHex(timeKeyBytes));

        //非开锁时延迟查询设备配置
        if (!openState){
            // new Handler() binds to the calling thread's Looper, so this overload must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //0.3秒后查询设备配置
                    LogUtil.e("getDeviceConfig");
                    getDeviceConfig();
                }
            }, 300);
        }
    }

    /**
     * The device random, did and cid go to the server, which returns the session key, mapping list
     * and handshake values, so nothing is derived locally.
     */
    public void getSessionKey(BaseDeviceApiInterface baseDeviceApiInterface,String serverRandom, byte[] readBuffer, boolean openState) {
        //如果暂时没有返回的 ble 数据，就不进行后续的逻辑
        String deviceRandomStr = getDeviceRandomStr(readBuffer);
        if (deviceRandomStr == null) {
            return;
        }
        // The request runs on the IO scheduler and its callbacks on the main thread, so the
        // Handler created in onSuccess posts to the main Looper.
        baseDeviceApiInterface.getSessionKeyAndMappingList(serverRandom, bleDeviceData.getDid(), bleDeviceData.getCid(), deviceRandomStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<SessionKeyMappingListData>() {
                    @Override
                    public void onSuccess(SessionKeyMappingListData sessionKeyMappingListData) {
                        // The keys must be stored before sendServerRandom, because that call
                        // encrypts the timestamp with dataCrypt using these arrays.
                        sessionKeyBytes = hexToBytes(sessionKeyMappingListData.getSessionKeyAndMappingListVO().getSessionKey());
                        mappingListBytes = hexToBytes(sessionKeyMappingListData.getSessionKeyAndMappingListVO().getMappingList());
                        // The server's random fills the client-random slot of the handshake frame,
                        // and its utc and uTime replace the locally computed time values.
                        sendServerRandom(0x01, sessionKeyMappingListData.getServerRandomStr(), sessionKeyMappingListData.getTimeStampVerifyVO().getUtc(), sessionKeyMappingListData.getTimeStampVerifyVO().getuTime());
                        if (!openState){
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //0.3秒
                                    getDeviceConfig();
                                }
                            }, 300);
                        }

                    }

                    @Override
                    public void onFail(int s, String message) {
                        // A failed request is reported only through this EventBus tag with an
                        // empty payload; no frame is written and the old keys stay.
                        EventBus.getDefault().post("", "GET_SESSION_KEY_FAIL");
                    }
                });
    }

    /**
     * 从服务器获取会话密钥和映射表后，使用临时密钥开锁
     *
     * @param followRandom 随机数
     */
    public void getSessionKey(BaseDeviceApiInterface baseDeviceApiInterface, String serverRmStr, byte[] readBuffer, String followRandom) {
        //如果暂时没有返回的 ble 数据，就不进行后续的逻辑
        String deviceRandomStr = getDeviceRandomStr(readBuffer);
        if (deviceRandomStr == null) {
            return;
        }
        // The server also receives followRandom, and its reply carries a pre-encrypted command
        // that is sent after the handshake.
        baseDeviceApiInterface.getSessionKeyAndMappingListAndFollowRandom(serverRmStr, bleDeviceData.getDid(), bleDeviceData.getCid(), deviceRandomStr, followRandom)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<SessionKeyMappingListData>() {
                    @Override
                    public void onSuccess(SessionKeyMappingListData sessionKeyMappingListData) {
                        sessionKeyBytes = hexToBytes(sessionKeyMappingListData.getSessionKeyAndMappingListVO().getSessionKey());
                        mappingListBytes = hexToBytes(sessionKeyMappingListData.getSessionKeyAndMappingListVO().getMappingList());
                        sendServerRandom(0x01, sessionKeyMappingListData.getServerRandomStr(), sessionKeyMappingListData.getTimeStampVerifyVO().getUtc(), sessionKeyMappingListData.getTimeStampVerifyVO().getuTime());
                        // Waits 500 ms after the handshake frame before writing the server's
                        // pre-encrypted frame; this Handler names the main Looper explicitly.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //delay 0.5s
                                openByTempKey(sessionKeyMappingListData.getSmcCryptVO().getFollowRandomStr(), sessionKeyMappingListData.getSmcCryptVO().getData());
                            }
                        }, 500);
                    }

                    @Override
                    public void onFail(int s, String message) {
                        EventBus.getDefault().post("", "GET_SESSION_KEY_FAIL");
                    }

                });
    }

    /**
     * whether device data is empty
     */
    private boolean isDeviceEmpty(){
        // The device counts as empty when it is null or either the cid or the did is empty.
        return bleDeviceData == null || TextUtils.isEmpty(bleDeviceData.getCid()) || TextUtils.isEmpty(bleDeviceData.getDid());
    }

    /**
     * 获取设备随机字符串
     * @param readBuffer 读取到的 蓝牙 数据
     */
    private String getDeviceRandomStr(byte[] readBuffer) {
        //如果没有设备 不继续执行
        if (isDeviceEmpty()) {
            LogUtil.w("device empty");
            return null;
        }
        // The buffer must hold at least eight bytes; byte 2 must equal the low byte of the sum of
        // random bytes 4..7. For randoms 0x10, 0x20, 0x30, 0xF0 the sum is 0x150, so byte 2 must
        // be 0x50.
        int checkSum1 = (readBuffer[4] & 0xFF) + (readBuffer[5] & 0xFF) + (readBuffer[6] & 0xFF) + (readBuffer[7] & 0xFF);

        //第4到7位的总和，要 and 上一个 0xff
        if ((checkSum1 & 0xff) != (readBuffer[2] & 0xFF)) {
            LogUtil.w("checksum1 错误:" + checkSum1);
            return null;
        }

        // Byte 3 covers the header: with 0xFE, 0x01 and 0x50 the sum is 0x14F, so byte 3 must be
        // 0x4F.
        int checkSum2 = (readBuffer[0] & 0xFF) + (readBuffer[1] & 0xFF) + (readBuffer[2] & 0xFF);

        if ((checkSum2 & 0xff) != (readBuffer[3] & 0xFF)) {
            LogUtil.w("checkSum2 错误:" + checkSum2);
            return null;
        }

        //4字节数组
        byte[] tempDeviceRandomArray = {readBuffer[4], readBuffer[5], readBuffer[6], readBuffer[7]};
        // Returns the four random bytes as eight lowercase hex characters.
        String deviceRandomStr = bytesToHex(tempDeviceRandomArray);
        return deviceRandomStr;
    }

    /**
     * 将随机数发送给设备
     * @param bleCommand 命令，0x01 或 0x07
     */
    public static void sendServerRandom(int bleCommand, String clientRandomStr, String utcStr, String uTime) {
        byte[] clientRandomArray = hexToBytes(clientRandomStr);//十六进制随机数
        // utcStr is parsed as a decimal int and re-encoded as hex: "305419896" becomes 0x12345678,
        // giving bytes 12 34 56 78. It needs at least four bytes, so the value must be at least
        // 0x1000000.
        byte[] utcArray = hexToBytes(Integer.toString(Integer.valueOf(utcStr), 16));//utc时间戳
        // Only the first four bytes of uTime are used, so it needs at least eight hex digits.
        byte[] verfityAray = hexToBytes(uTime);
        byte[] timeItme = new byte[8];
        for (int i = 0; i < 4; i++) {
            timeItme[i] = utcArray[i];
        }
        for (int i = 0; i < 4; i++) {
            timeItme[i + 4] = verfityAray[i];
        }
        // A fresh per-frame key is sent in the clear at bytes 8..11 so the receiver can rebuild
        // the same keystream.
        byte[] deviceCryptKey = initRandom();

        // The eight time bytes are encrypted with the current static session key, so the handshake
        // depends on the keys set just before.
        byte[] timeKeyList = dataCrypt(deviceCryptKey, timeItme, 8);

        int checkSum1 = 0;
        for (int i = 0; i < 4; i++) {
            // The running sum is cut to a byte at every step, so only its low eight bits reach the
            // frame.
            checkSum1 = (byte) (checkSum1 + clientRandomArray[i] + deviceCryptKey[i]);
        }

        for (int i = 0; i < 8; i++) {
            checkSum1 = (byte) (checkSum1 + timeKeyList[i]);
        }

        byte[] sumArray = new byte[1];
        sumArray[0] = (byte) (checkSum1 & 0xFF);
        // Byte 3 is the low byte of 0xFE plus the command plus byte 2, the same header check
        // getDeviceRandomStr applies to incoming frames.
        byte checkSum = (byte) ((sumArray[0] + 0xFE + bleCommand) & 0xFF);
        byte[] buffer = new byte[20];
        buffer[0] = (byte) 0xFE;
        buffer[1] = (byte) (bleCommand & 0xFF);
        buffer[2] = (byte) (sumArray[0] & 0xFF);
        buffer[3] = checkSum;
        for (int i = 0; i < 4; i++) {
            buffer[i + 4] = clientRandomArray[i];
            buffer[i + 8] = deviceCryptKey[i];
        }
        for (int i = 0; i < 8; i++) {
            buffer[i + 12] = timeKeyList[i];
        }
        BLETool.writeCharacteristic(buffer);
    }

    /**
     * The server data is already encrypted and is written as is: 0xFE, 0x03, four follow-random
     * bytes in the key slot, a length byte, then the data. followRandomStr needs at least eight
     * hex digits.
     */
    private static void openByTempKey(String followRandomStr, String data) {
        byte[] followRandomArray = hexToBytes(followRandomStr);//十六进制随机数
        byte[] encryptedData = hexToBytes(data);//加密数据
        byte[] bufferData = new byte[encryptedData.length + 7];
        bufferData[0] = (byte) 0xFE;
        bufferData[1] = (byte) 0x03;
        //followRandom
        for (int i = 0; i < 4; i++) {
            bufferData[i + 2] = followRandomArray[i];
        }
        // As in bleDataGenerate, the length byte leaves out the first data byte, the command.
        bufferData[6] = (byte) (encryptedData.length - 1);
        for (int i = 0; i < encryptedData.length; i++) {
            bufferData[i + 7] = encryptedData[i];
        }
        LogUtil.w("Write bufferdata:" + Arrays.toString(bufferData));
        BLETool.writeCharacteristic(bufferData);
    }

    /**
     * 查询设备配置并发送
     */
    public static void getDeviceConfig() {
        // Each single-byte query sends 0x01 as its only data byte, giving a 9-byte frame.
        byte bleCommand = InstructionSet.GET_DEVICE_CONFIG;  //0x22
        byte[] bleData = new byte[1];
        bleData[0] = (byte) 0x01;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }

    /**
     * 查询设备信息
     */
    public static void getDeviceInfo() {
        byte bleCommand = InstructionSet.GET_DEVICE_INFO;
        byte[] bleData = new byte[1];
        bleData[0] = (byte) 0x01;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }
    /**
     * Each password character is parsed as one decimal digit per byte; a non-digit throws
     * NumberFormatException. Password "1234" with id 3 gives {3, 1, 2, 3, 4}; with id 0 or below
     * the id byte is left out, and no length byte is sent.
     */
    public static void checkAdminPassword(String adminPassword, int id) {
        int arrLength;
        byte bleCommand = InstructionSet.CHECK_PASSWORD;
        if (id > 0) {
            arrLength = adminPassword.length() + 1;
        } else {
            arrLength = adminPassword.length();
        }

        byte[] bleData = new byte[arrLength];
        if (id > 0) {
            bleData[0] = (byte) id;
            for (int n = 0; n < adminPassword.length(); n++) {
                bleData[n + 1] = Byte.parseByte(adminPassword.substring(n, n + 1));
            }
        } else {
            for (int n = 0; n < adminPassword.length(); n++) {
                bleData[n] = Byte.parseByte(adminPassword.substring(n, n + 1));
            }
        }
        LogUtil.w(Arrays.toString(bleData));
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }

    /**
     * Data is the id, the password length, then one byte per digit.
     */
    public static void setAdminPassword(String adminPassword, int id) {
        byte bleCommand = InstructionSet.SET_ADMIN_PASSWORD;
        byte[] bleData = new byte[2 + adminPassword.length()];
        bleData[0] = (byte) id;
        bleData[1] = (byte) adminPassword.length();
        for (int n = 0; n < adminPassword.length(); n++) {
            bleData[n + 2] = Byte.parseByte(adminPassword.substring(n, n + 1));
        }
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }


    /**
     * Data is the password length followed by one byte per digit.
     */
    public static void openLockByAdminBluetooth(String password) {

        byte bleCommand = InstructionSet.ADMIN_BLUETOOTH_OPEN_LOCK;
        byte[] bleData = new byte[1 + password.length()];
        bleData[0] = (byte) password.length();
        for (int i = 0; i < password.length(); i++) {
            bleData[i + 1] = Byte.parseByte(password.substring(i, i + 1));
        }
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }

    /**
     * 查询内部用户列表
     */
    public static void getInnerUserList(int listCommand) {
        // Sends with true as the second writeCharacteristic argument.
        getInnerUserList(listCommand, true);
    }

    public static void getInnerUserList(int listCommand, boolean response) {
        // The caller's list command becomes the command byte; only its low eight bits are kept.
        byte bleCommand = (byte) listCommand;
        byte[] bleData = new byte[1];
        bleData[0] = (byte) 0x01;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer, response);
    }

    /**
     * The user type is 0x01 when adminstratorStatus is set and 0x02 otherwise, followed by the
     * length and one byte per digit.
     */
    public static void addPassword(String password, boolean adminstratorStatus) {
        byte userType = 0x02;
        if (adminstratorStatus) {
            userType = 0x01;
        }
        byte bleCommand = InstructionSet.ADD_PASSWORD;
        byte[] bleData = new byte[2 + password.length()];
        bleData[0] = userType;
        bleData[1] = (byte) password.length();
        for (int i = 0; i < password.length(); i++) {
            bleData[i + 2] = Byte.parseByte(password.substring(i, i + 1));
        }
        LogUtil.w("addPassword:" + Arrays.toString(bleData));
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }

    public static void deletePassword(byte userId) {
        byte bleCommand = InstructionSet.DELETE_PASSWORD;
        byte[] bleData = new byte[1];
        bleData[0] = userId;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }

    /**
     * userNum -1 means no number is given: the flag byte becomes 0 and the number becomes 1 for
     * admin or 2 otherwise. Any other number is sent with flag 1, so (false, 7) gives {1, 7} and
     * (true, -1) gives {0, 1}.
     */
    public static void addFingerprint(boolean adminFlag, int userNum) {
        byte addUserNum = 1;
        if (userNum == -1) {
            addUserNum = 0;
        }

        if (userNum == -1) {
            if (adminFlag) {
                userNum = 1;
            } else {
                userNum = 2;
            }
        }

        byte bleCommand = InstructionSet.ADD_FINGERPRINT;
        byte[] bleData = new byte[2];
        bleData[0] = addUserNum;
        bleData[1] = (byte) userNum;

        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer, false);
    }

    public static void deleteFingerprint(byte userNum) {
        byte bleCommand = InstructionSet.DELETE_FINGERPRINT;
        byte[] bleData = new byte[1];
        bleData[0] = userNum;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }

    /**
     * Same flag and number rules as addFingerprint, under the add-card command.
     */
    public static void addCard(boolean adminFlag, int userNum) {
        byte addUserNum = 1;
        if (userNum == -1) {
            addUserNum = 0;
        }

        if (userNum == -1) {
            if (adminFlag) {
                userNum = 1;
            } else {
                userNum = 2;
            }
        }


        byte bleCommand = InstructionSet.ADD_CARD;
        byte[] bleData = new byte[2];
        bleData[0] = addUserNum;
        bleData[1] = (byte) userNum;

        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer, false);
    }

    public static void deleteCard(byte userNum) {
        byte bleCommand = InstructionSet.DELETE_CARD;
        byte[] bleData = new byte[1];
        bleData[0] = userNum;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }

    public static void exitSet() {
        byte bleCommand = InstructionSet.EXIT_SET;
        byte[] bleData = new byte[1];
        bleData[0] = (byte) 0x01;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer, false);
    }

    /**
     * Only the low eight bits of seq are sent.
     */
    public static void getOpenNote(int seq) {

        byte bleCommand = InstructionSet.GET_OPEN_RECORD;
        byte[] bleData = new byte[1];
        bleData[0] = (byte) seq;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }

    /**
     * Data is the password length followed by one byte per digit.
     */
    public static void resetData(String password) {
        byte bleCommand = InstructionSet.RESET_DATA;
        byte[] bleData = new byte[password.length() + 1];
        bleData[0] = (byte) password.length();
        for (int n = 0; n < password.length(); n++) {

            bleData[n + 1] = Byte.parseByte(password.substring(n, n + 1));
        }
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }

    public static void getVersion() {
        byte bleCommand = InstructionSet.APP_TO_LOCK_COMMAND_GET_OTA_VERSION;
        byte[] bleData = new byte[1];
        bleData[0] = (byte) 0x01;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer);
    }


    /**
     * The caller's bytes are sent unchanged as the data; the length header is one byte, so only
     * the low eight bits of their length are sent.
     */
    public static void sendOTAInfo(byte[] file_info) {
        byte bleCommand = InstructionSet.APP_TO_LOCK_COMMAND_NEW_FW_RDY;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, file_info);
        BLETool.writeCharacteristic(buffer);
    }

    public static void sendOTAFile(byte[] file_data) {
        byte bleCommand = InstructionSet.APP_TO_LOCK_COMMAND_UPGRADE_FILE;
        byte[] buffer = bleDataGenerate(0x03, bleCommand, file_data);
        BLETool.writeCharacteristic(buffer, false);
    }

    /**
     * Sends 0x01 when done and 0x00 otherwise.
     */
    public static void sendOTAFileDone(boolean done) {
        byte bleCommand = InstructionSet.APP_TO_LOCK_COMMAND_UPGRADE_FILE_DONE;
        byte[] bleData = new byte[1];
        if (done) {
            bleData[0] = (byte) 0x01;
        } else {
            bleData[0] = (byte) 0x00;
        }

        byte[] buffer = bleDataGenerate(0x03, bleCommand, bleData);
        BLETool.writeCharacteristic(buffer, false);
    }

    /**
     * The output is 0xFE, frameType, four random key bytes, the data length, then the encrypted
     * command and data, so one data byte gives a 9-byte frame.
     */
    public static byte[] bleDataGenerate(int frameType, int cmd, byte[] bleData) {
        byte[] deviceCryptKey = initRandom();

        int length = 1 + bleData.length;
        byte[] tempData = new byte[length];
        List<Byte> buffer = new ArrayList<Byte>();

        int n = 0;
        tempData[n] = (byte) cmd;
        n++;
        for (int i = 0; i < bleData.length; i++) {
            tempData[n] = bleData[i];
            n++;
        }
        // Command and data are encrypted as one block, so keystream position 0 falls on the
        // command byte.
        byte[] pwData = dataCrypt(deviceCryptKey, tempData, tempData.length);
        buffer.add((byte) 0xFE);
        buffer.add((byte) frameType);
        for (int i = 0; i < 4; i++) {
            buffer.add(deviceCryptKey[i]);
        }
        // The length byte counts only the data, not the command; bleDataProcess adds the 1 back.
        buffer.add((byte) (bleData.length));
        for (int i = 0; i < pwData.length; i++) {
            buffer.add(pwData[i]);
        }

        byte[] sendBuffer = new byte[buffer.size()];
        for (int i = 0; i < buffer.size(); i++) {
            sendBuffer[i] = buffer.get(i);
        }
        return sendBuffer;
    }


    /**
     * Accepts only frames starting 0xFE, 0x02; it decrypts the command byte plus the length in
     * byte 6, so the input must hold at least 8 + length bytes.
     */
    public static byte[] bleDataProcess(byte[] bleData) {
        if ((byte) (bleData[0] & 0xFF) == (byte) 0xFE && bleData[1] == (byte) 0x02) {
            byte[] deviceCryptKey = {bleData[2], bleData[3], bleData[4], bleData[5]};
            int length = 1 + bleData[6];
            byte[] tempData = new byte[length];
            for (int i = 0; i < tempData.length; i++) {
                tempData[i] = bleData[i + 7];
            }
            // dataCrypt works by XOR, so running it with the sender's key bytes recovers the
            // plaintext.
            byte[] pwData = dataCrypt(deviceCryptKey, tempData, tempData.length);
            return pwData;
        } else {
            LogUtil.w("数据头错误:" + bleData[0] + "," + bleData[1]);
            // Any other header yields an empty array rather than null, so callers can test the
            // length.
            return new byte[0];
        }
    }

    /**
     * Keystream byte i is sessionKeyBytes[mappingListBytes[i % 16]] plus (phoneRandom[i % 4] &
     * 0xAA), XORed with the data; applying it twice restores the input. Both static arrays must be
     * set first, and phoneRandom needs four bytes.
     */
    public static byte[] dataCrypt(byte[] phoneRandom, byte[] pwData, int dataLth) {
        byte[] tempData = new byte[dataLth];

        for (int i = 0; i < dataLth; i++) {
            // A key byte 0x11 and random 0xFF give 0x11 + 0xAA = 0xBB; data 0x22 becomes 0x99.
            // Signed addition leaves the low eight bits the same, and only those are kept.
            tempData[i] = (byte) ((((sessionKeyBytes[mappingListBytes[i % 16]] + ((phoneRandom[i % 4]) & 0xAA))) ^ pwData[i]) & 0xFF);
        }
        return tempData;
    }

    /**
     * An odd-length string is left-padded with "0", so "abc" gives {"0a", "bc"}.
     */
    public static String[] splitHexPairs(String hex) {
        String[] result;
        int l = hex.length();
        if (l % 2 == 1) {
            result = new String[(l + 1) / 2];
            hex = "0" + hex;
        } else {
            result = new String[l / 2];
        }
        l = hex.length();
        int j = 0;
        for (int i = 0; i < l; i += 2) {
            result[j] = hex.substring(i, i + 2);
            j++;
        }
        return result;
    }

    /**
     * 将byte数组转换成string的hex形式
     */
    public static String bytesToHex(byte[] byteArray) {
        // Two lowercase characters per byte.
        char[] result = new char[byteArray.length << 1];
        for (int i = 0, j = 0; i < byteArray.length; i++) {
            // The shift sign-extends, but the mask keeps only the high nibble: byte 0xA7 gives
            // 0xA, then 0x7, so "a7".
            result[j++] = digits[byteArray[i] >> 4 & 0xf];
            result[j++] = digits[byteArray[i] & 0xf];
        }
        return new String(result);
    }
    private static final char[] digits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * hex转byte数组
     */
    public static byte[] hexToBytes(String hex) {
        // Odd lengths are left-padded like splitHexPairs: "abc" gives {0x0A, 0xBC}. A non-hex pair
        // throws NumberFormatException.
        byte[] result;
        int l = hex.length();
        if (l % 2 == 1) {
            result = new byte[(l + 1) / 2];
            hex = "0" + hex;
        } else {
            result = new byte[l / 2];
        }
        l = hex.length();
        int j = 0;
        for (int i = 0; i < l; i += 2) {
            // Values above 0x7F wrap to negative bytes; the bit pattern stays the same.
            result[j] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
            j++;
        }
        return result;
    }


    /**
     * 将byte转换为ASCII码字符串
     * 返回ASCII码字符串
     */
    public static String bytesToAscii(byte[] data) {
        StringBuffer sb = new StringBuffer();
        //将byte数组转换为ASCII码字符串
        for (byte b : data) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    public static byte[] initRandom() {
        byte[] array = new byte[4];
        for (int i = 0; i < 4; i++) {
            // nextInt(255) yields 0..254, so each of the four bytes falls in that range.
            int n = secureRandom.nextInt(255);
            array[i] = (byte) n;
        }
        return array;
    }

}
