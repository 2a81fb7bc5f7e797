/*
 * Checks the home screen's other jobs: clearing the saved printer in settings, the update offer
 * and its failed download, the double back press that leaves, and the count badges reloading. Each
 * test logs in, which lands on MedicineStateListActivity, and the update dialog follows the login.
 * PharmacyServer.offerVersion changes the version that the next check finds.
 */
package com.zendatra.jincaopda;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zendatra.jincaopda.ui.GrabMedicineSecActivity;
import com.zendatra.jincaopda.ui.MedicineStateListActivity;
import com.zendatra.jincaopda.ui.SettingActivity;
import com.zendatra.jincaopda.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pharmacy.backend.PharmacyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, update check, home counts. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void settingsClearsTheSavedPrinter() {
        MedicineStateListActivity home = login("worker");
        // A saved printer address gives the first clear something to remove. The second clear then
        // finds nothing and reports 没有缓存.
        SPUtil.put(home, "print_address", "DC:0D:30:12:34:56");
        home.findViewById(R.id.iv_set).performClick();
        SettingActivity settings = start(SettingActivity.class, waitForStarted(home)).get();
        settings.findViewById(R.id.btn_clean).performClick();
        assertEquals("缓存已经清除", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtil.get(settings, "print_address", ""));
        settings.findViewById(R.id.btn_clean).performClick();
        assertEquals("没有缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsAndRefusesAnApkNotSignedLikeTheApp() {
        MedicineStateListActivity home = login("worker");
        AlertDialog offer = waitForUpdateDialog();
        assertEquals("新增丸剂加工流程。线上版本号：2本地版本号：1",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals("取消", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Accepting the offer first asks for the write-external-storage permission. The test
        // grants it and delivers the user's answer itself through onRequestPermissionsResult.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !offer.isShowing());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The download's progress dialog reaches 100 before the file is refused. The dialog is
        // then dismissed, and flower.apk is not left on external storage.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitForToast("下载最新app失败");
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "flower.apk").exists());
    }

    @Test
    public void mandatoryOfferHasNoCancelAndAnOfferNotAboveShowsNothing() {
        // Offering version 3 with "y" makes the offer one without a way out: only 更新 is shown, and
        // the negative button is GONE.
        PharmacyServer.offerVersion("3", "y");
        login("worker");
        AlertDialog offer = waitForUpdateDialog();
        assertEquals("更新", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        offer.dismiss();

        // Version 1 is not above the local version 1 shown in the first offer, so once the network
        // settles no alert dialog is showing.
        PharmacyServer.offerVersion("1", "n");
        login("worker");
        waitForNetwork();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest instanceof AlertDialog && latest.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheHome() throws Exception {
        MedicineStateListActivity home = login("worker");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the second assertion prove that the second press showed a new
        // toast.
        ShadowToast.reset();
        Thread.sleep(2100); // the screen times the presses on the wall clock
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // The second press came more than two seconds after the first, so it only repeats the
        // warning. The third comes within two seconds and finishes the home screen.
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void badgesReloadWhenAListScreenGoesBack() {
        MedicineStateListActivity home = login("worker");
        // The starting counts are 6 to grab and 4 to examine.
        waitFor(() -> "6".equals(badge(home, R.id.tv_grab_num)) && "4".equals(badge(home, R.id.tv_examination_num)));
        home.findViewById(R.id.iv_grab).performClick();
        GrabMedicineSecActivity list = start(GrabMedicineSecActivity.class, waitForStarted(home)).get();
        RecyclerView rows = list.findViewById(R.id.rl_list);
        waitFor(() -> rows.getChildCount() > 0);
        View finish = null;
        // The loop scans the rows until one shows its finish button; rows at other stages keep
        // that button hidden.
        for (int i = 0; finish == null; i++) {
            View button = rows.getChildAt(i).findViewById(R.id.btn_finish_grab);
            finish = button.getVisibility() == View.VISIBLE ? button : null;
        }
        finish.performClick();
        waitForToast("操作成功");
        list.findViewById(R.id.iv_back).performClick();
        // Finishing one grab moves it to examination, so grab falls from 6 to 5 and examination
        // rises from 4 to 5. These counts appear once the list's back arrow returns to home.
        waitFor(() -> "5".equals(badge(home, R.id.tv_grab_num)) && "5".equals(badge(home, R.id.tv_examination_num)));
    }

    private static AlertDialog waitForUpdateDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String badge(MedicineStateListActivity home, int id) {
        TextView badge = home.findViewById(id);
        // A hidden badge reads as empty, so a count matches only while its badge is visible.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }
}
