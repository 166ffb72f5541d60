/*
 * Holds shared constants for a Bluetooth lock app: user and record type codes, bind types,
 * characteristic UUID strings, EventBus tags, request codes, name length limits and wake-up action
 * codes. It also has stateless static helpers for printing bytes, MD5 hex digests, Base64 bitmap
 * conversion, a bitwise CRC-16, a bounded array copy, building an adapter empty view and checking
 * the foreground activity. Each helper works only on its arguments. None of them reads ALLOW_CIDS
 * or any other field.
 */
package com.jalnefen.base_util.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Constants {
    /**
     * Not final, so any caller can replace or edit this array at runtime; it holds several
     * accepted ID strings instead of the single LOCK_CUSTOMER_UUID.
     */
    public static String[] ALLOW_CIDS = {"1501","0201"};//兼容多个不同的cid
    public static final String DEVICE_TYPE_NXP_ADMIN = "nxpAdmin";
    public static final String DEVICE_TYPE_NXP_ADMIN_ID = "bcda91b9fa0c48f09bb740297fe98f4a";

    public static final String PRODUCT_ID_NXP = "0f28bedba01441fdbd6fc59eb5cb04f2";
    public static final String LOCK_CUSTOMER_UUID = "0201";//厂商UUID
    public static final String SHARE_KEY_BEGIN = "NXP_SHARE";

    public static final String LOCK_NAME_START_CONSTANTS_1 = "NXP";
    public static final String LOCK_NAME_START_CONSTANTS_2 = "QUINTIC";

    /**
     * Type codes are kept as decimal strings, so comparisons must use equals rather than numeric
     * checks.
     */
    public static final String DEVICE_USER_TYPE_NUMBER = "1";
    public static final String DEVICE_USER_TYPE_CARD = "2";
    public static final String DEVICE_USER_TYPE_FINGERPRINT = "3";
    public static final String DEVICE_USER_TYPE_ALLOW = "4";
    public static final String DEVICE_USER_TYPE_BLE = "5";
    public static final String DEVICE_USER_TYPE_ANTI_PRAYING = "8";
    public static final String DEVICE_USER_TYPE_LOW_POWER = "9";
    public static final String DEVICE_USER_TYPE_LOCK = "10";

    /**
     * The tens digit marks the admin operation (1 add, 2 delete, 3 change) and the units digit
     * follows the base codes above (1 password/number, 2 card, 3 fingerprint, 4 allow); for
     * example 22 is card delete.
     */
    public static final String DEVICE_USER_TYPE_PASSWORD_ADMIN_ADD = "11";
    public static final String DEVICE_USER_TYPE_CARD_ADMIN_ADD = "12";
    public static final String DEVICE_USER_TYPE_FINGERPRINTF_ADMIN_ADD = "13";
    public static final String DEVICE_USER_TYPE_ALLOW_ADMIN_ADD = "14";

    public static final String DEVICE_USER_TYPE_SYSTEM_INIT = "15";
    public static final String DEVICE_USER_TYPE_PASSWORD_ADMIN_DELETE = "21";
    public static final String DEVICE_USER_TYPE_CARD_ADMIN_DELETE = "22";
    public static final String DEVICE_USER_TYPE_FINGERPRINTF_ADMIN_DELETE = "23";
    public static final String DEVICE_USER_TYPE_PASSWORD_ADMIN_CHANGE = "31";
    public static final String DEVICE_USER_TYPE_CARD_ADMIN_CHANGE = "32";
    public static final String DEVICE_USER_TYPE_FINGERPRINTF_ADMIN_CHANGE = "33";


    /**
     * Same value as DEVICE_TYPE_NXP_ADMIN, so a string compared against either constant matches
     * both.
     */
    public static final String DEVICE_BIND_TYPE_ADMIN = "nxpAdmin";//绑定类型
    public static final String DEVICE_BIND_TYPE_TEMP = "passWord";


    /**
     * Kept as strings; callers must parse them into UUID objects before use.
     */
    public static final String CHARACTERISTIC_WRITE_UUID = "00001A01-0000-1000-8000-00805F9B34FB";
    public static final String CHARACTERISTIC_NOTIFY_UUID = "00001A02-0000-1000-8000-00805F9B34FB";

    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";




    //EventBus
    public static final String EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE";
    /**
     * Each tag's value equals its own name, so subscribers can match on the same string.
     */
    public static final String EVENT_BUS_TAG_BLE_NOTIFY = "EVENT_BUS_TAG_BLE_NOTIFY";
    public static final String EVENT_BUS_TAG_BLE_SCAN_CALLBACK = "EVENT_BUS_TAG_BLE_SCAN_CALLBACK";
    public static final String EVENT_BUS_TAG_lOCK_STATUS_CHANGE = "EVENT_BUS_TAG_lOCK_STATUS_CHANGE";
    public static final String EVENT_BUS_TAG_ACTIVATE_BLE_LOCK_SUCCESS = "EVENT_BUS_TAG_ACTIVATE_BLE_LOCK_SUCCESS";
    public static final String EVENT_BUS_TAG_GET_DEVICE_DETAIL = "EVENT_BUS_TAG_GET_DEVICE_DETAIL";
    public static final String EVENT_BUS_TAG_GET_SESSION_KEY_FAIL = "EVENT_BUS_TAG_GET_SESSION_KEY_FAIL";
    public static final String EVENT_BUS_TAG_ON_CHANGE_BLE_NICKNAME = "EVENT_BUS_TAG_ON_CHANGE_BLE_NICKNAME";
    public static final String EVENT_BUS_TAG_DELETE_SHARE_KEY = "EVENT_BUS_TAG_DELETE_SHARE_KEY";
    public static final String EVENT_BUS_TAG_RESET_DATA = "EVENT_BUS_TAG_RESET_DATA";
    public static final String EVENT_BUS_TAG_ON_SCAN_OVER_TIME = "EVENT_BUS_TAG_ON_SCAN_OVER_TIME";



    //adapter emptyview
    public static View baseEmptyView(Context context, int layoutId, int imageViewId, int imageResource, int textId, String textTips) {
        // Inflating with a null parent drops the layout params of the XML root, which is why
        // MATCH_PARENT params are set explicitly below.
        View emptyView = LayoutInflater.from(context).inflate(layoutId, null);
        ImageView iv_empty = emptyView.findViewById(imageViewId);
        TextView tv_empty_tip = emptyView.findViewById(textId);
        // Either id may be absent from the layout; the matching setter is then skipped instead of
        // throwing.
        if (iv_empty != null) {
            iv_empty.setImageResource(imageResource);
        }
        if (tv_empty_tip != null) {
            tv_empty_tip.setText(textTips);
        }
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return emptyView;
    }

    //数组打印
    public static String arrayToString(byte[] srcByte, int radix) {
        // A null array gives "null" and an empty one gives "[]", matching Arrays.toString.
        if (srcByte == null) {
            return "null";
        }
        int iMax = srcByte.length - 1;
        if (iMax == -1) {
            return "[]";
        }
        StringBuilder b = new StringBuilder();
        b.append('[');
        // The loop has no condition because it exits through the return at the last element, which
        // also keeps a trailing ", " out of the result.
        for (int i = 0; ; i++) {
            // Masking with 0xFF prints bytes as unsigned; for example {1, -1} with radix 16 gives
            // "[1, ff]", and with radix 10 gives "[1, 255]".
            String digits = Integer.toString(srcByte[i] & 0xFF, radix);
            b.append(digits);
            if (i == iMax)
                return b.append(']').toString();
            b.append(", ");
        }
    }
    //MD5摘要
    public static String md5(String string) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest depends on that encoding
            // for non-ASCII text.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                // Pads single hex digits, for example 0x0A becomes "0a", so the result is always
                // 32 lowercase characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isTopActivity(Activity context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only one task, the most recent, and reads its top activity.
        ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
        String className = info.topActivity.getClassName();       //完整类名
        // getLocalClassName is the name relative to the package, so a substring match against the
        // fully qualified top class name is used.
        if (className.contains(context.getLocalClassName())) {
            return true;//说明它已经启动了
        }
        return false;

    }

    /**
     * Request codes for startActivityForResult, kept distinct so onActivityResult can tell the
     * flows apart.
     */
    public static final int CAMERA_RESULT_CODE = 1111;
    public static final int CROP_RESULT_CODE = 1112;
    public static final int ALBUM_RESULT_CODE = 1113;
    public static final int RESULT_STATE = 0x01;
    public static final int RESULT_BLUETOOTH_CODE = 10001;

    /**
     * Each name type shares the same 13-character limit.
     */
    public static final int DEVICE_NAME_MAX_LENGTH = 13;
    public static final int CARD_NAME_MAX_LENGTH = 13;
    public static final int FINGERPRINT_NAME_MAX_LENGTH = 13;
    public static final int PASSWORD_NAME_MAX_LENGTH = 13;

    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null bitmap skips encoding and the method returns null.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 100 drops any alpha channel, so transparent pixels do not
                // survive the round trip.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // Reading after close works because closing a ByteArrayOutputStream has no effect
                // on its buffer.
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps lines with newlines, so the string is multi-line for larger
                // images.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        // Null or empty input returns null before decoding.
        if(TextUtils.isEmpty(base64Data)){
            return null;
        }
        // Base64.decode throws IllegalArgumentException on malformed input. That exception is not
        // caught here.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Bitwise CRC-16 fed most-significant bit first, with initial value 0, polynomial 0x8005, no
     * reflection and no final XOR. An empty array returns 0.
     */
    public static short CRC16(byte[] data) {
        int crc = 0;
        int polynomial = 0x8005;
        for (int index = 0; index < data.length; index++) {
            byte b = data[index];
            for (int i = 0; i < 8; i++) {
                // Bits are taken from bit 7 down to bit 0 of each byte.
                boolean bit = ((b >> (7 - i) & 1) == 1);
                // Bit 15 is read before the shift because it is the bit shifted out of the 16-bit
                // register.
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                // The polynomial is applied when the outgoing register bit differs from the
                // incoming data bit.
                if (c15 ^ bit) crc ^= polynomial;
                // crc is an int and can grow past 16 bits after the shift. Only bit 15 feeds the
                // next step, so higher bits never change the low 16 bits.
                if (crc > 0x10000) {
                    crc = crc - 0x10000;
                }
            }
        }
        // Masking keeps just the 16-bit register.
        crc &= 0xFFFF;
        // The cast to short makes results of 0x8000 and above negative; callers wanting 0..65535
        // must mask with 0xFFFF.
        return (short) crc;
    }

    /**
     * Codes 0 to 8 name the action to continue with after waking the lock.
     */
    public static final int BLE_LOCK_WAKE_UP_TYPE_ADD_DEVICE = 0;
    public static final int BLE_LOCK_WAKE_UP_TYPE_TO_SETTING = 1;
    public static final int BLE_LOCK_WAKE_UP_TYPE_TO_MEMBER_MANAGER = 2;
    public static final int BLE_LOCK_WAKE_UP_TYPE_TO_OPEN_RECORD = 3;
    public static final int BLE_LOCK_WAKE_UP_TYPE_OPEN_DOOR = 4;
    public static final int BLE_LOCK_WAKE_UP_TYPE_ADD_PASSWORD = 5;
    public static final int BLE_LOCK_WAKE_UP_TYPE_ADD_SHARE_PASSWORD = 6;
    public static final int BLE_LOCK_WAKE_UP_TYPE_OPEN_BY_TEMP_KEY = 7;
    public static final int BLE_LOCK_WAKE_UP_TYPE_RESET_DATA = 8;


    public static int copyByteArray(byte[] source, int offset, byte[] target, int toffset, int tcount) {
        // The copy length is bounded by tcount, the bytes left in source after offset and the
        // space left in target after toffset. For example, source length 10, offset 8, target
        // length 5, toffset 1 and tcount 4 give min(4, 2, 4) = 2. If offset exceeds source.length,
        // min goes negative and System.arraycopy throws IndexOutOfBoundsException.
        int min = Math.min(tcount, source.length - offset);
        min = Math.min(min, target.length - toffset);
        System.arraycopy(source, offset, target, toffset, min);
        return min;
    }
}
