/*
 * Runs one prescription through its processing steps on a single screen. initView reads the order
 * from the launching intent and, by its status, sets the step number, progress image and
 * action-button label. From the order's last update time it may also start a countdown of soak or
 * boil time. Each tap on the action button updates the views and posts the current status to the
 * one-step endpoint; the response class passed to commitTime picks the follow-up, either
 * restarting the countdown through handler2 or reloading the step history into ll_process. Photos
 * are chosen, previewed, uploaded and then reported to the same endpoint, which closes the screen
 * unless the server answers weigh. A background ticker thread posts one message a second to
 * handler2, which makes every countdown change on the main thread.
 */
package com.zendatra.jincaopda.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.CameraActyivity;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.common.OrderStatus;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.FinshSoakResponse;
import com.zendatra.jincaopda.net.response.GrabMedicineResponse;
import com.zendatra.jincaopda.net.response.LoginResponse;
import com.zendatra.jincaopda.net.response.OrderProcessResponse;
import com.zendatra.jincaopda.net.response.PicResponse;
import com.zendatra.jincaopda.net.response.UpLoadPicResponse;
import com.zendatra.jincaopda.utils.CommonUtils;
import com.zendatra.jincaopda.utils.DateFormatUtil;
import com.zendatra.jincaopda.utils.LoadDialogUtil;
import com.zendatra.jincaopda.utils.PermissionsUtil;
import com.zendatra.jincaopda.utils.PrintLabel;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.zendatra.jincaopda.widget.ColorArcProgressBar;
import com.zendatra.jincaopda.widget.SelectDialog;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the base class's image hooks (uploadImgompressSuccess after compression,
 * uploadImgSuccess after upload), and receives replies to getNetData requests in doGetDataSuccess.
 */
public class DecoctionActivity extends CameraActyivity implements View.OnClickListener {

    private static final int CASE_CAMERA = 1000;
    private final int SPECIAL_TIME = 15 * 60;
    private ColorArcProgressBar colorArcProgressBar;
    private ImageView iv_title;
    private TextView tv_progress;
    private TextView tv_copy;
    private Button b_print;
    private FrameLayout fl_image;
    private FrameLayout fl_time;
    private FrameLayout fl_handing;
    private ImageView imageView;
    private TextView tv_start;
    private LinearLayout ll_process;
    private GrabMedicineResponse.DataBean dataBean = null;
    private EditText et_time;
    private EditText et_num;
    private String title;
    /**
     * Keeps ticker loops running. handler2 sets it false once remainingTime reaches zero, and only
     * the tap in soak status sets it back to true, so a ticker started later in other states exits
     * at once if it was cleared.
     */
    private boolean istosp = true;
    /**
     * Each MyThreadSec stores itself here when it starts, so an older loop sees a different thread
     * and leaves; starting a ticker replaces the running one instead of adding a second.
     */
    private volatile Thread ticker;//只让最新的计时线程走秒

    /**
     * Captured once in initView; every elapsed-time check in this class, including the one on a
     * later tap, compares against the moment the screen opened, not the current clock.
     */
    private long sysTime = 0L;
    /**
     * Boil length in seconds typed in setTimeDialog; commitTime sends it as boilTime only while
     * the status is soak and the value is above zero.
     */
    private long decoct_time = 0L;
    private PermissionsUtil permissionsUtil;
    private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //    剩余时间（秒）
    private long remainingTime = 0;
    /**
     * Step durations in seconds from the order; they are multiplied by 1000 before being added to
     * millisecond timestamps.
     */
    private long soakTime = 0;
    private long boilTime = 0;
    private long beforeTime = 0;
    private long afterTime = 0;
    Uri uri = null;
    private Bitmap obmp;
    private File newFile;

    @Override
    public String getTitleName() {
        return title;
    }

    @Override
    public void initView() {
        // Order passed by the previous screen under the key dataBean; every status decision below
        // reads its orderStatus, specialHandle and handleType.
        dataBean = (GrabMedicineResponse.DataBean) getIntent().getSerializableExtra("dataBean");
        setTitleLayout(true);
        setGoBack(true);
        setFinishAdmin(false);
        setTitle(dataBean.getMemberName() + "的处方");
        sysTime = System.currentTimeMillis();
        colorArcProgressBar = (ColorArcProgressBar) findViewById(R.id.bar2);
        iv_title = (ImageView) findViewById(R.id.iv_title);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        fl_image = (FrameLayout) findViewById(R.id.fl_image);
        fl_time = (FrameLayout) findViewById(R.id.fl_time);
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        b_print = (Button) findViewById(R.id.b_print);
        fl_handing = (FrameLayout) findViewById(R.id.fl_handing);
        ll_process = (LinearLayout) findViewById(R.id.ll_process);
        imageView = (ImageView) findViewById(R.id.iv_image);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_copy.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        b_print.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        if (dataBean == null) {
            ToastUtill.shortToast("数据错误");
            return;
        }
//        总（浸泡）煎煮时间
        soakTime = dataBean.getSoakTime();
        boilTime = dataBean.getBoilTime();
        afterTime = dataBean.getAfterTime();
        beforeTime = dataBean.getBeforeTime();

        // Waiting to soak: the deadline is updateTime plus soakTime*1000 ms. If that time has
        // passed, the button shows at once; otherwise the remaining whole seconds are computed and
        // a ticker is started.
        if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {
//                待浸泡
            fl_time.setVisibility(View.VISIBLE);
            iv_title.setImageResource(R.drawable.state_three);
            tv_progress.setText("2");
            fl_handing.setVisibility(View.GONE);
            colorArcProgressBar.setMaxValues(soakTime);
            if (sysTime >= DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM) + soakTime * 1000) {
                remainingTime = 0;
                tv_start.setVisibility(View.VISIBLE);
            } else {
                //剩余多少秒
                remainingTime = ((soakTime * 1000 - sysTime + DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM)) / 1000);
                tv_start.setVisibility(View.GONE);
                new Thread(new MyThreadSec()).start();
            }
            // An order whose special handling starts with F gets the label 先煎 and keeps the button
            // visible even while the soak countdown runs; handler2 also keeps it visible in this
            // state.
            if (dataBean.getSpecialHandle().startsWith("F")) {
                tv_start.setText("先煎");
                tv_start.setVisibility(View.VISIBLE);
            } else {
                tv_start.setText("完成泡药");
            }
        } else if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {
//                    进行中
            fl_handing.setVisibility(View.GONE);
            fl_time.setVisibility(View.VISIBLE);
            iv_title.setImageResource(R.drawable.state_four);
            tv_progress.setText("2");
            tv_start.setText("开始煎药");
        } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {//待煎药
            // Orders handled as powder skip boiling and go straight to the packaging view.
            if (dataBean.getHandleType().equals("powder")) {
                fl_handing.setVisibility(View.VISIBLE);
                tv_start.setText("打包");
                b_print.setVisibility(View.VISIBLE);
                tv_progress.setText("3");
                iv_title.setImageResource(R.drawable.state_five);
            } else {
                fl_time.setVisibility(View.VISIBLE);
                fl_handing.setVisibility(View.GONE);
                colorArcProgressBar.setMaxValues(dataBean.getBoilTime());
                // Same deadline arithmetic as the soak branch but with boilTime: boilTime 2400 s
                // and an update 2400000 ms or more before sysTime give remainingTime 0 and a
                // visible button.
                if (sysTime >= DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM) + dataBean.getBoilTime() * 1000) {
                    remainingTime = 0;
                    tv_start.setVisibility(View.VISIBLE);
                } else {
                    //剩余多少秒
                    remainingTime = ((dataBean.getBoilTime() * 1000 - sysTime + DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM)) / 1000);
                    tv_start.setVisibility(View.GONE);
                    new Thread(new MyThreadSec()).start();
                }
                // A leading A keeps the button visible as 后下 during the boil; otherwise the 加工完成
                // label is shown only if the countdown is already at zero.
                if (dataBean.getSpecialHandle().startsWith("A")) {
                    tv_start.setVisibility(View.VISIBLE);
                    tv_start.setText("后下");
                } else {
                    if (remainingTime == 0) {
                        tv_start.setVisibility(View.VISIBLE);
                    } else {
                        tv_start.setVisibility(View.GONE);
                    }
                    tv_start.setText("加工完成");
                }
                tv_progress.setText("3");
                iv_title.setImageResource(R.drawable.state_five);
                b_print.setVisibility(View.VISIBLE);
            }
        } else if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus())) {
            fl_handing.setVisibility(View.GONE);
            if ("powder".equals(dataBean.getHandleType())) { //如果全部是颗粒,没有煎药流程
                tv_start.setText("开始加工");
                fl_time.setVisibility(View.GONE);
            } else {
                tv_start.setText("开始泡药");
                fl_time.setVisibility(View.VISIBLE);
            }
            remainingTime = soakTime;
            colorArcProgressBar.setMaxValues(soakTime);
            iv_title.setImageResource(R.drawable.state_two);
            tv_progress.setText("1");
        } else if (OrderStatus.handling.toString().equals(dataBean.getOrderStatus())) {
//                            加工中
            fl_handing.setVisibility(View.VISIBLE);
            tv_start.setText("加工完成");
            b_print.setVisibility(View.VISIBLE);
            tv_progress.setText("3");
            iv_title.setImageResource(R.drawable.state_five);
        } else if (OrderStatus.specialHandle.toString().equals(dataBean.getOrderStatus())) {
//                    特殊处理
            if (dataBean.getHandleType().equals("powder")) {
                fl_handing.setVisibility(View.VISIBLE);
                tv_start.setText("打包");
                b_print.setVisibility(View.VISIBLE);
                tv_progress.setText("3");
                iv_title.setImageResource(R.drawable.state_five);
            } else {
                fl_time.setVisibility(View.VISIBLE);
                fl_handing.setVisibility(View.GONE);
                colorArcProgressBar.setMaxValues(dataBean.getBoilTime());
                if (sysTime >= DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM) + dataBean.getBoilTime() * 1000) {
                    remainingTime = 0;
                    tv_start.setVisibility(View.VISIBLE);
                } else {
                    //剩余多少秒
                    remainingTime = ((dataBean.getBoilTime() * 1000 - sysTime + DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM)) / 1000);
                    tv_start.setVisibility(View.GONE);
                    new Thread(new MyThreadSec()).start();
                }
                tv_progress.setText("3");
                iv_title.setImageResource(R.drawable.state_five);
                tv_start.setText("打包");
                b_print.setVisibility(View.VISIBLE);
            }
        } else if (OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())) {
//                待上传图片
            b_print.setVisibility(View.VISIBLE);
            if (dataBean.getSpecialHandle().startsWith("M")) {
                tv_start.setText("烊化");
            } else {
                tv_start.setText("打包");
            }
        }
        // Reached only when dataBean is non-null; doGetDataSuccess draws the history reply into
        // ll_process.
        getOrderRecord();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_decoction;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_copy:
                showChoosePicDialog("");
                break;
            // Branches on dataBean's orderStatus, which changes only when a commit reply arrives
            // in doGetDataSuccess; the views here are updated before the request is sent.
            case R.id.tv_start:
                if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {//待浸泡在浸泡
                    iv_title.setImageResource(R.drawable.state_four);
                    tv_start.setVisibility(View.VISIBLE);
                    // Removing F with String.replace removes every F in the string, so handler2 no
                    // longer forces the button visible; it then shows only if the soak countdown
                    // has already ended.
                    if (dataBean.getSpecialHandle().startsWith("F")) {
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("F", ""));
                        if (remainingTime == 0) {
                            tv_start.setVisibility(View.VISIBLE);
                        } else {
                            tv_start.setVisibility(View.GONE);
                        }
                    }
                    tv_start.setText("开始煎药");
                    // A FinshSoakResponse reply only stores the new status and reloads history; no
                    // ticker is restarted.
                    commitTime(FinshSoakResponse.class);
                } else if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {
                    // Starting the boil resets the countdown to the full boilTime and re-enables
                    // tickers before the request is sent.
                    remainingTime = boilTime;
                    istosp = true;
                    colorArcProgressBar.setMaxValues(remainingTime);
                    tv_progress.setText("3");
                    iv_title.setImageResource(R.drawable.state_five);
                    tv_start.setVisibility(View.GONE);
                    if (dataBean.getSpecialHandle().startsWith("A")) {
                        tv_start.setText("后下");
                        tv_start.setVisibility(View.VISIBLE);
                    } else {
                        tv_start.setText("加工完成");
                    }
                    // LoginResponse is used so that the reply sends message 2 to handler2, which
                    // starts the ticker for the boil countdown.
                    commitTime(LoginResponse.class);
                } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
                    //待煎药在加工-完成
                    b_print.setVisibility(View.VISIBLE);
                    iv_title.setImageResource(R.drawable.state_six);
                    tv_start.setVisibility(View.VISIBLE);
                    // The branch is chosen by the button's current text, so the labels set in
                    // initView and on earlier taps act as sub-steps within waitDecoctMedicine.
                    if ("后下".equals(tv_start.getText().toString())) {
                        fl_time.setVisibility(View.VISIBLE);
                        tv_copy.setVisibility(View.GONE);
                        // Compares the screen-open time with updateTime + afterTime*1000; once
                        // past it, A is removed so the next tap takes the 加工完成 path. Example:
                        // afterTime 300 s and an update 360 s before opening are past the
                        // deadline, so the label becomes 加工完成.
                        if (sysTime > DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM) + dataBean.getAfterTime() * 1000) {
                            dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("A", ""));
                            tv_start.setText("加工完成");
                        } else {
                            tv_start.setText("后下");
                        }
                        // The step is recorded either way with FinshSoakResponse, which reloads
                        // history without restarting the timer.
                        commitTime(FinshSoakResponse.class);
                    } else if ("加工完成".equals(tv_start.getText().toString())) {
                        fl_time.setVisibility(View.GONE);
                        if (dataBean.getSpecialHandle().startsWith("M")) {
                            tv_start.setText("烊化");
                        } else {
                            tv_start.setText("打包");
                        }
                        commitTime(FinshSoakResponse.class);
                    }
                } else if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus())) {//泡药中加工完成
                    tv_progress.setText("2");
                    iv_title.setImageResource(R.drawable.state_three);
                    if ("powder".equals(dataBean.getHandleType())) { //如果全部是颗粒,没有煎药流程
                        tv_start.setVisibility(View.VISIBLE);
                        tv_start.setText("完成加工");
                        b_print.setVisibility(View.VISIBLE);
                        tv_progress.setText("3");
                        iv_title.setImageResource(R.drawable.state_five);
                    } else if (dataBean.getSpecialHandle().startsWith("F")) {
                        tv_start.setText("先煎");
                        tv_start.setVisibility(View.VISIBLE);
                    } else {
                        tv_start.setVisibility(View.GONE);
                        tv_start.setText("完成泡药");
                    }
                    // The LoginResponse reply starts a ticker through handler2 message 2, counting
                    // down the soakTime that initView loaded into remainingTime.
                    commitTime(LoginResponse.class);
                } else if (OrderStatus.handling.toString().equals(dataBean.getOrderStatus())) {//加工中上传照片
                    fl_handing.setVisibility(View.GONE);
                    iv_title.setImageResource(R.drawable.state_six);
                    tv_start.setVisibility(View.VISIBLE);
                    fl_time.setVisibility(View.GONE);
                    fl_image.setVisibility(View.VISIBLE);
                    tv_copy.setVisibility(View.VISIBLE);
                    tv_start.setText("打包");
                    commitTime(LoginResponse.class);
                } else if (OrderStatus.specialHandle.toString().equals(dataBean.getOrderStatus())) {
//                        特殊处理
                    b_print.setVisibility(View.VISIBLE);
                    // Zeroing remainingTime makes a running ticker stop and show the button on its
                    // next tick.
                    remainingTime = 0;
                    iv_title.setImageResource(R.drawable.state_six);
                    tv_start.setVisibility(View.VISIBLE);
                    fl_time.setVisibility(View.GONE);
                    fl_image.setVisibility(View.VISIBLE);
                    tv_copy.setVisibility(View.VISIBLE);
                    if ("完成".equals(tv_start.getText().toString())) {
                        if (newFile != null) {
                            uploadImgFile(newFile, UpLoadPicResponse.class);
                        }
                    } else {
                        showChoosePicDialog(dataBean.getOrderNo() + "_3");
                    }

                } else if (OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())) {
                    b_print.setVisibility(View.VISIBLE);
                    fl_image.setVisibility(View.VISIBLE);
                    tv_copy.setVisibility(View.VISIBLE);
                    // For an M-prefixed order not handled as powder, the first tap only records
                    // the 烊化 step and clears M; photo handling then follows the same 完成 pattern as
                    // above.
                    if (dataBean.getSpecialHandle().startsWith("M") && !"powder".equals(dataBean.getHandleType())) {
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("M", ""));
                        tv_start.setText("打包");
                        commitTime(LoginResponse.class);
                    } else {
                        if ("完成".equals(tv_start.getText().toString())) {
                            if (newFile != null) {
                                uploadImgFile(newFile, UpLoadPicResponse.class);
                            }
                        } else {
                            showChoosePicDialog(dataBean.getOrderNo() + "_3");
                        }
                    }
                }
                break;
            case R.id.b_print:
                // The printer port is a static field on MedicineStateListActivity, so printing
                // needs a connection made on that screen.
                if (MedicineStateListActivity.mPort == null) {
                    ToastUtill.shortToast("蓝牙连接失败 请重新连接打印机");
                    break;
                }
                if (dataBean == null) {
                    ToastUtill.shortToast("数据丢失 请重新登陆APP");
                    break;
                }
                setNumDialog();
                break;

        }
    }

    /**
     * Reads the token from shared preferences, while commit requests use Constants.token; the
     * OrderProcessResponse type routes the reply to the history-drawing branch.
     */
    private void getOrderRecord() {
        HttpParams params = new HttpParams();
        params.put("token", SPUtil.get(mContext, "token", "").toString());
        params.put("prescriptionNo", dataBean.getOrderNo());
        getNetData("https://app.example:8443/api/prescription/handle/record", params, true, null, OrderProcessResponse.class);
    }

    /**
     * Posts the order's current local status; the server's reply data becomes the new orderStatus
     * in doGetDataSuccess. The class argument selects the response type that is parsed, and so
     * which follow-up branch runs.
     */
    private <T extends BaseResponse> void commitTime(@NonNull final Class<T> responseData) {
        HttpParams params = new HttpParams();
        params.put("prescriptionNo", dataBean.getOrderNo());
        params.put("prescriptionStatus", dataBean.getOrderStatus());
        params.put("token", Constants.token);
        if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus()) && decoct_time > 0) {//煎煮时长
            params.put("boilTime", decoct_time);
        }
        getNetData("https://app.example:8443/api/prescription/handle/oneStep", params, true, tv_start, responseData);
    }

    /**
     * Dispatches on the reply type: LoginResponse stores the returned status and restarts the
     * ticker; PicResponse ends the flow; FinshSoakResponse stores the status and reloads history;
     * OrderProcessResponse redraws the history.
     */
    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        if (datas instanceof LoginResponse) {
            dataBean.setOrderStatus(((LoginResponse) datas).getData());
            // The ticker is started through a message on handler2 rather than directly from this
            // callback.
            Message message = new Message();
            message.what = 2;
            handler2.sendMessage(message);
        } else if (datas instanceof PicResponse) {
            String type = ((PicResponse) datas).getData();
            // A returned value of weigh leaves the screen open; any other value, including null,
            // shows the toast and finishes.
            if (!"weigh".equals(type)) {
                tv_progress.setText("3");
                ToastUtill.shortToast("图片上传成功，煎药流程完成");
                finish();
            }
        } else if (datas instanceof FinshSoakResponse) {
            dataBean.setOrderStatus(((FinshSoakResponse) datas).getData());
            getOrderRecord();
        } else if (datas instanceof OrderProcessResponse) {
            // Clearing first keeps repeated history loads from stacking duplicate rows.
            if (ll_process.getChildCount() > 0) {
                ll_process.removeAllViews();
            }
            List<OrderProcessResponse.DataBean> list = new ArrayList<>();
            if (datas != null) {
                list.addAll(((OrderProcessResponse) datas).getData());
                //创建流程
                for (int i = 0; i < list.size(); i++) {
                    if (i == 0) {
                        ImageView iv_circle = new ImageView(this);
                        iv_circle.setImageResource(R.drawable.process_icon);
                        ll_process.addView(iv_circle);

                        ImageView v_line = new ImageView(this);
                        v_line.setImageResource(R.drawable.process_line);
                        ll_process.addView(v_line);

                        TextView tv_status = new TextView(this);
                        tv_status.setText(list.get(i).getOrderStatusCN());
                        tv_status.setTextSize(16);
                        tv_status.setGravity(Gravity.CENTER);
                        ll_process.addView(tv_status);

                        TextView tv_time = new TextView(this);
                        tv_time.setGravity(Gravity.CENTER);
                        tv_time.setText(list.get(i).getCreateTime());
                        ll_process.addView(tv_time);
                    } else {
                        ImageView v_line = new ImageView(this);
                        v_line.setImageResource(R.drawable.process_line);
                        ll_process.addView(v_line);

                        ImageView iv_circle = new ImageView(this);
                        iv_circle.setImageResource(R.drawable.process_icon);
                        ll_process.addView(iv_circle);

                        ImageView view_line = new ImageView(this);
                        view_line.setImageResource(R.drawable.process_line);
                        ll_process.addView(view_line);

                        TextView tv_status = new TextView(this);
                        tv_status.setText(list.get(i).getOrderStatusCN());
                        tv_status.setTextSize(16);
                        tv_status.setGravity(Gravity.CENTER);
                        ll_process.addView(tv_status);

                        TextView tv_time = new TextView(this);
                        tv_time.setGravity(Gravity.CENTER);
                        tv_time.setText(list.get(i).getCreateTime());
                        ll_process.addView(tv_time);
                    }

                }
            }
        }
    }


    /**
     * The value entered is in minutes: 40 becomes 2400 seconds in decoct_time, and an empty field
     * resets it to 0 so commitTime leaves out boilTime.
     */
    public void setTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入煎药时间");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        builder.setView(view);
        et_time = (EditText) view.findViewById(R.id.et_time);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("".equals(et_time.getText().toString())) {
                    decoct_time = 0;
                } else {
                    decoct_time = Long.parseLong(et_time.getText().toString()) * 60;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Index 0 is 拍照 and 1 is 相册, matching the order of names; both pass the process tag to
     * getCameraPermissions, which takes the capture from there.
     */
    private void showChoosePicDialog(String orderNoInfo) {
        List<String> names = new ArrayList<>();
        names.add("拍照");
        names.add("相册");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        getCameraPermissions(0, "process", "");
                        break;
                    case 1:
                        getCameraPermissions(1, "process", "");
                        break;
                }
            }
        }, names);
    }

    /**
     * Showing a dialog for a finishing activity can fail with a bad window token, so show is
     * skipped then; the dialog is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Receives the server's reply to the file upload; its data goes out as image in a second
     * oneStep request, whose PicResponse ends the flow. If data is null, nothing is sent.
     */
    @Override
    protected void uploadImgSuccess(UpLoadPicResponse response) {
        if (response.getData() != null) {
            HttpParams params = new HttpParams();
            params.put("prescriptionNo", dataBean.getOrderNo());
            params.put("prescriptionStatus", dataBean.getOrderStatus());
            params.put("image", response.getData());
            params.put("token", Constants.token);
            getNetData("https://app.example:8443/api/prescription/handle/oneStep", params, true, null, PicResponse.class);
        }
    }

    /**
     * In check status the compressed file is uploaded at once. In any other status it is shown for
     * review and kept in newFile, and the label 完成 makes the next action-button tap upload it.
     */
    @Override
    protected void uploadImgompressSuccess(File file) {
        if (OrderStatus.check.toString().equals(dataBean.getOrderStatus())) {
            uploadImgFile(file, UpLoadPicResponse.class);
        } else {
            fl_image.setVisibility(View.VISIBLE);
            Bitmap bitmap = readBitmapByPath(file.getAbsolutePath());
            imageView.setImageBitmap(bitmap);
            tv_start.setText("完成");
            newFile = file;
        }
    }

    /**
     * Decodes through the file descriptor with a 32 KB temp buffer; returns null when the file
     * cannot be opened, and closes the stream in finally whether decoding succeeded or not.
     */
    public static Bitmap readBitmapByPath(String path) {
        Bitmap bitmap = null;
        /*加载图片*/
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        bfOptions.inTempStorage = new byte[32 * 1024];

        File file = new File(path);

        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            if (fs != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (fs != null) {

                try {
                    fs.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }

            }
        }

        return bitmap;

    }

    /**
     * Created as a field on the main thread, so ticks posted from ticker threads run here, where
     * views may be changed. what 1 is a one-second tick, 2 starts a ticker, 3 dismisses the
     * loading dialog.
     */
    private final Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // While the countdown runs, the button stays visible only for the special step
                    // that matches the current status (F with waitSoak, A with waitDecoctMedicine,
                    // M with decoctMedicine); otherwise it stays hidden until time runs out.
                    if (dataBean.getSpecialHandle().startsWith("F") && OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {
                        tv_start.setVisibility(View.VISIBLE);
                    } else if (dataBean.getSpecialHandle().startsWith("A") && OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
                        tv_start.setVisibility(View.VISIBLE);
                    } else if (dataBean.getSpecialHandle().startsWith("M") && OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())) {
                        tv_start.setVisibility(View.VISIBLE);
                    } else {
                        tv_start.setVisibility(View.GONE);
                    }
                    // At zero the flag stops every ticker loop and the button is shown; the early
                    // return skips the decrement, so remainingTime does not go below 0 here.
                    if (remainingTime <= 0) {
                        istosp = false;
                        tv_start.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Decrement, then redraw: from 1200 the arc is set to 1199 and its text to
                    // CommonUtils.change(1199).
                    remainingTime = remainingTime - 1;
                    colorArcProgressBar.setCurrentValues(remainingTime);
                    String change = CommonUtils.change(remainingTime);
                    colorArcProgressBar.setContent(change);
                    change.split("：");
                    break;
                }
                case 2: {
                    new Thread(new MyThreadSec()).start();
                    break;
                }
                case 3: {
                    LoadDialogUtil.dimiss(mContext);
                    break;
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Loops while istosp is true and this thread is still the registered ticker, sleeping one
     * second before each tick message; an interruption is swallowed and the loop goes on.
     */
    public class MyThreadSec implements Runnable {
        public void run() {
            // Registering before the loop lets the most recently started thread win the check
            // below.
            ticker = Thread.currentThread();
            while (istosp && ticker == Thread.currentThread()) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    handler2.sendMessage(msg);
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void setNumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入打印标签纸的数量");
        View view = LayoutInflater.from(this).inflate(R.layout.num_dialog, null);
        builder.setView(view);
        et_num = (EditText) view.findViewById(R.id.et_num);
        // The default label count is treatmentNum times treatmentPer, each parsed by
        // CommonUtils.stringToInt; 7 and 2 give 14.
        int i = CommonUtils.stringToInt(dataBean.getTreatmentNum()) * CommonUtils.stringToInt(dataBean.getTreatmentPer());
        et_num.setText(i + "");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field only shows a toast; any other text is parsed with Integer.valueOf
                // and passed to PrintLabel as the number of labels.
                if ("".equals(et_num.getText().toString())) {
                    ToastUtill.shortToast("请输入打印张数");
                } else {
                    PrintLabel.printlable(DecoctionActivity.this, MedicineStateListActivity.mPort, dataBean, Integer.valueOf(et_num.getText().toString()));

                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

}
