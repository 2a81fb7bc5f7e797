/*
 * Drives the prescription process screen for liquid decoctions, plaster and powder, for screens
 * opened part-way through, and for a step already taken on another screen. Each test logs in and
 * opens a list. process() then starts the screen with a parcelled copy of the intent the list
 * sent. step() presses a button with a given label and waits until the new record heads the
 * records list. Countdowns are run out by idling the main looper, so buttons that appear when a
 * timer ends show up without real waiting. grantCamera runs before each test so the photo steps
 * reach the camera or album.
 */
package com.zendatra.jincaopda;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.jincaopda.ui.DecotionSecActivity;
import com.zendatra.jincaopda.ui.GrabMedicineSecActivity;
import com.zendatra.jincaopda.ui.imageshow.BrowseImageActvity;
import com.zendatra.jincaopda.ui.plaster.PlasterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 4000dp-tall screen lets each list and the process screen lay out every row and button at once,
 * so rows far down can be found and checked.
 */
@Config(qualifiers = "w400dp-h4000dp")
public class DecoctionProcessJobsTest extends AppTestBase {

    @Before
    public void grantCamera() {
        // Camera and storage are granted before each test so the 拍照 and 相册 choices go straight on
        // instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the prescription's process screen from the list with its 处理 button. Android hands the screen the
     * Intent through a Parcel, so its "dataBean" is a copy; Robolectric would hand over the list's own object.
     */
    private static DecotionSecActivity process(Activity list, String prescriptionNo) {
        listItem(list, prescriptionNo).findViewById(R.id.btn_play).performClick();
        // Writing the started intent into a Parcel and reading it back unmarshals its extras
        // afresh, as a real hand-over between activities does.
        Parcel parcel = Parcel.obtain();
        waitForStarted(list).writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the first byte that
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // The extras are unmarshalled with this loader, so it must be one that can find the app's
        // classes, including the dataBean's.
        intent.setExtrasClassLoader(DecotionSecActivity.class.getClassLoader());
        DecotionSecActivity screen = start(DecotionSecActivity.class, intent).get();
        // The screen fetches its records after it starts; waiting for at least one keeps later
        // checks from reading an empty list.
        waitFor(() -> records(screen).length() > 0);
        return screen;
    }

    private static String records(DecotionSecActivity screen) {
        return texts(screen.findViewById(R.id.rv_list));
    }

    private static String state(DecotionSecActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_statue)).getText().toString();
    }

    /**
     * The check needs both visibility and the exact label, because one button id carries different
     * labels from step to step.
     */
    private static boolean shown(DecotionSecActivity screen, int id, String text) {
        View button = screen.findViewById(id);
        return button.isShown() && ((TextView) button).getText().toString().equals(text);
    }

    /** Clicks the button showing this text, then waits until the stand-in's record of the step is listed first. */
    private static void step(DecotionSecActivity screen, int id, String text, String record) {
        // Asserting before clicking makes a wrong label fail at once with the whole screen's text,
        // rather than as a timeout in waitFor.
        assertTrue(text + " not shown:\n" + texts(screen), shown(screen, id, text));
        screen.findViewById(id).performClick();
        // Matching the record plus a newline at the very start proves it is the newest entry and
        // not just a prefix of a longer first line.
        waitFor(() -> records(screen).startsWith(record + "\n"));
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Taps the photo: the browser shows the picture taken (answerCamera's 64 x 48 JPEG). */
    private static void browse(DecotionSecActivity screen, int image) {
        screen.findViewById(image).performClick();
        // The photo click starts the image browser; its intent is fed to a real BrowseImageActvity
        // so the ViewPager's first page can be inspected.
        BrowseImageActvity browser = start(BrowseImageActvity.class, waitForStarted(screen)).get();
        ViewPager pager = (ViewPager) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // An intrinsic width of 64 matches the picture answerCamera returned, showing that the
        // browser loaded the photo just taken.
        assertEquals(64, ((ImageView) pager.getChildAt(0)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void liquidAlongTheWholeChain() throws Exception {
        GrabMedicineSecActivity list = PrescriptionListJobsTest.open(login("worker"), R.id.iv_fry, GrabMedicineSecActivity.class);
        DecotionSecActivity screen = process(list, "CF0601");
        assertEquals("马小红的处方", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // CF0601 has not been touched yet: it waits at 开始泡药, with a soak time of 00:30:00 shown.
        assertEquals("开始泡药", state(screen));
        assertTrue(texts(screen).contains("00:30:00\n"));
        step(screen, R.id.btn_soak_statue, "开始泡药", "等待浸泡");
        assertEquals("浸泡中", state(screen));
        PrescriptionListJobsTest.assertLeft(30, screen.findViewById(R.id.cd_time));
        // Once 先煎 is recorded, the step button hides until the 30-minute soak countdown ends.
        step(screen, R.id.btn_soak_statue, "先煎", "先煎");
        assertFalse(screen.findViewById(R.id.btn_soak_statue).isShown());
        // Idling the main looper for 30 minutes runs the countdown to zero, which brings the
        // button back as 完成泡药.
        idleFor(Duration.ofMinutes(30));
        step(screen, R.id.btn_soak_statue, "完成泡药", "浸泡");
        assertEquals("开始煎药", state(screen));
        assertTrue(texts(screen).contains("00:40:00\n"));

        // Here the step button opens a choice dialog; boiling starts only when the photo taken is
        // uploaded with btn_finish_camera.
        screen.findViewById(R.id.btn_soak_statue).performClick();
        selectItem("拍照");
        answerCamera(screen);
        assertTrue(screen.findViewById(R.id.iv_image2).isShown());
        browse(screen, R.id.iv_image2);
        step(screen, R.id.btn_finish_camera, "完成", "等待煎药");
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("煎药中", state(screen));
        PrescriptionListJobsTest.assertLeft(40, screen.findViewById(R.id.cd_time));
        // 后下 waits for its time (the screen checks it on the wall clock, which stands still here; the countdown's end shows it)
        idleFor(Duration.ofMinutes(1));
        assertFalse(screen.findViewById(R.id.btn_soak_statue).isShown());
        // The remaining 39 minutes, 1 + 39 = 40, complete the boiling countdown, and only then
        // does 后下 appear.
        idleFor(Duration.ofMinutes(39));
        step(screen, R.id.btn_soak_statue, "后下", "后下");
        step(screen, R.id.btn_soak_statue, "完成煎药", "煎药完成");
        step(screen, R.id.btn_camera, "烊化", "烊化");
        assertEquals("打包", state(screen));

        // Packing needs a photo too; btn_finish uploads it and ends the process, which closes the
        // screen and drops CF0601 from the list.
        screen.findViewById(R.id.btn_camera).performClick();
        selectItem("拍照");
        answerCamera(screen);
        browse(screen, R.id.iv_image);
        screen.findViewById(R.id.btn_finish).performClick();
        waitForToast("图片上传成功，煎药流程完成");
        assertTrue(screen.isFinishing());
        waitFor(() -> !texts(list).contains("CF0601"));
    }

    @Test
    public void plasterIsConcentratedMadeIntoPasteAndPacked() throws Exception {
        PlasterActivity list = PrescriptionListJobsTest.open(login("worker"), R.id.iv_plaster, PlasterActivity.class);
        DecotionSecActivity screen = process(list, "CF0704");
        // CF0704 opens at 浓缩, and its steps run 浓缩, 制膏, then a packing picture from the album.
        assertEquals("浓缩", state(screen));
        step(screen, R.id.btn_camera, "浓缩", "浓缩");
        step(screen, R.id.btn_camera, "制膏", "制膏");
        screen.findViewById(R.id.btn_camera).performClick();
        // Choosing 相册 starts an ACTION_PICK intent; the test answers it with a 64 x 48 JPEG
        // written to the cache directory and returned as a file Uri.
        selectItem("相册");
        Intent album = waitForStarted(screen);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picture = new File(screen.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(screen.findViewById(R.id.iv_image).isShown());
        screen.findViewById(R.id.btn_finish).performClick();
        waitForToast("图片上传成功，煎药流程完成");
        waitFor(() -> !texts(list).contains("CF0704"));
    }

    @Test
    public void powderIsGroundAndPacked() throws Exception {
        PlasterActivity list = PrescriptionListJobsTest.open(login("worker"), R.id.iv_powder, PlasterActivity.class);
        DecotionSecActivity screen = process(list, "CF0901");
        assertEquals("开始打粉", state(screen));
        step(screen, R.id.btn_soak_statue, "开始打粉", "加工中");
        // Finishing the grinding records 煎药完成 and moves the state straight to 打包.
        step(screen, R.id.btn_soak_statue, "完成打粉", "煎药完成");
        assertEquals("打包", state(screen));
        assertTrue(shown(screen, R.id.btn_camera, "打包"));
        // Pressing 打包 relabels the same button as 拍照 before the photo choice is made.
        screen.findViewById(R.id.btn_camera).performClick();
        assertTrue(shown(screen, R.id.btn_camera, "拍照"));
        selectItem("拍照");
        answerCamera(screen);
        screen.findViewById(R.id.btn_finish).performClick();
        waitForToast("图片上传成功，煎药流程完成");
        waitFor(() -> !texts(list).contains("CF0901"));
    }

    @Test
    public void openedMidWayTheScreenResumesItsStepAndTimer() {
        GrabMedicineSecActivity list = PrescriptionListJobsTest.open(login("worker"), R.id.iv_fry, GrabMedicineSecActivity.class);
        // Each prescription below is stored at a different stage, and each screen must restore its
        // button and time left from that stage.
        DecotionSecActivity soaking = process(list, "CF0603");
        assertEquals("浸泡中", state(soaking));
        // CF0603 is part-way through soaking, so its countdown opens at 25 minutes rather than a
        // fresh 30.
        PrescriptionListJobsTest.assertLeft(25, soaking.findViewById(R.id.cd_time));
        assertTrue(shown(soaking, R.id.btn_soak_statue, "先煎"));
        DecotionSecActivity soaked = process(list, "CF0604");
        assertEquals("浸泡中", state(soaked));
        assertTrue(shown(soaked, R.id.btn_soak_statue, "完成泡药"));
        DecotionSecActivity boiling = process(list, "CF0606");
        assertEquals("煎药中", state(boiling));
        PrescriptionListJobsTest.assertLeft(30, boiling.findViewById(R.id.cd_time));
        // Part-way through boiling, the step button stays hidden until the countdown ends.
        assertFalse(boiling.findViewById(R.id.btn_soak_statue).isShown());
        DecotionSecActivity boiled = process(list, "CF0607");
        assertTrue(shown(boiled, R.id.btn_soak_statue, "完成煎药"));
        DecotionSecActivity melting = process(list, "CF0608");
        assertTrue(shown(melting, R.id.btn_camera, "烊化"));
        // Idling 30 minutes ends the 30 minutes CF0606 had left, so its screen, still open behind
        // the later ones, now offers 后下.
        idleFor(Duration.ofMinutes(30));
        assertTrue(shown(boiling, R.id.btn_soak_statue, "后下"));
    }

    @Test
    public void aStepAlreadyTakenElsewhereIsRefused() {
        GrabMedicineSecActivity list = PrescriptionListJobsTest.open(login("worker"), R.id.iv_fry, GrabMedicineSecActivity.class);
        // Two screens hold the same prescription; the first moves it on to soaking, so the second
        // one's press of its older step is refused.
        DecotionSecActivity first = process(list, "CF0602");
        DecotionSecActivity second = process(list, "CF0602");
        step(first, R.id.btn_soak_statue, "开始泡药", "等待浸泡");
        second.findViewById(R.id.btn_soak_statue).performClick();
        waitForToast("处方状态已改变");
        // The refused screen keeps its old state, and its newest record is still 称重.
        assertEquals("开始泡药", state(second));
        assertTrue(records(second).startsWith("称重\n"));
    }
}
