/*
 * Holds one lock device record. It has three identifiers and a nested DeviceInfo that carries the
 * device's name, firmware and key fields. Most lock settings in DeviceInfo have getters only. They
 * are filled solely by setDeviceInfo, which reads fixed byte positions of a hex status string, so
 * until that runs they read 0, or -1 for the three manage counts. The constants give meanings for
 * several parsed values, such as modes, volume, torque, direction and auto-close types. getDid
 * falls back to the nested DeviceDetail when no did has been set. Both classes are Serializable so
 * a record can be passed or stored whole.
 */
package com.jalnefen.blelock.bean;

import android.text.TextUtils;

import com.jalnefen.base_util.utils.bluetooth.BLEModel;

import java.io.Serializable;

public class DeviceData implements Serializable {

    private String id;

    private String userKeyid;

    private String deviceKeyid;
    // 设备信息
    private DeviceInfo deviceVO = new DeviceInfo();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserKeyid() {
        return userKeyid;
    }

    public void setUserKeyid(String userKeyid) {
        this.userKeyid = userKeyid;
    }

    public String getDeviceKeyid() {
        return deviceKeyid;
    }

    public void setDeviceKeyid(String deviceKeyid) {
        this.deviceKeyid = deviceKeyid;
    }

    /**
     * Not null on a fresh instance, because the field starts as an empty DeviceInfo; only
     * setDeviceVO(null) makes this return null.
     */
    public DeviceInfo getDeviceVO() {
        return deviceVO;
    }

    public void setDeviceVO(DeviceInfo deviceVO) {
        this.deviceVO = deviceVO;
    }

    /**
     * A generic on/off pair. The parsed switches in DeviceInfo compare against their own
     * constants, VIRTUAL_NUMBER_OPEN and EXPLOSION_PROOF_WARNING_OPEN, not against these.
     */
    public static final int OPEN = 1;
    public static final int CLOSE = 0;

    // 语言类型
    /**
     * 中文
     */
    public static final int LANGUAGE_TYPE_CHINESE = 0;
    /**
     * 英文
     */
    public static final int LANGUAGE_TYPE_ENGLISH = 1;


    // 设备声量
    /**
     * 静音
     */
    public static final int VOLUME_TYPE_MUTE = 0;
    /**
     * 低
     */
    public static final int VOLUME_TYPE_LOW = 1;
    /**
     * 中
     */
    public static final int VOLUME_TYPE_MEDIUM = 2;
    /**
     * 高
     */
    public static final int VOLUME_TYPE_HIGH = 3;

    // 电机力度
    /**
     * 弱
     */
    public static final int MOTOR_TORQUE_LOW = 1;
    /**
     * 中
     */
    public static final int MOTOR_TORQUE_MIDDLE = 2;
    /**
     * 强
     */
    public static final int MOTOR_TORQUE_HIGH = 3;
    /**
     * 虚位密码关
     */
    public static final int VIRTUAL_NUMBER_CLOSE = 1;

    /**
     * 虚位密码开
     */
    public static final int VIRTUAL_NUMBER_OPEN = 2;

    /**
     * 防爆锁类型开门方向 左向右
     */
    public static final int OPEN_DIRECTION_LEFT = 0x01;
    /**
     * 右
     */
    public static final int OPEN_DIRECTION_RIGHT = 0x02;
    /**
     * 开门模式
     */
    public static final int LOCK_MODE_DEFAULT = 1;
    /**
     * 密码开门和卡片
     */
    public static final int LOCK_MODE_PASSWORD_CARD = 2;
    /**
     * 指纹开门和卡片
     */
    public static final int LOCK_MODE_FINGERPRINT_CARD = 3;
    /**
     * 指纹和密码
     */
    public static final int LOCK_MODE_FINGERPRINT_PASSWORD = 4;
    /**
     * 双重指纹
     */
    public static final int LOCK_MODE_DOUBLE_FINGERPRINT = 5;

    // 防爆锁播报关
    public static final int EXPLOSION_PROOF_WARNING_CLOSE = 0;
    // 防爆锁播报开
    public static final int EXPLOSION_PROOF_WARNING_OPEN = 1;


    /**
     * 智能锁锁类型自动锁
     */
    public static final int LOCK_TYPE_AUTO = 5;

    /**
     * 防爆锁锁类型 单指纹锁
     */
    public static final int LOCK_TYPE_SINGLE_FINGERPRINT = 8;
    /**
     * 立即关闭
     */
    public static final int AUTO_CLOSE_TYPE_CLOSE = 0;
    /**
     * 自动关闭——>门磁开始后自动关闭
     */
    public static final int AUTO_CLOSE_TYPE_GYRO = 1;
    /**
     * 自动关闭——>延迟5秒
     */
    public static final int AUTO_CLOSE_TYPE_DELAY_5S = 2;
    /**
     * 自动关闭——>延迟10秒
     */
    public static final int AUTO_CLOSE_TYPE_DELAY_10S = 3;
    /**
     * 自动关闭——>延迟15秒
     */
    public static final int AUTO_CLOSE_TYPE_DELAY_15S = 4;
    /**
     * 自动关闭——>延迟20秒
     */
    public static final int AUTO_CLOSE_TYPE_DELAY_20S = 5;

    /**
     * String fields here are plain settable values. The numeric and boolean lock settings have no
     * setters and change only when setDeviceInfo parses a new status string, so setting a new
     * status string is the one way to refresh them.
     */
    public static class DeviceInfo implements Serializable {

        private String id;

        private String did;

        private String cid;

        private String deviceDiyKeyid;

        //设备型号
        private String deviceName;

        //设备备注
        private String nickName;

        //设备固件版本
        private String softwareVersion;

        //设备客户SN
        private String customerSN;

        //设备rootKey
        private String rootKey;

        //设备状态
        private String deviceInfo;

        // 开门模式
        private int openMode;
        // 设备声量类型
        private int volumeType;
        // 语音切换
        private int languageType;

        // 虚拟密码开关
        private boolean isVirtualPasswordOpen;

        // 防爆播报开关
        private boolean isExplosionProofWarnOpen;
        // 卡个数
        private int cardNum;
        // 指纹个数
        private int fingerprintNum;
        // 密码个数
        private int passwordNum;

        // 锁类型：8单指纹锁
        private int lockType;

        // 门打开后延迟上锁时间，单位：秒
        private int closeTime;

        // 自动锁门类型
        private int autoCloseType;

        // 0x01=从左向右开，0x02=从右向左开
        private int openDirection;

        // 0x01=弱力度，0x02=中力度，0x03=强力度
        private int motorTorque;

        // 开关门时长，单位：秒
        private int flipObliqueTime;

        // 最大可添加临时密码个数
        private int allowPasswordCount;
        // 最大可添加卡个数
        private int allowCardCount;
        // 最大可添加指纹个数
        private int allowFingerCount;
        /**
         * -1 means no status string long enough to reach bytes 26 to 28 has been parsed yet; a
         * successful parse replaces it with a value from 0 to 255.
         */
        private int allowManageCardCount = -1;
        private int allowManageFingerprintCount = -1;
        private int allowManagePasswordCount = -1;

        /**
         * Becomes true only when byte 23 of a parsed status string equals 1.
         */
        private boolean isOTAOpen = false;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getSoftwareVersion() {
            return softwareVersion;
        }

        public void setSoftwareVersion(String softwareVersion) {
            this.softwareVersion = softwareVersion;
        }

        public String getCustomerSN() {
            return customerSN;
        }

        public void setCustomerSN(String customerSN) {
            this.customerSN = customerSN;
        }

        public String getRootKey() {
            return rootKey;
        }

        public void setRootKey(String rootKey) {
            this.rootKey = rootKey;
        }

        public String getDeviceInfo() {
            return deviceInfo;
        }

        /**
         * Stores the raw string before any parsing, so getDeviceInfo returns it even when parsing
         * is skipped or fails part way.
         */
        public void setDeviceInfo(String deviceInfo) {
            this.deviceInfo = deviceInfo;

            try {
                // A null or empty string is stored but not parsed, so every derived field keeps
                // its previous value rather than being reset.
                if (TextUtils.isEmpty(deviceInfo)) {
                    return;
                }
                // Any exception from this conversion is caught below and only printed.
                byte[] bytes = BLEModel.hexToBytes(deviceInfo);
                // Only an empty array is rejected here, yet indexes up to 28 are read. An array
                // shorter than 29 bytes throws at the first missing index, and fields assigned
                // before that point keep their new values while later ones keep their old values.
                // Bytes 0, 8, 9, 19 to 22 and 24 are not read.
                if (bytes.length > 0) {
                    // 开门模式
                    openMode = bytes[1] & 0xFF;
                    // 设备声量类型
                    volumeType = bytes[2] & 0xFF;
                    // 语言模式
                    languageType = bytes[3] & 0xFF;
                    // 虚拟密码开关
                    isVirtualPasswordOpen = (bytes[4] == VIRTUAL_NUMBER_OPEN);
                    // 卡个数
                    cardNum = bytes[5] & 0xFF;
                    // 指纹个数
                    fingerprintNum = bytes[6] & 0xFF;
                    // 密码个数
                    passwordNum = bytes[7] & 0xFF;

                    // 锁类型
                    lockType = bytes[10] & 0xFF;
                    // 门打开后延迟上锁时间
                    closeTime = bytes[11] & 0xFF;
                    // 自动锁门类型
                    autoCloseType = bytes[12] & 0xFF;
                    // 开门方向
                    openDirection = bytes[13] & 0xFF;
                    // 电机力度
                    motorTorque = bytes[14] & 0xFF;
                    // 开关门时长
                    flipObliqueTime = bytes[15] & 0xFF;
                    // 最大可添加临时密码个数
                    allowPasswordCount = bytes[16] & 0xFF;
                    // 最大可添加卡个数
                    allowCardCount = bytes[17] & 0xFF;
                    // 最大可添加指纹个数
                    allowFingerCount = bytes[18] & 0xFF;
                    // ota开关
                    isOTAOpen = (bytes[23] & 0xFF) == 1;

                    // 防爆播报开关
                    isExplosionProofWarnOpen = ((bytes[25]) == EXPLOSION_PROOF_WARNING_OPEN);

                    // Masking with 0xFF reads each byte as unsigned 0 to 255; for example, a raw
                    // byte 0xC8 gives 200 rather than -56. The switches at bytes 4 and 25 compare
                    // the signed byte directly, which gives the same result for their small
                    // constants 2 and 1.
                    allowManageFingerprintCount = bytes[26] & 0xFF;
                    allowManageCardCount = bytes[27] & 0xFF;
                    allowManagePasswordCount = bytes[28] & 0xFF;

                }
            } catch (Exception e) {
                // The failure is only printed. The caller gets no error and cannot tell a partial
                // parse from a full one.
                e.printStackTrace();
            }


        }

        /**
         * When did is null or empty and deviceDiyVO is set, copies deviceDiyVO's did into this
         * field. Later calls then return that cached value even if deviceDiyVO is replaced. The
         * result can still be null or empty when neither source has a value.
         */
        public String getDid() {
            if (TextUtils.isEmpty(did)) {
                if (deviceDiyVO != null) {
                    did = deviceDiyVO.did;
                }
            }
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getDeviceDiyKeyid() {
            return deviceDiyKeyid;
        }

        public void setDeviceDiyKeyid(String deviceDiyKeyid) {
            this.deviceDiyKeyid = deviceDiyKeyid;
        }

        public int getOpenMode() {
            return openMode;
        }

        public int getVolumeType() {
            return volumeType;
        }

        public int getLanguageType() {
            return languageType;
        }

        public boolean isVirtualPasswordOpen() {
            return isVirtualPasswordOpen;
        }

        public boolean isExplosionProofWarnOpen() {
            return isExplosionProofWarnOpen;
        }

        public int getLockType() {
            return lockType;
        }

        public int getCloseTime() {
            return closeTime;
        }

        public int getAutoCloseType() {
            return autoCloseType;
        }

        public int getOpenDirection() {
            return openDirection;
        }

        public int getMotorTorque() {
            return motorTorque;
        }

        public int getFlipObliqueTime() {
            return flipObliqueTime;
        }

        public int getCardNum() {
            return cardNum;
        }

        public int getFingerprintNum() {
            return fingerprintNum;
        }

        public int getPasswordNum() {
            return passwordNum;
        }

        public int getAllowPasswordCount() {
            return allowPasswordCount;
        }

        public int getAllowFingerCount() {
            return allowFingerCount;
        }

        public int getAllowCardCount() {
            return allowCardCount;
        }

        public int getAllowManagePasswordCount() {
            return allowManagePasswordCount;
        }

        public int getAllowManageCardCount() {
            return allowManageCardCount;
        }

        public int getAllowManageFingerprintCount() {
            return allowManageFingerprintCount;
        }

        public boolean isOTAOpen() {
            return isOTAOpen;
        }

        /**
         * Used only as the fallback source for getDid in the shown code.
         */
        private DeviceDetail deviceDiyVO;

        public DeviceDetail getDeviceDiyVO() {
            return deviceDiyVO;
        }

        public void setDeviceDiyVO(DeviceDetail deviceDiyVO) {
            this.deviceDiyVO = deviceDiyVO;
        }

        /**
         * Has no accessors. DeviceInfo reads its private did field directly, which Java allows
         * because the enclosing class can reach a nested class's private members.
         */
        public static class DeviceDetail implements Serializable {
            private String did;
            private String nxpDeviceName;
        }
    }

}
