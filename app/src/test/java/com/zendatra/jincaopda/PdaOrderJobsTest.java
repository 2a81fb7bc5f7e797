/*
 * Exercises the PDA order list (GrabMedicineActivity) and the decoction step screen against the
 * test backend. It covers role lists, scanner broadcasts, finishing a step, camera and album
 * photos and their upload, and a decoction walked through its chain of steps while the countdown
 * in the arc is checked. The helpers at the end carry the mechanics. orders logs in and opens a
 * role's list, decoction clicks a row and starts the intent it fires, clickStart checks a step
 * button's caption before clicking and waiting for the network, and allowCamera answers the
 * permission request the photo button raises. Robolectric only records started intents, so every
 * screen change is followed by starting the recorded intent by hand.
 */
package com.zendatra.jincaopda;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.jincaopda.net.response.GrabMedicineResponse;
import com.zendatra.jincaopda.ui.DecoctionActivity;
import com.zendatra.jincaopda.ui.GrabMedicineActivity;
import com.zendatra.jincaopda.ui.LoginActivity;
import com.zendatra.jincaopda.ui.MedicineStateListActivity;
import com.zendatra.jincaopda.widget.ColorArcProgressBar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PdaOrderJobsTest extends AppTestBase {

    @Test
    public void listsTheOrdersAnswersTheScannerAndLogsOut() throws Exception {
        // Role boil with no handleType gives the decoction list.
        GrabMedicineActivity orders = orders("boil", null);
        assertTrue(texts(orders).startsWith("煎药列表\n"));
        // The soaking time left is read before the sleep so it can be compared after scrolling.
        long soaking = PrescriptionListJobsTest.left(listItem(orders, "CF0603"));
        Thread.sleep(3000); // the rows count from the wall clock, which the scrolling below does not move
        // Each row's text lists status, arrow, patient, doctor, doses, form and order number, one
        // per line.
        assertTrue(texts(listItem(orders, "CF0604")).startsWith("泡药中\n>\n郭志明\n冯涛医生\n3剂\n汤剂\nCF0604\n"));
        // the rows further down reuse the views of the 先煎, 后下 and 烊化 rows
        PrescriptionListJobsTest.assertTimerAtZero(orders, "CF0608", R.id.cd_time2);
        // These orders have no special steps: no 特殊加工 label, and a main timer at zero even on a
        // view that earlier showed a running countdown.
        for (String plain : new String[]{"CF0704", "CF0902", "CF0903", "CF0904"}) {
            assertFalse(plain, texts(listItem(orders, plain)).contains("特殊加工"));
            PrescriptionListJobsTest.assertTimerAtZero(orders, plain, R.id.cd_time);
        }
        // Three seconds of wall time must take more than 2000 ms off CF0603, which shows its timer
        // follows the clock rather than a value frozen when the row was bound; 2000 leaves slack.
        assertTrue(PrescriptionListJobsTest.left(listItem(orders, "CF0603")) < soaking - 2000);
        // The list holds a wake lock while open; it must be released by logout below and by back
        // plus teardown further on.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // scan fires the scanner broadcast and idles the main looper, so the receiver has run
        // before the checks.
        scan(orders, "CF0604");
        Intent decoction = waitForStarted(orders);
        assertEquals(DecoctionActivity.class.getName(), decoction.getComponent().getClassName());
        assertEquals("CF0604", ((GrabMedicineResponse.DataBean) decoction.getSerializableExtra("dataBean")).getOrderNo());
        // The scanned row is marked with the red background.
        assertEquals(R.drawable.shape_bg_red_10, background(listItem(orders, "CF0604")));

        orders.findViewById(R.id.tv_finish).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(orders).getComponent().getClassName());
        assertTrue(orders.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A second list started from the same intent takes the lock again; back and the full
        // pause, stop and destroy must release it.
        ActivityController<GrabMedicineActivity> left = start(GrabMedicineActivity.class, orders.getIntent());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aPhotoIsSentThoughTheSystemMadeTheScreenAnewWhileTheCameraWasOpen() throws IOException {
        // Role paudit opens the audit list from the worker's home.
        Intent intent = new Intent(login("worker"), GrabMedicineActivity.class).putExtra("role", "paudit");
        ActivityController<GrabMedicineActivity> screen = start(GrabMedicineActivity.class, intent);
        listItem(screen.get(), "CF0501").findViewById(R.id.btn_camera).performClick();
        selectItem("拍照");
        allowCamera(screen.get());
        // The camera result arrives on a recreated screen; the upload must still reach CF0501,
        // which then leaves the list.
        GrabMedicineActivity orders = answerCameraAfterRecreation(screen);
        waitForToast("照片上传成功");
        waitForNetwork();
        assertFalse(texts(orders).contains("CF0501"));
    }

    @Test
    public void finishesOneStepAndSendsThePhotos() throws IOException {
        // Role medici opens the grab list.
        GrabMedicineActivity orders = orders("medici", null);
        listItem(orders, "CF0401").findViewById(R.id.btn_finish_grab).performClick();
        waitForToast("操作成功");
        waitForNetwork();
        assertFalse(texts(orders).contains("CF0401"));

        // Clears earlier toasts so each wait below can only be met by the step that follows it.
        ShadowToast.reset();
        listItem(orders, "CF0405").findViewById(R.id.btn_camera).performClick();
        selectItem("拍照");
        allowCamera(orders);
        answerCamera(orders);
        waitForToast("照片上传成功");
        waitForNetwork();
        assertFalse(texts(orders).contains("CF0405"));

        ShadowToast.reset();
        listItem(orders, "CF0406").findViewById(R.id.btn_camera).performClick();
        selectItem("相册");
        // 相册 fires ACTION_PICK; the test answers it with a 64×48 JPEG written to the cache
        // directory and returned as a file Uri.
        Intent album = waitForStarted(orders);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picture = new File(orders.getCacheDir(), "album.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the picked picture to the list as the result of the recorded pick intent.
        shadowOf(orders).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast("照片上传成功");
        waitForNetwork();
        assertFalse(texts(orders).contains("CF0406"));
    }

    @Test
    public void scannedOrdersAreMarkedAndOpenedOrScrolledToByStatus() {
        GrabMedicineActivity orders = orders("medici", null);
        // Reaching the row first makes sure the list has loaded CF0402 before the scan is sent.
        listItem(orders, "CF0402");
        scan(orders, "CF0402");
        // Scanning CF0402 only marks its row; scanning CF0405 opens its screen, so the reaction
        // depends on the order's status.
        assertNull(shadowOf(orders).getNextStartedActivity());
        assertEquals(R.drawable.shape_bg_red_10, background(listItem(orders, "CF0402")));
        scan(orders, "CF0405");
        assertEquals("CF0405", ((GrabMedicineResponse.DataBean) waitForStarted(orders).getSerializableExtra("dataBean")).getOrderNo());
        // Marking CF0405 returns CF0402 to white, so only one row is marked at a time.
        assertEquals(R.drawable.shape_bg_white_10, background(listItem(orders, "CF0402")));
        scan(orders, "CF9999");
        assertEquals("没有此订单", ShadowToast.getTextOfLatestToast());

        // Role boil with handleType plaster gives the plaster list, with five orders.
        GrabMedicineActivity plaster = orders("boil", "plaster");
        listItem(plaster, "CF0701");
        assertTrue(texts(plaster).startsWith("膏方列表\n"));
        assertEquals(5, plaster.<RecyclerView>findViewById(R.id.rl_list).getAdapter().getItemCount());
    }

    @Test
    public void decoctsAlongTheChainUpToPackingWithItsPhoto() throws Exception {
        GrabMedicineActivity orders = orders("boil", null);
        DecoctionActivity weigh = decoction(orders, "CF0602");
        // CF0602 opens at its first step, 称重, with the state_two title image.
        assertTrue(texts(weigh).startsWith("朱国强的处方\n步骤 \n1\n称重\n"));
        assertEquals(R.drawable.state_two, image(weigh, R.id.iv_title));
        weigh.findViewById(R.id.tv_start).performClick();
        waitForNetwork();
        // Starting advances the title image to state_three, and the arc counts down from 30
        // minutes, so within seconds it reads 29：5x with the full-width colon.
        assertEquals(R.drawable.state_three, image(weigh, R.id.iv_title));
        waitFor(() -> arc(weigh).matches("29：5\\d"));

        DecoctionActivity soak = decoction(orders, "CF0604");
        // CF0604 is mid-soak: finishing it shows 浸泡; starting the boil then sets the progress to
        // 3.
        clickStart(soak, "完成泡药");
        assertTrue(texts(soak).contains("\n浸泡\n"));
        clickStart(soak, "开始煎药");
        assertEquals("3", ((TextView) soak.findViewById(R.id.tv_progress)).getText().toString());
        // Setting remainingTime to 1 makes the boil's countdown end on its next tick instead of
        // running the full boil; the start button reappears when it does.
        Field left = DecoctionActivity.class.getDeclaredField("remainingTime");
        left.setAccessible(true);
        left.setLong(soak, 1); // the boil's last second
        waitFor(() -> soak.findViewById(R.id.tv_start).getVisibility() == View.VISIBLE);
        clickStart(soak, "加工完成");
        assertEquals("打包", start(soak));

        // CF0607 opens with the boil already done, at state_five; finishing advances it to
        // state_six.
        DecoctionActivity boil = decoction(orders, "CF0607");
        assertEquals(R.drawable.state_five, image(boil, R.id.iv_title));
        clickStart(boil, "加工完成");
        assertTrue(texts(boil).contains("\n煎药完成\n"));
        assertEquals(R.drawable.state_six, image(boil, R.id.iv_title));
        // 打包 asks for a photo. After the camera answers, idling the main looper lets the picture
        // appear in iv_image before 完成 uploads it and closes the screen.
        clickStart(boil, "打包");
        selectItem("拍照");
        allowCamera(boil);
        answerCamera(boil);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) boil.findViewById(R.id.iv_image)).getDrawable());
        clickStart(boil, "完成");
        waitForToast("图片上传成功，煎药流程完成");
        assertTrue(boil.isFinishing());
    }

    @Test
    public void specialStepsAndTheTimeLeftFromTheStandInsClock() throws Exception {
        GrabMedicineActivity orders = orders("boil", null);
        DecoctionActivity firstDecoct = decoction(orders, "CF0603");
        // soaking 30 min, from updateTimeStr (to the minute) 5 min before the data was loaded: 23 to 25 min left
        waitFor(() -> arc(firstDecoct).matches("2[345]：\\d\\d"));
        clickStart(firstDecoct, "先煎");
        assertTrue(texts(firstDecoct).contains("\n先煎\n"));

        DecoctionActivity addLater = decoction(orders, "CF0606");
        clickStart(addLater, "后下");
        assertTrue(texts(addLater).contains("\n后下\n"));
        // After 后下 the next step is 加工完成, while after 烊化 it is 打包.
        assertEquals("加工完成", start(addLater));

        DecoctionActivity melt = decoction(orders, "CF0608");
        clickStart(melt, "烊化");
        assertEquals("打包", start(melt));
    }

    @Test
    public void meltingWhileTheBoilStillCountsKeepsOneSecondASecond() throws Exception {
        // Walks CF0601 from the start of the soak to 烊化 while the boil's countdown is still
        // running.
        DecoctionActivity screen = decoction(orders("boil", null), "CF0601");
        clickStart(screen, "开始泡药");
        clickStart(screen, "先煎");
        Field left = DecoctionActivity.class.getDeclaredField("remainingTime");
        left.setAccessible(true);
        left.setLong(screen, 1); // the soak's last second
        waitFor(() -> screen.findViewById(R.id.tv_start).getVisibility() == View.VISIBLE);
        clickStart(screen, "开始煎药");
        // The caption reads 开始煎药 for two steps in a row; each click is checked against it.
        clickStart(screen, "开始煎药");
        clickStart(screen, "后下");
        clickStart(screen, "加工完成");
        clickStart(screen, "烊化"); // the boil's countdown still runs, and the step's reply starts one more
        // Takes a reading after 烊化; the three-second sleep plus an idle runs every tick that was
        // queued in between.
        long before = left.getLong(screen);
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // one thread ticks at most 4 times in 3 s, and the one it replaces once more
        assertTrue(before - left.getLong(screen) + " s in 3 s", before - left.getLong(screen) <= 5);
    }

    /**
     * Always logs in as worker; handleType is added only when given, so otherwise the intent has
     * no such extra.
     */
    private static GrabMedicineActivity orders(String role, String handleType) {
        MedicineStateListActivity home = login("worker");
        Intent intent = new Intent(home, GrabMedicineActivity.class).putExtra("role", role);
        if (handleType != null) {
            intent.putExtra("handleType", handleType);
        }
        return start(GrabMedicineActivity.class, intent).get();
    }

    private static void scan(Activity activity, String code) {
        // The broadcast action and the scannerdata key are what the app's scanner receiver reacts
        // to.
        activity.sendBroadcast(new Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DecoctionActivity decoction(GrabMedicineActivity orders, String orderNo) {
        // Clicking the row body, not a button, opens the order's decoction screen.
        listItem(orders, orderNo).findViewById(R.id.ll_item).performClick();
        return start(DecoctionActivity.class, waitForStarted(orders)).get();
    }

    /**
     * Returns the caption of tv_start, the button that moves the order to its next step.
     */
    private static String start(DecoctionActivity decoction) {
        return ((TextView) decoction.findViewById(R.id.tv_start)).getText().toString();
    }

    private static void clickStart(DecoctionActivity decoction, String text) {
        // Failing on a different caption catches a step that was skipped or reached out of order.
        assertEquals(text, start(decoction));
        decoction.findViewById(R.id.tv_start).performClick();
        // Waits for the step's reply, so the screen has updated before the next caption is
        // checked.
        waitForNetwork();
    }

    private static void allowCamera(Activity activity) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The photo button must ask for camera, read storage and write storage, in that order;
        // joining the names checks the order too.
        assertEquals(CAMERA + READ_EXTERNAL_STORAGE + WRITE_EXTERNAL_STORAGE, String.join("", asked));
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // The permissions are granted on the application, then the result is delivered by hand,
        // because Robolectric does not answer the request itself.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private static int background(View item) {
        // The resource id the row's background drawable was created from, for example
        // shape_bg_red_10 on a scanned row.
        return shadowOf(item.findViewById(R.id.ll_item).getBackground()).getCreatedFromResId();
    }

    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The text in the middle of the arc progress (drawn on its canvas, not a TextView). */
    private static String arc(DecoctionActivity decoction) {
        // The private content field is read by reflection; reflection failures become an
        // AssertionError, so callers, including waitFor lambdas, need no checked exception.
        try {
            Field content = ColorArcProgressBar.class.getDeclaredField("content");
            content.setAccessible(true);
            return (String) content.get(decoction.findViewById(R.id.bar2));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
