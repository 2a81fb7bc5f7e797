/*
 * Base for fragments whose layout id comes from the subclass: onCreateView inflates it, then calls
 * initView and getDataFromServer in that order. getNetData posts form parameters with OkGo and
 * parses the body with Gson into the requested response class. Code 0 goes to doGetDataSuccess.
 * Any other code, or a network failure, shows a toast and goes to onErrorResponse. While a request
 * runs it can show a loading dialog and disable a trigger view, and requestEnd undoes both before
 * either outcome is handled.
 */
package com.zendatra.jincaopda.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.utils.LoadDialogUtil;
import com.zendatra.jincaopda.utils.ToastUtill;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseFragment extends Fragment {

    protected View mView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView is assigned before initView runs, so subclasses can look up child views from it
        // there.
        mView = inflater.inflate(getLayout(), container, false);
        initView();
        // Runs on every onCreateView, so the data reloads each time the fragment's view is
        // recreated.
        getDataFromServer();
        return mView;
    }

    public abstract int getLayout();

    protected abstract void initView();

    protected abstract void getDataFromServer();

    /**
     * flag decides whether the loading dialog is shown. A non-null view is disabled to block
     * repeat taps until the request ends.
     */
    protected <T extends BaseResponse> void getNetData(String url, HttpParams params, final boolean flag, final View view, final Class<T> clazz) {
        if (flag) {
            LoadDialogUtil.show(getActivity());
        }
        if (view != null) {
            view.setEnabled(false);
        }
        OkGo.post(url).params(params).execute(new AbsCallback<T>() {
            @Override
            public T convertSuccess(Response response) throws Exception {
                // The whole body is read as text and mapped by Gson onto clazz, so clazz must
                // match the JSON shape.
                return new Gson().fromJson(response.body().string(), clazz);
            }

            @Override
            public void onSuccess(T data, Call call, Response response) {
                requestEnd(flag, view);
                // Only code 0 counts as success. A non-zero code shows the server's msg and is
                // reported as an Exception carrying the same text.
                if (data.getCode() == 0) {
                    doGetDataSuccess(data);
                } else {
                    ToastUtill.shortToast(data.getMsg());
                    onErrorResponse(new Exception(data.getMsg()));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                requestEnd(flag, view);
                ToastUtill.shortToast("网络请求失败，请检查网络");
                onErrorResponse(e);
            }
        });
    }

    private void requestEnd(boolean flag, View view) {
        if (flag) {
            LoadDialogUtil.dimiss(getActivity());
        }
        if (view != null) {
            view.setEnabled(true);
        }
    }

    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
    }

    protected void onErrorResponse(Throwable e) {
    }
}
