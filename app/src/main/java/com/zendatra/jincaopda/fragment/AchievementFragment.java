/*
 * Shows a paged, filterable list of achievement statistics rows and opens a detail screen for a
 * tapped row. initView reads the arguments set by getInstance and builds the header filters: name,
 * city, start and end month, and two sort toggles. getDataFromServer then sends the first
 * statistics query and, for users without a fixed area, a city-list query. Every statistics query
 * is built in initData from the shared filter fields and the paging offset start, and both kinds
 * of reply reach doGetDataSuccess, which tells them apart by response type. Pull-to-refresh, the
 * query button and the sort toggles all clear mDatas and reset start to 0 before querying, while
 * load-more moves start forward one page.
 */
package com.zendatra.jincaopda.fragment;

import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.adapter.AchievementAdapter;
import com.zendatra.jincaopda.base.BaseFragment;
import com.zendatra.jincaopda.base.BaseRecycleAdapter2;
import com.zendatra.jincaopda.net.URLConstants;
import com.zendatra.jincaopda.net.response.AchievementInfoResponse;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.CityResponse;
import com.zendatra.jincaopda.net.response.LoginResponse2;
import com.zendatra.jincaopda.ui.AchievementInfoActivity;
import com.zendatra.jincaopda.utils.LoadDialogUtil;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.zendatra.jincaopda.widget.SpaceItemDecoration;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AchievementFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent as the isDoctor parameter; the value "y" makes the name box filter by doctorName, and
     * any other value makes it filter by inviterName.
     */
    private String mTitle;
    /**
     * Logged-in user's data; when it is null, areaNo stays null and no city list is loaded.
     */
    private LoginResponse2.DataBean dataBean;
    private RecyclerView rv_list;
    private ArrayList<AchievementInfoResponse.DataBean.RowsBean> mDatas = new ArrayList<>();
    private AchievementAdapter adapter;
    private EditText editText;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private RefreshLayout refreshLayout;
    private OptionsPickerView pvCustomOptions;
    private TextView tv_city;
    /**
     * City rows from the city query; listString holds their names at the same indices, so one
     * picker index selects both.
     */
    private ArrayList<CityResponse.DataBean> list = new ArrayList<>();
    private ArrayList<String> listString = new ArrayList<>();
    /**
     * Row offset of the next page request, moved in steps of URLConstants.LIMIT.
     */
    private int start = 0;
    /**
     * Epoch milliseconds of the first instant of the chosen start month, used only to reject an
     * end month earlier than the start month; endTime holds the same for the end month.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Area filter sent with each query; it starts from dataBean and can be replaced by a city
     * picked in the header.
     */
    private String areaNo;
    /**
     * Month strings in yyyy-MM form, sent to the server and passed on to the detail screen.
     */
    private String endTimeString;
    private String startTimeString;
    /**
     * Stays empty until a sort header is tapped, so the first queries send an empty sort value.
     */
    private String sort="";//pAsc pDesc mAsc mDesc

    /**
     * Stores title and dataBean in the fragment arguments under the keys initView reads back, so
     * they survive the system recreating the fragment.
     */
    public static AchievementFragment getInstance(String title, LoginResponse2.DataBean dataBean) {
        AchievementFragment sf = new AchievementFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("dataBean", dataBean);
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayout() {
        return R.layout.fr_simple_card;
    }

    @Override
    protected void initView() {
        // getArguments is used without a null check, so the fragment must be created through
        // getInstance.
        Bundle bundle = getArguments();
        mTitle = bundle.getString("title");
        dataBean = (LoginResponse2.DataBean) bundle.getSerializable("dataBean");
        if (dataBean!=null){
            areaNo=dataBean.getAreaNo();
        }
        // Both ends of the range default to the current month; startTime and endTime come from the
        // same string and are equal, which the query button accepts.
        Date date=new Date(System.currentTimeMillis());
        endTimeString = getTime2(date);
        startTimeString = getTime2(date);
        startTime= stringToLong(startTimeString);
        endTime= startTime;
        rv_list = (RecyclerView) mView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setItemAnimator(new DefaultItemAnimator());
        rv_list.addItemDecoration(new SpaceItemDecoration(40));
        adapter = new AchievementAdapter(mDatas, mTitle);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.headview_achievement, rv_list, false);
        editText = (EditText) header.findViewById(R.id.et_name);
        tv_city = (TextView) header.findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);
        tv_start_time = (TextView) header.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) header.findViewById(R.id.tv_end_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_start_time.setText(startTimeString);
        tv_end_time.setText(endTimeString);
        header.findViewById(R.id.btn_check).setOnClickListener(this);
        header.findViewById(R.id.ll_sort_pay_money).setOnClickListener(this);
        header.findViewById(R.id.ll_sort_pay_num).setOnClickListener(this);
        adapter.setHeaderView(header);
        rv_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecycleAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                ToastUtill.shortToast(position+"");
            }
        });
        refreshLayout=(RefreshLayout)mView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh drops the loaded rows and restarts at offset 0; initData(false) skips
                // the loading dialog because the pull gesture already shows progress.
                if (mDatas.size() > 0) {
                    mDatas.clear();
                    adapter.notifyDataSetChanged();
                }
                start = 0;
                initData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advances one page before asking, and onErrorResponse steps back if the request
                // fails: with LIMIT = L, offsets run 0, L, 2L, and a failed load at 2L returns
                // start to L.
                start = start + URLConstants.LIMIT;
                initData(false);
            }
        });
        // Opens the detail screen for the tapped row, passing the month range, the isDoctor flag
        // and the area in effect at the time of the tap.
        adapter.setOnItemClickListener(new BaseRecycleAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                    Intent intent = new Intent(getActivity(), AchievementInfoActivity.class);
                    intent.putExtra("dataBean", mDatas.get(position));
                    intent.putExtra("startTime", startTimeString);
                    intent.putExtra("endTime", endTimeString);
                    intent.putExtra("isDoctor", mTitle);
                    intent.putExtra("areaNo", areaNo);
                    startActivity(intent);
            }
        });
    }

    @Override
    protected void getDataFromServer() {
        // The statistics query shows the loading dialog; getCity decides on its own whether a city
        // query is needed.
        initData(true);
        getCity();
    }

    /**
     * A user with a non-empty areaNo sees their own city and no list is fetched, so tapping the
     * city field does nothing; a user without one sees the nationwide label and the city list is
     * fetched for the picker. Nothing happens when dataBean is null.
     */
    private void getCity() {
       if (dataBean!=null){
           if (dataBean.getAreaNo()!=null&&!"".equals(dataBean.getAreaNo())){
               tv_city.setText(dataBean.getCity());
           }else {
               tv_city.setText("全国");
               HttpParams params=new HttpParams();
               params.put("token", SPUtil.get(getContext(),"token","").toString());
               getNetData("https://app.pharmacy.example:8443/api/statistics/city",params,true,null, CityResponse.class);
           }
       }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:
                // Months are compared as month-start timestamps, so equal months pass and only an
                // end month earlier than the start month is refused with a toast.
                if (endTime<startTime){
                    ToastUtill.shortToast("时间选择错误，请重新选择");
                }else {
                    if (mDatas.size()>0){
                        mDatas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    start=0;
                    initData(true);
                }
                break;
            case R.id.ll_sort_pay_money:
                // Each tap toggles between descending and ascending; from an empty value or a
                // p-sort value the first tap always gives mDesc, so taps run mDesc, mAsc, mDesc,
                // and so on.
                if (sort.equals("mDesc")){
                    sort="mAsc";
                }else {
                    sort="mDesc";
                }

                // A new order makes the loaded pages stale, so the list is emptied and paging
                // restarts at 0.
                if (mDatas.size()>0){
                    mDatas.clear();
                    adapter.notifyDataSetChanged();
                }
                start=0;
                initData(true);
                break;
            case R.id.ll_sort_pay_num:
                // Same toggle for the p pair: the first tap gives pDesc, the next pAsc.
                if (sort.equals("pDesc")){
                    sort="pAsc";
                }else {
                    sort="pDesc";
                }

                if (mDatas.size()>0){
                    mDatas.clear();
                    adapter.notifyDataSetChanged();
                }
                start=0;
                initData(true);
                break;
            case R.id.tv_city:
                // The picker opens only after the city list has loaded; picking a city updates
                // areaNo and the label but sends no query, so the query button must be pressed to
                // apply it.
                if (list.size()!=0) {
                    pvCustomOptions = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // options1 indexes list and listString alike, which relies on
                            // doGetDataSuccess filling both in the same order.
                            areaNo = list.get(options1).getAreaNo();
                            tv_city.setText(listString.get(options1));
                        }
                    }).build();
                    pvCustomOptions.setPicker(listString);
                    pvCustomOptions.show();
                }
                break;
            case R.id.tv_end_time:
                TimePickerView pvTime2 = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date, View v) {
                        endTimeString = getTime2(date);
                        // Parsing the formatted string back cuts the pick down to the start of its
                        // month, so later comparisons ignore the day.
                        endTime= stringToLong(endTimeString);
                        tv_end_time.setText(endTimeString);
                    }
                }).setType(new boolean[]{true, true, false, false, false, false}).build();
                pvTime2.show();
                break;
            case R.id.tv_start_time:
                TimePickerView pvTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date, View v) {
                        startTimeString = getTime2(date);
                        startTime= stringToLong(startTimeString);
                        tv_start_time.setText(startTimeString);
                    }
                }).setType(new boolean[]{true, true, false, false, false, false}).build();
                pvTime.show();
                break;
        }
    }
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime() );
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    /**
     * Formats to year and month with the default locale and time zone; stringToDate parses with
     * the same pattern, so the two round-trip.
     */
    private String getTime2(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime() );
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }
    /**
     * 将字符串转为时间戳
     * @param strTime
     * @return
     * @throws ParseException
     */
    public static long  stringToLong(String strTime)
            throws ParseException {
        Date date = stringToDate(strTime); // String类型转成date类型
        // A null date means parsing failed; 0 is returned then, which is earlier than any real
        // month.
        if (date == null) {
            return 0;
        } else {
            return dateToLong(date); // date类型转成long类型
        }
    }

    /**
     * 将字符串转为日期
     * @param strTime
     * @return
     * @throws ParseException
     */
    public static Date stringToDate(String strTime) throws ParseException {
        // Must match getTime2's pattern; the java.text parse exception is caught here, so callers
        // get null rather than an exception.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将日期转为时间戳
     * @param date
     * @return
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * Builds one statistics page request from the current filter fields; isFrist shows the
     * blocking loading dialog for first loads and button presses, while refresh and load-more pass
     * false.
     */
    private void initData(boolean isFrist) {
        /*开方显示loadDialog 用于显示进度丶请稍后*/
        if (isFrist) {
            LoadDialogUtil.show(getActivity());
        }
        HttpParams params=new HttpParams();
        params.put("token", SPUtil.get(getContext(),"token","").toString());
        params.put("isDoctor",mTitle);
        params.put("timeBeginStr",startTimeString);
        params.put("timeEndStr",endTimeString);
        params.put("start",start);
        params.put("limit",URLConstants.LIMIT);
        params.put("areaNo",areaNo);
        params.put("sort",sort);
        // The same name box filters by doctor when mTitle is "y" and by inviter otherwise; an
        // empty box sends an empty string.
        if ("y".equals(mTitle)) {
            params.put("doctorName", editText.getText().toString());
        }else {
            params.put("inviterName", editText.getText().toString());
        }
        getNetData("https://app.pharmacy.example:8443/api/achievement/statistics", params, false,null, AchievementInfoResponse.class);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        // Both finish calls run on every reply, so whichever gesture started the request stops its
        // indicator.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (LoadDialogUtil.isLoadShowing()) {
            LoadDialogUtil.dimiss(getActivity());
        }
            if(datas instanceof AchievementInfoResponse) {
                // Rows are appended, which is why every reset path clears mDatas first; an empty
                // page leaves the rows as they are but still refreshes the view.
                if (((AchievementInfoResponse) datas).getData().getRows() != null && ((AchievementInfoResponse) datas).getData().getRows().size() > 0) {
                    mDatas.addAll(((AchievementInfoResponse) datas).getData().getRows());
                    adapter.notifyDataSetChanged();
                }else {
                    adapter.notifyDataSetChanged();
                }
            }else if (datas instanceof CityResponse){
                // City names are added in list order, keeping the two lists parallel for the
                // picker.
                if (((CityResponse) datas).getData() != null && ((CityResponse) datas).getData().size() > 0) {
                    list.addAll(((CityResponse) datas).getData());
                    for (int i=0;i<list.size();i++){
                        listString.add(list.get(i).getCity());
                    }
                }
        }
    }

    @Override
    protected void onErrorResponse(Throwable e) {
        super.onErrorResponse(e);
        if (LoadDialogUtil.isLoadShowing()) {
            LoadDialogUtil.dimiss(getActivity());
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // Undoes the load-more step so the next attempt asks for the same page; a failed first
        // page or refresh leaves start at 0.
        if (start > 0) {
            start = start - URLConstants.LIMIT;
        }
         adapter.notifyDataSetChanged();
    }
}
