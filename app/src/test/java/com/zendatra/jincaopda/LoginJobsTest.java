/*
 * Drives the login and home screens through Robolectric against the backend the app talks to in
 * these tests. It checks which tiles and badges each account sees, which inputs the login refuses,
 * and how a saved token either resumes the session or fails once the server is reset. It also
 * checks that every logout path clears the stored token. Each test begins with login or startLogin
 * from AppTestBase. Logout checks go through assertLoggedOut, which waits for pending network
 * calls, then reads shared preferences and asks the server about the old token directly.
 */
package com.zendatra.jincaopda;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.tencent.bugly.crashreport.CrashReport;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.ui.LoginActivity;
import com.zendatra.jincaopda.ui.MedicineStateListActivity;
import com.zendatra.jincaopda.ui.SettingActivity;
import com.zendatra.jincaopda.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import pharmacy.backend.PharmacyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, resume, log out. */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void logInShowsTheWorkersHome() {
        MedicineStateListActivity home = login("worker");
        // Waits until the grab badge and all its ancestors are visible, so the texts read next
        // come from the filled-in home.
        waitFor(() -> home.findViewById(R.id.tv_grab_num).isShown());
        String texts = texts(home);
        // Passing texts as the message prints the whole screen's text if the expected block is
        // missing.
        assertTrue(texts, texts.contains("李师傅\n中药师、煎药工、调剂员\n上次登录手机：PDA-T1\n上次登录时间：："));
        // The worker account sees all six processing tiles and the printer link, but none of the
        // three management tiles.
        for (int id : new int[]{R.id.iv_grab, R.id.iv_examination, R.id.iv_fry, R.id.iv_plaster, R.id.iv_honey,
                R.id.iv_powder, R.id.tv_connect_print}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.iv_doctor_open_num, R.id.iv_doctor_num, R.id.iv_achievement}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        // Joining the six badges in a fixed order puts every count into one comparison, so a
        // failure shows them all.
        assertEquals("6 4 9 5 15 4", badge(home, R.id.tv_grab_num) + " " + badge(home, R.id.tv_examination_num) + " "
                + badge(home, R.id.tv_fry_num) + " " + badge(home, R.id.tv_plaster_num) + " "
                + badge(home, R.id.tv_honey_num) + " " + badge(home, R.id.tv_powder_num));
    }

    @Test
    public void roleCNAndAccessDigitsDecideTheHome() {
        // The hangzhou account gets the reverse layout: management tiles shown, processing tiles
        // and the printer link gone.
        MedicineStateListActivity home = login("hangzhou");
        assertEquals("地区管理员", ((TextView) home.findViewById(R.id.tv_type)).getText().toString());
        for (int id : new int[]{R.id.iv_doctor_open_num, R.id.iv_doctor_num, R.id.iv_achievement}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.iv_grab, R.id.iv_examination, R.id.iv_fry, R.id.iv_plaster, R.id.iv_honey,
                R.id.iv_powder, R.id.tv_connect_print}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void loginRefusesMissingOrWrongCredentials() {
        LoginActivity login = startLogin();
        EditText name = login.findViewById(R.id.et_name);
        EditText password = login.findViewById(R.id.et_password);
        // Both fields are empty here, and the account check comes first; the toast is read at once
        // because no network call is involved.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        name.setText("worker");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is only known once the server replies, so this waits for the toast
        // instead of reading the latest one.
        waitForToast("账号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        // The button must be enabled again after the refusal so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void startingAgainResumesWithTheSavedToken() {
        login("worker");
        CrashReport.setUserId("unset"); // the app starts again in a new process, where Bugly was told no worker
        // The token saved by the first login is still stored, so a fresh login screen goes on to
        // the home and finishes itself without any input.
        LoginActivity again = startLogin();
        Intent home = waitForStarted(again);
        assertTrue(again.isFinishing());
        // Robolectric only records the intent, so the home is started here by hand from it.
        MedicineStateListActivity resumed = start(MedicineStateListActivity.class, home).get();
        assertTrue(texts(resumed).contains("李师傅"));
        // The id cleared above must be set again by the resumed start.
        assertEquals("worker", CrashReport.getUserId());
    }

    @Test
    public void aTokenTheServerForgotLeavesTheLoginScreenUp() throws Exception {
        login("worker");
        // Lets the first login's calls finish before the server state is reset.
        waitForNetwork();
        // After the reset the server no longer knows the saved token, so the check on start fails.
        PharmacyServer.reset();
        LoginActivity again = startLogin();
        waitForToast("登录已失效，请重新登录");
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.findViewById(R.id.et_name).isShown());
    }

    @Test
    public void logOutFromHomeAndFromSettings() throws Exception {
        MedicineStateListActivity home = login("worker");
        // Kept before the click so the server can be asked about this exact token after the app
        // has forgotten it.
        String token = Constants.token;
        home.findViewById(R.id.tv_fin).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertLoggedOut(token);

        home = login("admin");
        token = Constants.token;
        home.findViewById(R.id.iv_set).performClick();
        SettingActivity settings = start(SettingActivity.class, waitForStarted(home)).get();
        settings.findViewById(R.id.btn_fin).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(settings).getComponent().getClassName());
        // Logging out from settings must finish the home underneath as well as the settings
        // screen.
        assertTrue(settings.isFinishing() && home.isFinishing());
        assertLoggedOut(token);
    }

    @Test
    public void aWorkerWithoutAccessIsLoggedOutOnArrival() throws Exception {
        // The guest logs in, but the home sends it straight back to the login and finishes; the
        // token it received must already be dead.
        MedicineStateListActivity home = login("guest");
        assertEquals(LoginActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertLoggedOut(Constants.token);
    }

    private static String badge(MedicineStateListActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The app has forgotten the token and the stand-in refuses it. */
    private static void assertLoggedOut(String token) throws Exception {
        // Waits for the logout's calls, so both checks below see their effect.
        waitForNetwork();
        // An empty default means a removed key and an emptied value both pass.
        assertEquals("", SPUtil.get(RuntimeEnvironment.getApplication(), "token", ""));
        // Builds the checkToken POST by hand and sends it through OkGo's shared OkHttpClient,
        // bypassing the app's screens.
        Request checkToken = new Request.Builder().url("https://app.pharmacy.example:8443/api/worker/checkToken")
                .post(new FormBody.Builder().add("token", token).build()).build();
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(checkToken).execute()) {
            // A forgotten token gets the same message that the login screen shows as a toast.
            assertTrue(response.body().string().contains("登录已失效，请重新登录"));
        }
    }
}
