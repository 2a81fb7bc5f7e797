/*
 * Shows a refreshable list of prescriptions fetched for the "index" extra, and lets the user open
 * one or print its labels. initView wires the list, refresh, broadcast receiver and back arrow,
 * then loads data. Every load goes through initData, and doGetDataSuccess decides by response type
 * whether to refill the list or to toast and reload. The list reloads on pull-to-refresh and on a
 * CONNECTIVITY_CHANGE_3 broadcast. Leaving by the back arrow or the back key sends
 * CONNECTIVITY_CHANGE_4. Label printing uses the static printer port held by
 * MedicineStateListActivity and asks for a count in a dialog first.
 */
package com.zendatra.jincaopda.ui.honey;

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
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.GarbResponse;
import com.zendatra.jincaopda.net.response.GrabMedicineResponse;
import com.zendatra.jincaopda.net.response.UpLoadPicResponse;
import com.zendatra.jincaopda.ui.MedicineStateListActivity;
import com.zendatra.jincaopda.utils.CommonUtils;
import com.zendatra.jincaopda.utils.PrintLabel;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.zendatra.jincaopda.widget.SelectDialog;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BolusActivity extends CameraActyivity implements BolusAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private BolusAdapter adapter;
    /**
     * This is the same list object handed to the adapter. doGetDataSuccess refills it in place
     * with clear/addAll and then calls notifyDataSetChanged.
     */
    private List<GrabMedicineResponse.DataBean> mDatas = new ArrayList<>();
    protected SwipeRefreshLayout mRefreshLayout;
    /**
     * Delay in milliseconds before a pull-to-refresh reloads.
     */
    private final int DELAYED_TIEM = 1000;
    /**
     * Sent unchanged as the "index" request parameter and compared to "22" to pick the title.
     */
    private String index;//index= 22 蜜丸
    private MyBroadcastReceiver receiver;
    private EditText et_num;
    /**
     * The item last chosen by onItemSkip or onItemPrint. setNumDialog and showChoosePicDialog read
     * it, so one of those must set it before they run.
     */
    private GrabMedicineResponse.DataBean dataBean = null;
    private TextView tv_title;
    private View v_line;
    private ImageView iv_icon_back;

    @Override
    public String getTitleName() {
        return "水丸列表";
    }

    @Override
    public void initView() {

        setTitleLayout(true);
        setGoBack(true);
        setTitle(getTitleName());
        index = getIntent().getStringExtra("index");
        // Any value other than "22", including a missing extra (null), keeps the default title.
        if ("22".equals(index)) {
            setTitle("蜜丸列表");
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        v_line = findViewById(R.id.v_line);
        iv_icon_back = (ImageView) findViewById(R.id.iv_icon_back);


        tv_title.setTextColor(Color.BLACK);

        v_line.setVisibility(View.GONE);





        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.item_swiperefreshlayout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        recyclerView = (RecyclerView) findViewById(R.id.rl_list);
        //第一步，设置recyclerView的布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //第二步，设置动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //第三步，绑定adapter
        adapter = new BolusAdapter(this, mDatas, 0);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);


        // First load, run once the adapter is attached so the response has somewhere to show.
        initData();

        // After 1000 ms initData starts a new request and the spinner stops at once. It does not
        // wait for that request to finish.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新时延迟重新请求数据，然后结束刷新状态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        mRefreshLayout.setRefreshing(false);
                    }
                }, DELAYED_TIEM);
            }
        });

        // Registered here and unregistered in onDestroy. The null check there covers a destroy
        // that happens before this line ran.
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_3");
        //注册广播
        registerReceiver(receiver, intentFilter);

        // The back arrow does the same as onBackPressed: it broadcasts CONNECTIVITY_CHANGE_4, then
        // finishes.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_4");
                sendBroadcast(intent);
                BolusActivity.this.finish();
            }
        });


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bolus;
    }


    /**
     * 拍照上传
     */
    @Override
    public void onItemCameraCLick(int postion) {


    }

    /**
     * 完成打包
     */
    @Override
    public void onItemFinshGarb(int postion, Button btn_finish_grab) {




    }

    /**
     * 完成泡药
     */
    @Override
    public void onItemSoakFinish(int postion) {



    }

    /**
     * 跳进去
     */
    @Override
    public void onItemSkip(int postion) {

        // putExtra accepts the item only because DataBean is Serializable or Parcelable.
        // BolusProcessActivity reads it back under the key "dataBean".
        dataBean = mDatas.get(postion);
        Intent intent = new Intent(this, BolusProcessActivity.class);
        intent.putExtra("dataBean", dataBean);
        startActivity(intent);

    }

    /**
     * 打印
     */
    @Override
    public void onItemPrint(int postion) {
        dataBean = mDatas.get(postion);
        // The printer port is a static field owned by MedicineStateListActivity. If it is null,
        // the user only gets a toast. If it exists but is not marked open, it is opened before the
        // dialog appears. This method does not update isOpenPort.
        if (MedicineStateListActivity.mPort != null) {
            if (!MedicineStateListActivity.isOpenPort) {
                MedicineStateListActivity.mPort.openPort();
            }
            if (mDatas.get(postion) != null) {
                setNumDialog();
            }
        } else {
            ToastUtill.shortToast("打印机未连接");
        }
    }


    private void initData() {

        HttpParams params = new HttpParams();
        params.put("token", Constants.token);
        params.put("index", index);//22  蜜丸
        getNetData("https://app.herbal-pharmacy.example:8443/api/prescription/handle/list", params, false, null, GrabMedicineResponse.class);

    }

    public void setNumDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入打印标签纸的数量");
        View view = LayoutInflater.from(this).inflate(R.layout.num_dialog, null);
        builder.setView(view);
        et_num = (EditText) view.findViewById(R.id.et_num);

        // The default label count is treatment number times per-treatment amount. For example, "3"
        // and "10" give 30, which the user may edit before confirming.
        int num = CommonUtils.stringToInt(dataBean.getTreatmentNum()) * CommonUtils.stringToInt(dataBean.getTreatmentPer());
        et_num.setText("" + num);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // An empty field gives only a toast and nothing is printed. Otherwise the typed
                // count goes to PrintLabel with the shared port and the selected item.
                if ("".equals(et_num.getText().toString())) {
                    ToastUtill.shortToast("请输入打印张数");
                } else {
                    PrintLabel.printlable(BolusActivity.this, MedicineStateListActivity.mPort,dataBean,Integer.valueOf(et_num.getText().toString()));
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
    protected void uploadImgSuccess(UpLoadPicResponse upLoadPicResponse) {
    }

    @Override
    protected void uploadImgompressSuccess(File postCompressImg) {

    }

    /**
     * Offers camera (position 0) or album (position 1). Each passes the same mode number to
     * getCameraPermissions, with the selected item's order number plus "_1" as the file name.
     */
    private void showChoosePicDialog() {

        List<String> itmes = new ArrayList<>();
        itmes.add("拍照");
        itmes.add("相册");

        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        getCameraPermissions(0, "", dataBean.getOrderNo() + "_1");
                        break;
                    case 1:
                        getCameraPermissions(1, "", dataBean.getOrderNo() + "_1");
                        break;

                    default:
                        break;
                }


            }

        }, itmes);
    }

    /**
     * The dialog is not shown if the activity is finishing, but it is still built and returned.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);

        if (datas instanceof GrabMedicineResponse) {

            // Clearing first keeps a reload from doubling rows. A null or empty data list leaves
            // the screen empty, and the adapter is still notified.
            if (mDatas.size() > 0) {

                mDatas.clear();
            }

            if (((GrabMedicineResponse) datas).getData() != null) {
                List<GrabMedicineResponse.DataBean> orderList = ((GrabMedicineResponse) datas).getData();
                if (orderList != null && orderList.size() > 0) {

                    mDatas.addAll(orderList);
                }

            }
            adapter.notifyDataSetChanged();

        } else if (datas instanceof GarbResponse) {

            ToastUtill.shortToast("操作成功");
            initData();
        } else {
            ToastUtill.shortToast("照片上传成功");
            initData();
        }

    }


    /* 注销广播 */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only CONNECTIVITY_CHANGE_3 triggers a reload. That matches the filter, so other
            // actions are ignored.
            if ("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_3".equals(action)) {
                //更新

                initData();

            }
        }
    }

    @Override
    public void onBackPressed() {

        // The broadcast goes out before finish(), so listeners hear it while this screen closes.
        Intent intent = new Intent();
        intent.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_4");
        sendBroadcast(intent);
        finish();

    }
}
