/*
 * Names the one-byte command codes sent to and received from the device, grouped under the
 * headings in the comments. A request and the reply that answers it are named as pairs, most often
 * with the reply one above the request, and every value lies below 0x80, so each fits a signed
 * Java byte without wrapping to a negative number. Reply codes are prefixed RETURN_ or
 * LOCK_TO_APP_, request codes have no prefix or APP_TO_LOCK_.
 */
package com.jalnefen.base_util.utils.bluetooth;

public class InstructionSet {

    //------------------- 指令 -------------------

    //--------------- 管理员指令 ---------------

    public static final byte SET_ADMIN_PASSWORD = 0x09;
    /**
     * The reply to SET_ADMIN_PASSWORD is 0x27, not the next value 0x0A, which is ADD_PASSWORD.
     */
    public static final byte RETURN_SET_ADMIN_PASSWORD_RESULT = 0x27;

    /**
     * From here most requests are answered by the next code, e.g. ADD_PASSWORD 0x0A by
     * RETURN_ADD_PASSWORD 0x0B.
     */
    public static final byte ADD_PASSWORD = 0x0A;
    public static final byte RETURN_ADD_PASSWORD = 0x0B;

    public static final byte DELETE_PASSWORD = 0x0C;
    public static final byte RETURN_DELETE_PASSWORD = 0x0D;

    public static final byte GET_PASSWORD_USER_LIST = 0x0E;
    public static final byte RETURN_PASSWORD_USER_LIST = 0x0F;

    public static final byte ADD_FINGERPRINT = 0x13;
    public static final byte RETURN_ADD_FINGERPRINT = 0x14;

    public static final byte DELETE_FINGERPRINT = 0x15;
    public static final byte RETURN_DELETE_FINGERPRINT = 0x16;

    public static final byte GET_FINGERPRINT_USER_LIST = 0x1E;
    public static final byte RETURN_FINGERPRINT_USER_LIST = 0x1F;


    public static final byte ADD_CARD = 0x17;
    public static final byte RETURN_ADD_CARD = 0x18;

    public static final byte DELETE_CARD = 0x19;
    public static final byte RETURN_DELETE_CARD = 0x1A;

    public static final byte GET_CARD_USER_LIST = 0x20;
    public static final byte RETURN_CARD_USER_LIST = 0x21;

    /**
     * A reply code with no request code of its own in this class.
     */
    public static final byte RETURN_OPEN_BY_TEMP_KEY_RESULT = 0x1D;


    //--------------- 开门指令 ---------------

    public static final byte SET_VOLUME = 0x2C;
    public static final byte RETURN_SET_VOLUME = 0x2D;

    public static final byte SET_LOCK_MODE = 0x2E;
    public static final byte RETURN_SET_LOCK_MODE_RESULT = 0x2F;

    public static final byte ADMIN_BLUETOOTH_OPEN_LOCK = 0x24;
    public static final byte RETURN_ADMIN_BLUETOOTH_OPEN_LOCK = 0x25;

    //------------------- 内部指令 -------------------

    public static final byte SET_LANGUAGE = 0x34;
    public static final byte RETURN_SET_LANGUAGE = 0x35;

    public static final byte EXIT_SET = 0x36;
    public static final byte RETURN_EXIT_SET = 0x37;

    public static final byte GET_DEVICE_CONFIG = 0x22;
    public static final byte RETURN_DEVICE_CONFIG = 0x23;

    /**
     * The (byte) casts change nothing: 0x3E and every other value here is below 0x80 and fits a
     * byte as is.
     */
    public static final byte GET_DEVICE_INFO = (byte) 0x3E;
    public static final byte RETURN_DEVICE_INFO = (byte) 0x3F;

    //------------------- 访客指令 -------------------

    public static final byte CHECK_PASSWORD = (byte) 0x3A;
    public static final byte RETURN_CHECK_PASSWORD_RESULT = 0x3B;

    //------------------- 记录指令 -------------------

    public static final byte GET_OPEN_RECORD = (byte) 0x49;
    public static final byte RETURN_OPEN_RECORD = (byte) 0x4A;

    //------------------- 参数指令 -------------------

    public static final byte SET_CLOSE_TIME = (byte) 0x4B;
    /**
     * These parameter setters have no reply codes defined in this class.
     */
    public static final byte SET_AUTO_CLOSE = (byte) 0x4C;
    public static final byte SET_OPEN_DIRECTION = (byte) 0x4D;
    public static final byte SET_MOTOR_TORQUE = (byte) 0x4E;

    public static final byte SET_FLIP_OBLIQUE_TIME = (byte) 0x4F;
    public static final byte SET_EXPLOSION_PROOF_WARNING = (byte) 0x52;

    //------------------- 重置指令 -------------------

    public static final byte RESET_DATA = (byte) 0x43;
    public static final byte RETURN_RESET_DATA_RESULT = (byte) 0x44;

    //------------------- 虚数指令 -------------------

    public static final byte SET_IMAGINARY_NUMBER = (byte) 0x45;

    //------------------- 其他指令 -------------------

    public static final byte RETURN_ROOT_KEY = (byte) 0x54;

    //------------------- OTA指令 -------------------

    //app发送“有新的固件可以更新”，app要等待锁回复ＡＣＫ才开始下一步
    public static final byte APP_TO_LOCK_COMMAND_NEW_FW_RDY = (byte) 0x56;
    //锁回复"我己经准备好接收固件"
    public static final byte LOCK_TO_APP_COMMAND_NEW_FW_RDY = (byte) 0x57;
//    APP发送文件，APP发送文件完了会知道，不用和遥控器回复确认
    public static final byte APP_TO_LOCK_COMMAND_UPGRADE_FILE = (byte) 0x58;
    public static final byte LOCK_TO_APP_COMMAND_UPGRADE_FILE = (byte) 0x59;
    //APP回复ACK说文件发送完了，锁检查文件没有问题
//    APP发送“全部文件己送完”
    public static final byte APP_TO_LOCK_COMMAND_UPGRADE_FILE_DONE = (byte) 0x5A;
    /**
     * The OTA upgrade steps use 0x56 to 0x5B in order: announce new firmware, send the file,
     * report the file done, each request followed by its reply code.
     */
    public static final byte LOCK_TO_APP_COMMAND_UPGRADE_FILE_DONE = (byte) 0x5B;
    //锁回复ACK或NACK说收到
//    APP发送“获取OTA版本信息”
    public static final byte APP_TO_LOCK_COMMAND_GET_OTA_VERSION = (byte) 0x5C;
    public static final byte LOCK_TO_APP_COMMAND_OTA_VERSION = (byte) 0x5D;
    //锁回复“这是我的库版本号和应用版本号”


}
