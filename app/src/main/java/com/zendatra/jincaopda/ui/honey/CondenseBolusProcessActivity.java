/*
 * Runs one prescription order through its timed processing stages on a single screen. initView
 * takes the order from the intent, picks a panel, labels and a countdown from the order status and
 * the specialHandle letters, and computes how much of a soak or boil time is left from the order's
 * last update time. Button clicks in onClick either post the current status to the server through
 * commitTime or open a photo picker. doGetDataSuccess applies the new status from each reply,
 * restarts the countdown and reloads the history list. The flags isMoreProess and isSProcess are
 * set before a request and read when its reply comes back, so they must be set first.
 */
package com.zendatra.jincaopda.ui.honey;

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
import com.zendatra.jincaopda.ui.MedicineStateListActivity;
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

/**
 * 熬膏丸加工中页面
 */

public class CondenseBolusProcessActivity extends CameraActyivity implements View.OnClickListener {

    /**
     * Order read from the "dataBean" intent extra. Its status, specialHandle letters and update
     * times are changed locally as steps are posted, and every stage check reads them from here.
     */
    private GrabMedicineResponse.DataBean dataBean = null;
    private RecyclerView rv_list;
    private TextView tv_time_show, tv_statue;
    private ProgressBar pb_process;
    private ShowStatueAdapter adapter;
    /**
     * Backing list for the history adapter. It is cleared and refilled on each record reply, so
     * the adapter keeps the same list instance.
     */
    private List<OrderProcessResponse.DataBean> list = new ArrayList<>();
    /**
     * soakTime and boilTime are in seconds, because they are used as progress-bar maxima and are
     * multiplied by 1000 before going to the countdown. runTime is the remaining time in
     * milliseconds. sysTime is the wall-clock millisecond snapshot taken at load or at the last
     * reply.
     */
    private long soakTime = 0,boilTime = 0,sysTime = 0,runTime = 0;
    private Button btn_soak_statue, btn_camera,btn_powder,btn_powder2;
    private RelativeLayout rl_soak_boil,rl_camera;
    private CountdownView cd_time;
    /**
     * Elapsed seconds shown on the progress bar. It is seeded from the computed remaining time,
     * incremented on each one-second countdown tick, and reset to 0 when the countdown ends.
     */
    private int haveProcess = 0;
    /**
     * newFile holds the photo for later stages and is sent by btn_finish. newFile2 holds the photo
     * taken during the soak stage and is sent by btn_finish_camera.
     */
    private File newFile,newFile2;
    /**
     * Path of the most recently picked photo. Tapping either image view opens this one path.
     */
    private String path;
    private ImageView imageView,imageView2;
    private FrameLayout fl_image;
    private EditText et_num;
    private TextView btn_finish;
    /**
     * isMoreProess is true when the current step carries an extra special-handling letter, and it
     * decides which branch restarts the countdown after a reply. isSProcess is true only while an
     * S step is being posted.
     */
    private boolean isMoreProess = false,isSProcess = false;
    private Button btn_finish_carmera,btn_replay;
    /**
     * Set to 0 once the boil countdown is within getAfterTime seconds of its end, and to -1 before
     * that. Only initView sets and reads it.
     */
    private long afterTime = 0;

    @Override
    protected void uploadImgSuccess(UpLoadPicResponse response) {
        // Posts only when the upload returned a reference. It sends the order number, the current
        // status and the image reference, and the server's reply arrives in doGetDataSuccess as a
        // PicResponse.
        if (response.getData() != null) {
            HttpParams params = new HttpParams();
            params.put("prescriptionNo", dataBean.getOrderNo());
            params.put("prescriptionStatus", dataBean.getOrderStatus());
            params.put("image", response.getData());
            params.put("token", Constants.token);
            getNetData("https://app.herbshop.example:8443/api/prescription/handle/oneStep", params, true, null ,PicResponse.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Sends the same custom broadcast as onBackPressed and as the final photo upload, then
            // closes the screen.
            case R.id.iv_back:
                Intent intent3 = new Intent();
                intent3.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_3");
                sendBroadcast(intent3);
                finish();
                break;
            case R.id.iv_image2:
                ArrayList<String> imgList5 = new ArrayList<String>();
                imgList5.add(path);
                Intent intent5 = new Intent(mContext, BrowseImageActvity.class);
                intent5.putStringArrayListExtra("drawImgList", imgList5);
                startActivity(intent5);
                break;
            case R.id.btn_replay:
                showChoosePicDialog(dataBean.getOrderNo() + "_3");
                break;
            case R.id.btn_finish_camera:
                tv_time_show.setVisibility(View.GONE);
                // Only changes labels and the isMoreProess flag that the PicResponse branch reads.
                // specialHandle must not be null here or in any other letter check in this class.
                if(dataBean.getSpecialHandle().startsWith("A")){
                    isMoreProess = true;
                    btn_soak_statue.setText("后下");
                    btn_soak_statue.setVisibility(View.GONE);
                }else{
                    isMoreProess = false;
                    btn_soak_statue.setText("完成煎药");
                    btn_soak_statue.setVisibility(View.GONE);
                }
                // If no soak-stage photo was picked, nothing is uploaded and only the labels above
                // change.
                if(newFile2 != null){
                    uploadImgFile(newFile2, UpLoadPicResponse.class);
                }
                break;
            case R.id.iv_image:
                ArrayList<String> imgList3 = new ArrayList<String>();
                imgList3.add(path);
                Intent intent2 = new Intent(mContext, BrowseImageActvity.class);
                intent2.putStringArrayListExtra("drawImgList", imgList3);
                startActivity(intent2);
                break;
            case R.id.btn_finish  ://完成拍照
                if(newFile != null){
                    uploadImgFile(newFile, UpLoadPicResponse.class);
                }
                break;
            case R.id.btn_powder:
            case R.id.btn_powder2:
                // String.replace removes every S, not only the first one, so a second click does
                // nothing. isSProcess makes commitTime add handleStep=S and makes the status reply
                // skip all countdown handling.
                if(dataBean.getSpecialHandle().contains("S")){
                    isSProcess = true;
                    dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("S", ""));
                    commitTime(LoginResponse.class);
                    btn_powder.setVisibility(View.GONE);
                    btn_powder2.setVisibility(View.GONE);
                }
                break;
            case R.id.b_print:
                // The printer port is a static field of another activity. It is checked before the
                // order, and a missing port aborts with a toast.
                if (MedicineStateListActivity.mPort == null) {
                    ToastUtill.shortToast("蓝牙连接失败 请重新连接打印机");
                    return;
                }
                if (dataBean == null) {
                    ToastUtill.shortToast("数据丢失 请重新登陆APP");
                    return;
                }
                setNumDialog();
                break;
            case R.id.btn_camera://拍照
                isSProcess = false;
                // Clicks are ignored unless the status is decoctMedicine. Each click consumes one
                // leading letter, in the order M, O, N, and posts a step. For example, with "MN"
                // the first click leaves "N" and the label 浓缩, the second click leaves "" and the
                // label 打包, and the third click opens the photo picker.
                if(OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())){
                    if(dataBean.getSpecialHandle().startsWith("M")){
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("M",""));
                        btn_camera.setText("浓缩");
                        tv_statue.setText("浓缩");
                        commitTime(LoginResponse.class);
                    }else if(dataBean.getSpecialHandle().startsWith("O")){
                        btn_powder2.setVisibility(View.GONE);
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("O",""));
                        btn_camera.setText("制丸");
                        tv_statue.setText("制丸");
                        commitTime(LoginResponse.class);
                    }else if(dataBean.getSpecialHandle().startsWith("N")){
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("N",""));
                        btn_camera.setText("打包");
                        tv_statue.setText("打包");
                        commitTime(LoginResponse.class);
                    } else{
                        btn_camera.setText("拍照");
                        showChoosePicDialog(dataBean.getOrderNo() + "_3");
                    }
                }
                break;
            case R.id.btn_soak_statue://开始浸泡
                isSProcess = false;
                // Starting the soak. A leading F is kept here and is only removed in the waitSoak
                // branch. The reply is then handled by the isMoreProess branch, where
                // contains("F") is still true, so the soak countdown starts.
                if(OrderStatus.weigh.toString().equals(dataBean.getOrderStatus())){
                    tv_time_show.setVisibility(View.GONE);
                   if(dataBean.getSpecialHandle().startsWith("F")){
                       isMoreProess = true;
                       btn_soak_statue.setText("先煎");
                       btn_soak_statue.setVisibility(View.VISIBLE);
                   }else{
                       isMoreProess = false;
                       btn_soak_statue.setVisibility(View.GONE);
                       btn_soak_statue.setText("完成泡药");
                   }
                    commitTime(LoginResponse.class);
                }else if(OrderStatus.handling.toString().equals(dataBean.getOrderStatus())){
                    rl_camera.setVisibility(View.VISIBLE);
                    rl_soak_boil.setVisibility(View.GONE);
                    commitTime(LoginResponse.class);
                }else if(OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())){
                    if(dataBean.getSpecialHandle().startsWith("F")){
                       isMoreProess = true;
                       dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("F",""));
                       if(runTime == 0){
                           btn_soak_statue.setVisibility(View.VISIBLE);
                       }else{
                           btn_soak_statue.setVisibility(View.GONE);
                       }
                       btn_soak_statue.setText("完成泡药");
                    }else{
                       pb_process.setProgress(0);
                       isMoreProess = false;
                       pb_process.setMax((int) boilTime);
                       runTime = boilTime * 1000;
                       tv_time_show.setText(getTimes(runTime));
                       tv_time_show.setVisibility(View.VISIBLE);
                       btn_soak_statue.setText("开始煎药");
                       tv_statue.setText("开始煎药");
                       cd_time.setVisibility(View.GONE);
                   }
                   commitTime(LoginResponse.class);
                }else if(OrderStatus.soak.toString().equals(dataBean.getOrderStatus())){//开始煎药 情况特殊 到拍照界面
                    showChoosePicDialog(dataBean.getOrderNo() + "_3");
                }else if(OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())){
                    btn_soak_statue.setVisibility(View.VISIBLE);
                    if(dataBean.getSpecialHandle().startsWith("A")){
                        isMoreProess = true;
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("A",""));
                        if(runTime == 0){
                            btn_soak_statue.setVisibility(View.VISIBLE);
                        }else{
                            btn_soak_statue.setVisibility(View.GONE);
                        }
                        btn_soak_statue.setText("完成煎药");
                        commitTime(LoginResponse.class);
                    }else{
                        isMoreProess = false;
                        rl_soak_boil.setVisibility(View.GONE);
                        rl_camera.setVisibility(View.VISIBLE);
                        if(dataBean.getSpecialHandle().startsWith("M")){
                            btn_camera.setText("烊化");
                            tv_statue.setText("烊化");
                        }else{
                            btn_camera.setText("浓缩");
                            tv_statue.setText("浓缩");
                        }
                        commitTime(LoginResponse.class);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getTitleName() {
        // No title text is returned. initView sets the title from the member name instead.
        return null;
    }

    @Override
    public void initView() {
        setTitleLayout(true);
        setGoBack(true);
        // The activity requires this extra. A missing order fails at the next line, before any
        // view is bound.
        dataBean = (GrabMedicineResponse.DataBean) getIntent().getSerializableExtra("dataBean");

        setTitle(dataBean.getMemberName()+"的处方");
        // The record request is sent before the list and adapter below exist. Its reply is handled
        // asynchronously in doGetDataSuccess.
        getOrderRecord();
        // Snapshot used as "now" for every elapsed-time calculation in the stage setup below.
        sysTime = System.currentTimeMillis();
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setItemAnimator(new DefaultItemAnimator());
        adapter = new ShowStatueAdapter(this,list,0);
        tv_time_show = findViewById(R.id.tv_time_show);
        pb_process = findViewById(R.id.pb_process);
        rv_list.setAdapter(adapter);
        rl_soak_boil = findViewById(R.id.rl_soak_boil);
        rl_camera  = findViewById(R.id.rl_camera);
        cd_time = findViewById(R.id.cd_time);
        tv_statue = findViewById(R.id.tv_statue);
        btn_soak_statue = findViewById(R.id.btn_soak_statue);
        btn_camera = findViewById(R.id.btn_camera);
        fl_image = findViewById(R.id.fl_image);
        imageView = findViewById(R.id.iv_image);
        btn_powder = findViewById(R.id.btn_powder);
        btn_powder2 = findViewById(R.id.btn_powder2);
        btn_finish = findViewById(R.id.btn_finish);
        imageView2 = findViewById(R.id.iv_image2);
        btn_replay = findViewById(R.id.btn_replay);
        btn_finish_carmera=  findViewById(R.id.btn_finish_camera);
        findViewById(R.id.b_print).setOnClickListener(this);
        imageView.setOnClickListener(this);
        btn_powder.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_soak_statue.setOnClickListener(this);
        btn_powder2.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btn_replay.setOnClickListener(this);
        btn_finish_carmera.setOnClickListener(this);
        imageView2.setOnClickListener(this);

        soakTime = dataBean.getSoakTime();
        boilTime = dataBean.getBoilTime();

        // Weighing is done and soaking has not started, so the full soak duration is shown as
        // static text and the live countdown stays hidden.
        if(OrderStatus.weigh.toString().equals(dataBean.getOrderStatus())){//计重完成  开始泡药

            rl_soak_boil.setVisibility(View.VISIBLE);
            tv_statue.setText("开始泡药");
            btn_soak_statue.setText("开始泡药");

            pb_process.setMax((int) soakTime);
            runTime = soakTime * 1000;
            tv_time_show.setText(getTimes(runTime));
            tv_time_show.setVisibility(View.VISIBLE);
            pb_process.setProgress(0);
            cd_time.setVisibility(View.GONE);
        }else if(OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())){//等待浸泡
            tv_statue.setText("浸泡中");
            rl_soak_boil.setVisibility(View.VISIBLE);

            pb_process.setMax((int) soakTime);
            // Remaining time is counted from the order's last update in milliseconds. For example,
            // with soakTime 1800 and an update 600000 ms ago, runTime = 1800000 - 600000 = 1200000
            // ms, haveProcess = (1800000 - 1200000) / 1000 = 600, and the bar shows 600 of 1800.
            // Once the time is fully past, runTime is 0, the bar is full and the button shows.
            if (sysTime >= dataBean.getUpadteTimes() + soakTime * 1000) {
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

            // A leading F overrides the visibility chosen above. The button is shown labelled 先煎
            // even while the countdown is still running.
            if(dataBean.getSpecialHandle().startsWith("F")){
                isMoreProess = true;
                btn_soak_statue.setText("先煎");
                btn_soak_statue.setVisibility(View.VISIBLE);
            }else{
                isMoreProess = false;
                btn_soak_statue.setText("完成泡药");
            }
            cd_time.setVisibility(View.VISIBLE);
        }else if(OrderStatus.soak.toString().equals(dataBean.getOrderStatus())){

            rl_soak_boil.setVisibility(View.VISIBLE);
            tv_statue.setText("开始煎药");
            btn_soak_statue.setText("开始煎药");

            pb_process.setMax((int) boilTime);
            runTime = boilTime * 1000;
            tv_time_show.setText(getTimes(runTime));
            tv_time_show.setVisibility(View.VISIBLE);
            cd_time.setVisibility(View.GONE);
        }else if(OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())){//煎药中

            pb_process.setMax((int) boilTime);
            tv_statue.setText("煎药中");
            // Same remaining-time calculation as the soak stage, using boilTime.
            if (sysTime >= dataBean.getUpadteTimes() + boilTime * 1000) {
                runTime = 0;
                pb_process.setProgress((int) boilTime);
                btn_soak_statue.setVisibility(View.VISIBLE);

            } else {
                runTime = boilTime * 1000 - sysTime + dataBean.getUpadteTimes();
                cd_time.start(runTime);
                haveProcess = (int) ((boilTime * 1000 - runTime) / 1000);
                pb_process.setProgress(haveProcess);
                btn_soak_statue.setVisibility(View.GONE);
            }

            // Tests whether the boil has reached its final getAfterTime seconds. For example, with
            // boilTime 3600 and getAfterTime 600, the threshold is an update 3000000 ms ago, so an
            // update 3100000 ms ago gives afterTime 0.
            if (sysTime >= dataBean.getUpadteTimes() + boilTime * 1000 - dataBean.getAfterTime() * 1000L) {
                afterTime = 0;
            }else{
                afterTime = -1;
            }

            // With a leading A, the button follows the after-time window rather than the end of
            // the boil. Without it, the button appears only once runTime has reached 0.
            if(dataBean.getSpecialHandle().startsWith("A")){
                isMoreProess = true;
                if(afterTime == 0){
                    btn_soak_statue.setVisibility(View.VISIBLE);
                }else{
                    btn_soak_statue.setVisibility(View.GONE);
                }
                btn_soak_statue.setText("后下");
            }else{
                isMoreProess = false;
                if(runTime == 0){
                    btn_soak_statue.setVisibility(View.VISIBLE);
                }else{
                    btn_soak_statue.setVisibility(View.GONE);
                }
                btn_soak_statue.setText("完成煎药");
            }

            cd_time.setVisibility(View.VISIBLE);
        }else if (OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())){
            cd_time.setVisibility(View.GONE);
            rl_camera.setVisibility(View.VISIBLE);
            rl_soak_boil.setVisibility(View.GONE);

            if(dataBean.getSpecialHandle().startsWith("M")){
                btn_camera.setText("烊化");
                tv_statue.setText("烊化");
            }else if(dataBean.getSpecialHandle().startsWith("O")){
                btn_camera.setText("浓缩");
                tv_statue.setText("浓缩");
            }else if(dataBean.getSpecialHandle().startsWith("N")){
                btn_camera.setText("制丸");
                tv_statue.setText("制丸");
            }else{
                tv_statue.setText("打包");
                btn_camera.setText("打包");
            }
        }

        // The powder buttons stay visible while an S appears anywhere in specialHandle, not only
        // at the front.
        if(dataBean.getSpecialHandle().contains("S")){
            btn_powder.setVisibility(View.VISIBLE);
            btn_powder2.setVisibility(View.VISIBLE);
        }else{
            btn_powder.setVisibility(View.GONE);
            btn_powder2.setVisibility(View.GONE);
        }

        // Fires every 1000 ms. Besides advancing the bar, it re-reads the clock while decocting
        // with a leading A and reveals the button once the after-time threshold computed in
        // initView has been passed.
        cd_time.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {
                haveProcess += 1;
                pb_process.setProgress(haveProcess);
                if(OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus()) && dataBean.getSpecialHandle().startsWith("A")){
                    sysTime = System.currentTimeMillis();
                    if (sysTime > dataBean.getBoilTime() * 1000L + dataBean.getUpadteTimes() - dataBean.getAfterTime() * 1000L) {
                        btn_soak_statue.setVisibility(View.VISIBLE);
                    }else{
                        btn_soak_statue.setVisibility(View.GONE);
                    }
                }
            }
        });

        // On reaching zero, the bar is filled to the stage maximum and the button is shown, but
        // only for the two timed statuses.
        cd_time.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                haveProcess = 0;
               if(OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())){
                   //设置结束时的状态
                   runTime = 0;
                   pb_process.setProgress((int) soakTime);
                   btn_soak_statue.setVisibility(View.VISIBLE);
               } else if(OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())){
                   //设置结束时的状态
                   runTime = 0;
                   pb_process.setProgress((int) boilTime);
                   btn_soak_statue.setVisibility(View.VISIBLE);
               }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_condense_bolus_process;
    }

    @Override
    protected void uploadImgompressSuccess(File file) {

        // A photo taken during the soak stage goes to the second image view with retake and
        // confirm buttons, and the main button is hidden until the upload succeeds. Photos from
        // any other stage use the first frame and btn_finish.
        if(OrderStatus.soak.toString().equals(dataBean.getOrderStatus())){//开始煎药阶段需要拍照
            imageView2.setVisibility(View.VISIBLE);
            btn_replay.setVisibility(View.VISIBLE);
            btn_finish_carmera.setVisibility(View.VISIBLE);
            newFile2 = file;
            path = file.getAbsolutePath();
            imageView2.setImageBitmap(readBitmapByPath(file.getAbsolutePath()));
            btn_soak_statue.setVisibility(View.GONE);
        }else{
            fl_image.setVisibility(View.VISIBLE);
            path = file.getAbsolutePath();
            imageView.setImageBitmap(readBitmapByPath(file.getAbsolutePath()));
            newFile = file;
            btn_finish.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * @Title: commitTime
     * @Description: 提交时间  传给我们服务器
     */
    private <T extends BaseResponse> void commitTime(@NonNull Class<T> responseData) {
        // Posts the order number with its status before the transition. The server's reply carries
        // the next status, which doGetDataSuccess applies. Every caller passes LoginResponse as
        // the reply type.
        HttpParams params = new HttpParams();
        params.put("prescriptionNo", dataBean.getOrderNo());
        params.put("prescriptionStatus", dataBean.getOrderStatus());
        params.put("token", Constants.token);
        if(isSProcess){
            params.put("handleStep", "S");
        }
        // The isSProcess value read here must be set before this call, because the same flag is
        // read again when the reply arrives.
        getNetData("https://app.herbshop.example:8443/api/prescription/handle/oneStep", params, true, btn_soak_statue , responseData);
    }

    private void getOrderRecord(){
        HttpParams params = new HttpParams();
        // This request reads the token from stored preferences, while the step posts use
        // Constants.token.
        params.put("token", SPUtil.get(mContext, "token", "").toString());
        params.put("prescriptionNo", dataBean.getOrderNo());
        getNetData("https://app.herbshop.example:8443/api/prescription/handle/record", params, true, null, OrderProcessResponse.class);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        // History is rebuilt in reverse server order. For example, a reply of [a, b, c] is
        // displayed as [c, b, a].
        if (datas instanceof OrderProcessResponse) {
            List<OrderProcessResponse.DataBean> mDatas = new ArrayList<>();
            if (datas != null) {
                if (list.size() > 0) {
                    list.clear();
                }
                mDatas.addAll(((OrderProcessResponse) datas).getData());

                for(int i = mDatas.size() - 1;i > -1;i--){
                    list.add(mDatas.get(i));
                }
                adapter.notifyDataSetChanged();
            }
        }  else if (datas instanceof LoginResponse){//提交时间返回
            // The server's returned status replaces the local one, and sysTime is refreshed so
            // later checks count from this reply.
            dataBean.setOrderStatus(((LoginResponse) datas).getData());
            sysTime = System.currentTimeMillis();

            dataBean.setUpdateTime(DateFormatUtil.millsToTime(sysTime, DateFormatUtil.YMDHM));

            // An S step leaves the countdown and the stage labels untouched.
            if(!isSProcess){
                // When an extra step was flagged, the countdown restarts only if its letter is
                // still present. After weigh with "F..." the soak timer starts, but after the
                // waitSoak click has removed the F it does not restart.
                if(isMoreProess){
                    if(OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus()) && dataBean.getSpecialHandle().contains("F")){
                        tv_statue.setText("浸泡中");
                        runTime = soakTime * 1000;
                        cd_time.start(runTime);
                        cd_time.setVisibility(View.VISIBLE);
                    }else if(OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus()) && dataBean.getSpecialHandle().contains("A")){
                        tv_statue.setText("煎药中");
                        runTime = boilTime * 1000;
                        cd_time.start(runTime);
                        cd_time.setVisibility(View.VISIBLE);
                    }
                }else{
                    // A plain step starts the full timer for whichever timed status the server
                    // returned.
                    if(OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())){
                        tv_statue.setText("浸泡中");
                        runTime = soakTime * 1000;
                        cd_time.start(runTime);
                        cd_time.setVisibility(View.VISIBLE);
                    }else if(OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())){//煎药中
                        tv_statue.setText("煎药中");
                        runTime = boilTime * 1000;
                        cd_time.start(runTime);
                        cd_time.setVisibility(View.VISIBLE);
                    }
                }
            }
            // History is reloaded after every status reply, including S steps.
            getOrderRecord();
        }else if(datas instanceof PicResponse){//上传图片
            // A soak-stage photo moves the order into boiling. The new status comes from the
            // reply, and setUpdateTimes makes later remaining-time calculations start from this
            // moment.
            if(OrderStatus.soak.toString().equals(dataBean.getOrderStatus())){
                imageView2.setVisibility(View.GONE);
                btn_finish_carmera.setVisibility(View.GONE);
                btn_replay.setVisibility(View.GONE);

                sysTime = System.currentTimeMillis();
                dataBean.setOrderStatus(((PicResponse) datas).getData());
                dataBean.setUpdateTime(DateFormatUtil.millsToTime(sysTime, DateFormatUtil.YMDHM));
                dataBean.setUpdateTimes(sysTime);

                ToastUtill.shortToast("图片上传成功");
                // This follows the same letter rule as the status reply, here for the boil timer
                // with A.
                if(isMoreProess){
                    if(OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus()) && dataBean.getSpecialHandle().contains("A")){
                        tv_statue.setText("煎药中");
                        runTime = boilTime * 1000;
                        cd_time.start(runTime);
                        cd_time.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())){
                        tv_statue.setText("煎药中");
                        runTime = boilTime * 1000;
                        cd_time.start(runTime);
                        cd_time.setVisibility(View.VISIBLE);
                    }
                }

                getOrderRecord();
            }else{
                // A photo from any other stage completes the processing. The screen broadcasts the
                // custom action and closes.
                ToastUtill.shortToast("图片上传成功，煎药流程完成");
                Intent intent3 = new Intent();
                intent3.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_3");
                sendBroadcast(intent3);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same broadcast and close as the back icon in onClick.
        Intent intent=new Intent();
        intent.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_3");
        sendBroadcast(intent);
        finish();
    }

    /**
     * 弹出输入数量的dialog
     */
    public void setNumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入打印标签纸的数量");
        View view = LayoutInflater.from(this).inflate(R.layout.num_dialog, null);
        builder.setView(view);
        et_num = view.findViewById(R.id.et_num);
        // The default count is the product of the two treatment fields. For example, "7" and "2"
        // give 14.
        int num = CommonUtils.stringToInt(dataBean.getTreatmentNum()) * CommonUtils.stringToInt(dataBean.getTreatmentPer());
        et_num.setText(""+num);
        //设置确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field only shows a toast. Otherwise the entered count is parsed and
                // passed to the label printer together with the static port and the order.
                if("".equals(et_num.getText().toString())){
                    ToastUtill.shortToast("请输入打印张数");
                }else{
                    PrintLabel.printlable(CondenseBolusProcessActivity.this, MedicineStateListActivity.mPort, dataBean, Integer.valueOf(et_num.getText().toString()));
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

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        // The dialog is shown only while the activity is not finishing, but it is returned either
        // way.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 显示图片选择
     */
    private void showChoosePicDialog(String orderNoInfo) {
        List<String> names = new ArrayList<>();
        names.add("拍照");
        names.add("相册");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is passed straight through as the mode, with 0 for the camera
                // and 1 for the album, and the same "process" tag is used for both.
                switch (position) {
                    case 0: // 拍照
                        getCameraPermissions(0,"process","");
                        break;
                    case 1: // 相册
                        getCameraPermissions(1,"process","");
                        break;
                }
            }
        }, names);
    }

    public String getTimes(long runTime) {
        // Formats a millisecond duration as clock time in GMT so the local zone does not shift it.
        // For example, 5400000 gives "01:30:00". Because HH is the hour of day, 90000000 (25
        // hours) shows as "01:00:00".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(runTime);
    }
}
