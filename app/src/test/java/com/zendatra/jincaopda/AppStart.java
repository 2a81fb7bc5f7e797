package com.zendatra.jincaopda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): Robolectric starts MyApplication and the manifest's launcher activity against the backend
 * stand-in, prints the texts on the screen and writes a screenshot to target/screen.png.
 * Not a test: its name keeps it out of the test run; `-Dtest=AppStart` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Uses the manifest's launcher entry, so whatever activity is the launcher gets started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // A condition that is already true still idles the main looper once, so posted work runs
        // before the texts are read.
        waitFor(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + texts(activity));
        View root = activity.getWindow().getDecorView();
        // The qualifiers give 360 x 640 dp at xhdpi (2x), which makes a 720 x 1280 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the app module, hence the printed
        // app/target path.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: app/target/screen.png");
    }
}
