/*
 * Tests the prescription lists opened from the home tiles (grab, audit, boil, plaster and powder).
 * It checks row texts and countdowns, pull-to-refresh, finishing a step, the scan-then-photo flow,
 * the refusal of a mismatched code, and the reload of home badges on the way back. The class-wide
 * tall-screen qualifier keeps long lists laid out without scrolling, and one test overrides it
 * with a short screen so rows are recycled. The static helpers open, assertLeft, assertTimerAtZero
 * and left are package-visible and also used by PdaOrderJobsTest.
 */
package com.zendatra.jincaopda;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zendatra.jincaopda.ui.DecotionSecActivity;
import com.zendatra.jincaopda.ui.GrabMedicineSecActivity;
import com.zendatra.jincaopda.ui.MedicineStateListActivity;
import com.zendatra.jincaopda.ui.plaster.PlasterActivity;
import com.zendatra.jincaopda.widget.SelectDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import cn.iwgang.countdownview.CountdownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 4000dp-tall screen leaves room for whole lists, so row views are not recycled except where a
 * test asks for a small screen.
 */
@Config(qualifiers = "w400dp-h4000dp")
public class PrescriptionListJobsTest extends AppTestBase {

    /** Clicks the tile or button and starts the screen with the Intent the app fired. */
    static <A extends Activity> A open(Activity from, int id, Class<A> type) {
        // Robolectric records the intent without starting it, so the screen is started here from
        // the recorded intent.
        from.findViewById(id).performClick();
        return start(type, waitForStarted(from)).get();
    }

    private static String title(Activity list) {
        return ((TextView) list.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String list(Activity list) {
        // Texts of the whole RecyclerView, so contains tells whether any bound row shows that
        // number.
        return texts(list.findViewById(R.id.rl_list));
    }

    private static void assertItem(Activity list, String prescriptionNo, String starts, String ends) {
        String item = texts(listItem(list, prescriptionNo));
        // Passing the row text as the message shows it on failure; an empty ends always matches.
        assertTrue(item, item.startsWith(starts) && item.endsWith(ends));
    }

    /** The countdown shows at most this many minutes, and less than two fewer (the test's own time runs off it). */
    static void assertLeft(int minutes, View countdown) {
        // For minutes = 25 the time left must fall in (1,380,000, 1,500,000] ms, which allows for
        // the time the test spends before it looks.
        long left = ((CountdownView) countdown).getRemainTime();
        assertTrue(left + " ms left", left <= minutes * 60000L && left > (minutes - 2) * 60000L);
    }

    @Test
    public void roleListsShowTheirPrescriptionsAndRefresh() throws Exception {
        MedicineStateListActivity home = login("worker");
        GrabMedicineSecActivity grab = open(home, R.id.iv_grab, GrabMedicineSecActivity.class);
        assertEquals("抓药列表", title(grab));
        // The regex accepts any date and time in the row.
        assertTrue(texts(listItem(grab, "CF0401")).matches("急\n待抓药\n陈小燕\n张仲文医生\n3剂\n汤剂\nCF0401\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n打印\n完成\n"));
        assertItem(grab, "CF0406", "待称重\n郑秀兰\n钱芳医生\n3天\n蜜丸\nCF0406\n", "打印\n拍照\n");
        // a reload hands CF0405's view (its R shows the other 拍照 button) to the row above it
        pull(grab.findViewById(R.id.item_swiperefreshlayout));
        waitForNetwork();
        // After the reload, CF0404's row must not show the photo button that its reused view
        // showed for CF0405.
        assertFalse(texts(listItem(grab, "CF0404")).contains("拍照"));
        GrabMedicineSecActivity audit = open(home, R.id.iv_examination, GrabMedicineSecActivity.class);
        assertEquals("审药列表", title(audit));
        assertItem(audit, "CF0501", "待审核\n王大伟\n", "打印\n拍照\n");

        GrabMedicineSecActivity boil = open(home, R.id.iv_fry, GrabMedicineSecActivity.class);
        assertEquals("煎药列表", title(boil));
        assertItem(boil, "CF0602", "急\n待泡药\n朱国强\n", "打印\n处理\n");
        assertItem(boil, "CF0603", "待先煎\n", "");
        // CF0603 shows two countdowns, the main one at up to 25 minutes and the second at up to
        // 15.
        assertLeft(25, listItem(boil, "CF0603").findViewById(R.id.cd_time));
        assertLeft(15, listItem(boil, "CF0603").findViewById(R.id.cd_time2));
        assertItem(boil, "CF0604", "泡药完成\n", "");
        // A soak that has finished leaves zero on the main timer.
        assertEquals(0, ((CountdownView) listItem(boil, "CF0604").findViewById(R.id.cd_time)).getRemainTime());
        assertItem(boil, "CF0605", "待煎药\n", "");
        assertItem(boil, "CF0606", "煎药中\n", "");
        assertLeft(30, listItem(boil, "CF0606").findViewById(R.id.cd_time));
        assertLeft(20, listItem(boil, "CF0606").findViewById(R.id.cd_time2));
        assertItem(boil, "CF0607", "煎药完成\n", "");
        assertItem(boil, "CF0608", "待烊化\n", "");
        assertItem(boil, "CF0609", "待打包\n", "");
        pull(boil.findViewById(R.id.item_swiperefreshlayout));
        waitForNetwork();
        // After the refresh, rows without a running step read zero even when their view came from
        // a timed row.
        for (String plain : new String[]{"CF0601", "CF0602", "CF0605", "CF0608", "CF0609"}) {
            assertTimerAtZero(boil, plain, R.id.cd_time);
        }

        // meanwhile soaking starts at the decoction station; pulling the list down shows it
        listItem(boil, "CF0602").findViewById(R.id.btn_play).performClick();
        DecotionSecActivity station = start(DecotionSecActivity.class, waitForStarted(boil)).get();
        station.findViewById(R.id.btn_soak_statue).performClick();
        waitFor(() -> "浸泡中".equals(((TextView) station.findViewById(R.id.tv_statue)).getText().toString()));
        // The list only shows the new soak after it is pulled down again.
        pull(boil.findViewById(R.id.item_swiperefreshlayout));
        waitFor(() -> texts(listItem(boil, "CF0602")).startsWith("急\n泡药中\n"));
        // A soak just started shows up to the full 30 minutes.
        assertLeft(30, listItem(boil, "CF0602").findViewById(R.id.cd_time));
        // the reload hands the row views round: only the 先煎 and 后下 rows show a second countdown
        for (String plain : new String[]{"CF0601", "CF0602", "CF0604", "CF0605", "CF0607", "CF0608", "CF0609"}) {
            assertTimerAtZero(boil, plain, R.id.cd_time2);
        }
    }

    /** The row's countdown (cd_time or cd_time2) shows no time left, though its view may have shown another row's. */
    static void assertTimerAtZero(Activity list, String prescriptionNo, int id) {
        CountdownView timer = listItem(list, prescriptionNo).findViewById(id);
        // Hour, minute and second are joined so one comparison covers all three, with the
        // prescription number as the failure message.
        assertEquals(prescriptionNo, "0:0:0", timer.getHour() + ":" + timer.getMinute() + ":" + timer.getSecond());
    }

    /** Drags the list down; Robolectric runs the spinner's animation but never calls its view's onAnimationEnd, so that is called here. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Presses near the top, then ten moves of 80 px at 20 ms steps take the finger from y 10
        // to 810, and the finger lifts at 220 ms; an 800 px drag far enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 810, 0));
        assertTrue(layout.isRefreshing());
        // View.onAnimationEnd is protected, so it is reached by reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The spinner child is matched by its simple class name rather than by type.
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(layout.getChildAt(i));
            }
        }
        // A second of main-looper time lets the refresh finish; the spinner must then be off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void finishingAPrescriptionMovesItOn() {
        MedicineStateListActivity home = login("worker");
        GrabMedicineSecActivity grab = open(home, R.id.iv_grab, GrabMedicineSecActivity.class);
        // Finishing the grab moves CF0402 out of the grab list and into the audit list as 待审核.
        listItem(grab, "CF0402").findViewById(R.id.btn_finish_grab).performClick();
        waitForToast("操作成功");
        waitFor(() -> !list(grab).contains("CF0402"));
        assertTrue(list(grab).contains("CF0401"));
        assertItem(open(home, R.id.iv_examination, GrabMedicineSecActivity.class), "CF0402", "待审核\n", "");
    }

    @Test
    public void photoStepScansTakesAndUploadsThePicture() throws Exception {
        MedicineStateListActivity home = login("worker");
        GrabMedicineSecActivity audit = open(home, R.id.iv_examination, GrabMedicineSecActivity.class);
        listItem(audit, "CF0504").findViewById(R.id.btn_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(audit).getLastRequestedPermission();
        shadowOf(audit.getApplication()).grantPermissions(asked.requestedPermissions);
        // Zero is PackageManager.PERMISSION_GRANTED for each of the three permissions asked.
        audit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        Intent scan = waitForStarted(audit);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Hands the scanner's result back with the code matching the row, which opens the 拍照/相册
        // choice.
        shadowOf(audit).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "CF0504"));
        selectItem("拍照");
        answerCamera(audit);
        waitForToast("照片上传成功");
        waitFor(() -> !list(audit).contains("CF0504"));
        // After the audit photo, CF0504 shows up in the grab list as urgent and 待称重.
        assertItem(open(home, R.id.iv_grab, GrabMedicineSecActivity.class), "CF0504", "急\n待称重\n", "");

        // the system makes the screen anew while the camera is open: the photo still goes to the scanned prescription
        ActivityController<GrabMedicineSecActivity> screen = start(GrabMedicineSecActivity.class, audit.getIntent());
        listItem(screen.get(), "CF0501").findViewById(R.id.btn_camera).performClick();
        shadowOf(screen.get()).receiveResult(waitForStarted(screen.get()), Activity.RESULT_OK, new Intent().putExtra("codedContent", "CF0501"));
        selectItem("拍照");
        // Clears the first upload's toast so the wait below needs a new one.
        ShadowToast.reset();
        GrabMedicineSecActivity again = answerCameraAfterRecreation(screen);
        waitForToast("照片上传成功");
        waitFor(() -> !list(again).contains("CF0501"));
    }

    @Test
    public void photoStepRefusesAnotherPrescriptionsCode() {
        // Permissions are granted up front, so the camera button goes straight to the scanner
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GrabMedicineSecActivity grab = open(login("worker"), R.id.iv_grab, GrabMedicineSecActivity.class);
        listItem(grab, "CF0406").findViewById(R.id.btn_camera).performClick();
        // A cancelled scan must not open the photo choice.
        shadowOf(grab).receiveResult(waitForStarted(grab), Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectDialog);
        listItem(grab, "CF0406").findViewById(R.id.btn_camera).performClick();
        // A code from another prescription is refused with a toast, and neither the choice dialog
        // nor another screen opens.
        shadowOf(grab).receiveResult(waitForStarted(grab), Activity.RESULT_OK, new Intent().putExtra("codedContent", "CF0405"));
        assertEquals("订单不一致，请重新扫描", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectDialog);
        assertNull(shadowOf(grab).getNextStartedActivity());
    }

    /** A small screen: scrolling hands row views round without the list being reloaded. */
    @Test
    @Config(qualifiers = "w400dp-h240dp")
    public void rowsScrolledBackIntoViewShowTheirOwnTimeLeftAndTimer() throws Exception {
        MedicineStateListActivity home = login("worker");
        GrabMedicineSecActivity boil = open(home, R.id.iv_fry, GrabMedicineSecActivity.class);
        PlasterActivity plaster = open(home, R.id.iv_plaster, PlasterActivity.class);
        // Both lists are read before the sleep, so their later readings can be compared.
        long soaking = left(listItem(boil, "CF0603")), boiling = left(listItem(plaster, "CF0703"));
        Thread.sleep(3000); // the rows count from the wall clock, which the scrolling below does not move
        // Going to the last row and back rebinds CF0603 from a recycled view, which must still
        // show its own time left.
        listItem(boil, "CF0609");
        assertTrue(left(listItem(boil, "CF0603")) < soaking - 2000);
        listItem(plaster, "CF0705");
        assertTrue(left(listItem(plaster, "CF0703")) < boiling - 2000);
        for (String plain : new String[]{"CF0701", "CF0704", "CF0705"}) {
            assertTimerAtZero(plaster, plain, R.id.cd_time);
        }
    }

    /** The time left on the row's main countdown, in ms. */
    static long left(View row) {
        // Reads cd_time, the main countdown, not the second one.
        return ((CountdownView) row.findViewById(R.id.cd_time)).getRemainTime();
    }

    @Test
    public void plasterAndPowderListsShowTheirPrescriptions() {
        MedicineStateListActivity home = login("worker");
        PlasterActivity plaster = open(home, R.id.iv_plaster, PlasterActivity.class);
        assertEquals("膏方列表", title(plaster));
        // Plaster rows add a 代煎 line after the form.
        assertItem(plaster, "CF0701", "待泡药\n韩冬梅\n杨柳医生\n30天\n膏方\n代煎\nCF0701\n", "打印\n处理\n");
        assertItem(plaster, "CF0702", "泡药中\n", "");
        // CF0702 is soaking with up to 27 minutes left; CF0703 is boiling with up to 28 on the
        // main timer and 18 on the second.
        assertLeft(27, listItem(plaster, "CF0702").findViewById(R.id.cd_time));
        assertItem(plaster, "CF0703", "煎药中\n", "");
        assertLeft(28, listItem(plaster, "CF0703").findViewById(R.id.cd_time));
        assertLeft(18, listItem(plaster, "CF0703").findViewById(R.id.cd_time2));
        assertItem(plaster, "CF0704", "待浓缩\n", "");
        assertItem(plaster, "CF0705", "待打包\n", "");
        PlasterActivity powder = open(home, R.id.iv_powder, PlasterActivity.class);
        assertEquals("打粉列表", title(powder));
        // An urgent powder row starts with 急, like the grab and boil rows.
        assertItem(powder, "CF0904", "急\n待打粉\n邓丽华\n冯涛医生\n15天\n粉剂\n", "");
        assertItem(powder, "CF0902", "打粉中\n", "");
        assertItem(powder, "CF0903", "待打包\n", "");
    }

    @Test
    public void backingOutOfAListReloadsTheHomeBadges() {
        MedicineStateListActivity home = login("worker");
        TextView badge = home.findViewById(R.id.tv_grab_num);
        // Waits for the first badge count of 6, so the drop to 5 after one grab is finished can be
        // seen.
        waitFor(() -> "6".contentEquals(badge.getText()));
        GrabMedicineSecActivity grab = open(home, R.id.iv_grab, GrabMedicineSecActivity.class);
        listItem(grab, "CF0402").findViewById(R.id.btn_finish_grab).performClick();
        waitForToast("操作成功");
        grab.findViewById(R.id.iv_back).performClick();
        assertTrue(grab.isFinishing());
        // Going back from the grab list makes the home reload its badges.
        waitFor(() -> "5".contentEquals(badge.getText()));

        PlasterActivity powder = open(home, R.id.iv_powder, PlasterActivity.class);
        powder.onBackPressed();
        assertTrue(powder.isFinishing());
        // Backing out of the powder list sends this broadcast, and it must be the most recent one
        // sent.
        List<Intent> sent = shadowOf(powder.getApplication()).getBroadcastIntents();
        assertEquals("com.zendatra.jincaopda.CONNECTIVITY_CHANGE", sent.get(sent.size() - 1).getAction());
    }
}
