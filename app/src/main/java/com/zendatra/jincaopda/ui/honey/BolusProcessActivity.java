/*
 * Drives the honey-pill production steps for one prescription, which arrives as a serialized
 * "dataBean" extra. initView shows the controls for the order's current status and loads the
 * order's step history into a list. Tapping the status or camera button posts the step through
 * commitTime, and the server's LoginResponse reply becomes the new order status before the history
 * is reloaded. In the final stage a photo is taken or picked, previewed and uploaded, and the
 * returned image is posted as the last step; a PicResponse reply then closes the screen. Every
 * exit path sends the same broadcast before finishing.
 */
package com.zendatra.jincaopda.ui.honey;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zendatra.jincaopda.utils.PrintLabel;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.zendatra.jincaopda.widget.SelectDialog;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 蜜丸制作流程
 */

public class BolusProcessActivity extends CameraActyivity implements View.OnClickListener {
    /**
     * Prescription being processed. Its order status and special-handling text are read and
     * rewritten in place as steps advance, so every UI branch tests this object rather than local
     * state.
     */
    private GrabMedicineResponse.DataBean dataBean = null;
    private RecyclerView rv_list;
    private ShowStatueAdapter adapter;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private List<OrderProcessResponse.DataBean> list = new ArrayList<>();
    private Button btn_camera;
    private Button btn_soak_statue;
    private FrameLayout fl_image;
    private ImageView imageView;
    /**
     * Compressed image waiting for upload. It is set together with path in uploadImgompressSuccess
     * and stays null until then, which keeps the finish button from uploading anything.
     */
    private File newFile;
    private TextView tv_statue;
    private TextView btn_finish;
    private String path;
    private EditText et_num;
    private RelativeLayout rl_soak_boil;
    private RelativeLayout rl_camera;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bolus_process;
    }

    @Override
    public void initView() {
        setTitleLayout(true);
        setGoBack(true);
        // The extra must be present, because every later step dereferences dataBean.
        dataBean = (GrabMedicineResponse.DataBean) getIntent().getSerializableExtra("dataBean");
        setTitle(dataBean.getMemberName() + "的处方");
        // The history request is sent before the list and adapter are built. Its result is handled
        // in doGetDataSuccess, which uses the adapter.
        getOrderRecord();
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setItemAnimator(new DefaultItemAnimator());
        adapter = new ShowStatueAdapter(this, list, 0);
        rv_list.setAdapter(adapter);
        rl_soak_boil = (RelativeLayout) findViewById(R.id.rl_soak_boil);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        tv_statue = (TextView) findViewById(R.id.tv_statue);
        btn_soak_statue = (Button) findViewById(R.id.btn_soak_statue);
        btn_camera = (Button) findViewById(R.id.btn_camera);
        fl_image = (FrameLayout) findViewById(R.id.fl_image);
        imageView = (ImageView) findViewById(R.id.iv_image);
        btn_finish = (TextView) findViewById(R.id.btn_finish);
        findViewById(R.id.b_print).setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        findViewById(R.id.iv_image).setOnClickListener(this);
        btn_soak_statue.setOnClickListener(this);
        // Weigh shows the powder panel ready to start, and handling shows it ready to finish.
        // decoctMedicine swaps in the camera panel. Any other status leaves both panels at their
        // layout defaults.
        if ((OrderStatus.weigh.toString()).equals(dataBean.getOrderStatus())) {
            rl_soak_boil.setVisibility(View.VISIBLE);
            tv_statue.setText("开始打粉");
            btn_soak_statue.setText("开始打粉");
        } else if ((OrderStatus.handling.toString()).equals(dataBean.getOrderStatus())) {
            rl_soak_boil.setVisibility(View.VISIBLE);
            tv_statue.setText("打粉中");
            btn_soak_statue.setText("完成打粉");
        } else if ((OrderStatus.decoctMedicine.toString()).equals(dataBean.getOrderStatus())) {
            rl_camera.setVisibility(View.VISIBLE);
            rl_soak_boil.setVisibility(View.GONE);
            // A leading "N" in the special-handling text means the pill-making step is still
            // pending, so the camera button offers that step first. Without it the order goes
            // straight to packing.
            if (dataBean.getSpecialHandle().startsWith("N")) {
                btn_camera.setText("制丸");
                tv_statue.setText("制丸");
            } else {
                tv_statue.setText("打包");
                btn_camera.setText("打包");
            }
        }
        //处理左上角的返回键重写
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_3");
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    protected void uploadImgSuccess(UpLoadPicResponse response) {
        // A null data field means no image reference came back, so no final step is posted.
        if (response.getData() != null) {
            HttpParams params = new HttpParams();
            params.put("prescriptionNo", dataBean.getOrderNo());
            params.put("prescriptionStatus", dataBean.getOrderStatus());
            params.put("image", response.getData());
            params.put("token", Constants.token);
            // Posts the final step with the current status and the uploaded image. The reply class
            // PicResponse is what doGetDataSuccess uses to close the screen.
            getNetData("https://server.example:8443/api/prescription/handle/oneStep", params, true, null, PicResponse.class);
        }
    }

    /**
     * 提交时间
     */
    private <T extends BaseResponse> void commitTime(@NonNull Class<T> responseData) {
        // Reports the current status as a completed step, and the caller picks the reply class.
        // All callers here pass LoginResponse, so the reply's data replaces the order status in
        // doGetDataSuccess.
        HttpParams params = new HttpParams();
        params.put("prescriptionNo", dataBean.getOrderNo());
        params.put("prescriptionStatus", dataBean.getOrderStatus());
        params.put("token", Constants.token);
        getNetData("https://server.example:8443/api/prescription/handle/oneStep", params, true, btn_soak_statue, responseData);
    }

    @Override
    protected void uploadImgompressSuccess(File file) {
        // Runs after the base class has compressed a captured or chosen photo. It shows the
        // preview and reveals the finish button so the upload can be started.
        fl_image.setVisibility(View.VISIBLE);
        path = file.getAbsolutePath();
        imageView.setImageBitmap(readBitmapByPath(file.getAbsolutePath()));
        newFile = file;
        btn_finish.setVisibility(View.VISIBLE);
    }

    /**
     * 订单状态记录
     */
    private void getOrderRecord() {
        // The step history request uses the token saved in shared preferences, while the step
        // posts use Constants.token.
        HttpParams params = new HttpParams();
        params.put("token", SPUtil.get(mContext, "token", "").toString());
        params.put("prescriptionNo", dataBean.getOrderNo());
        getNetData("https://server.example:8443/api/prescription/handle/record", params, true, null, OrderProcessResponse.class);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        // Branches on the reply class, because every request on this screen is answered here.
        super.doGetDataSuccess(datas);
        if (datas instanceof OrderProcessResponse) {
            List<OrderProcessResponse.DataBean> mDatas = new ArrayList<>();
            if (datas != null) {
                if (list.size() > 0) {
                    list.clear();
                }
                mDatas.addAll(((OrderProcessResponse) datas).getData());
                // Copies the server's records in reverse order, so records [a, b, c] become [c, b,
                // a] in the list.
                for (int i = mDatas.size() - 1; i > -1; i--) {
                    list.add(mDatas.get(i));
                }
                adapter.notifyDataSetChanged();
            }
        } else if (datas instanceof PicResponse) {
            ToastUtill.shortToast("图片上传成功，制做流程完成");
            Intent intent = new Intent();
            intent.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_3");
            sendBroadcast(intent);
            finish();
        } else if (datas instanceof LoginResponse) {
            // The returned data is taken as the new status string, so the next tap on either
            // button takes the branch for the following stage.
            dataBean.setOrderStatus(((LoginResponse) datas).getData());
            getOrderRecord();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_print:
                // Printing needs the shared printer port held by MedicineStateListActivity. When
                // that port is null, only a toast is shown.
                if (MedicineStateListActivity.mPort == null) {
                    ToastUtill.shortToast("蓝牙连接失败 请重新连接打印机");
                } else {
                    if (dataBean == null) {
                        ToastUtill.shortToast("数据丢失 请重新登陆APP");
                    } else {
                        setNumDialog();
                    }
                }
                break;
            //拍摄照片
            case R.id.btn_camera:
                // Acts only in the decoctMedicine stage; taps in other stages do nothing.
                if ((OrderStatus.decoctMedicine.toString()).equals(dataBean.getOrderStatus())) {
                    if (dataBean.getSpecialHandle().startsWith("N")) {
                        // Removing every "N" marks pill-making as done, so the next tap in this
                        // stage falls through to the photo branch.
                        dataBean.setSpecialHandle(dataBean.getSpecialHandle().replace("N", ""));
                        btn_camera.setText("打包");
                        tv_statue.setText("打包");
                        commitTime(LoginResponse.class);
                    } else {
                        btn_camera.setText("拍照");
                        //下边显示照片
                        showChoosePicDialog(dataBean.getOrderNo() + "_3");
                    }
                }
                break;
            //上传图片
            case R.id.btn_finish:
                // Nothing is uploaded until a photo has been compressed. After a successful
                // upload, uploadImgSuccess posts the final step.
                if (newFile != null) {
                    uploadImgFile(newFile, UpLoadPicResponse.class);
                }
                break;
            case R.id.btn_soak_statue:
                // The weigh branch keeps the powder panel and relabels it for finishing, while the
                // handling branch swaps to the camera panel for pill-making. Both relabel before
                // the server replies.
                if ((OrderStatus.weigh.toString()).equals(dataBean.getOrderStatus())) {
                    tv_statue.setText("打粉中");
                    btn_soak_statue.setVisibility(View.VISIBLE);
                    btn_soak_statue.setText("完成打粉");
                    commitTime(LoginResponse.class);
                } else if ((OrderStatus.handling.toString()).equals(dataBean.getOrderStatus())) {
                    rl_camera.setVisibility(View.VISIBLE);
                    rl_soak_boil.setVisibility(View.GONE);
                    btn_camera.setText("制丸");
                    tv_statue.setText("制丸");
                    commitTime(LoginResponse.class);
                }
                break;
            case R.id.iv_image:
                ArrayList<String> imgList = new ArrayList<String>();
                // path stays null until uploadImgompressSuccess has run.
                imgList.add(path);
                Intent intent = new Intent(mContext, BrowseImageActvity.class);
                intent.putStringArrayListExtra("drawImgList", imgList);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 打印数量填写界面
     */
    public void setNumDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new
                android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("请输入打印标签纸的数量");// 设置标题
        View view = LayoutInflater.from(this).inflate(R.layout.num_dialog, null);
        builder.setView(view);
        et_num = (EditText) view.findViewById(R.id.et_num);
        // The default label count is the treatment count times the per-treatment amount, so "7"
        // and "2" give 14. The user may edit it.
        int num = CommonUtils.stringToInt(dataBean.getTreatmentNum()) * CommonUtils.stringToInt(dataBean.getTreatmentPer());
        et_num.setText(num + "");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 确定

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field only shows a toast. The dialog still closes, because AlertDialog
                // buttons dismiss it by default.
                if (("").equals(et_num.getText().toString())) {
                    ToastUtill.shortToast("请输入打印张数");
                } else {
                    // Prints the entered number of labels for this prescription on the shared
                    // printer port.
                    PrintLabel.printlable(BolusProcessActivity.this, MedicineStateListActivity.mPort, dataBean, Integer.valueOf(et_num.getText().toString()));
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 取消

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }

    /**
     * 显示选择照片对话框
     */
    private void showChoosePicDialog(String orderNoInfo) {
        List<String> names = new ArrayList<String>();
        names.add("拍照");
        names.add("相册");
        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the camera and position 1 the gallery, matching the order of
                // names. Both go through the base-class permission check.
                switch (position) {
                    case 0: // 直接调起相机
                        // *****************调用拍照***************//
                        getCameraPermissions(0, "process", "");
                        break;
                    case 1: // 相册
                        // *****************调用相册***************//
                        getCameraPermissions(1, "process", "");
                        break;
                    default:
                        break;
                }
            }
        }, names);

    }

    /**
     * 显示选择对话框
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        // Skips showing the dialog while the activity is finishing, but still returns it.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public String getTitleName() {
        // The title is set from the prescription in initView instead.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //android手机自带返回键重写
    @Override
    public void onBackPressed() {
        // Sends the same broadcast and finishes like the top-left back arrow, so listeners are
        // notified however the screen is left.
        Intent intent = new Intent();
        intent.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_3");
        sendBroadcast(intent);
        finish();
    }
}
