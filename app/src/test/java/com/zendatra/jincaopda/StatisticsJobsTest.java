/*
 * Exercises the achievement, prescriptions-opened and doctor-registration statistics screens
 * against the PharmacyServer backend. Helpers reach a screen from a home tile, switch tabs by
 * title, read the laid-out rows of the page's RecyclerView as strings, and fake finger drags on
 * its SwipeRefreshLayout parent to refresh or load the next page. Other helpers set month pickers
 * and filters before a query. refused clears the server's tokens so the next request is rejected,
 * waits for the re-login toast and logs admin in again. Counts taken from getChildCount cover only
 * laid-out rows, so the class runs on a screen 4000dp high to lay out whole pages.
 */
package com.zendatra.jincaopda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zendatra.jincaopda.ui.AchievementInfoActivity;
import com.zendatra.jincaopda.ui.CheckAchievementActivity;
import com.zendatra.jincaopda.ui.DoctorOpenNumActivity;
import com.zendatra.jincaopda.ui.DoctorRegisterActivity;
import com.zendatra.jincaopda.ui.MedicineStateListActivity;
import com.zendatra.jincaopda.ui.OpenPrescribeListActivity;
import com.zendatra.jincaopda.ui.RegisterListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pharmacy.backend.PharmacyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 业绩, 开方 and 医生 statistics. The rows follow data.json's opened prescriptions (K01..K20) and doctors (D01..D16). */
@Config(qualifiers = "w400dp-h4000dp")
public class StatisticsJobsTest extends AppTestBase {

    /** Opens a home screen tile and the screen it starts, as the given worker. */
    private static Activity open(String worker, int tile, Class<? extends Activity> screen) {
        MedicineStateListActivity home = login(worker);
        home.findViewById(tile).performClick();
        // login returns the worker's home screen; the tile click is what starts the target screen,
        // which is then built from the started intent.
        return start(screen, waitForStarted(home)).get();
    }

    /** Taps the tab with this title and returns the list of the page it shows. */
    private static RecyclerView tab(Activity a, String title) {
        // The tab strip's first child holds one text view per tab, and each one whose text matches
        // the title is clicked.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_title)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // The page is read back from the ViewPager after the click, and its fragment is taken at
        // that index, so the fragment manager is expected to list the pages' fragments in page
        // order.
        int page = ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem();
        return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.rv_list);
    }

    /** The texts of each row of the list, one string per row. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes one line; a doctor row reads like 杭州 张仲文 4 3 505.0, as the queries
            // below expect.
            rows.add(texts(list.getChildAt(i)).replace('\n', ' ').trim());
        }
        return rows;
    }

    /** Drags a finger over the list's refresh layout: downwards pulls to refresh, upwards at the end loads more. */
    private static void drag(RecyclerView list, float fromY, float toY) {
        View layout = (View) list.getParent();
        // All events share down time t and are stamped 10 ms apart, so the views take them as one
        // continuous gesture at x 100.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten equal steps: for fromY 1500 and toY 500 the moves go to 1400, 1300 and on to 500,
        // and the finger lifts at 500 at t + 110.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Taps a month field of the 业绩 header and picks the month so many months from now. */
    private static void pickMonth(RecyclerView list, int field, int monthsFromNow) {
        list.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // c is shifted by monthsFromNow; -3 means three months before today, with the year rolling
        // back past January when needed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        // The custom view's first child holds the pickers, year first, then month, which Calendar
        // counts from 0, hence the + 1.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) pickers.getChildAt(0)).setValue(c.get(Calendar.YEAR));
        ((NumberPicker) pickers.getChildAt(1)).setValue(c.get(Calendar.MONTH) + 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps 查询 and waits until the list shows this first row and this many rows (the header included). */
    private static void query(RecyclerView list, String firstRow, int count) {
        list.findViewById(R.id.btn_check).performClick();
        // Index 1 skips the header row, which is also included in count.
        waitFor(() -> list.getChildCount() == count && rows(list).get(1).startsWith(firstRow));
    }

    /** The stand-in forgets every token, so the gesture's request is refused; then the worker logs in again. */
    private static void refused(Runnable gesture) throws Exception {
        // Waits out requests already sent, so none of them is the one that gets refused.
        waitForNetwork();
        PharmacyServer.reset();
        // Earlier toasts are cleared, so the re-login toast being waited for must come from this
        // gesture.
        ShadowToast.reset();
        gesture.run();
        waitForToast("登录已失效，请重新登录");
        // Logs admin in again so later requests carry a valid token; every caller here runs as
        // admin.
        login("admin");
    }

    /** Scrolls to the list's end and drags upwards there, which loads the next page. */
    private static void loadMore(RecyclerView list) {
        // Scrolling to the last item and idling lays out the end of the list, so the upward drag
        // starts from there.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 400, 100);
    }

    /** The first row under the header; none while a sort reloads the list. */
    private static String firstRow(RecyclerView list) {
        List<String> rows = rows(list);
        // Returns an empty string while only the header or no row is laid out, so a waitFor on it
        // keeps polling.
        return rows.size() > 1 ? rows.get(1) : "";
    }

    /**
     * Counts the adapter's items whether laid out or not; the 640dp test needs this because a
     * short screen lays out only part of the list.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Ten doctors plus the header fill the first page, and an upward drag from 1500 to 500 loads
     * the next page, adding one row; the first doctor row opens details whose tabs split
     * prescriptions into unpaid, new and paid.
     */
    @Test
    public void achievementOfTheMonthLoadsMoreAndOpensADoctorsPrescriptions() {
        Activity a = open("admin", R.id.iv_achievement, CheckAchievementActivity.class);
        RecyclerView doctors = tab(a, "医生业绩");
        waitFor(() -> doctors.getChildCount() == 11);
        // The header row is the one that begins with the nationwide total.
        assertTrue(texts(doctors.getChildAt(0)).startsWith("全国\n"));
        assertEquals("杭州 张仲文", rows(doctors).get(1).substring(0, 6));
        drag(doctors, 1500, 500);
        waitFor(() -> doctors.getChildCount() == 12);

        doctors.getChildAt(1).performClick();
        Activity info = start(AchievementInfoActivity.class, waitForStarted(a)).get();
        RecyclerView unpaid = tab(info, "待支付");
        waitFor(() -> unpaid.getChildCount() == 1);
        // The unpaid row must match the doctor and city, the state, the patient and method, any
        // middle text, and the amount.
        assertTrue(rows(unpaid).get(0), rows(unpaid).get(0).matches("张仲文 \\(杭州\\) 待支付 患者： 刘建华 \\(膏方\\) .* ¥456.0"));
        RecyclerView all = tab(info, "新开方");
        waitFor(() -> texts(all).contains("陈小燕\n(汤剂)") && texts(all).contains("¥128.0") && texts(all).contains("刘建华"));
        RecyclerView paid = tab(info, "已支付");
        waitFor(() -> texts(paid).contains("陈小燕"));
        // The patient listed as unpaid must not also appear under paid.
        assertFalse(texts(paid).contains("刘建华"));
    }

    /** The lists clear their rows when a reload starts: scrolling before the reply comes must not reach a row that is gone. */
    @Test
    @Config(qualifiers = "w400dp-h640dp")
    public void achievementListsScrollWhileReloadingAndARefusedPageIsAskedForAgain() throws Exception {
        Activity a = open("admin", R.id.iv_achievement, CheckAchievementActivity.class);
        RecyclerView doctors = tab(a, "医生业绩");
        // count is used instead of getChildCount because this shorter screen lays out only part of
        // the list.
        waitFor(() -> count(doctors) == 11);
        // A refused page is not counted as loaded, so asking again brings it and the count reaches
        // 12.
        refused(() -> loadMore(doctors));
        loadMore(doctors);
        waitFor(() -> count(doctors) == 12);

        doctors.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The downward pull reloads the first page and clears the rows until the reply, and the
        // upward drag right after must not reach a row that is gone.
        drag(doctors, 50, 450);
        drag(doctors, 450, 50);
        // Waits for the 11 items to be back and laid out before tapping a sort header.
        waitFor(() -> count(doctors) == 11 && rows(doctors).size() > 1);
        doctors.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        doctors.findViewById(R.id.ll_sort_pay_money).performClick();
        drag(doctors, 450, 50);
        // The sort clears the list and reloads, so the drag that follows starts on an empty list.
        waitFor(() -> count(doctors) == 12); // the list was empty when the finger went up it: the next page came too

        doctors.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        doctors.getChildAt(1).performClick();
        Activity info = start(AchievementInfoActivity.class, waitForStarted(a)).get();
        RecyclerView all = tab(info, "新开方");
        waitFor(() -> count(all) > 0);
        // A refused refresh of the details list leaves it empty rather than keeping the old rows.
        refused(() -> drag(all, 50, 450));
        waitFor(() -> all.getChildCount() == 0);
    }

    /**
     * With the start month three months back the first page still has 11 rows; the name filter
     * cuts it to header plus one, and city item 1 with an empty name gives header plus three rows,
     * all of that city.
     */
    @Test
    public void achievementHeaderFiltersByMonthsNameAndCity() {
        Activity a = open("admin", R.id.iv_achievement, CheckAchievementActivity.class);
        RecyclerView doctors = tab(a, "医生业绩");
        waitFor(() -> doctors.getChildCount() == 11);

        pickMonth(doctors, R.id.tv_start_time, -3);
        query(doctors, "杭州 张仲文 4 3 505.0", 11);
        ((EditText) doctors.findViewById(R.id.et_name)).setText("张");
        query(doctors, "杭州 张仲文 4 3 505.0", 2);

        ((EditText) doctors.findViewById(R.id.et_name)).setText("");
        doctors.findViewById(R.id.tv_city).performClick();
        // Picks item 1 of the city dialog, after which the city label must read that city.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("宁波", ((TextView) doctors.findViewById(R.id.tv_city)).getText().toString());
        query(doctors, "宁波 ", 4);
        for (String row : rows(doctors).subList(1, 4)) {
            assertTrue(row, row.startsWith("宁波 "));
        }

        // An end month four months back is before the start month three months back, so the query
        // is rejected and the four rows stay.
        pickMonth(doctors, R.id.tv_end_time, -4);
        doctors.findViewById(R.id.btn_check).performClick();
        waitForToast("时间选择错误，请重新选择");
        assertEquals(4, doctors.getChildCount());
    }

    @Test
    public void achievementSortHeadersReverseOnTheSecondTap() {
        Activity a = open("admin", R.id.iv_achievement, CheckAchievementActivity.class);
        RecyclerView doctors = tab(a, "医生业绩");
        waitFor(() -> doctors.getChildCount() == 11);
        pickMonth(doctors, R.id.tv_start_time, -3);
        query(doctors, "杭州 张仲文 4 3 505.0", 11);

        doctors.findViewById(R.id.ll_sort_pay_money).performClick();
        waitFor(() -> firstRow(doctors).equals("温州 刘洋 2 2 720.0"));
        doctors.findViewById(R.id.ll_sort_pay_money).performClick();
        waitFor(() -> firstRow(doctors).endsWith(" 0 0.0"));
        doctors.findViewById(R.id.ll_sort_pay_num).performClick();
        waitFor(() -> firstRow(doctors).equals("杭州 张仲文 4 3 505.0"));
        doctors.findViewById(R.id.ll_sort_pay_num).performClick();
        waitFor(() -> firstRow(doctors).endsWith(" 0 0.0"));
        assertEquals(11, doctors.getChildCount());
    }

    /**
     * An area worker gets only their city's five doctors, and the city field opens no dialog: the
     * latest dialog is the same object before and after the tap.
     */
    @Test
    public void achievementOfAnAreaWorkerStaysInItsCityAndListsInviters() {
        Activity a = open("hangzhou", R.id.iv_achievement, CheckAchievementActivity.class);
        RecyclerView doctors = tab(a, "医生业绩");
        waitFor(() -> doctors.getChildCount() == 6);
        for (String row : rows(doctors).subList(1, 6)) {
            assertTrue(row, row.startsWith("杭州 "));
        }
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        doctors.findViewById(R.id.tv_city).performClick();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("杭州", ((TextView) doctors.findViewById(R.id.tv_city)).getText().toString());

        RecyclerView inviters = tab(a, "推广业绩");
        // Header plus two inviters of that city; the name filter then leaves header plus one.
        waitFor(() -> inviters.getChildCount() == 3);
        assertTrue(rows(inviters).get(1).startsWith("杭州 李推广 "));
        assertTrue(rows(inviters).get(2).startsWith("杭州 赵推广 "));
        ((EditText) inviters.findViewById(R.id.et_name)).setText("赵");
        query(inviters, "杭州 赵推广 ", 2);
        // An inviter row opens the same details screen, whose new-prescription tab must hold two
        // patients and not the one shown for the first doctor earlier.
        inviters.getChildAt(1).performClick();
        Activity info = start(AchievementInfoActivity.class, waitForStarted(a)).get();
        RecyclerView all = tab(info, "新开方");
        waitFor(() -> texts(all).contains("周杰") && texts(all).contains("郑秀兰"));
        assertFalse(texts(all).contains("陈小燕"));
    }

    /**
     * Each tab holds three area rows and then a total row, with no header; a downward drag from
     * 100 to 1600 starts a refresh at once, and the rows after it match those before.
     */
    @Test
    public void openedPerAreaRefreshesAndTheTotalRowListsEveryArea() throws Exception {
        Activity a = open("admin", R.id.iv_doctor_open_num, DoctorOpenNumActivity.class);
        RecyclerView today = tab(a, "今天");
        waitFor(() -> today.getChildCount() == 4);
        assertEquals("地区 杭州 开方数 6 支付数 4 支付金额 465.0", rows(today).get(0));
        assertEquals("地区 合计 开方数 12 支付数 8 支付金额 1615.0", rows(today).get(3));
        drag(today, 100, 1600);
        assertTrue(((SwipeRefreshLayout) today.getParent()).isRefreshing());
        waitFor(() -> !((SwipeRefreshLayout) today.getParent()).isRefreshing());
        assertEquals(4, today.getChildCount());
        assertEquals("地区 合计 开方数 12 支付数 8 支付金额 1615.0", rows(today).get(3));

        RecyclerView month = tab(a, "近30天");
        waitFor(() -> month.getChildCount() == 4);
        assertEquals("地区 合计 开方数 18 支付数 13 支付金额 2277.0", rows(month).get(3));
        // The 30-day total row opens the prescription list for every area: ten rows per page, a
        // refused next page, then a retry that reaches all 18.
        month.getChildAt(3).performClick();
        Activity list = start(OpenPrescribeListActivity.class, waitForStarted(a)).get();
        RecyclerView opened = tab(list, "新开方");
        waitFor(() -> opened.getChildCount() == 10);
        refused(() -> drag(opened, 1500, 500));
        drag(opened, 1500, 500);
        waitFor(() -> opened.getChildCount() == 18);
        assertTrue(rows(opened).get(17), rows(opened).get(17).matches("陈晨 \\(宁波\\) 已支付 患者： 宋立新 \\(汤剂\\) .* ¥55.0"));
        RecyclerView unpaid = tab(list, "待支付");
        waitFor(() -> unpaid.getChildCount() == 5);
        // A refused refresh empties the unpaid list.
        refused(() -> drag(unpaid, 100, 1600));
        waitFor(() -> unpaid.getChildCount() == 0);
    }

    @Test
    public void anAreaRowListsThatAreasPrescriptionsOfThePeriodByPayment() {
        Activity a = open("admin", R.id.iv_doctor_open_num, DoctorOpenNumActivity.class);
        RecyclerView today = tab(a, "今天");
        waitFor(() -> today.getChildCount() == 4);
        today.getChildAt(1).performClick();
        Activity list = start(OpenPrescribeListActivity.class, waitForStarted(a)).get();
        RecyclerView all = tab(list, "新开方");
        waitFor(() -> all.getChildCount() == 3);
        for (String row : rows(all)) {
            assertTrue(row, row.contains("(宁波)"));
        }
        RecyclerView unpaid = tab(list, "待支付");
        waitFor(() -> unpaid.getChildCount() == 1);
        assertTrue(rows(unpaid).get(0), rows(unpaid).get(0).matches("陈晨 \\(宁波\\) 待支付 患者： 冯晓东 \\(汤剂\\) .* ¥66.0"));
        RecyclerView paid = tab(list, "已支付");
        waitFor(() -> paid.getChildCount() == 2);
        assertTrue(texts(paid).contains("¥130.0") && texts(paid).contains("¥380.0"));
    }

    @Test
    public void aRefusedRefreshShowsTheServersMessageAndKeepsTheRows() throws Exception {
        Activity a = open("admin", R.id.iv_doctor_open_num, DoctorOpenNumActivity.class);
        RecyclerView today = tab(a, "今天");
        waitFor(() -> today.getChildCount() == 4);
        waitForNetwork(); // the other pages' lists, so that the refused reply is the refresh's
        PharmacyServer.reset();
        drag(today, 100, 1600);
        waitForToast("登录已失效，请重新登录");
        // Unlike the list screens, a refused refresh here only stops the spinner and keeps the
        // totals.
        assertFalse(((SwipeRefreshLayout) today.getParent()).isRefreshing());
        assertEquals("地区 合计 开方数 12 支付数 8 支付金额 1615.0", rows(today).get(3));
    }

    @Test
    public void registeredPerAreaAndTheTotalRowListsEveryAreasDoctors() throws Exception {
        Activity a = open("admin", R.id.iv_doctor_num, DoctorRegisterActivity.class);
        RecyclerView today = tab(a, "今天");
        waitFor(() -> today.getChildCount() == 4);
        drag(today, 100, 1600);
        assertTrue(((SwipeRefreshLayout) today.getParent()).isRefreshing());
        waitFor(() -> !((SwipeRefreshLayout) today.getParent()).isRefreshing());
        assertEquals("地区 杭州 新注册 3 未传证件 1 已认证 2 失败 0", rows(today).get(0));
        assertEquals("地区 合计 新注册 4 未传证件 1 已认证 3 失败 0", rows(today).get(3));
        RecyclerView month = tab(a, "近30天");
        waitFor(() -> month.getChildCount() == 4);
        assertEquals("地区 合计 新注册 11 未传证件 2 已认证 7 失败 1", rows(month).get(3));

        month.getChildAt(3).performClick();
        Activity list = start(RegisterListActivity.class, waitForStarted(a)).get();
        RecyclerView registered = tab(list, "新注册");
        waitFor(() -> registered.getChildCount() == 10);
        assertTrue(rows(registered).get(0), rows(registered).get(0).matches("张仲文 \\(杭州\\) 已认证 邀请人： 李推广 .*"));
        refused(() -> drag(registered, 1500, 500));
        drag(registered, 1500, 500);
        waitFor(() -> registered.getChildCount() == 11);
        // Index 10, the eleventh row, is the one fetched by the retried page.
        assertTrue(rows(registered).get(10), rows(registered).get(10).matches("何静 \\(温州\\) 未传证件 邀请人： 孙推广 .*"));
        refused(() -> drag(registered, 100, 1600));
        waitFor(() -> registered.getChildCount() == 0);
    }

    @Test
    public void anAreaRowListsThatAreasDoctorsByStateWithTheirSex() {
        Activity a = open("admin", R.id.iv_doctor_num, DoctorRegisterActivity.class);
        RecyclerView month = tab(a, "近30天");
        waitFor(() -> month.getChildCount() == 4);
        assertEquals("地区 宁波 新注册 4 未传证件 0 已认证 2 失败 1", rows(month).get(1));
        month.getChildAt(1).performClick();
        Activity list = start(RegisterListActivity.class, waitForStarted(a)).get();
        RecyclerView registered = tab(list, "新注册");
        waitFor(() -> registered.getChildCount() == 4);
        RecyclerView applied = tab(list, "待审核");
        waitFor(() -> applied.getChildCount() == 1);
        assertTrue(rows(applied).get(0).startsWith("吴佳 (宁波) 待审核 邀请人： 王推广 "));
        assertEquals(R.drawable.account_woman, sexIcon(applied.getChildAt(0)));
        RecyclerView refused = tab(list, "失败");
        waitFor(() -> refused.getChildCount() == 1);
        assertTrue(rows(refused).get(0).startsWith("郑伟 (宁波) 认证失败 "));
        assertEquals(R.drawable.account_man, sexIcon(refused.getChildAt(0)));
        RecyclerView authenticated = tab(list, "已认证");
        waitFor(() -> authenticated.getChildCount() == 2);
    }

    /**
     * Reads back which drawable resource the row's iv_sex image was created from.
     */
    private static int sexIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId();
    }
}
