/*
 * Screen showing four order-count badges, each beside an image that opens a detail screen.
 * `initView` binds the views, requests the counts from the server and registers a receiver. Every
 * broadcast with action "com.zendatra.jincaopda.CONNECTIVITY_CHANGE_4" triggers the same request
 * again, so the badges refresh while the activity is alive. Each count response lands in
 * `doGetDataSuccess`, which shows or hides each badge. Leaving by the back arrow or the system
 * back key first sends a "com.zendatra.jincaopda.CONNECTIVITY_CHANGE" broadcast and then finishes.
 */
package com.zendatra.jincaopda.ui.honey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseTitleActivity;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.OrderCountResponse;
import com.lzy.okgo.model.HttpParams;

/**
 * 丸剂列表
 */
public class HoneyActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Badge texts, one per image below; each is shown only while its count is non-null and
     * non-zero.
     */
    private TextView tv_wbolus_num;
    private TextView tv_honey_num;
    private TextView tv_ebolus_num;
    private TextView tv_hbolus_num;

    private ImageView iv_wbolus;
    private ImageView iv_honey;
    private ImageView iv_ebolus;
    private ImageView iv_hbolus;

    /**
     * Kept as a field so `onDestroy` can unregister the same instance.
     */
    private MyBroadcastReceiver receiver;

    @Override
    public String getTitleName() {
        return "丸剂列表";
    }

    @Override
    public void initView() {

        setGoBack(true);
        setTitleLayout(true);

        setTitle(getTitleName());

        tv_wbolus_num = findViewById(R.id.tv_wbolus_num);
        tv_honey_num = findViewById(R.id.tv_honey_num);
        tv_ebolus_num = findViewById(R.id.tv_ebolus_num);
        tv_hbolus_num = findViewById(R.id.tv_hbolus_num);

        iv_wbolus = findViewById(R.id.iv_wbolus);
        iv_honey = findViewById(R.id.iv_honey);
        iv_ebolus = findViewById(R.id.iv_ebolus);
        iv_hbolus = findViewById(R.id.iv_hbolus);

        // The result arrives later through `doGetDataSuccess`, not as a return value.
        getOrderCount();

        iv_wbolus.setOnClickListener(this);
        iv_honey.setOnClickListener(this);
        iv_ebolus.setOnClickListener(this);
        iv_hbolus.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // Registered after the views exist, because a broadcast calls `getOrderCount`, whose
        // response writes to the badge views.
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_4");
        registerReceiver(receiver, filter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_honey;
    }

    @Override
    public void onClick(View v) {
        // `wbolus` and `honey` open `BolusActivity`, while `ebolus` and `hbolus` open
        // `CondenseBolusActivity`. Each passes its own string under "index", from "21" to "24".
        switch (v.getId()) {
            case R.id.iv_wbolus:
                Intent intent = new Intent(this, BolusActivity.class);
                intent.putExtra("index", "21");
                startActivity(intent);
                break;
            case R.id.iv_honey:
                Intent intent2 = new Intent(this, BolusActivity.class);
                intent2.putExtra("index", "22");
                startActivity(intent2);
                break;
            case R.id.iv_ebolus:
                Intent intent3 = new Intent(this, CondenseBolusActivity.class);
                intent3.putExtra("index", "23");
                startActivity(intent3);
                break;
            case R.id.iv_hbolus:
                Intent intent4 = new Intent(this, CondenseBolusActivity.class);
                intent4.putExtra("index", "24");
                startActivity(intent4);
                break;
            // Same steps as `onBackPressed`, so a change to the exit broadcast must be made in
            // both places.
            case R.id.iv_back:
                Intent intent5 = new Intent();
                intent5.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE");
                sendBroadcast(intent5);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取各种成药服务中的订单数量
     */
    private void getOrderCount() {

        HttpParams parmas = new HttpParams();
        // The request carries only the shared token from `Constants`.
        parmas.put("token", Constants.token);

        // `OrderCountResponse.class` here is the type that `doGetDataSuccess` later tests with
        // `instanceof`.
        getNetData("https://api.example:8443/api/prescription/handle/bolus/count", parmas, true, null, OrderCountResponse.class);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        // The base class runs first. The `instanceof` test then ignores any other response type
        // reaching this hook.
        super.doGetDataSuccess(datas);
        if (datas instanceof OrderCountResponse) {
            // Each count is a boxed number. A null or 0 count hides its badge; otherwise the badge
            // shows it, e.g. a count of 3 becomes visible text "3". Prefixing "" makes a String,
            // so `setText` does not take the number as a resource id.
            OrderCountResponse.DataBean dataBean = ((OrderCountResponse) datas).getData();

            //ui 设置订单数量
            if (dataBean.getWbolusCount() != null && dataBean.getWbolusCount()!=0) {
                tv_wbolus_num.setVisibility(View.VISIBLE);
                tv_wbolus_num.setText("" + dataBean.getWbolusCount());
            } else {
                tv_wbolus_num.setVisibility(View.GONE);
            }
            if (dataBean.getHoneyCount() !=null&& dataBean.getHoneyCount()!=0) {
                tv_honey_num.setVisibility(View.VISIBLE);
                tv_honey_num.setText("" + dataBean.getHoneyCount());
            } else {
                tv_honey_num.setVisibility(View.GONE);
            }
            if (dataBean.getEbolusCount() !=null&& dataBean.getEbolusCount()!=0) {
                tv_ebolus_num.setVisibility(View.VISIBLE);
                tv_ebolus_num.setText("" + dataBean.getEbolusCount());
            } else {
                tv_ebolus_num.setVisibility(View.GONE);
            }
            if (dataBean.getHbolusCount() !=null&&dataBean.getHbolusCount()!=0) {
                tv_hbolus_num.setVisibility(View.VISIBLE);
                tv_hbolus_num.setText("" + dataBean.getHbolusCount());
            } else {
                tv_hbolus_num.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-static inner class, so it can call the enclosing activity's `getOrderCount`. The action
     * test repeats the filter used at registration.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zendatra.jincaopda.CONNECTIVITY_CHANGE_4".equals(action)) {
                getOrderCount();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking for null and then clearing the field prevents a second `unregisterReceiver`
        // call, which would throw for a receiver that is no longer registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back-arrow case in `onClick`: send the broadcast, then finish without
        // calling super.
        Intent intent5 = new Intent();
        intent5.setAction("com.zendatra.jincaopda.CONNECTIVITY_CHANGE");
        sendBroadcast(intent5);
        finish();
    }
}
