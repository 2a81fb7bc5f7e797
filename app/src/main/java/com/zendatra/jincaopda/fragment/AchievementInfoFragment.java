/*
 * Shows the paged detail records behind one achievement row, filtered by the month range, area and
 * condition passed in through getInstance. initView restores those arguments and sets up
 * pull-to-refresh and load-more, and getDataFromServer makes the first request with the loading
 * dialog. Every request is built in initData from the same fields plus the offset start. Replies
 * arrive in doGetDataSuccess, which appends rows, and onErrorResponse, which undoes a failed page
 * step.
 */
package com.zendatra.jincaopda.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.adapter.OpenPrescribeListAdapter;
import com.zendatra.jincaopda.base.BaseFragment;
import com.zendatra.jincaopda.net.URLConstants;
import com.zendatra.jincaopda.net.response.AchievementInfoResponse;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.OpenPrescribeInfoResponse;
import com.zendatra.jincaopda.utils.LoadDialogUtil;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.widget.SpaceItemDecoration;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class AchievementInfoFragment extends BaseFragment{

    private AchievementInfoResponse.DataBean.RowsBean rowsBean;
    private RecyclerView rv_list;
    private ArrayList<OpenPrescribeInfoResponse.DataBean.RowsBean> mDatas = new ArrayList<>();
    private OpenPrescribeListAdapter adapter;
    private String startTimeString;
    private String endTimeString;
    /**
     * Sent to the server as the condition parameter.
     */
    private String title;
    private RefreshLayout refreshLayout;
    /**
     * Row offset of the next page request, moved in steps of URLConstants.LIMIT.
     */
    private int start = 0;
    /**
     * Copied from the list screen's title flag; "y" filters by the row's doctor number and "n" by
     * its inviter number.
     */
    private String isDoctor;
    private String areaNo;

    /**
     * Every value is stored in the arguments under the key initView reads back; rowsBean is stored
     * as a Serializable.
     */
    public static AchievementInfoFragment getInstance(String title, AchievementInfoResponse.DataBean.RowsBean rowsBean, String startTimeString, String endTimeString,String isDoctor,String areaNo) {
        AchievementInfoFragment sf = new AchievementInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("startTimeString", startTimeString);
        bundle.putString("endTimeString" , endTimeString);
        bundle.putString("isDoctor" , isDoctor);
        bundle.putString("areaNo" , areaNo);
        bundle.putSerializable("rowsBean", rowsBean);
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public int getLayout() {
        return R.layout.fr_open_prescribe_list;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the fragment must be created through
        // getInstance.
        rowsBean = (AchievementInfoResponse.DataBean.RowsBean) bundle.getSerializable("rowsBean");
        startTimeString = bundle.getString("startTimeString");
        endTimeString = bundle.getString("endTimeString");
        title = bundle.getString("title");
        isDoctor = bundle.getString("isDoctor");
        areaNo = bundle.getString("areaNo");
        rv_list = (RecyclerView) mView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setItemAnimator(new DefaultItemAnimator());
        rv_list.addItemDecoration(new SpaceItemDecoration(40));
        adapter = new OpenPrescribeListAdapter(getContext(),mDatas,0);
        rv_list.setAdapter(adapter);
        refreshLayout=(RefreshLayout)mView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh clears the loaded rows and starts again at offset 0 without the loading
                // dialog.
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
            public void onLoadMore(RefreshLayout refreshlayout) {
                    // Moves to the next page before asking; onErrorResponse moves back if the
                    // request fails.
                    start = start + URLConstants.LIMIT;
                    initData(false);
            }
        });
    }

    @Override
    protected void getDataFromServer() {
        initData(true);
    }
        /**
         * isFrist is true only for the first load from getDataFromServer, which shows the blocking
         * dialog.
         */
        private void initData(boolean isFrist) {
        /*开方显示loadDialog 用于显示进度丶请稍后*/
        if (isFrist) {
            LoadDialogUtil.show(getActivity());
        }
            HttpParams params=new HttpParams();
            params.put("token", SPUtil.get(getContext(),"token","").toString());
            params.put("timeBeginStr",startTimeString);
            params.put("timeEndStr",endTimeString);
                // When isDoctor is neither "y" nor "n", neither number is sent.
                if ("y".equals(isDoctor)){
                    params.put("doctorNo", (String) rowsBean.getDoctorNo());
                }
                if ("n".equals(isDoctor)){
                    params.put("inviterNo", rowsBean.getInviterNo());
                }
                params.put("condition", title);
                params.put("limit", URLConstants.LIMIT);
                params.put("start", start);
                params.put("areaNo", areaNo);
                getNetData("https://app.pharmacy.example:8443/api/achievement/statistics/detail", params, false, null,OpenPrescribeInfoResponse.class);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        if (LoadDialogUtil.isLoadShowing()) {
            LoadDialogUtil.dimiss(getActivity());
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if(datas instanceof OpenPrescribeInfoResponse) {
            // Rows are appended, relying on refresh to clear the list first; an empty page changes
            // nothing on screen.
            if (((OpenPrescribeInfoResponse) datas).getData().getRows() != null && ((OpenPrescribeInfoResponse) datas).getData().getRows().size() > 0) {
                mDatas.addAll(((OpenPrescribeInfoResponse) datas).getData().getRows());
                adapter.notifyDataSetChanged();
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
        // A failed next page restores the previous offset so the following load-more asks for it
        // again; a failed first page or refresh keeps start at 0.
        if (start > 0) {
            start = start - URLConstants.LIMIT;
        }
    }
}
