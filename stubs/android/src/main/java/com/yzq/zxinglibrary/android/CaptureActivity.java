// Stand-in for com.yzq.zxinglibrary's CaptureActivity: the camera QR scanner is a device, so this screen cannot scan;
// it says so and, on back, finishes with RESULT_CANCELED (a real scan returns RESULT_OK with "codedContent").
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫码需要相机扫描器，此处无法扫描，请按返回");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
