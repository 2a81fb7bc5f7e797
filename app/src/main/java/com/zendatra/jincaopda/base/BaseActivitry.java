/*
 * Minimal activity base that hands creation to subclasses: onCreate runs the framework setup, then
 * startInvke with the same saved state, and doGetDataSuccess is an empty hook subclasses may
 * override.
 */
package com.zendatra.jincaopda.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zendatra.jincaopda.net.response.BaseResponse;

public abstract class BaseActivitry extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startInvke(savedInstanceState);
    }

    protected abstract void startInvke(@Nullable Bundle savedInstanceState);

    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
    }
}
