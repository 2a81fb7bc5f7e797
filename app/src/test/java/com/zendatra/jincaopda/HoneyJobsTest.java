/*
 * Exercises the pill screens reached from the home screen's honey tile: the four counts, the bolus
 * and condensed-bolus lists with their states and timers, and their process screens from the first
 * step to the packing photo. openHoney logs in as admin and keeps the home and honey activities in
 * fields. open() and the back-arrow checks rely on those fields, so each test calls openHoney
 * first. tap() waits for network replies after each click, and idle() advances the main looper so
 * countdowns run out at once. pullToRefresh plays a drag gesture and supplies the end of the
 * spinner's animation, which Robolectric never runs on its own.
 */
package com.zendatra.jincaopda;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendatra.jincaopda.ui.MedicineStateListActivity;
import com.zendatra.jincaopda.ui.honey.BolusActivity;
import com.zendatra.jincaopda.ui.honey.BolusProcessActivity;
import com.zendatra.jincaopda.ui.honey.CondenseBolusActivity;
import com.zendatra.jincaopda.ui.honey.CondenseBolusProcessActivity;
import com.zendatra.jincaopda.ui.honey.HoneyActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import cn.iwgang.countdownview.CountdownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HoneyJobsTest extends AppTestBase {

    /**
     * Both fields are set by openHoney; they are read again after the list and honey screens go
     * back, to check the counts reloaded there.
     */
    private MedicineStateListActivity home;
    private HoneyActivity honey;

    @Test
    public void honeyShowsTheFourCountsAndItsTilesListThePrescriptionsWithStatesAndTimers() throws Exception {
        openHoney();
        // There is one count per tile, read before any list is opened: 4, 3, 5 and 3.
        assertEquals("4", text(honey, R.id.tv_wbolus_num));
        assertEquals("3", text(honey, R.id.tv_honey_num));
        assertEquals("5", text(honey, R.id.tv_ebolus_num));
        assertEquals("3", text(honey, R.id.tv_hbolus_num));

        BolusActivity water = open(R.id.iv_wbolus, BolusActivity.class);
        assertEquals("水丸列表", text(water, R.id.tv_title));
        // Each water-pill row shows the state of its prescription, here one at each of four
        // stages.
        assertTrue(texts(listItem(water, "CF2101")).contains("待打粉"));
        assertTrue(texts(listItem(water, "CF2102")).contains("打粉中"));
        assertTrue(texts(listItem(water, "CF2103")).contains("待制丸"));
        assertTrue(texts(listItem(water, "CF2104")).contains("待打包"));
        assertEquals("蜜丸列表", text(open(R.id.iv_honey, BolusActivity.class), R.id.tv_title));

        CondenseBolusActivity condensed = open(R.id.iv_ebolus, CondenseBolusActivity.class);
        assertEquals("浓缩水丸列表", text(condensed, R.id.tv_title));
        View soaking = listItem(condensed, "CF2302");
        assertTrue(texts(soaking).contains("待先煎"));
        // A condensed row carries two timers, cd_time and cd_time2; CF2302 shows 24 and 14 minutes
        // left on them.
        assertMinutesLeft(24, soaking.findViewById(R.id.cd_time));
        assertMinutesLeft(14, soaking.findViewById(R.id.cd_time2));
        assertTrue(texts(listItem(condensed, "CF2303")).startsWith("待打粉\n待煎药"));
        assertTrue(texts(listItem(condensed, "CF2304")).contains("煎药完成"));
        CondenseBolusActivity honeyed = open(R.id.iv_hbolus, CondenseBolusActivity.class);
        assertEquals("浓缩蜜丸列表", text(honeyed, R.id.tv_title));
        View boiling = listItem(honeyed, "CF2402");
        assertTrue(texts(boiling).startsWith("待打粉\n煎药中"));
        assertMinutesLeft(32, boiling.findViewById(R.id.cd_time));
        assertMinutesLeft(22, boiling.findViewById(R.id.cd_time2));

        // another PDA starts grinding CF2101; the list shows it after a pull
        listItem(water, "CF2101").findViewById(R.id.btn_play).performClick();
        tap(start(BolusProcessActivity.class, waitForStarted(water)).get(), R.id.btn_soak_statue);
        // The list does not reload on its own, so CF2101 still reads 待打粉 here.
        assertTrue(texts(listItem(water, "CF2101")).contains("待打粉"));
        pullToRefresh(water.findViewById(R.id.item_swiperefreshlayout));
        assertTrue(texts(listItem(water, "CF2101")).contains("打粉中"));
    }

    /** A small screen: scrolling hands row views round without the list being reloaded. */
    @Test
    @Config(qualifiers = "w400dp-h240dp")
    public void condensedRowsScrolledBackIntoViewShowTheirOwnTimeLeftAndTimer() throws Exception {
        openHoney();
        CondenseBolusActivity list = open(R.id.iv_ebolus, CondenseBolusActivity.class);
        // The time left is read from the row before it scrolls away.
        long soaking = PrescriptionListJobsTest.left(listItem(list, "CF2302"));
        Thread.sleep(3000); // the rows count from the wall clock, which the scrolling below does not move
        // Reaching CF2305 scrolls CF2302 out of the short screen, so its row view is reused for
        // another row and filled again when CF2302 comes back.
        listItem(list, "CF2305");
        long left = PrescriptionListJobsTest.left(listItem(list, "CF2302"));
        // After the 3 s sleep, the refilled row must show more than 2 s less. For example, if it
        // read 1,440,000 ms first, anything at or above 1,438,000 fails, which catches a restarted
        // timer or one shown from another row.
        assertTrue(left + " of " + soaking, left < soaking - 2000);
        // Rows without a running stage must show a timer at zero, even in views reused from rows
        // that had a timer.
        for (String plain : new String[]{"CF2301", "CF2303", "CF2305"}) {
            PrescriptionListJobsTest.assertTimerAtZero(list, plain, R.id.cd_time);
        }
    }

    @Test
    public void bolusIsGroundMadeIntoPillsAndPackedWithAPhotoThenTheCountsAboveReload() throws Exception {
        openHoney();
        BolusActivity list = open(R.id.iv_wbolus, BolusActivity.class);
        listItem(list, "CF2101").findViewById(R.id.btn_play).performClick();
        BolusProcessActivity process = start(BolusProcessActivity.class, waitForStarted(list)).get();
        assertEquals("许静的处方", text(process, R.id.tv_title));
        assertEquals("开始打粉", text(process, R.id.btn_soak_statue));

        tap(process, R.id.btn_soak_statue);
        assertEquals("完成打粉", text(process, R.id.btn_soak_statue));
        // The records must read 加工中, one line, 称重, one line, so the grinding start is the newest
        // record.
        assertTrue(texts(process.findViewById(R.id.rv_list)).matches("加工中\n.*\n称重\n.*\n"));
        tap(process, R.id.btn_soak_statue);
        assertEquals("制丸", text(process, R.id.btn_camera));
        tap(process, R.id.btn_camera);
        assertEquals("打包", text(process, R.id.btn_camera));
        // Making the pills logs 制丸 and relabels btn_camera as 打包 for the photo.
        assertTrue(texts(process.findViewById(R.id.rv_list)).startsWith("制丸\n"));

        grantCamera();
        process.findViewById(R.id.btn_camera).performClick();
        selectItem("拍照");
        answerCamera(process);
        assertTrue(process.findViewById(R.id.fl_image).isShown());
        tap(process, R.id.btn_finish);
        assertEquals("图片上传成功，制做流程完成", ShadowToast.getTextOfLatestToast());
        assertTrue(process.isFinishing());
        waitForNetwork();
        // The list reloads after the finished process closes: four water pills become three, and
        // CF2101 is gone.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.rl_list)).getAdapter().getItemCount());
        assertFalse(texts(list).contains("CF2101"));

        // the title bar's back arrows: the list reloads the four counts, the honey screen the home screen's
        tap(list, R.id.iv_back);
        assertTrue(list.isFinishing());
        // The list's back arrow has the honey screen reload its counts, and the water count drops
        // from 4 to 3.
        assertEquals("3", text(honey, R.id.tv_wbolus_num));
        tap(honey, R.id.iv_back);
        assertTrue(honey.isFinishing());
        assertEquals("14", text(home, R.id.tv_honey_num));
    }

    @Test
    public void condensedBolusIsSoakedBoiledGroundMeltedCondensedMadeIntoPillsAndPacked() throws Exception {
        openHoney();
        CondenseBolusActivity list = open(R.id.iv_ebolus, CondenseBolusActivity.class);
        CondenseBolusProcessActivity process = openProcess(list, "CF2301");
        CountdownView countdown = process.findViewById(R.id.cd_time);
        View step = process.findViewById(R.id.btn_soak_statue);
        // CF2301 is untouched: its soak time reads 00:30:00, and grinding is still offered.
        assertEquals("00:30:00", text(process, R.id.tv_time_show));

        // Grinding has its own button apart from the soak-and-boil chain; once pressed, it hides
        // and 打粉 heads the records.
        tap(process, R.id.btn_powder);
        assertFalse(process.findViewById(R.id.btn_powder).isShown());
        assertTrue(texts(process.findViewById(R.id.rv_list)).startsWith("打粉\n"));
        assertEquals("开始泡药", text(process, R.id.btn_soak_statue));
        tap(process, R.id.btn_soak_statue);
        assertEquals("先煎", text(process, R.id.btn_soak_statue));
        assertMinutesLeft(30, countdown);
        tap(process, R.id.btn_soak_statue);
        assertTrue(texts(process.findViewById(R.id.rv_list)).startsWith("先煎\n"));
        // After 先煎, the step button hides for the 30-minute soak, then returns as 完成泡药 once idle()
        // runs the countdown out.
        assertFalse(step.isShown());
        idle(Duration.ofMinutes(30));
        assertEquals("完成泡药", text(process, R.id.btn_soak_statue));
        tap(process, R.id.btn_soak_statue);
        assertEquals("开始煎药", text(process, R.id.btn_soak_statue));
        assertEquals("00:40:00", text(process, R.id.tv_time_show));

        // Boiling starts only after the photo, chosen from the step button's dialog, is uploaded
        // with btn_finish_camera; its time is 40 minutes.
        grantCamera();
        process.findViewById(R.id.btn_soak_statue).performClick();
        selectItem("拍照");
        answerCamera(process);
        assertTrue(process.findViewById(R.id.iv_image2).isShown());
        tap(process, R.id.btn_finish_camera);
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("煎药中", text(process, R.id.tv_statue));
        assertMinutesLeft(40, countdown);
        // Five seconds in, the step is still hidden; 后下 waits for the full 40-minute countdown.
        idle(Duration.ofSeconds(5));
        assertFalse(step.isShown());
        idle(Duration.ofMinutes(40));
        assertEquals("后下", text(process, R.id.btn_soak_statue));
        tap(process, R.id.btn_soak_statue);
        assertTrue(texts(process.findViewById(R.id.rv_list)).startsWith("后下\n"));
        assertEquals("完成煎药", text(process, R.id.btn_soak_statue));
        tap(process, R.id.btn_soak_statue);

        // After boiling, btn_camera walks through 烊化, 浓缩 and 制丸 in order, each tap logging its
        // record; 打包 is left for the photo below.
        for (String next : new String[]{"烊化", "浓缩", "制丸", "打包"}) {
            assertEquals(next, text(process, R.id.btn_camera));
            if (!next.equals("打包")) {
                tap(process, R.id.btn_camera);
                assertTrue(texts(process.findViewById(R.id.rv_list)).startsWith(next + "\n"));
            }
        }
        process.findViewById(R.id.btn_camera).performClick();
        selectItem("拍照");
        answerCamera(process);
        tap(process, R.id.btn_finish);
        assertEquals("图片上传成功，煎药流程完成", ShadowToast.getTextOfLatestToast());
        assertTrue(process.isFinishing());
        waitForNetwork();
        // The finished prescription leaves the condensed list, so its 5 rows become 4.
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.rl_list)).getAdapter().getItemCount());
    }

    @Test
    public void withoutNTheBolusIsPackedStraightAwayAndAScreenLeftBehindIsRefused() throws Exception {
        openHoney();
        BolusActivity list = open(R.id.iv_wbolus, BolusActivity.class);
        BolusProcessActivity[] screens = new BolusProcessActivity[2];
        // Both screens open on CF2104 before either finishes; each starts at 打包 with the
        // soak-and-boil block hidden.
        for (int i = 0; i < 2; i++) {
            listItem(list, "CF2104").findViewById(R.id.btn_play).performClick();
            screens[i] = start(BolusProcessActivity.class, waitForStarted(list)).get();
            assertEquals("打包", text(screens[i], R.id.btn_camera));
            assertFalse(screens[i].findViewById(R.id.rl_soak_boil).isShown());
        }
        grantCamera();
        // Each screen uploads an album picture and taps finish. The first ends the process, so the
        // second's finish is refused and that screen stays open.
        for (BolusProcessActivity screen : screens) {
            screen.findViewById(R.id.btn_camera).performClick();
            selectItem("相册");
            answerAlbum(screen);
            tap(screen, R.id.btn_finish);
        }
        assertTrue(screens[0].isFinishing());
        assertEquals("处方状态已改变", ShadowToast.getTextOfLatestToast());
        assertFalse(screens[1].isFinishing());
    }

    @Test
    public void aCondensedBolusOpenedMidwayCountsOnFromItsUpdateTimeAndGrindingKeepsStatusAndTimer() throws Exception {
        openHoney();
        CondenseBolusActivity list = open(R.id.iv_ebolus, CondenseBolusActivity.class);
        CondenseBolusProcessActivity soaking = openProcess(list, "CF2302");
        assertEquals("浸泡中", text(soaking, R.id.tv_statue));
        assertEquals("先煎", text(soaking, R.id.btn_soak_statue));
        // CF2302's timer counts on from its stored update time, so it opens with 24 minutes rather
        // than a fresh 30.
        assertMinutesLeft(24, soaking.findViewById(R.id.cd_time));
        CondenseBolusProcessActivity boiled = openProcess(list, "CF2304");
        assertEquals("完成煎药", text(boiled, R.id.btn_soak_statue));
        // A finished boil opens with its countdown at zero and 完成煎药 offered.
        assertEquals(0, ((CountdownView) boiled.findViewById(R.id.cd_time)).getRemainTime());

        list = open(R.id.iv_hbolus, CondenseBolusActivity.class);
        CondenseBolusProcessActivity boiling = openProcess(list, "CF2402");
        assertFalse(boiling.findViewById(R.id.btn_soak_statue).isShown());
        assertMinutesLeft(32, boiling.findViewById(R.id.cd_time));
        // Grinding part-way through the boil logs 打粉 but leaves the state at 煎药中 and the timer
        // running.
        tap(boiling, R.id.btn_powder);
        assertTrue(texts(boiling.findViewById(R.id.rv_list)).startsWith("打粉\n"));
        assertFalse(boiling.findViewById(R.id.btn_powder).isShown());
        assertEquals("煎药中", text(boiling, R.id.tv_statue));
        // After going back, the list row still shows 煎药中 with 32 minutes, and a reopened screen
        // must not offer grinding again.
        tap(boiling, R.id.iv_back);
        View row = listItem(list, "CF2402");
        assertTrue(texts(row).startsWith("煎药中\n"));
        assertMinutesLeft(32, row.findViewById(R.id.cd_time));
        boiling = openProcess(list, "CF2402");
        assertFalse(boiling.findViewById(R.id.btn_powder).isShown());
        // Idling the full 32 minutes ends the boil and brings out 后下.
        idle(Duration.ofMinutes(32));
        assertEquals("后下", text(boiling, R.id.btn_soak_statue));
    }

    private void openHoney() {
        // Logs in as admin, opens the honey screen from the home tile, and keeps both activities
        // for the back-arrow and count checks.
        home = login("admin");
        home.findViewById(R.id.iv_honey).performClick();
        honey = start(HoneyActivity.class, waitForStarted(home)).get();
    }

    private <A extends Activity> A open(int tile, Class<A> type) {
        // Taps one of the honey screen's tiles and starts the list activity from the intent that
        // tile sent.
        honey.findViewById(tile).performClick();
        return start(type, waitForStarted(honey)).get();
    }

    private static CondenseBolusProcessActivity openProcess(CondenseBolusActivity list, String prescriptionNo) {
        listItem(list, prescriptionNo).findViewById(R.id.btn_play).performClick();
        return start(CondenseBolusProcessActivity.class, waitForStarted(list)).get();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Asserting visibility first stops the leftover label of a hidden view from passing as the
        // current one.
        assertTrue(view.isShown());
        return view.getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Waiting for the network after each click lets the server's answer update the screen
        // before the next assertion reads it.
        waitForNetwork();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The countdown shows between minutes - 1 and minutes left. */
    private static void assertMinutesLeft(long minutes, CountdownView countdown) {
        long left = countdown.getRemainTime();
        // For 30 minutes, the accepted range runs from just over 1,740,000 ms up to 1,800,000 ms.
        assertTrue(left + " ms left", left <= minutes * 60000 && left > (minutes - 1) * 60000);
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the album the activity opened with a JPEG file. */
    private static void answerAlbum(Activity activity) throws Exception {
        // The result is delivered against the very intent that the album choice started, so the
        // activity receives it as the answer to its own request.
        Intent pick = waitForStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(activity.getCacheDir(), "album.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Drags the list, scrolled to its top, down past the spinner's distance and lets go, then waits for the reload. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        ((RecyclerView) layout.findViewById(R.id.rl_list)).scrollToPosition(0);
        // The short idle lets the scroll to the top settle, so a downward drag can be taken as a
        // pull.
        idle(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // All events share one time stamp; the drag starts 10 px down and moves in 20 px steps to
        // 600.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 600, 0));
        // Letting go at 600 must have started the refresh.
        assertTrue(layout.isRefreshing());
        idle(Duration.ofSeconds(1));
        // Robolectric draws nothing, so the end of the spinner's animation (which calls the listener) is given here
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only the spinner child, found by its class's simple name, receives onAnimationEnd.
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(layout.getChildAt(i));
            }
        }
        idle(Duration.ofSeconds(1));
        // Once the listener has started the reload, the network reply must end the refreshing
        // state.
        waitForNetwork();
        assertFalse(layout.isRefreshing());
    }
}
