/*
 * Checks that the manifest's launcher entry is LoginActivity, then starts that activity under
 * Robolectric and expects the login text and a visible name field on screen. The activity class is
 * loaded from the launch intent rather than named directly, so the check follows the manifest.
 */
package com.zendatra.jincaopda;

import android.app.Activity;
import android.content.Intent;

import com.zendatra.jincaopda.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartsTest extends AppTestBase {

    @Test
    public void launcherIsTheLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zendatra.jincaopda");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(texts(activity).contains("登录"));
        assertTrue(activity.findViewById(R.id.et_name).isShown());
    }
}
