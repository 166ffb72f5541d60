package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnefen.blelock.bean.DeviceData;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.util.UserController;

import org.junit.Test;

import java.lang.reflect.Field;

import cloud.CloudServer;

/** The stored data the screens read: a lock's config (the 0x23 payload) and the signed-in user. */
public class DeviceDataTest extends AppTest {

    @Test
    public void configFrameFillsTheFieldsTheScreensRead() {
        DeviceData.DeviceInfo info = new DeviceData().getDeviceVO();
        String cfg = "00030201020405060c100507020203" + "11c80a01" + "00000000" + "0100010203" + "09";
        info.setDeviceInfo(cfg);
        assertEquals(cfg, info.getDeviceInfo());   // min/max password length (bytes 8/9) are read from it
        assertEquals(3, info.getOpenMode());
        assertEquals(2, info.getVolumeType());
        assertEquals(1, info.getLanguageType());
        assertTrue(info.isVirtualPasswordOpen());
        assertEquals(4, info.getCardNum());
        assertEquals(5, info.getFingerprintNum());
        assertEquals(6, info.getPasswordNum());
        assertEquals(5, info.getLockType());
        assertEquals(7, info.getCloseTime());
        assertEquals(2, info.getAutoCloseType());
        assertEquals(2, info.getOpenDirection());
        assertEquals(3, info.getMotorTorque());
        assertEquals(0x11, info.getFlipObliqueTime());
        assertEquals(200, info.getAllowPasswordCount());
        assertEquals(10, info.getAllowCardCount());
        assertEquals(1, info.getAllowFingerCount());
        assertTrue(info.isOTAOpen());
        assertTrue(info.isExplosionProofWarnOpen());
        assertEquals(2, info.getAllowManageFingerprintCount());
        assertEquals(3, info.getAllowManageCardCount());
        assertEquals(9, info.getAllowManagePasswordCount());

        // Virtual password 1 is off; OTA and the explosion-proof warning 0 are off.
        info.setDeviceInfo("00030201010405060c100507020203" + "11c80a01" + "00000000" + "0000000203" + "09");
        assertFalse(info.isVirtualPasswordOpen());
        assertFalse(info.isOTAOpen());
        assertFalse(info.isExplosionProofWarnOpen());
    }

    @Test
    public void storedUserIsReadBackAfterARestartAndLogoutClearsIt() throws Exception {
        CloudServer.User user = cloud.addUser("13900002301", "pw", "Stored");
        signIn(user);
        dropMemoryCopy();
        UserData stored = UserController.getUserData();
        assertEquals(user.id, stored.getId());
        assertEquals(user.phone, stored.getPhone());
        assertEquals(user.corelinkToken, stored.getCorelinkToken());

        UserController.logout();
        dropMemoryCopy();
        assertNull(UserController.getUserData());
    }

    /** What a new process sees: only the copy in shared preferences. */
    private static void dropMemoryCopy() throws Exception {
        Field cache = UserController.class.getDeclaredField("userData");
        cache.setAccessible(true);
        cache.set(null, null);
    }
}
