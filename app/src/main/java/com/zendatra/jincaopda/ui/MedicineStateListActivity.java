/*
 * Serves as the home screen shown after login and drives the app from there. initView reads the
 * login payload from the intent and shows the user's name, role and last-login details. It sets
 * each feature tile's visibility from the access string, and it starts two network requests: one
 * for the pending-order counts that feed the badge numbers, and one for the version check that can
 * lead to downloading, signature-checking and installing a newer APK. Tapping the printer button
 * runs a chain: location permission, then the Bluetooth adapter state, then either the saved
 * printer address or a discovery scan with a device-picker popup. One broadcast receiver collects
 * discovery results and refreshes the counts when the app's connectivity broadcast arrives. The
 * printer connection lives in static fields and is shared beyond a single instance.
 */
package com.zendatra.jincaopda.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.io.BluetoothPort;
import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseTitleActivity;
import com.zendatra.jincaopda.bean.BluetoothBean;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.BeanCallback;
import com.zendatra.jincaopda.net.response.GetVersionResponse;
import com.zendatra.jincaopda.net.response.LoginResponse2;
import com.zendatra.jincaopda.net.response.OrderCountResponse;
import com.zendatra.jincaopda.ui.honey.HoneyActivity;
import com.zendatra.jincaopda.ui.plaster.PlasterActivity;
import com.zendatra.jincaopda.utils.ActivityCollector;
import com.zendatra.jincaopda.utils.CommonUtils;
import com.zendatra.jincaopda.utils.MyAlertDialogUtil;
import com.zendatra.jincaopda.utils.PermissionsUtil;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Plugs into BaseTitleActivity through the overridden getLayoutId, initView, getTitleName and
 * doGetDataSuccess hooks. It is also the single click listener for every tile and button
 * registered in initView.
 */
public class MedicineStateListActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageView iv_examination;//审药
    private ImageView iv_fry;//煎煮
    private ImageView iv_grab;//抓药状态


    private TextView tv_fin;
    private TextView tv_name;
    private TextView tv_type;//角色
    private BluetoothAdapter mBluetoothAdapter;
    private TextView tv_searcher;
    /**
     * Request code passed with ACTION_REQUEST_ENABLE when initBluetooth finds the adapter switched
     * off.
     */
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * Raw results of one discovery run, holding only imaging-class devices. connectDevice replaces
     * it with a new empty list before each scan, and it stays null until the first scan, so the
     * receiver ignores devices found before then.
     */
    private List<BluetoothBean> mBluetoothList;
    /**
     * Duplicate-free copy of mBluetoothList, rebuilt when discovery finishes. It backs
     * MyBluetoothAdapter and the popup's item clicks.
     */
    private List<BluetoothBean> mBluetoothList2;
    /**
     * The device-picker popup currently shown, or null after closePopupWindow dismisses it.
     */
    private PopupWindow pw;
    private TextView iv_set;
    /**
     * Static printer port shared by every instance of this screen. initBluetooth or a popup click
     * creates it, and onDestroy closes it.
     */
    public static BluetoothPort mPort;
    /**
     * Result of the last openPort call. While it is true, a finished discovery shows a toast
     * instead of the picker popup, and onDestroy resets it to false.
     */
    public static boolean isOpenPort = false;
    private RelativeLayout rl_title;
    private TextView tv_examination_num;
    private TextView tv_grab_num;
    private TextView tv_fry_num;

    private ImageView iv_powder;
    private ImageView iv_plaster;//膏方
    private ImageView iv_honey;

    private TextView tv_plaster_num;
    private TextView tv_powder_num;
    private TextView tv_honey_num;
    /**
     * Access codes from login, tested one digit at a time with String.contains. A null or empty
     * value sends initView down the logout branch.
     */
    private String access;
    private LoginResponse2.DataBean dataBean;
    /**
     * Created lazily by checkNewVersion, checkPermission or getWritePermissions, whichever runs
     * first. onRequestPermissionsResult and onActivityResult use it afterwards.
     */
    protected PermissionsUtil permissionsUtil;
    private ProgressDialog progDialog;
    /**
     * Set to true only when the server marks the version mandatory ("y"), and never reset. It
     * decides whether the update dialog offers a cancel button.
     */
    private boolean isForceUpdate = false;
    /**
     * Taken from the version response's versionName field and fetched by downloadApk.
     * checkNewVersion offers the update only when this is non-empty.
     */
    private String downloadUrl;

    private ImageView iv_doctor_num;
    private ImageView iv_doctor_open_num;
    private ImageView iv_achievement;
    /**
     * Role codes split from the comma-separated role string. They are read only when the login
     * payload has no roleCN text.
     */
    private String[] roles;
    private TextView tv_phone_type;
    private TextView tv_time;

    /**
     * Draws content under the status bar. On Lollipop and later it uses layout flags plus a
     * transparent status-bar colour. On KitKat it falls back to the translucent-status window
     * flag, and below KitKat it does nothing.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public String getTitleName() {
        return "金草煎药系统";
    }

    @Override
    public void initView() {
        setTitleLayout(false);
        setGoBack(true);
        setTitle(getTitleName());
        setFinishAdmin(false);
        //检查更新
        checkNewVersion();
        getOrderCount();

        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        fullScreen(this);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        // The Serializable login payload stored under "loginResponse". When it is null, access
        // stays null, so the logout branch below runs; otherwise the achievement screen receives
        // it too.
        dataBean = (LoginResponse2.DataBean) getIntent().getSerializableExtra("loginResponse");

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_type = (TextView) findViewById(R.id.tv_type);
        iv_examination = (ImageView) findViewById(R.id.iv_examination);
        iv_fry = (ImageView) findViewById(R.id.iv_fry);
        iv_grab = (ImageView) findViewById(R.id.iv_grab);
        iv_plaster = (ImageView) findViewById(R.id.iv_plaster);

        iv_honey = (ImageView) findViewById(R.id.iv_honey);
        iv_powder = (ImageView) findViewById(R.id.iv_powder);

        tv_fin = (TextView) findViewById(R.id.tv_fin);
        tv_grab_num = (TextView) findViewById(R.id.tv_grab_num);
        tv_examination_num = (TextView) findViewById(R.id.tv_examination_num);
        tv_fry_num = (TextView) findViewById(R.id.tv_fry_num);
        tv_plaster_num = (TextView) findViewById(R.id.tv_plaster_num);

        tv_honey_num = (TextView) findViewById(R.id.tv_honey_num);
        tv_powder_num = (TextView) findViewById(R.id.tv_powder_num);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        tv_searcher = (TextView) findViewById(R.id.tv_searcher);
        iv_set = (TextView) findViewById(R.id.iv_set);
        tv_phone_type = (TextView) findViewById(R.id.tv_phone_type);
        tv_time = (TextView) findViewById(R.id.tv_time);

        findViewById(R.id.tv_connect_print).setOnClickListener(this);
        tv_fin.setOnClickListener(this);
        iv_fry.setOnClickListener(this);
        iv_grab.setOnClickListener(this);
        iv_set.setOnClickListener(this);
        iv_honey.setOnClickListener(this);
        iv_powder.setOnClickListener(this);
        iv_plaster.setOnClickListener(this);

        iv_doctor_open_num = (ImageView) findViewById(R.id.iv_doctor_open_num);
        iv_doctor_open_num.setOnClickListener(this);
        iv_doctor_num = (ImageView) findViewById(R.id.iv_doctor_num);
        iv_doctor_num.setOnClickListener(this);
        iv_achievement = (ImageView) findViewById(R.id.iv_achievement);
        iv_achievement.setOnClickListener(this);

        iv_examination.setOnClickListener(this);

        // Collects role labels, each followed by the "、" separator. The trailing separator is cut
        // off before display.
        StringBuffer sBuffer = new StringBuffer();
        if (dataBean != null) {
            tv_name.setText(dataBean.getAdminName());
            roles = dataBean.getRole().split(",");
            access = dataBean.getAccess();
            if (dataBean.getDevice() == null) {
                // A missing device name clears the label instead of showing the prefix with
                // "null".
                tv_phone_type.setText("");
            } else {
                tv_phone_type.setText("上次登录手机：" + dataBean.getDevice());
            }
            tv_time.setText("上次登录时间：：" + dataBean.getLoginTimeStr());
        }
        // Each tile shows only when its digit appears in access, and the print button shows when
        // any of 4, 5 or 6 appears. Example: access "1,5" shows the print button, the examination
        // tile and the doctor-prescribing tile, and hides the rest.
        if (access != null && !TextUtils.isEmpty(access)) {
            if (access.contains("4") || access.contains("5") || access.contains("6")) {
                findViewById(R.id.tv_connect_print).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_connect_print).setVisibility(View.GONE);
            }
            //5:审药,6:煎药,4:下拉抓药
            if (access.contains("5")) {
                iv_examination.setVisibility(View.VISIBLE);
            } else {
                iv_examination.setVisibility(View.GONE);
            }
            if (access.contains("6")) {
                iv_fry.setVisibility(View.VISIBLE);
            } else {
                iv_fry.setVisibility(View.GONE);
            }
            if (access.contains("4")) {
                iv_grab.setVisibility(View.VISIBLE);
            } else {
                iv_grab.setVisibility(View.GONE);
            }
            //1	医生开方
            if (access.contains("1")) {
                iv_doctor_open_num.setVisibility(View.VISIBLE);
            } else {
                iv_doctor_open_num.setVisibility(View.GONE);
            }
            //2	医生注册/信息
            if (access.contains("2")) {
                iv_doctor_num.setVisibility(View.VISIBLE);
            } else {
                iv_doctor_num.setVisibility(View.GONE);
            }
            //	3	业绩
            if (access.contains("3")) {
                iv_achievement.setVisibility(View.VISIBLE);
            } else {
                iv_achievement.setVisibility(View.GONE);
            }
            //	7	膏方
            if (access.contains("7")) {
                iv_plaster.setVisibility(View.VISIBLE);
            } else {
                iv_plaster.setVisibility(View.GONE);
            }
            //	8	蜜丸
            if (access.contains("8")) {
                iv_honey.setVisibility(View.VISIBLE);
            } else {
                iv_honey.setVisibility(View.GONE);
            }
            //	9	粉剂
            if (access.contains("9")) {
                iv_powder.setVisibility(View.VISIBLE);
            } else {
                iv_powder.setVisibility(View.GONE);
            }
        } else {
            //没有权限信息：注销并返回登录界面
            HttpParams params = new HttpParams();
            // Reached when access is null or empty, which includes a missing login payload. The
            // app sends the logout request, opens the login screen, clears the saved token and
            // closes the collected activities and this one. initView keeps running after this
            // branch, so the receivers below are still registered and onDestroy releases them.
            params.put("token", Constants.token);
            getNetData("https://app.server.example:8443/api/worker/logout", params, true, null, BaseResponse.class);

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            SPUtil.put(mContext, "token", "");
            ActivityCollector.finishAll();
            finish();
        }

        // The server's roleCN text takes priority. Otherwise labels are appended in the fixed
        // order paudit, boil, medici, area, admin, whatever order the codes arrive in. Example:
        // roles "admin,boil" gives "煎药工、管理员、", then "煎药工、管理员" after the trim. If no code is
        // recognised, the buffer stays empty and tv_type keeps its layout text.
        if (dataBean != null && dataBean.getRoleCN() != null) {
            tv_type.setText(dataBean.getRoleCN());
        } else if (roles != null && roles.length > 0) {
            if (Arrays.asList(roles).contains("paudit")) {
                sBuffer.append("中药师、");
            }
            if (Arrays.asList(roles).contains("boil")) {
                sBuffer.append("煎药工、");
            }
            if (Arrays.asList(roles).contains("medici")) {
                sBuffer.append("调剂员、");
            }
            if (Arrays.asList(roles).contains("area")) {
                sBuffer.append("地区管理员、");
            }
            if (Arrays.asList(roles).contains("admin")) {
                sBuffer.append("管理员、");
            }
            if (sBuffer.length() != 0) {
                // The separator "、" is one char, so deleting one char removes exactly the trailing
                // separator.
                sBuffer.deleteCharAt(sBuffer.length() - 1); // 删除最后一个字符
                tv_type.setText(sBuffer.toString());
            }

        }


        // One receiver object is registered with three filters: device found, discovery finished,
        // and the app's own connectivity-change action. A single unregisterReceiver call in
        // onDestroy removes all three registrations.
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(receiver, filter);

        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter2);
        IntentFilter filter3 = new IntentFilter("com.zendatra.jincaopda.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter3);

        ActivityCollector.addActivity(this);
    }

    /**
     * Posts the token to the count endpoint. doGetDataSuccess turns the response into badges.
     * Called once from initView and again from the receiver whenever the connectivity broadcast
     * arrives.
     */
    private void getOrderCount() {
        HttpParams params = new HttpParams();
        params.put("token", Constants.token);
        getNetData("https://app.server.example:8443/api/prescription/handle/count", params, true, null, OrderCountResponse.class);
    }

    /**
     * Asks the server for the "androidPdaVersion" entry and compares its number with the local one
     * from CommonUtils. The update dialog opens only when the remote number is larger and a
     * download URL exists. Example: remote "12", local 11 and a URL present opens the dialog with
     * text ending "线上版本号：12本地版本号：11".
     */
    private void checkNewVersion() {
        if (permissionsUtil == null) {
            permissionsUtil = new PermissionsUtil(mContext);
        }
        PostRequest request = OkGo.post("https://app.server.example:8443/api/getVersionNum")
                .params("version", "androidPdaVersion");
        request.execute(new BeanCallback<GetVersionResponse>() {

            @Override
            public void onSuccess(GetVersionResponse getVersionResponse, Call call, Response response) {
                if (getVersionResponse != null && getVersionResponse.getData() != null) {
                    GetVersionResponse.DataBean dataBean = getVersionResponse.getData();
                    String updateContent = "发现新版本";
                    int versionCode = 0;
                    // Runs before the parse, so a mandatory flag is recorded even when the version
                    // number later fails to parse.
                    if ("y".equals(dataBean.getIsMandatory())) {
                        isForceUpdate = true;
                    }
                    try {
                        // A non-numeric versionNum throws here. The catch leaves versionCode at 0,
                        // which never exceeds the local version, so no dialog appears. downloadUrl
                        // and updateContent are also left as they were, because the throw skips
                        // their assignments.
                        versionCode = Integer.parseInt(dataBean.getVersionNum());
                        downloadUrl = dataBean.getVersionName();
                        updateContent = dataBean.getVersionContent() + "线上版本号：" + versionCode + "本地版本号：" + CommonUtils.getVersionNum(mContext);
                    } catch (Exception e) {

                    }
                    if (versionCode > CommonUtils.getVersionNum(mContext) && !TextUtils.isEmpty(downloadUrl)) {
                        if (!TextUtils.isEmpty(updateContent)) {
                            // Html.fromHtml turns server-supplied markup in the release notes into
                            // plain dialog text.
                            showAppUpdateDialog(Html.fromHtml(updateContent).toString());
                        } else {
                            showAppUpdateDialog("发现新版本");
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_medicine_state_list;
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        if (datas instanceof OrderCountResponse) {
            OrderCountResponse.DataBean dataBean = ((OrderCountResponse) datas).getData();
            if (dataBean.getTakeCount() != null && dataBean.getTakeCount() != 0) {
                tv_grab_num.setVisibility(View.VISIBLE);
                tv_grab_num.setText("" + dataBean.getTakeCount());
            } else {
                tv_grab_num.setVisibility(View.GONE);
            }
            if (dataBean.getCheckCount() != null && dataBean.getCheckCount() != 0) {
                tv_examination_num.setVisibility(View.VISIBLE);
                tv_examination_num.setText("" + dataBean.getCheckCount());
            } else {
                tv_examination_num.setVisibility(View.GONE);
            }
            if (dataBean.getLiquidCount() != null && dataBean.getLiquidCount() != 0) {
                tv_fry_num.setVisibility(View.VISIBLE);
                tv_fry_num.setText("" + dataBean.getLiquidCount());
            } else {
                tv_fry_num.setVisibility(View.GONE);
            }
            if (dataBean.getPlasterCount() != null && dataBean.getPlasterCount() != 0) {
                tv_plaster_num.setVisibility(View.VISIBLE);
                tv_plaster_num.setText("" + dataBean.getPlasterCount());
            } else {
                tv_plaster_num.setVisibility(View.GONE);
            }
            if (dataBean.getBolusCount() != null && dataBean.getBolusCount() != 0) {
                tv_honey_num.setVisibility(View.VISIBLE);
                tv_honey_num.setText("" + dataBean.getBolusCount());
            } else {
                tv_honey_num.setVisibility(View.GONE);
            }
            if (dataBean.getPowderCount() != null && dataBean.getPowderCount() != 0) {
                tv_powder_num.setVisibility(View.VISIBLE);
                tv_powder_num.setText("" + dataBean.getPowderCount());
            } else {
                tv_powder_num.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The examination, fry and grab tiles all open GrabMedicineSecActivity. They differ only
        // in the "index" extra (matching the access digit) and the "role" extra (matching the role
        // code). Plaster and powder share PlasterActivity with index "7" or "9". Honey opens
        // HoneyActivity with no extras.
        switch (v.getId()) {
            case R.id.iv_achievement://成绩
                Intent intent5 = new Intent(this, CheckAchievementActivity.class);
                intent5.putExtra("loginResponse", dataBean);
                startActivity(intent5);
                break;
            case R.id.iv_doctor_num://注册成功医生列表
                Intent intent6 = new Intent(this, DoctorRegisterActivity.class);
                startActivity(intent6);
                break;
            case R.id.iv_doctor_open_num://开方医生成绩列表
                Intent intent7 = new Intent(this, DoctorOpenNumActivity.class);
                startActivity(intent7);
                break;
            case R.id.iv_set://设置
                Intent intent4 = new Intent(this, SettingActivity.class);
                startActivity(intent4);
                break;
            case R.id.tv_connect_print:
                checkPermission();
                break;
            case R.id.tv_fin://注销
                // Manual logout sends the request, opens the login screen, clears the saved token
                // and finishes this screen. Unlike the initView branch, it does not call
                // ActivityCollector.finishAll.
                HttpParams params = new HttpParams();
                params.put("token", Constants.token);
                getNetData("https://app.server.example:8443/api/worker/logout", params, true, tv_fin, BaseResponse.class);
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                SPUtil.put(mContext, "token", "");
                finish();
                break;
            case R.id.iv_examination://审药界面
                Intent intent1 = new Intent(this, GrabMedicineSecActivity.class);
                intent1.putExtra("index", "5");
                intent1.putExtra("role", "paudit");
                startActivity(intent1);
                break;
            case R.id.iv_fry://煎药
                Intent intent3 = new Intent(this, GrabMedicineSecActivity.class);
                intent3.putExtra("index", "6");
                intent3.putExtra("role", "boil");
                startActivity(intent3);
                break;
            case R.id.iv_grab:// 抓药状态
                Intent intent2 = new Intent(this, GrabMedicineSecActivity.class);
                intent2.putExtra("index", "4");
                intent2.putExtra("role", "medici");
                startActivity(intent2);
                break;
            case R.id.iv_honey:
                Intent intent8 = new Intent(this, HoneyActivity.class);
                startActivity(intent8);
                break;
            case R.id.iv_plaster://膏方
                Intent plasterIntent = new Intent(this, PlasterActivity.class);
                plasterIntent.putExtra("index", "7");
                startActivity(plasterIntent);
                break;
            case R.id.iv_powder://粉剂
                Intent powderIntent = new Intent(this, PlasterActivity.class);
                powderIntent.putExtra("index", "9");
                startActivity(powderIntent);
                break;
        }
    }

    /**
     * Requests ACCESS_COARSE_LOCATION, which Android 6 and later requires before Bluetooth
     * discovery returns nearby devices. A grant continues to initBluetooth; a denial finishes this
     * screen.
     */
    private void checkPermission() {
        if (permissionsUtil == null) {
            permissionsUtil = new PermissionsUtil(this);
        }
        permissionsUtil.requestPermissions("获取蓝牙权限", new PermissionsUtil.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {
                initBluetooth();
            }

            @Override
            public void doAfterDenied(String... permission) {
                finish();
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void initBluetooth() {
        // Has three outcomes. With no adapter, it shows a toast. With the adapter off, it shows
        // the system enable prompt. With the adapter on, it scans for devices when no printer
        // address is saved, or otherwise reconnects to the saved one.
        if (mBluetoothAdapter == null) {
            ToastUtill.shortToast("蓝牙不支持");
        } else if (!mBluetoothAdapter.isEnabled()) {
            //蓝牙不可用则请求打开蓝牙
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            ToastUtill.shortToast("蓝牙已经打开");
            if ("".equals(SPUtil.get(mContext, "print_address", "").toString())) {
                connectDevice();
            } else {
                // A new port is built from the saved address only when mPort is null; otherwise
                // the existing port object is opened again. A failed open shows nothing and does
                // not start a scan.
                if (mPort == null) {
                    mPort = new BluetoothPort(SPUtil.get(mContext, "print_address", "").toString());
                }
                isOpenPort = mPort.openPort();
                if (isOpenPort) {
                    ToastUtill.shortToast("打印机已连接");
                }
            }
        }
    }

    /**
     * Shows the searching label and gives the receiver a fresh empty list, dropping any earlier
     * results. It cancels a scan already in progress, then starts a new discovery whose results
     * arrive as ACTION_FOUND and ACTION_DISCOVERY_FINISHED broadcasts.
     */
    private void connectDevice() {
        //搜索蓝牙
        tv_searcher.setVisibility(View.VISIBLE);
        mBluetoothList = new ArrayList<>();
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();//此处暂停搜索
        }
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Zero means no earlier back press has been recorded.
     */
    private long t1 = 0; //记录第一次按下的时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //连续按两次关闭app
            if (t1 == 0) {
                t1 = System.currentTimeMillis();
                ToastUtill.shortToast("再按一次退出");
            } else {
                long t2 = System.currentTimeMillis();
                if (t2 - t1 > 2000) {
                    t1 = t2;
                    ToastUtill.shortToast("再按一次退出");
                } else {
                    finish();
                }
            }
        }
        return false;
    }

    /**
     * Each call builds a new non-cancellable horizontal dialog and replaces the previous
     * reference. downloadProgress sets its maximum and updates its value.
     */
    public void showProgressDialog() {
        progDialog = new ProgressDialog(mContext);
        progDialog.setCancelable(false);
        progDialog.setCanceledOnTouchOutside(false);
        // 水平进度条
        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDialog.show();
    }

    /**
     * 关闭进度条
     */
    public void dismissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 显示APP更新的dialog
     *
     * @param string 更新信息的str
     */
    private void showAppUpdateDialog(String string) {
        // The version callback arrives asynchronously. Showing a dialog on a destroyed or
        // finishing activity would throw, so the method returns early in those states.
        if (this == null || isDestroyed() || isFinishing()) {
            return;
        }

        String cancel = null;
        // For a mandatory update, null is passed as the cancel label.
        if (!isForceUpdate) {
            cancel = "取消";
        }

        MyAlertDialogUtil.showMyAlertDialog(mContext, string, "更新", cancel, new MyAlertDialogUtil.OnMyDialogClickListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
                // Accepting the update first asks for write permission. downloadApk runs only
                // after the permission is granted, either here or when returning from the settings
                // screen.
                getWritePermissions();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 下载最新的apk
     */
    private void downloadApk() {
        // Saves the download as "flower.apk" in the root of external storage. The progress dialog
        // opens in onBefore, and the file must pass the signature check before the installer is
        // launched.
        String fileName = "flower.apk";
        String fileSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        OkGo.get(downloadUrl).execute(new FileCallback(fileSavePath, fileName) {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                // A file whose package name or signatures differ from this app is deleted and
                // reported as a failed download. An accepted file is handed to the system
                // installer as a package archive, and then this app's process is killed.
                if (file != null && !isSignedLikeThisApp(file)) {
                    dismissProgressDialog();
                    file.delete();
                    ToastUtill.shortToast("下载最新app失败");
                } else if (file != null) {
                    dismissProgressDialog();
                    //打开安装界面
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    startActivityForResult(intent, 100);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    dismissProgressDialog();
                }
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                // The percentage is computed in long arithmetic, multiplying before dividing, so
                // whole-percent precision is kept before the int cast. Example: 2,500,000 of
                // 10,000,000 bytes gives 25.
                progDialog.setMax(100);
                progDialog.setProgress((int) (100 * currentSize / totalSize));//进度条更新
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Dismisses the dialog only if it is still showing.
                super.onError(call, response, e);
                ToastUtill.shortToast("下载最新app失败");
                if (progDialog != null && progDialog.isShowing()) {
                    progDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the archive's package info with signatures. It returns false if the archive cannot be
     * parsed, belongs to another package, or carries no signatures, and it treats an installed app
     * without signatures the same way. Otherwise it compares the two signatures as sets, so order
     * is ignored and duplicates collapse. The sets must match exactly, and a NameNotFoundException
     * also yields false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取写入文件的权限
     */
    protected void getWritePermissions() {
        // Requests WRITE_EXTERNAL_STORAGE for the APK download. A grant starts downloadApk; a
        // denial finishes this screen.
        if (permissionsUtil == null) {
            permissionsUtil = new PermissionsUtil(mContext);
        }
        permissionsUtil.requestPermissions("获取读写权限用于安装最新的应用", new PermissionsUtil.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {
                downloadApk();
            }

            @Override
            public void doAfterDenied(String... permission) {
                finish();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PermissionsUtil.SETTINGS_REQUEST_CODE == requestCode) {
            //判断是否获取了写入文件的权限
            if (permissionsUtil.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadApk();
            }
        }

        if (PermissionsUtil.SETTINGS_REQUEST_CODE == requestCode) {
            if (permissionsUtil.hasPermissions(mContext, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(mContext, MedicineStateListActivity.class);
                startActivityForResult(intent, 0);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Routes the system's permission answer to PermissionsUtil so the matching grant or deny
        // listener runs.
        permissionsUtil.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The parameter shadows the field of the same name. Because it is called with mBluetoothList2,
     * the click position indexes the same duplicate-free list the adapter displays. A click closes
     * the popup and any previous port, then opens a port at the chosen address. The address is
     * saved as "print_address" only when the open succeeds, so later initBluetooth calls skip
     * discovery.
     */
    private void showBluetoothPop(final List<BluetoothBean> mBluetoothList) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bluetooth, null);
        ListView mListView = (ListView) view.findViewById(R.id.lv_bluetooth);
        MyBluetoothAdapter myBluetoothAdapter = new MyBluetoothAdapter();
        mListView.setAdapter(myBluetoothAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBluetoothList2.size() != 0) {
                    closePopupWindow();
                    if (mPort != null) {
                        mPort.closePort();
                    }
                    mPort = new BluetoothPort(mBluetoothList.get(position).mBluetoothAddress);
                    isOpenPort = mPort.openPort();
                    if (isOpenPort) {
                        SPUtil.put(mContext, "print_address", mBluetoothList.get(position).mBluetoothAddress);
                        ToastUtill.shortToast("打印机已连接");
                    }

                }
            }
        });
        // Any earlier popup is dismissed before a new one replaces pw. The width is 80% of the
        // screen, for example 864 px on a 1080 px display.
        closePopupWindow();
        pw = new PopupWindow(view, (int) (getScreenWidth() * 0.8),
                WindowManager.LayoutParams.WRAP_CONTENT);

        //设置外部可点击
        pw.setBackgroundDrawable(new ColorDrawable(0));

        pw.setOutsideTouchable(true);

        pw.setFocusable(true);

        // Dims the whole activity window to 70% alpha while the picker is open. The dismiss
        // listener below restores full alpha however the popup closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        pw.setAnimationStyle(R.style.PopAnim);
        pw.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    private void closePopupWindow() {
        // pw is cleared only when it was showing, so a popup already dismissed by an outside tap
        // keeps its reference until the next call here.
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            pw = null;
        }
    }

    /**
     * Pixel width of the default display, used to size the popup.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Reads the outer mBluetoothList2 field directly, so it shows whatever list the last finished
     * discovery built.
     */
    class MyBluetoothAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBluetoothList2.size();
        }

        @Override
        public Object getItem(int position) {
            return mBluetoothList2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses the recycled row's holder when there is one, though both TextViews are looked
            // up again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(MedicineStateListActivity.this).inflate(R.layout.item_bluetooth, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
            holder.item_text_address = (TextView) convertView.findViewById(R.id.item_text_address);
            holder.item_text.setText(mBluetoothList2.get(position).mBluetoothName);
            holder.item_text_address.setText(mBluetoothList2.get(position).mBluetoothAddress);
            return convertView;
        }

        class ViewHolder {
            TextView item_text;
            TextView item_text_address;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPort != null) {
            mPort.closePort();
            isOpenPort = false;
        }
        unregisterReceiver(receiver);
    }

    private MyBroadcastReceiver receiver;

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Branches on the broadcast action: a device found, discovery finished, or the app's
            // connectivity change.
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 获得已经搜索到的蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Keeps only named devices whose major class is IMAGING, the class printers
                // report, and only while a scan list exists.
                if (device != null && device.getName() != null) {
                    BluetoothBean mBluetoothBean = new BluetoothBean();
                    mBluetoothBean.mBluetoothName = device.getName();
                    mBluetoothBean.mBluetoothAddress = device.getAddress();
                    mBluetoothBean.mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mBluetoothBean.mBluetoothAddress);
                    int deviceType = mBluetoothBean.mBluetoothDevice.getBluetoothClass().getMajorDeviceClass();
                    if (BluetoothClass.Device.Major.IMAGING == deviceType && mBluetoothList != null) {
                        mBluetoothList.add(mBluetoothBean);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //显示扫描的蓝牙
                tv_searcher.setVisibility(View.GONE);
                if (mBluetoothList != null) {
                    if (mBluetoothList.size() == 0) {
                        Toast.makeText(MedicineStateListActivity.this, "搜索不到蓝牙设备", Toast.LENGTH_SHORT).show();
                    } else {
                        //重写equals和hashCode后，使用set剔除bean里重复的数据
                        HashSet<BluetoothBean> set = new HashSet();
                        mBluetoothList2 = new ArrayList<>();
                        for (Iterator<BluetoothBean> iterator = mBluetoothList.iterator(); iterator.hasNext(); ) {
                            BluetoothBean bluetoothBean = iterator.next();
                            // set.add returns false for a repeat, so the first occurrence of each
                            // device is kept in scan order. Example: found A, B, A gives A, B.
                            boolean add = set.add(bluetoothBean);
                            if (add) {
                                mBluetoothList2.add(bluetoothBean);
                            }
                        }
                        // With a printer already connected, the user gets a toast instead of the
                        // picker.
                        if (isOpenPort) {
                            ToastUtill.shortToast("打印机蓝牙已经连接！");
                        } else {
                            showBluetoothPop(mBluetoothList2);
                        }
                    }
                }
            } else if ("com.zendatra.jincaopda.CONNECTIVITY_CHANGE".equals(action)) {
                //网络发生变化 刷新查询订单总数
                getOrderCount();
            }
        }
    }
}
