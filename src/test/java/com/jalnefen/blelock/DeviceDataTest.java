/*
 * Parses hand-built hex config frames with DeviceData.DeviceInfo.setDeviceInfo and checks each
 * getter the lock screens read. It then parses a second frame into the same object, to show the
 * boolean flags are overwritten rather than kept from the first parse.
 */
package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnefen.blelock.bean.DeviceData;

import org.junit.Test;

/** The stored data the screens read: a lock's config (the 0x23 payload). */
public class DeviceDataTest extends AppTest {

    @Test
    public void configFrameFillsTheFieldsTheScreensRead() {
        DeviceData.DeviceInfo info = new DeviceData().getDeviceVO();
        // Fields are pinned by value. For example, bytes 1 to 3 are 03, 02 and 01, read back as
        // open mode 3, volume 2 and language 1; the settings tests later write to those same byte
        // indexes.
        String cfg = "00030201020405060c100507020203" + "11c80a01" + "00000000" + "0100010203" + "09";
        info.setDeviceInfo(cfg);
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
        // Against the first frame, only the fifth byte (02 to 01) and the first and third bytes of
        // the fourth concatenated piece changed, and parsing into the same info must clear each of
        // these flags.
        assertFalse(info.isVirtualPasswordOpen());
        assertFalse(info.isOTAOpen());
        assertFalse(info.isExplosionProofWarnOpen());
    }
}
