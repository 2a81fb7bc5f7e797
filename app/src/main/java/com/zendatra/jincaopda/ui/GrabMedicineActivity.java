/*
 * Lists prescription orders for the worker's role from the server in a pull-to-refresh
 * RecyclerView and lets the worker act on each row: finish a step in one go, attach a photo, print
 * labels or open the decoction screen. initView wires the views, scanner and wake lock, then calls
 * initData; the response arrives in doGetDataSuccess, which refills mDatas in place and redraws,
 * while action and photo responses trigger another initData. The field dataBean holds the order
 * that a pending dialog, upload or print acts on. The camera, finish, skip and print callbacks and
 * each scan match set it, and it is kept across instance-state saves. Scan results come from a
 * broadcast receiver that highlights the matching order and, depending on its status, scrolls to
 * it or opens DecoctionActivity.
 */
package com.zendatra.jincaopda.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.adapter.GrabMedicineAdapter;
import com.zendatra.jincaopda.base.CameraActyivity;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.common.OrderStatus;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.GarbResponse;
import com.zendatra.jincaopda.net.response.GrabMedicineResponse;
import com.zendatra.jincaopda.net.response.UpLoadPicResponse;
import com.zendatra.jincaopda.utils.CommonUtils;
import com.zendatra.jincaopda.utils.PrintLabel;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.utils.ScannerInterface;
import com.zendatra.jincaopda.utils.SoundPlayUtils;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.zendatra.jincaopda.widget.SelectDialog;
import com.zendatra.jincaopda.widget.SpaceItemDecoration;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Row buttons in GrabMedicineAdapter call back through OnItemClickListener with the row position,
 * and each callback uses that position to index mDatas.
 */
public class GrabMedicineActivity extends CameraActyivity implements GrabMedicineAdapter.OnItemClickListener {
    private EditText et_num;
    private RecyclerView recyclerView;
    protected SwipeRefreshLayout mRefreshLayout;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled rather than
     * replaced, and every change must be followed by notifyDataSetChanged.
     */
    private List<GrabMedicineResponse.DataBean> mDatas = new ArrayList<>();

    private RelativeLayout rl_title;
    private TextView tv_title;
    private View v_line;
    private ImageView iv_icon_back;
    private final static String RES_ACTION = "com.android.server.scannerservice.broadcast";
    /**
     * Flipped by key code 140 to switch the scanner between continuous and single scanning.
     */
    private boolean isContinue = false;
    ScannerInterface scanner;
    IntentFilter intentFilter;
    BroadcastReceiver scanReceiver;
    private int index;
    private GrabMedicineAdapter adapter;
    /**
     * The order the latest row action or scan refers to; the photo dialog, print dialog and
     * uploadImgSuccess read it after the user has chosen something.
     */
    private GrabMedicineResponse.DataBean dataBean = null;
    private String role;
    /**
     * Time of the last list load, handed to the adapter each time the data is refreshed.
     */
    private long sysTime = 0;
    /**
     * Delay in milliseconds between a pull-to-refresh gesture and the reload.
     */
    private final int DELAYED_TIEM = 1000;
    private String handleType = "";

    @Override
    public String getTitleName() {
        return "订单列表";
    }

    @Override
    public void initView() {
        // role is sent with every list request; handleType may be null when the extra is absent,
        // which replaces the "" default.
        role = getIntent().getStringExtra("role");
        handleType = getIntent().getStringExtra("handleType");
        setTitleLayout(true);
        setGoBack(true);
        if ("medici".equals(role)) {
            setTitle("抓药列表");
        } else if ("boil".equals(role)) {
            setTitle("煎药列表");
        } else if ("paudit".equals(role)) {
            setTitle("审药列表");
        }
        // Checked after the role titles, so a "plaster" handleType overrides whichever role title
        // was set.
        if ("plaster".equals(handleType)) {
            setTitle("膏方列表");

        }
        sysTime = System.currentTimeMillis();
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        v_line = findViewById(R.id.v_line);
        iv_icon_back = (ImageView) findViewById(R.id.iv_icon_back);
        // The shared title bar is recoloured dark, with white text and a white back icon, and its
        // divider is hidden.
        rl_title.setBackgroundColor(Color.parseColor("#212531"));
        tv_title.setTextColor(Color.WHITE);
        v_line.setVisibility(View.GONE);
        iv_icon_back.setImageResource(R.drawable.back_icon_white);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.item_swiperefreshlayout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        recyclerView = (RecyclerView) findViewById(R.id.rl_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(40));
        adapter = new GrabMedicineAdapter(this, mDatas, 0);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        initData();
        initScanner();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs after 1000 ms and the spinner is hidden as soon as the request
                // is sent, not when the response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        mRefreshLayout.setRefreshing(false);
                    }
                }, DELAYED_TIEM);
            }
        });
        // Held from here until logout or onDestroy releases it.
        acquireWakeLock();
        // Logout releases the wake lock, sends the logout request with the current token, opens
        // the login screen, clears the stored token and closes this list.
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseWakeLock();
                HttpParams params = new HttpParams();
                params.put("token", Constants.token);
                getNetData("https://app.herbpharmacy.example:8443/api/worker/logout", params, true, null, BaseResponse.class);
                Intent intent = new Intent(GrabMedicineActivity.this, LoginActivity.class);
                startActivity(intent);
                SPUtil.put(mContext, "token", "");
                finish();
            }
        });
    }

    /**
     * Null whenever no lock is held, which acquireWakeLock and releaseWakeLock both rely on.
     */
    PowerManager.WakeLock wakeLock = null;

    private void acquireWakeLock() {
        // Creating only when none exists keeps repeated calls from holding several locks; a
        // partial lock keeps the CPU running while the screen is off.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    //释放设备电源锁
    private void releaseWakeLock() {
        // Resetting to null makes a second release a no-op and lets acquireWakeLock create a fresh
        // lock later.
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_grab_medicine;
    }


    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        // Results are handled by response type: list data, a one-step action result, or any other
        // response, such as a plain BaseResponse.
        super.doGetDataSuccess(datas);
        if (datas instanceof GrabMedicineResponse) {
            // The old rows are dropped first, so a null or empty server list leaves the screen
            // empty.
            if (mDatas.size() > 0) {
                mDatas.clear();
            }
            if (((GrabMedicineResponse) datas).getData() != null) {
                List<GrabMedicineResponse.DataBean> orderList = ((GrabMedicineResponse) datas).getData();
                if (orderList != null && orderList.size() > 0) {
                    mDatas.addAll(orderList);
                }
            }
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

    /**
     *相机
     */
    @Override
    public void onItemCameraCLick(int postion) {
        index = postion;
        dataBean = mDatas.get(postion);
        showChoosePicDialog();
    }

    /**
     * 一键完成
     */
    @Override
    public void onItemFinshGarb(int postion,Button btn_finish_grab) {
        // Sends the order number together with its current status, so the server can tell which
        // step is being finished; the pressed button is passed along to the request.
        dataBean = mDatas.get(postion);
        HttpParams params = new HttpParams();
        params.put("prescriptionNo", dataBean.getOrderNo());
        params.put("prescriptionStatus", dataBean.getOrderStatus());
        params.put("token", Constants.token);
        getNetData("https://app.herbpharmacy.example:8443/api/prescription/handle/oneStep", params, true,btn_finish_grab, GarbResponse.class);
    }

    @Override
    public void onItemSoakFinish(int postion) {
        SoundPlayUtils.play(1);
    }

    /**
     * 跳转到煎药界面
     */
    @Override
    public void onItemSkip(int postion) {
        // The whole order is serialized into the intent so DecoctionActivity works from this row's
        // data.
        dataBean = mDatas.get(postion);
        Intent intent  = new Intent(this,DecoctionActivity.class);
        intent.putExtra("dataBean",dataBean);
        startActivity(intent);
    }

    /**
     * 打印
     */
    @Override
    public void onItemPrint(int postion) {
        dataBean = mDatas.get(postion);
        // Printing relies on the printer port kept statically by MedicineStateListActivity; the
        // port is opened here only if not already marked open.
        if(MedicineStateListActivity.mPort != null){
            if(!MedicineStateListActivity.isOpenPort)
            MedicineStateListActivity.mPort.openPort();
            if (mDatas.get(postion) != null) {
                setNumDialog();
            }
        }else{
            ToastUtill.shortToast("打印机未连接");
        }

    }

    /**
     * Builds a dialog whose field is prefilled with a label count and prints that many labels for
     * dataBean when confirmed.
     */
    public void setNumDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入打印标签纸的数量");
        View view = LayoutInflater.from(this).inflate(R.layout.num_dialog,null);
        builder.setView(view);
        et_num = (EditText) view.findViewById(R.id.et_num);
        // The default count is treatmentNum times treatmentPer, so "3" and "2" prefill 6.
        int num = CommonUtils.stringToInt(dataBean.getTreatmentNum()) * CommonUtils.stringToInt(dataBean.getTreatmentPer());
        et_num.setText(num+"");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field only shows a prompt; otherwise the text is parsed with
                // Integer.valueOf and passed to PrintLabel.
                if("".equals(et_num.getText().toString())){
                    ToastUtill.shortToast("请输入打印张数");
                }else{
                    PrintLabel.printlable(GrabMedicineActivity.this,MedicineStateListActivity.mPort,dataBean,Integer.valueOf(et_num.getText().toString()));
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving dataBean lets the order chosen before opening the camera or gallery survive the
        // activity being recreated, so uploadImgSuccess can still read it.
        outState.putSerializable("dataBean", dataBean);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        dataBean = (GrabMedicineResponse.DataBean) savedInstanceState.getSerializable("dataBean");
    }

    @Override
    protected void uploadImgSuccess(UpLoadPicResponse response) {
        // The value returned by the upload is sent with the order number and status to the same
        // one-step endpoint, so attaching a photo also finishes the step; nothing is sent when the
        // upload returns no data.
        if(response.getData() != null){
            HttpParams params = new HttpParams();
            params.put("prescriptionNo",dataBean.getOrderNo());
            params.put("prescriptionStatus", dataBean.getOrderStatus());
            params.put("image", response.getData());
            params.put("token", Constants.token);
            getNetData("https://app.herbpharmacy.example:8443/api/prescription/handle/oneStep", params, true,null, BaseResponse.class);
        }
    }

    @Override
    protected void uploadImgompressSuccess(File file) {

    }

    /**
     * Requests the order list for the current token and role; the response is handled in
     * doGetDataSuccess.
     */
    private void initData() {
        HttpParams params = new HttpParams();
        params.put("token", Constants.token);
        params.put("role",role);
        // handleType is only sent when it holds text.
        if(!"".equals(handleType) && handleType != null){
            params.put("handleType",handleType);
        }
        getNetData("https://app.herbpharmacy.example:8443/api/order/getOrderListByShopNo", params, false,null, GrabMedicineResponse.class);
    }

    /**
     * 初始化扫码
     */
    private void initScanner() {
        // Opens and configures the scanner, then registers ScannerResultReceiver for RES_ACTION;
        // onDestroy must unregister it and close the scanner.
        scanner = new ScannerInterface(this);
        scanner.open();
        scanner.setOutputMode(1);
        scanner.unlockScanKey();
        scanner.enablePlayBeep(true);
        scanner.enableFailurePlayBeep(true);
        scanner.enablePlayVibrate(true);
        scanner.timeOutSet(5);
        scanner.intervalSet(0);
        scanner.lightSet(true);
        scanner.SetErrorBroadCast(true);
        intentFilter = new IntentFilter();
        intentFilter.addAction(RES_ACTION);
        scanReceiver = new ScannerResultReceiver();
        registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 139 stops the current scan; key code 140 stops it and toggles continuous
        // scanning on or off.
        if (keyCode == 139) {
            scanner.scan_stop();
        } else if (keyCode == 140) {
            scanner.scan_stop();
            isContinue = !isContinue;
            if (isContinue) {
                scanner.continceScan(true);
            } else {
                scanner.continceScan(false);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Undoes initScanner and acquireWakeLock.
        super.onDestroy();
        unregisterReceiver(scanReceiver);
        scanner.close();
        releaseWakeLock();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume shows status changes made in screens opened from this list.
        super.onResume();
        initData();
    }

    /**
     * Offers two choices: position 0 takes a photo and position 1 picks from the album. Both pass
     * the order number with "_1" appended, so order A100 gives A100_1.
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
                        getCameraPermissions(0,"",dataBean.getOrderNo()+"_1");
                        break;
                    case 1:
                        getCameraPermissions(1,"",dataBean.getOrderNo()+"_1");
                        break;
                    default:
                        break;
                }
            }
        }, names);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        // The dialog is only shown while the activity is not finishing, since showing a window for
        // a finishing activity can fail.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Receives scanner broadcasts whose "scannerdata" extra holds the scanned order number.
     */
    private class ScannerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("111", "intent.getAction()-->" + intent.getAction());
            String scanResult = intent.getExtras().getString("scannerdata");
            int matchCount = 0;
            if (intent.getAction().equals(RES_ACTION)) {
                // An empty scan result is only logged as a failed scan.
                if (scanResult.length() > 0) {
                    if (mDatas.size() > 0) {
                        Intent intent1 = new Intent(GrabMedicineActivity.this, DecoctionActivity.class);
                        // Every row is compared: each matching row is highlighted and becomes
                        // dataBean, and every other row loses its highlight, so an earlier
                        // highlight is cleared by the next scan.
                        for (int i = 0; i < mDatas.size(); i++) {
                            if (scanResult.equals(mDatas.get(i).getOrderNo())) {
                                dataBean = mDatas.get(i);
                                dataBean.setBackColor(true);
                                // Orders awaiting confirmation or being dispensed are scrolled
                                // into view; orders in check, waitSoak, soak or waitDecoctMedicine
                                // open DecoctionActivity; any other status is only highlighted.
                                if(OrderStatus.confirmOrder.toString().equals(dataBean.getOrderStatus())){
                                    //待确认状态-----滚动到对应位置
                                    recyclerView.smoothScrollToPosition(i);
                                }else if(OrderStatus.dispensing.toString().equals(dataBean.getOrderStatus())){
                                    //抓药中狀態------滚动到对应位置
                                    recyclerView.smoothScrollToPosition(i);
                                }else if(OrderStatus.check.toString().equals(dataBean.getOrderStatus())){
                                    //审核状态-----跳转页面
                                    intent1.putExtra("dataBean", dataBean);
                                    startActivity(intent1);
                                }else if(OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())){
                                    //待浸泡状态-----跳转页面
                                    intent1.putExtra("dataBean", dataBean);
                                    startActivity(intent1);
                                }else if(OrderStatus.soak.toString().equals(dataBean.getOrderStatus())){
                                    //浸泡中状态------跳转页面
                                    intent1.putExtra("dataBean", dataBean);
                                    startActivity(intent1);
                                }else if(OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())){
                                    //待煎药状态-----跳转页面
                                    intent1.putExtra("dataBean", dataBean);
                                    startActivity(intent1);
                                }
                                matchCount++;
                            }else{
                                mDatas.get(i).setBackColor(false);
                            }
                        }
                        // No row matched the scanned text, so the user is told the order does not
                        // exist.
                        if (matchCount == 0) {
                               ToastUtill.shortToast("没有此订单");
                        }
                        // Redraws once after the loop so all highlight changes appear together.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Log.d("111", "----->扫描失败！");
                }
            }
        }
    }

}
