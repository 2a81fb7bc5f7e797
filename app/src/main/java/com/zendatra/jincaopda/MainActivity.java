/*
 * Main screen activity: startInvke inflates activity_main, and doGetDataSuccess adds nothing of
 * its own, so every response is handled by BaseActivitry.
 */
package com.zendatra.jincaopda;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zendatra.jincaopda.base.BaseActivitry;
import com.zendatra.jincaopda.net.response.BaseResponse;

public class MainActivity extends BaseActivitry {


    @Override
    protected void startInvke(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
    }
}
