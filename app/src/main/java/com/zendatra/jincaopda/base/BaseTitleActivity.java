/*
 * Base for screens with a shared title bar. onCreate sets the common frame layout, inflates the
 * subclass layout from getLayoutId into its content area, looks up the title-bar views and only
 * then calls initView, so subclasses can use the setters and their own views there. getNetData
 * posts form parameters with OkGo and parses the reply body with Gson into the given response
 * class. A reply with code 0 goes through onNetDataSuccess to doGetDataSuccess, and any other code
 * shows the server message as a toast. The loading dialog and the disabled trigger view are
 * restored on success and on error alike.
 */
package com.zendatra.jincaopda.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.utils.LoadDialogUtil;
import com.zendatra.jincaopda.utils.ToastUtill;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 带标题栏的activity基类：标题栏 + getLayoutId()的内容，网络请求
 */
public abstract class BaseTitleActivity extends AppCompatActivity {

    protected Activity mContext;
    protected ImageView ivBack;
    private View rlTitle;
    private ImageView ivIconBack;
    private TextView tvTitle;
    private View vLine;
    private boolean finishAdmin = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_title);
        mContext = this;
        // Inflating with attach set to true adds the subclass layout to fl_content right away, so
        // initView can already find the subclass's own views.
        LayoutInflater.from(this).inflate(getLayoutId(), (ViewGroup) findViewById(R.id.fl_content), true);
        rlTitle = findViewById(R.id.rl_title);
        ivBack = findViewById(R.id.iv_back);
        ivIconBack = findViewById(R.id.iv_icon_back);
        tvTitle = findViewById(R.id.tv_title);
        vLine = findViewById(R.id.v_line);
        initView();
    }

    public abstract String getTitleName();

    public abstract void initView();

    public abstract int getLayoutId();

    public void setTitleLayout(boolean show) {
        rlTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setGoBack(boolean show) {
        ivBack.setVisibility(show ? View.VISIBLE : View.GONE);
        ivIconBack.setVisibility(show ? View.VISIBLE : View.GONE);
        // The listener is set on every call, even with show false, where the hidden button simply
        // cannot be tapped.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Also updates the activity title, so the window title and the visible bar text stay the
        // same.
        tvTitle.setText(title);
    }

    public void setViewLine(boolean show) {
        vLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setFinishAdmin(boolean finishAdmin) {
        this.finishAdmin = finishAdmin;
    }

    /**
     * With flag set, the blocking loading dialog is shown. A non-null view is disabled until the
     * reply or error arrives, so it cannot send the request twice. url is also the key that
     * onNetDataSuccess overrides use to tell replies apart.
     */
    protected <T extends BaseResponse> void getNetData(final String url, HttpParams params, final boolean flag, final View view, final Class<T> clazz) {
        if (flag) {
            LoadDialogUtil.show(this);
        }
        if (view != null) {
            view.setEnabled(false);
        }
        OkGo.post(url).params(params).execute(new AbsCallback<T>() {
            @Override
            public T convertSuccess(Response response) throws Exception {
                return new Gson().fromJson(response.body().string(), clazz);
            }

            @Override
            public void onSuccess(T data, Call call, Response response) {
                // This runs before the isFinishing check, so the dialog is dismissed and the view
                // re-enabled even when the page is already closing.
                requestEnd(flag, view);
                if (isFinishing()) {//页面已关闭（如注销后），不再处理
                    return;
                }
                if (data.getCode() == 0) {
                    onNetDataSuccess(url, data);
                } else {
                    ToastUtill.shortToast(data.getMsg());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                requestEnd(flag, view);
                if (!isFinishing()) {
                    ToastUtill.shortToast("网络请求失败，请检查网络");
                }
            }
        });
    }

    /**
     * Package-private, so subclasses in this package, such as CameraActyivity, can route by url
     * before falling back to doGetDataSuccess.
     */
    void onNetDataSuccess(String url, BaseResponse data) {
        doGetDataSuccess(data);
    }

    private void requestEnd(boolean flag, View view) {
        if (flag) {
            LoadDialogUtil.dimiss(this);
        }
        if (view != null) {
            view.setEnabled(true);
        }
    }

    /**
     * Empty by default; screens override it to use a reply whose code was 0.
     */
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
    }
}
