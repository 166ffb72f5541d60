/*
 * Checks that the package's launcher intent opens LoginActivity, and that its login, register,
 * submit, account, verify-code and agreement controls are shown.
 */
package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalnefen.blelock.page.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensTheLoginScreenWithItsControls() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalnefen.blelock");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // The screen is started with the launcher intent itself, not a bare one; isShown is true
        // only when every parent is visible as well.
        Activity login = start(LoginActivity.class, launch);
        for (int id : new int[]{R.id.tv_login, R.id.tv_register, R.id.tv_btn, R.id.edit_text_account,
                R.id.tv_get_verify_code, R.id.iv_agree_state}) {
            assertTrue(login.findViewById(id).isShown());
        }
    }
}
