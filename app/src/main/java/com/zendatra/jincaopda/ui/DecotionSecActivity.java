/*
 * Drives one prescription order through the decoction workflow on a single screen: soaking,
 * boiling, powdering, packing and the extra steps flagged by leading letters of specialHandle (F,
 * A, M, O, P), plus label printing. initView reads the order from the starting intent and builds
 * the screen for its current status, restarting a countdown from the stored update time where a
 * timed step is under way. onClick sends a status advance through commitTime, or starts a photo
 * pick whose compressed file comes back in uploadImgompressSuccess and is uploaded from a confirm
 * button. doGetDataSuccess receives every server reply and tells them apart by response type: it
 * writes the returned status into dataBean, restarts the countdown and reloads the stage record
 * list. The button handlers, the countdown callbacks and the reply handler all share dataBean,
 * runTime, haveProcess and isMoreProess, so a change to one flow can change the others.
 */
package com.zendatra.jincaopda.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.adapter.ShowStatueAdapter;
import com.zendatra.jincaopda.base.CameraActyivity;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.common.OrderStatus;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.GrabMedicineResponse;
import com.zendatra.jincaopda.net.response.LoginResponse;
import com.zendatra.jincaopda.net.response.OrderProcessResponse;
import com.zendatra.jincaopda.net.response.PicResponse;
import com.zendatra.jincaopda.net.response.UpLoadPicResponse;
import com.zendatra.jincaopda.ui.imageshow.BrowseImageActvity;
import com.zendatra.jincaopda.utils.CommonUtils;
import com.zendatra.jincaopda.utils.DateFormatUtil;
import com.zendatra.jincaopda.utils.PrintLabel;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.zendatra.jincaopda.widget.SelectDialog;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DecotionSecActivity extends CameraActyivity implements View.OnClickListener {

    // 包含控件
    private ImageView imageView;
    /**
     * The order being processed, taken from the intent in initView. Its status and specialHandle
     * are changed locally as steps complete, and each special-step letter is removed from
     * specialHandle once that step has been done.
     */
    private GrabMedicineResponse.DataBean dataBean = null;
    private ImageView imageView2;
    private TextView tv_statue;
    private Button btn_camera, btn_soak_statue, btn_replay, btn_finish_carmera;
    private TextView btn_finish;//完成图片上传

    //指定区域的图片展示
    private FrameLayout fl_image;
    private RelativeLayout rl_soak_boil, rl_camera;
    private EditText et_num;//打印标签纸的张数

    /**
     * Stage records shown by the adapter. doGetDataSuccess refills this same list instance, so the
     * adapter, which was built on it, sees the new rows.
     */
    private List<OrderProcessResponse.DataBean> list = new ArrayList<>();
    private RecyclerView rv_list;//显示订单列表的控件
    private ShowStatueAdapter adapter;//显示订单列表的适配器
    private CountdownView cd_time;//倒计时控件

    /**
     * Soak and boil durations are in seconds. They are multiplied by 1000 wherever they meet
     * millisecond values, and are used unscaled as the progress bar maximum.
     */
    private long soakTime = 0;//浸泡必要的时间
    private long boilTime = 0;//煎药必要的时间
    /**
     * Wall-clock milliseconds. It is refreshed in initView and on each successful status reply,
     * and then compared with the order's update time to decide how much of a timed step has
     * already passed.
     */
    private long sysTime = 0;//系统时间
    /**
     * Milliseconds left on the running step. Zero means the step's time is up, and several
     * handlers show the action button only in that case.
     */
    private long runTime = 0;//计时器剩余时间
    /**
     * Seconds of progress already shown. It is seeded from the elapsed time in initView, increased
     * by one on each countdown tick, and reset to zero when the countdown ends.
     */
    private int haveProcess = 0;//进度已经走过的值
    /**
     * Set when the current step still has a follow-up special step (F before boiling, A for
     * ingredients added late). doGetDataSuccess reads it to decide whether the countdown restart
     * also needs that letter to still be in specialHandle.
     */
    private boolean isMoreProess = false;//是否还有先煎/后下等多步处理
    /**
     * Only set in initView for the boiling state: 0 once the add-later window has opened, -1
     * before that.
     */
    private long afterTime = 0;//0 表示已到后下时间

    private TextView tv_time_show;//显示时间的tv
    private ProgressBar pb_process;//显示进度条的

    /**
     * newFile is the final-stage photo, sent by btn_finish. newFile2 is the soak-stage photo, sent
     * by btn_finish_camera.
     */
    private File newFile, newFile2;
    /**
     * Path of the most recently compressed photo. Both preview images open this path in the
     * browser.
     */
    private String path;//当前展示图片的路径


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the same broadcast action as onBackPressed before closing, so a receiver
            // listening for that action learns of the change whichever way the user leaves.
            case R.id.iv_back:
                Intent intent4 = new Intent();
                intent4.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_2");
                sendBroadcast(intent4);
                finish();
                break;
            case R.id.btn_replay:
                //弹出选择拍照和照片的框
                showChoosePicDialog(dataBean.getOrderNo() + "_" + "3");
                break;
            case R.id.btn_finish_camera:
                // Confirms the soak-stage photo. The button label is prepared for the next visit,
                // but the button stays hidden. The status only advances after the upload reply
                // arrives, and nothing is sent if no photo was taken yet.
                tv_time_show.setVisibility(View.GONE);
                if (dataBean.getSpecialHandle().startsWith("A")) {
                    isMoreProess = true;
                    btn_soak_statue.setText("后下");
                    //煎药还在继续 因为有大于1的二次操作
                    btn_soak_statue.setVisibility(View.GONE);
                } else {
                    isMoreProess = false;
                    btn_soak_statue.setText("完成煎药");
                    btn_soak_statue.setVisibility(View.GONE);
                }
                //上传文件
                if (newFile2 != null) {
                    uploadImgFile(newFile2, UpLoadPicResponse.class);
                }
                break;
            case R.id.iv_image:
                // Both preview images open the browser with a one-item list holding the latest
                // photo path.
                ArrayList<String> imgList = new ArrayList<>();
                imgList.add(path);
                Intent intent = new Intent(mContext, BrowseImageActvity.class);
                intent.putStringArrayListExtra("drawImgList", imgList);
                startActivity(intent);
                break;
            case R.id.iv_image2:
                ArrayList<String> imgList2 = new ArrayList<>();
                imgList2.add(path);
                Intent intent2 = new Intent(mContext, BrowseImageActvity.class);
                intent2.putStringArrayListExtra("drawImgList", imgList2);
                startActivity(intent2);
                break;
            case R.id.btn_camera:
                // Acts only while the order is in decoctMedicine. Each click consumes one special
                // letter and posts the advance, and the label then names the following step.
                // String.replace removes every occurrence of the letter. For example, a plaster
                // order with "MOP" goes M to 浓缩, O to 制膏, P to 打包, and only the fourth click opens
                // the photo choice.
                if (OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())) {
                    if (dataBean.getSpecialHandle().startsWith("M") && "liquid".equals(dataBean.getHandleType())) {
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("M", ""));
                        btn_camera.setText("打包");
                        tv_statue.setText("打包");
                        commitTime(LoginResponse.class);
                    } else if (dataBean.getSpecialHandle().startsWith("M") && "plaster".equals(dataBean.getHandleType())) {
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("M", ""));
                        btn_camera.setText("浓缩");
                        tv_statue.setText("浓缩");
                        commitTime(LoginResponse.class);
                    } else if (dataBean.getSpecialHandle().startsWith("O") && "plaster".equals(dataBean.getHandleType())) {
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("O", ""));
                        btn_camera.setText("制膏");
                        tv_statue.setText("制膏");
                        commitTime(LoginResponse.class);
                    } else if (dataBean.getSpecialHandle().startsWith("P") && "plaster".equals(dataBean.getHandleType())) {
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("P", ""));
                        btn_camera.setText("打包");
                        tv_statue.setText("打包");
                        commitTime(LoginResponse.class);
                    } else {
                        //拍照的相关操作
                        btn_camera.setText("拍照");
                        showChoosePicDialog(dataBean.getOrderNo() + "_" + "3");
                    }
                }
                break;
            case R.id.btn_finish:
                if (newFile != null) {
                    //上传文件
                    uploadImgFile(newFile, UpLoadPicResponse.class);//上传图片--询问接口
                }
                break;
            case R.id.btn_soak_statue:
                // The && parts bind tighter than ||, so this reads as weigh with liquid, or weigh
                // with plaster.
                if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus()) && "liquid".equals(dataBean.getHandleType())
                        || OrderStatus.weigh.toString().equals(dataBean.getOrderStatus()) && "plaster".equals(dataBean.getHandleType())) {
                    tv_time_show.setVisibility(View.GONE);
                    // A leading F means a pre-boil step follows soaking, so the button stays
                    // visible and is relabelled 先煎. Otherwise the button is hidden until the soak
                    // countdown started by the reply has finished.
                    if (dataBean.getSpecialHandle().startsWith("F")) {
                        isMoreProess = true;
                        btn_soak_statue.setText("先煎");
                        btn_soak_statue.setVisibility(View.VISIBLE);
                    } else {
                        isMoreProess = false;
                        btn_soak_statue.setVisibility(View.GONE);
                        btn_soak_statue.setText("完成泡药");
                    }
                    //开始泡药
                    commitTime(LoginResponse.class);
                } else if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus()) && "powder".equals(dataBean.getHandleType())) {
                    tv_statue.setText("完成打粉");
                    btn_soak_statue.setVisibility(View.VISIBLE);
                    btn_soak_statue.setText("完成打粉");
                    cd_time.setVisibility(View.GONE);
                    //开启打粉
                    commitTime(LoginResponse.class);
                } else if (OrderStatus.handling.toString().equals(dataBean.getOrderStatus())) {
                    tv_statue.setText("打包");
                    rl_camera.setVisibility(View.VISIBLE);
                    rl_soak_boil.setVisibility(View.GONE);
                    //完成打粉
                    commitTime(LoginResponse.class);
                } else if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {//泡药中
                    // With F, the letter is stripped so this branch runs only once, and the button
                    // shows only if soaking time is already up. Without F, the panel is set up for
                    // boiling. For example, boilTime 1800 gives runTime 1,800,000 ms, shown as
                    // 00:30:00.
                    if (dataBean.getSpecialHandle().startsWith("F")) {
                        isMoreProess = true;
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("F", ""));
                        //不需要走本次流程
                        if (runTime == 0) {
                            btn_soak_statue.setVisibility(View.VISIBLE);
                        } else {
                            btn_soak_statue.setVisibility(View.GONE);
                        }
                        btn_soak_statue.setText("完成泡药");
                    } else {
                        pb_process.setProgress(0);
                        btn_soak_statue.setText("开始煎药");
                        tv_statue.setText("开始煎药");
                        cd_time.setVisibility(View.GONE);
                        isMoreProess = false;
                        runTime = boilTime * 1000;
                        pb_process.setMax((int) boilTime);
                        tv_time_show.setText(getTimes(runTime));
                        tv_time_show.setVisibility(View.VISIBLE);
                    }
                    //提交成功之后 就是走煎药了
                    commitTime(LoginResponse.class);
                } else if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {
                    //拍照后提交
                    showChoosePicDialog(dataBean.getOrderNo() + "_" + "3");

                } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {//煎药中
                    //煎药提交接口
                    btn_soak_statue.setVisibility(View.VISIBLE);
                    // A works like F above: the letter is stripped and the advance is posted.
                    // Without A, boiling ends and the camera panel is labelled with the next step,
                    // 烊化 for M, 打包 for liquid, or 浓缩 otherwise.
                    if (dataBean.getSpecialHandle().startsWith("A")) {
                        isMoreProess = true;
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("A", ""));
                        //不需要走本次流程
                        if (runTime == 0) {
                            btn_soak_statue.setVisibility(View.VISIBLE);
                        } else {
                            btn_soak_statue.setVisibility(View.GONE);
                        }
                        btn_soak_statue.setText("完成煎药");
                        commitTime(LoginResponse.class);
                    } else {
                        isMoreProess = false;
                        cd_time.setVisibility(View.GONE);
                        rl_soak_boil.setVisibility(View.GONE);
                        rl_camera.setVisibility(View.VISIBLE);
                        if (dataBean.getSpecialHandle().startsWith("M")) {
                            btn_camera.setText("烊化");
                            tv_statue.setText("烊化");
                        } else if ("liquid".equals(dataBean.getHandleType())) {
                            btn_camera.setText("打包");
                            tv_statue.setText("打包");
                        } else {
                            btn_camera.setText("浓缩");
                            tv_statue.setText("浓缩");
                        }
                        //开始拍照
                        commitTime(LoginResponse.class);
                    }
                }
                break;
            case R.id.b_print:
                // The printer port is a static field of MedicineStateListActivity, and null is
                // taken to mean no printer connection.
                if (MedicineStateListActivity.mPort == null) {
                    ToastUtill.shortToast("蓝牙连接失败 请重新连接打印机");
                } else {
                    if (dataBean != null) {
                        //打印标签纸
                        setNumDialog();
                    } else {
                        ToastUtill.shortToast("数据丢失 请重新登陆APP");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出选择拍照和照片的框
     */
    private void showChoosePicDialog(final String orderNoInfo) {
        // The position of the chosen item is passed on: 0 for the camera, 1 for the album, both
        // with the "process" tag.
        List<String> names = new ArrayList<>();
        names.add("拍照");
        names.add("相册");
        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        //开始拍照动作
                        getCameraPermissions(0, "process", "");
                        break;
                    case 1:
                        getCameraPermissions(1, "process", "");
                        break;
                    default:
                        break;
                }
            }

        }, names);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        // The dialog is not shown once the activity is finishing, so no window is attached to a
        // closing screen. It is still returned either way.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }


    @Override
    public String getTitleName() {
        // The title is set from the member name in initView instead.
        return null;
    }

    @Override
    public void initView() {
        setTitleLayout(true);
        setGoBack(true);
        //获取健康管理中心传递过来的订单实体类数据
        dataBean = (GrabMedicineResponse.DataBean) getIntent().getSerializableExtra("dataBean");
        setTitle(dataBean.getMemberName() + "的处方");
        //获取该药方每一个生产阶段的记录
        getOrderRecord();
        sysTime = System.currentTimeMillis();//获取当前的系统时间
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setItemAnimator(new DefaultItemAnimator());
        adapter = new ShowStatueAdapter(this, list, 0);
        tv_time_show = (TextView) findViewById(R.id.tv_time_show);
        pb_process = (ProgressBar) findViewById(R.id.pb_process);
        rv_list.setAdapter(adapter);
        rl_soak_boil = (RelativeLayout) findViewById(R.id.rl_soak_boil);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        cd_time = (CountdownView) findViewById(R.id.cd_time);
        tv_statue = (TextView) findViewById(R.id.tv_statue);
        btn_soak_statue = (Button) findViewById(R.id.btn_soak_statue);
        btn_camera = (Button) findViewById(R.id.btn_camera);
        fl_image = (FrameLayout) findViewById(R.id.fl_image);
        imageView = (ImageView) findViewById(R.id.iv_image);
        btn_finish = (TextView) findViewById(R.id.btn_finish);
        imageView2 = (ImageView) findViewById(R.id.iv_image2);
        btn_replay = (Button) findViewById(R.id.btn_replay);
        btn_finish_carmera = (Button) findViewById(R.id.btn_finish_camera);
        findViewById(R.id.b_print).setOnClickListener(this);
        imageView.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_soak_statue.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btn_replay.setOnClickListener(this);
        btn_finish_carmera.setOnClickListener(this);
        imageView2.setOnClickListener(this);


        //主要是初始化页面
        soakTime = dataBean.getSoakTime();//浸泡必要的时间
        boilTime = dataBean.getBoilTime();//煎药必要的时间
        //判断每一个细节操作
        if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus()) && "liquid".equals(dataBean.getHandleType())
                || OrderStatus.weigh.toString().equals(dataBean.getOrderStatus()) && "plaster".equals(dataBean.getHandleType())) {
            rl_soak_boil.setVisibility(View.VISIBLE);
            tv_statue.setText("开始泡药");
            btn_soak_statue.setText("开始泡药");
            //开启进度条
            pb_process.setMax((int) soakTime);
            runTime = soakTime * 1000;
            pb_process.setProgress(0);
            tv_time_show.setText(getTimes(runTime));
            tv_time_show.setVisibility(View.VISIBLE);
        } else if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus()) && "powder".equals(dataBean.getHandleType())) {
            rl_soak_boil.setVisibility(View.VISIBLE);
            tv_statue.setText("开始打粉");
            btn_soak_statue.setText("开始打粉");
            pb_process.setVisibility(View.GONE);
            cd_time.setVisibility(View.GONE);
        } else if (OrderStatus.handling.toString().equals(dataBean.getOrderStatus()) && "powder".equals(dataBean.getHandleType())) {
            rl_soak_boil.setVisibility(View.VISIBLE);
            tv_statue.setText("完成打粉");
            btn_soak_statue.setText("完成打粉");
            pb_process.setVisibility(View.GONE);//隐藏进度条
            cd_time.setVisibility(View.GONE);
        } else if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {//泡药中
            tv_statue.setText("浸泡中");
            rl_soak_boil.setVisibility(View.VISIBLE);
            pb_process.setMax((int) soakTime);
            if (sysTime >= dataBean.getUpadteTimes() + soakTime * 1000l) {
                //浸泡时间已到
                runTime = 0;
                pb_process.setProgress((int) soakTime);
                btn_soak_statue.setVisibility(View.VISIBLE);
            } else {
                runTime = soakTime * 1000 - sysTime + dataBean.getUpadteTimes();
                cd_time.start(runTime);
                haveProcess = (int) ((soakTime * 1000 - runTime) / 1000);
                pb_process.setProgress(haveProcess);
                btn_soak_statue.setVisibility(View.GONE);
            }
            // A leading F overrides the visibility set above, so 先煎 is offered at once, whatever
            // time remains.
            if (dataBean.getSpecialHandle().startsWith("F")) {
                isMoreProess = true;
                btn_soak_statue.setText("先煎");
                btn_soak_statue.setVisibility(View.VISIBLE);
            } else {
                isMoreProess = false;
                btn_soak_statue.setText("完成泡药");
            }
            cd_time.setVisibility(View.VISIBLE);
        } else if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {
            rl_soak_boil.setVisibility(View.VISIBLE);
            tv_statue.setText("开始煎药");
            btn_soak_statue.setText("开始煎药");
            pb_process.setMax((int) boilTime);
            runTime = boilTime * 1000;
            tv_time_show.setText(getTimes(runTime));
            tv_time_show.setVisibility(View.VISIBLE);
        } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {//煎药中
            pb_process.setMax((int) boilTime);
            tv_statue.setText("煎药中");
            // Same elapsed-time calculation as soaking, using the boil length.
            if (sysTime >= dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000l) {
                //煎药时间已到
                runTime = 0;
                pb_process.setProgress((int) boilTime);
                btn_soak_statue.setVisibility(View.VISIBLE);
                afterTime = 0;
            } else {
                runTime = boilTime * 1000 - sysTime + dataBean.getUpadteTimes();
                cd_time.start(runTime);
                haveProcess = (int) ((boilTime * 1000 - runTime) / 1000);
                pb_process.setProgress(haveProcess);
                btn_soak_statue.setVisibility(View.GONE);
            }
            // The add-later window opens afterTime seconds before boiling ends. For example,
            // boilTime 1800 and afterTime 300 open it 1,500,000 ms after the update time.
            if (sysTime >= dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000l - dataBean.getAfterTime() * 1000L) {
                afterTime = 0;
            } else {
                afterTime = -1;
            }
            // With A, the button offers 后下 and follows the add-later window rather than the end of
            // boiling.
            if (dataBean.getSpecialHandle().startsWith("A")) {
                isMoreProess = true;
                btn_soak_statue.setText("后下");
                if (afterTime == 0) {
                    btn_soak_statue.setVisibility(View.VISIBLE);
                } else {
                    btn_soak_statue.setVisibility(View.GONE);
                }
            } else {
                isMoreProess = false;
                if (runTime == 0) {
                    btn_soak_statue.setVisibility(View.VISIBLE);
                } else {
                    btn_soak_statue.setVisibility(View.GONE);
                }
                btn_soak_statue.setText("完成煎药");
            }

            cd_time.setVisibility(View.VISIBLE);
        } else if (OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())) {
            cd_time.setVisibility(View.GONE);
            rl_camera.setVisibility(View.VISIBLE);
            rl_soak_boil.setVisibility(View.GONE);
            if (dataBean.getSpecialHandle().startsWith("M") && "liquid".equals(dataBean.getHandleType())) {
                btn_camera.setText("烊化");
                tv_statue.setText("烊化");
            } else if (dataBean.getSpecialHandle().startsWith("M") && "plaster".equals(dataBean.getHandleType())) {
                btn_camera.setText("烊化");
                tv_statue.setText("烊化");
            } else if (dataBean.getSpecialHandle().startsWith("O") && "plaster".equals(dataBean.getHandleType())) {
                btn_camera.setText("浓缩");
                tv_statue.setText("浓缩");
            } else if (dataBean.getSpecialHandle().startsWith("P") && "plaster".equals(dataBean.getHandleType())) {
                btn_camera.setText("制膏");
                tv_statue.setText("制膏");
            } else {
                tv_statue.setText("打包");
                btn_camera.setText("打包");
            }
        }
        //计时器每秒的回调
        cd_time.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {

                haveProcess++;
                pb_process.setProgress(haveProcess);
                if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())
                        && dataBean.getSpecialHandle().startsWith("A")) {
                    sysTime = System.currentTimeMillis();//获取当前的系统时间
                    if (sysTime > dataBean.getBoilTime() * 1000l + dataBean.getUpadteTimes() - dataBean.getAfterTime() * 1000L) {
                        btn_soak_statue.setVisibility(View.VISIBLE);
                    } else {
                        btn_soak_statue.setVisibility(View.GONE);
                    }
                }
            }
        });
        //计时器停止计时的回调
        cd_time.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {

                haveProcess = 0;
                if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {
                    //泡药的文本状态修改  是否显示按钮的操作
                    runTime = 0;
                    pb_process.setProgress((int) soakTime);
                    btn_soak_statue.setVisibility(View.VISIBLE);
                } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
                    runTime = 0;
                    pb_process.setProgress((int) boilTime);
                    btn_soak_statue.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_decotion_sec;
    }

    @Override
    protected void uploadImgSuccess(UpLoadPicResponse response) {
        //更新订单的操作
        if (response.getData() != null) {//服务端返回数据信息
            HttpParams httpParams = new HttpParams();
            httpParams.put("prescriptionNo", dataBean.getOrderNo());//订单编号
            httpParams.put("prescriptionStatus", dataBean.getOrderStatus());//当前的状态信息
            httpParams.put("image", response.getData());//服务端返回的照片地址
            httpParams.put("token", Constants.token);//token认证
            getNetData("https://api.decoction.example:8443/api/prescription/handle/oneStep", httpParams, true, null, PicResponse.class);
        }
    }

    @Override
    protected void uploadImgompressSuccess(File file) {
        // The soak status shows the photo in the second preview with retake and confirm buttons
        // and hides the step button. Any other status shows the first preview and the finish
        // button.
        if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {//还不是水煎煮的阶段
            imageView2.setVisibility(View.VISIBLE);
            btn_replay.setVisibility(View.VISIBLE);
            btn_finish_carmera.setVisibility(View.VISIBLE);
            newFile2 = file;
            path = file.getAbsolutePath();
            imageView2.setImageBitmap(readBitmapByPath(file.getAbsolutePath()));
            btn_soak_statue.setVisibility(View.GONE);
        } else {
            fl_image.setVisibility(View.VISIBLE);
            path = file.getAbsolutePath();
            imageView.setImageBitmap(readBitmapByPath(file.getAbsolutePath()));// 显示照片
            newFile = file;
            btn_finish.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the order number and its current status so the server can advance it. Every caller in
     * this class passes LoginResponse, so the reply lands in the status-advance branch of
     * doGetDataSuccess. The step button is handed to getNetData, while the other requests pass
     * null.
     */
    private <T extends BaseResponse> void commitTime(@NonNull Class<T> response) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("prescriptionNo", dataBean.getOrderNo());//订单编号
        httpParams.put("prescriptionStatus", dataBean.getOrderStatus());//当前的状态信息
        httpParams.put("token", Constants.token);
        getNetData("https://api.decoction.example:8443/api/prescription/handle/oneStep", httpParams, true, btn_soak_statue, response);
    }

    /**
     * 获取订单处理记录
     */
    private void getOrderRecord() {
        HttpParams httpParams = new HttpParams();
        // This request reads the token stored under "token" through SPUtil, defaulting to an empty
        // string, while the step requests use Constants.token.
        httpParams.put("token", SPUtil.get(mContext, "token", "").toString());
        httpParams.put("prescriptionNo", dataBean.getOrderNo());//订单编号
        getNetData("https://api.decoction.example:8443/api/prescription/handle/record", httpParams, true, null, OrderProcessResponse.class);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        // Replies are told apart by their concrete response type, after the base class has handled
        // them.
        super.doGetDataSuccess(datas);
        if (datas instanceof OrderProcessResponse) {
            List<OrderProcessResponse.DataBean> mDatas = new ArrayList<>();
            if (datas != null) {
                if (list.size() > 0) {
                    list.clear();
                }
                // Server rows are copied in reverse order. For example, [a, b, c] becomes [c, b,
                // a].
                mDatas.addAll(((OrderProcessResponse) datas).getData());
                for (int i = mDatas.size() - 1; i > -1; i--) {
                    list.add(mDatas.get(i));
                }
                adapter.notifyDataSetChanged();
            }
        } else if (datas instanceof LoginResponse) {
            sysTime = System.currentTimeMillis();//获取当前的系统时间
            // The reply's data string becomes the new order status. Only the formatted update time
            // is stored here.
            dataBean.setOrderStatus(((LoginResponse) datas).getData());
            dataBean.setUpdateTime(DateFormatUtil.millsToTime(sysTime, DateFormatUtil.YMDHM));
            //有多步特殊处理时
            if (isMoreProess) {
                if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus()) && dataBean.getSpecialHandle().contains("F")) {
                    tv_statue.setText("浸泡中");
                    runTime = soakTime * 1000;
                    cd_time.start(runTime);
                    cd_time.setVisibility(View.VISIBLE);
                } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus()) && dataBean.getSpecialHandle().contains("A")) {
                    tv_statue.setText("煎药中");
                    runTime = boilTime * 1000;
                    cd_time.start(runTime);
                    cd_time.setVisibility(View.VISIBLE);
                }
            } else {
                if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {
                    tv_statue.setText("浸泡中");
                    runTime = soakTime * 1000;
                    cd_time.start(runTime);
                    cd_time.setVisibility(View.VISIBLE);
                } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
                    tv_statue.setText("煎药中");
                    runTime = boilTime * 1000;
                    cd_time.start(runTime);
                    cd_time.setVisibility(View.VISIBLE);
                }
            }
            // Reloads the stage list so it shows the step that was just recorded.
            getOrderRecord();
        } else if (datas instanceof PicResponse) {
            // A photo confirmed at the soak stage moves the order into boiling. Both the formatted
            // and the millisecond update times are set, so later elapsed-time checks are measured
            // from now.
            if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {
                imageView2.setVisibility(View.GONE);
                btn_finish_carmera.setVisibility(View.GONE);
                btn_replay.setVisibility(View.GONE);
                sysTime = System.currentTimeMillis();//获取当前的系统时间
                dataBean.setOrderStatus(((PicResponse) datas).getData());
                dataBean.setUpdateTime(DateFormatUtil.millsToTime(sysTime, DateFormatUtil.YMDHM));
                dataBean.setUpdateTimes(sysTime);
                ToastUtill.shortToast("图片上传成功");
                //有多步特殊处理时
                if (isMoreProess) {
                    if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus()) && dataBean.getSpecialHandle().contains("A")) {
                        tv_statue.setText("煎药中");
                        runTime = boilTime * 1000;
                        cd_time.start(runTime);
                        cd_time.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
                        tv_statue.setText("煎药中");
                        runTime = boilTime * 1000;
                        cd_time.start(runTime);
                        cd_time.setVisibility(View.VISIBLE);
                    }
                }
                getOrderRecord();
            } else {//完成照片提交与煎煮操作
                ToastUtill.shortToast("图片上传成功，煎药流程完成");
                //通知健康要重新获取数据
                Intent intent4 = new Intent();
                intent4.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_2");
                sendBroadcast(intent4);
                finish();
            }
        }
    }


    /**
     * 销毁操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 重新封装点击返回按钮的操作
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_2");
        sendBroadcast(intent);
        finish();
    }


    /*
         * 批量打印弹框
         */
    public void setNumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入打印标签纸的数量");
        View view = LayoutInflater.from(this).inflate(R.layout.num_dialog, null);
        builder.setView(view);
        et_num = (EditText) view.findViewById(R.id.et_num);
        // The default label count is the treatment number times the per-treatment count. For
        // example, "7" and "2" give 14.
        int num = CommonUtils.stringToInt(dataBean.getTreatmentNum()) * CommonUtils.stringToInt(dataBean.getTreatmentPer());
        et_num.setText("" + num);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // An empty entry is rejected with a toast. Otherwise the typed count is
                        // parsed and passed to the printer together with the port and the order.
                        if ("".equals(et_num.getText().toString())) {
                            ToastUtill.shortToast("请输入打印张数");
                        } else {
                            PrintLabel.printlable(DecotionSecActivity.this, MedicineStateListActivity.mPort, dataBean, Integer.valueOf(et_num.getText().toString()));
                        }
                    }

                });
        // The empty listener only lets the button close the dialog.
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
        builder.show();
    }

    /**
     * Formats a millisecond duration as HH:mm:ss by printing it as a GMT time of day. For example,
     * 5,400,000 gives 01:30:00. Because HH is the hour of the day, durations of 24 hours or more
     * wrap: 90,000,000 gives 01:00:00.
     */
    public String getTimes(long time) {

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(time);
    }

}
