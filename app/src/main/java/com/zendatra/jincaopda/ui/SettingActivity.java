/*
 * Settings screen with two buttons: one logs the worker out and returns to the login screen, the
 * other clears a cached print address. Both buttons route through the single onClick switch, which
 * picks the action from the clicked view's id.
 */
package com.zendatra.jincaopda.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseTitleActivity;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.utils.ActivityCollector;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.lzy.okgo.model.HttpParams;

//设置
public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {


    private Button btn_fin,btn_clean;

    @Override
    public String getTitleName() {
        return "设置";
    }

    @Override
    public void initView() {

        setGoBack(true);
        setTitle(getTitleName());
        btn_fin = (Button) findViewById(R.id.btn_fin);
        btn_clean = (Button) findViewById(R.id.btn_clean);
        btn_clean.setOnClickListener(this);
        btn_fin.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_fin:

                // The logout request carries the current token. In this method the screen moves on
                // to login right after the call, not in a response callback.
                HttpParams params=new HttpParams();
                params.put("token", Constants.token);
                getNetData(  "https://app.herbal-pharmacy.example:8443/api/worker/logout", params,  true, btn_fin, BaseResponse.class);

                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // Blanking the stored "token" preference comes before
                // ActivityCollector.finishAll() and finish(), so the stored value is already
                // cleared when the stacked screens close.
                SPUtil.put(mContext, "token", "");//存储token
                ActivityCollector.finishAll();
                finish();

                break;

            case R.id.btn_clean:

                // Only the "print_address" preference counts as cache here. An empty stored value
                // gives the "no cache" toast and writes nothing.
                if(!"".equals(SPUtil.get(mContext,"print_address","").toString())){

                    SPUtil.put(mContext,"print_address","");
                    ToastUtill.shortToast("缓存已经清除");
                }else {
                    ToastUtill.shortToast("没有缓存");
                }


                break;
            default:
                break;
        }
    }

}
