/*
 * Shows a list of orders loaded from the server, filtered by the "index" extra. The list reloads
 * on pull-to-refresh, on a local broadcast and after each successful action. Every row callback
 * first stores the tapped order in dataBean, and later asynchronous steps read that shared field.
 * The photo path runs as camera permission, QR scan, order-number match, photo source choice,
 * base-class upload, then uploadImgSuccess posts the image, and doGetDataSuccess reloads the list.
 * Printing uses the port held statically by MedicineStateListActivity.
 */
package com.zendatra.jincaopda.ui.plaster;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.CameraActyivity;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.common.OrderStatus;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.GarbResponse;
import com.zendatra.jincaopda.net.response.GrabMedicineResponse;
import com.zendatra.jincaopda.net.response.UpLoadPicResponse;
import com.zendatra.jincaopda.ui.DecotionSecActivity;
import com.zendatra.jincaopda.ui.MedicineStateListActivity;
import com.zendatra.jincaopda.utils.CommonUtils;
import com.zendatra.jincaopda.utils.PermissionsUtil;
import com.zendatra.jincaopda.utils.PrintLabel;
import com.zendatra.jincaopda.utils.SoundPlayUtils;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.zendatra.jincaopda.widget.SelectDialog;
import com.lzy.okgo.model.HttpParams;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's row listener, so each row button lands in one of the onItem methods below.
 */
public class PlasterActivity extends CameraActyivity implements PlasterAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    /**
     * Cleared and refilled in place, never reassigned, and the adapter is notified after each
     * refill.
     */
    private List<GrabMedicineResponse.DataBean> mDatas = new ArrayList<>();
    private PlasterAdapter adapter;
    protected SwipeRefreshLayout mRefreshLayout;
    /**
     * Milliseconds to wait before a pull-to-refresh reloads, giving a one-second delay.
     */
    private final int DELAYED_TIEM = 1000;
    private EditText et_num;
    /**
     * Holds the row last acted on. It stays null until the first row callback, and every later
     * callback overwrites it, even while a scan or dialog for an earlier row is still open.
     */
    private GrabMedicineResponse.DataBean dataBean = null;
    /**
     * Time of the last list load, handed to the adapter after each successful load.
     */
    private long sysTime = 0;
    /**
     * Matched in onActivityResult to pick out results from the QR scanner.
     */
    private final int REQUEST_CODE_SCAN = 1001;
    protected PermissionsUtil permissionsUtil;
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private MyBroadcastReceiver receiver;
    /**
     * Sent with every list request and read once from the launching intent.
     */
    private String index;
    private TextView tv_title;
    private View v_line;
    private ImageView iv_icon_back;

    @Override
    public String getTitleName() {
        return "膏方列表";
    }

    @Override
    public void initView() {
        setTitleLayout(true);
        setGoBack(true);
        setTitle(getTitleName());
        index = getIntent().getStringExtra("index");
        // Only the value "9" switches the title; any other value, including a missing extra, keeps
        // the default.
        if ("9".equals(index)) {
            setTitle("打粉列表");
        }
        sysTime = System.currentTimeMillis();
        tv_title = (TextView) findViewById(R.id.tv_title);
        v_line = findViewById(R.id.v_line);
        iv_icon_back=(ImageView) findViewById(R.id.iv_icon_back);
        tv_title.setTextColor(Color.BLACK);
        v_line.setVisibility(View.GONE);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.item_swiperefreshlayout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        recyclerView = (RecyclerView) findViewById(R.id.rl_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new PlasterAdapter(PlasterActivity.this, mDatas, 0);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Initial load; the list stays empty until the response arrives.
        initData();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted one second later, and setRefreshing(false) runs right after
                // initData is called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        mRefreshLayout.setRefreshing(false);
                    }
                }, DELAYED_TIEM);
            }
        });
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        receiver=new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_2");
        //注册广播
        registerReceiver(receiver, filter);
        // The toolbar back button sends the same broadcast as onBackPressed before finishing, so
        // both exits behave alike.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE");
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_plaster;
    }

    @Override
    protected void uploadImgSuccess(UpLoadPicResponse response) {
        // Sends the one-step request for the order stored in dataBean by the scan flow, adding the
        // uploaded image reference. When the upload returns null data, no request is sent.
        if (response.getData() != null) {
            HttpParams params = new HttpParams();
            params.put("prescriptionNo", dataBean.getOrderNo());
            params.put("prescriptionStatus", dataBean.getOrderStatus());
            params.put("image", response.getData());
            params.put("token", Constants.token);
            // A plain BaseResponse falls through to the final branch of doGetDataSuccess, which
            // shows the photo toast and reloads.
            getNetData("https://app.pharmacy.example:8443/api/prescription/handle/oneStep", params, true, null, BaseResponse.class);
        }
    }

    @Override
    protected void uploadImgompressSuccess(File file) {

    }

    @Override
    public void onItemCameraCLick(int postion) {
        // Stored before the scan so onActivityResult can compare the scanned code with this order.
        dataBean = mDatas.get(postion);
        checkPermission();
    }

    private void checkPermission() {
        // Created lazily on the first camera tap and reused afterwards.
        if (permissionsUtil == null) {
            permissionsUtil = new PermissionsUtil(PlasterActivity.this);
        }
        permissionsUtil.requestPermissions("获取相机权限", new PermissionsUtil.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {

                Intent intent = new Intent(PlasterActivity.this, CaptureActivity.class);
                // The scanner shows the bottom bar and flashlight and hides the album, so the code
                // must come from the camera.
                ZxingConfig config = new ZxingConfig();
                config.setShowbottomLayout(true);
                config.setShowAlbum(false);
                config.setShowFlashLight(true);
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, REQUEST_CODE_SCAN);

            }

            @Override
            public void doAfterDenied(String... permission) {
                // Refusing any permission closes the whole screen, not just the scan.
                finish();
            }
        }, permissions);
    }

    @Override
    public void onItemFinshGarb(int postion, Button btn_finish_grab) {
        dataBean = mDatas.get(postion);
        HttpParams params = new HttpParams();
        params.put("prescriptionNo", dataBean.getOrderNo());
        params.put("prescriptionStatus", dataBean.getOrderStatus());
        params.put("token", Constants.token);
        // Typed as GarbResponse so that doGetDataSuccess shows the success toast and reloads the
        // list.
        getNetData("https://app.pharmacy.example:8443/api/prescription/handle/oneStep", params, true, btn_finish_grab, GarbResponse.class);
    }

    @Override
    public void onItemSoakFinish(int postion) {
        // The sound plays on every call, whatever the order state.
        SoundPlayUtils.play(1);
        dataBean = mDatas.get(postion);
        // Only an order waiting for decoction whose special-handle code starts with "A" gets a
        // fresh adapter time and a redraw of that row.
        if (OrderStatus.waitDecoctMedicine.toString().equals(mDatas.get(postion).getOrderStatus())
                &&dataBean.getSpecialHandle().startsWith("A")){
            adapter.setSysTime(System.currentTimeMillis());
            adapter.notifyItemChanged(postion);
        }
    }

    @Override
    public void onItemSkip(int postion) {
        dataBean = mDatas.get(postion);
        Intent intent = new Intent(PlasterActivity.this, DecotionSecActivity.class);
        // Passes the whole order object to the next screen as an extra.
        intent.putExtra("dataBean", dataBean);
        startActivity(intent);
    }

    @Override
    public void onItemPrint(int postion) {
        dataBean = mDatas.get(postion);

        // Printing depends on a port opened elsewhere; it is opened here only when the static flag
        // says it is closed.
        if (MedicineStateListActivity.mPort != null) {
            if (!MedicineStateListActivity.isOpenPort) {
                MedicineStateListActivity.mPort.openPort();
            }
            if (mDatas.get(postion) != null) {
                // The dialog reads dataBean, so it must be set first, as on the line above.
                setNumDialog();
            }
        } else {
            ToastUtill.shortToast("打印机未连接");
        }
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        if (datas instanceof GrabMedicineResponse) {
            if (mDatas.size() > 0) {
                // The old rows are always dropped, so a null or empty result leaves an empty list
                // rather than stale rows.
                mDatas.clear();
            }
            if (((GrabMedicineResponse) datas).getData() != null) {
                List<GrabMedicineResponse.DataBean> orderList = ((GrabMedicineResponse) datas).getData();
                if (orderList != null && orderList.size() > 0) {
                    mDatas.addAll(orderList);
                }
            }
            // Refreshed on every list load and passed to the adapter before the redraw.
            sysTime = System.currentTimeMillis();
            adapter.setSysTime(sysTime);
            adapter.notifyDataSetChanged();
        } else if (datas instanceof GarbResponse) {
            ToastUtill.shortToast("操作成功");
            initData();
        } else {
            ToastUtill.shortToast("照片上传成功");
            initData();
        }
    }

    private void initData() {
        HttpParams params = new HttpParams();
        params.put("token", Constants.token);
        params.put("index", index);
        // Reloads the whole list with the current token and index.
        getNetData("https://app.pharmacy.example:8443/api/prescription/handle/list", params, false, null, GrabMedicineResponse.class);
    }

    public void setNumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入打印标签纸的数量");
        View v = LayoutInflater.from(this).inflate(R.layout.num_dialog, null);
        builder.setView(v);
        et_num = (EditText) v.findViewById(R.id.et_num);
        // The default label count is treatment number times treatment per; values of 7 and 2
        // prefill 14.
        int num = CommonUtils.stringToInt(dataBean.getTreatmentNum()) * CommonUtils.stringToInt(dataBean.getTreatmentPer());
        et_num.setText(num + "");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input only shows a toast; the dialog still closes, so printing must be
                // started again from the row.
                if ("".equals(et_num.getText().toString())) {
                    ToastUtill.shortToast("请输入打印张数");
                } else {
                    PrintLabel.printlable(PlasterActivity.this, MedicineStateListActivity.mPort, dataBean, Integer.valueOf(et_num.getText().toString()));
                }

            }
        });
        // Cancel only dismisses the dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * 展示选择图片的dialog
     */
    private void showChoosePicDialog() {
        List<String> names = new ArrayList<>();
        names.add("拍照");
        names.add("相册");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The camera (0) and the album (1) get the same file name, the order
                        // number plus "_1", so both uploads carry the same name.
                        getCameraPermissions(0, "", dataBean.getOrderNo() + "_1");
                        break;
                    case 1:
                        getCameraPermissions(1, "", dataBean.getOrderNo() + "_1");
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
        // Not shown while the activity is finishing, though the dialog object is returned either
        // way.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Inner class so it can reach the adapter and initData; it reloads only for the one action it
     * was registered with.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_2".equals(action)) {
                // The adapter time is updated before the reload so rows redraw against the new
                // time.
                adapter.setSysTime(System.currentTimeMillis());
                initData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in initView.
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // Broadcasts the other action before closing, the same as the toolbar back button.
        Intent intent = new Intent();
        intent.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE");
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes are ignored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // Only a code equal to the stored order's number opens the photo dialog; any other
                // code shows a rescan toast.
                if (content.equals(dataBean.getOrderNo())) {
                    showChoosePicDialog();
                } else {
                    ToastUtill.shortToast("订单不一致，请重新扫描");
                }
            }
        }
    }
}
