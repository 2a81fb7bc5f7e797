package com.zendatra.jincaopda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.ui.LoginActivity;
import com.zendatra.jincaopda.ui.MedicineStateListActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pharmacy.backend.PharmacyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the backend stand-in, started fresh from its data file for each test. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    @Before
    public void startBackend() throws Exception {
        // Reset after start so each test begins from the data file, whatever earlier tests
        // changed.
        PharmacyServer.start();
        PharmacyServer.reset();
        // The token is static, so without this a test would inherit the previous test's login.
        Constants.token = "";
    }

    /** FileProvider keeps the folders it resolved in a static cache, but each test has new data folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads the private field by name; if the support library renames it, NoSuchFieldException
        // fails every test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Idles the main looper until the condition holds (the stand-in answers on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        // A 20 s limit in real time. fail throws, which is the only way out of the loop besides
        // the condition.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before checking, so main-looper work already posted runs even when the
            // condition already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // Gives OkHttp's threads time to deliver replies between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the toast with this text. */
    public static void waitForToast(String text) {
        // Compares only the latest toast, so a matching toast followed by another one is missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until every request the app sent has been answered and its answer handled on the main looper. */
    public static void waitForNetwork() {
        // Only OkGo's client is watched; requests sent through any other client are not counted.
        okhttp3.Dispatcher dispatcher = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        // a reply is posted before its call counts as finished, and handling it may send the next request
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits until the activity starts another one and returns its Intent. */
    public static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes what it returns, so each call yields the next start. The
        // array lets the lambda store it.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the launcher's login screen. */
    public static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in through the login screen and starts the home screen with the Intent the app builds. */
    public static MedicineStateListActivity login(String loginName) {
        LoginActivity login = startLogin();
        ((EditText) login.findViewById(R.id.et_name)).setText(loginName);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent home = waitForStarted(login);
        assertNotNull(home.getComponent());
        // Starts the home screen with the app's own Intent, so its extras arrive as the app set
        // them.
        return start(MedicineStateListActivity.class, home).get();
    }

    /** Picks the item with this text in the 拍照 / 相册 SelectDialog the screen shows. */
    public static void selectItem(String item) {
        // The dialog must already be shown; getLatestDialog gives the most recent one.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_select);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    /** Answers the camera the activity started: writes a small JPEG to its EXTRA_OUTPUT uri. */
    public static void answerCamera(Activity activity) throws IOException {
        Intent camera = waitForStarted(activity);
        takePicture(activity, camera);
        // Null data, as camera apps return when writing to EXTRA_OUTPUT, so the screen must read
        // the uri it handed out.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** As answerCamera, but the system destroys the screen while the camera is open and hands the result to the screen it makes anew. */
    public static <A extends Activity> A answerCameraAfterRecreation(ActivityController<A> screen) throws IOException {
        // Also gives the requestCode, which the recreated screen needs. There is no waiting here,
        // so the camera must already have been started.
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        takePicture(screen.get(), camera.intent);
        // Recreated before the result arrives, so the new instance only knows the photo uri if it
        // kept it in its saved state.
        screen.recreate();
        // Delivered straight to the new instance by request code, since receiveResult matches
        // against the old one's started Intent.
        shadowOf(screen.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        return screen.get();
    }

    private static void takePicture(Activity activity, Intent camera) throws IOException {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // Width 64 is what browse asserts, showing the picture taken is the one displayed.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Starts the screen and waits for the replies to what it sends at its start (some load in onCreate and again in onResume). */
    public static <A extends Activity> ActivityController<A> start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        waitForNetwork();
        return controller;
    }

    /** The texts of the visible TextViews (buttons included) under the view, in order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder sb) {
        // Skips invisible and gone views together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and each text ends with a newline, so a caller can match a
        // whole line with text + "\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Scrolls the screen's list (R.id.rl_list) until the item showing this text is laid out, and returns that item. */
    public static View listItem(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.rl_list);
        // Waits for the first load before scanning.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // RecyclerView lays out only rows near the visible area. Each position is scrolled to,
            // and layout is given 50 ms, before the children are searched.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError(text + " is not listed");
    }
}
