/*
 * Shows a paged list of prescription detail rows filtered by day, condition and area, with
 * pull-to-refresh and load-more. The fragment arguments fix the filter, while the start field is
 * the paging offset shared by the listeners, the request builder and the error handler. Refresh
 * clears the list and resets start to zero. Load-more advances start by one page before
 * requesting, and each successful page is appended. A failed request moves start back one page, so
 * the next load-more asks for the same page again.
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

public class OpenPrescribeListFragment extends BaseFragment {
    private RecyclerView rv_list;
    private ArrayList<OpenPrescribeInfoResponse.DataBean.RowsBean> mDatas = new ArrayList<>();
    private OpenPrescribeListAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * Offset of the next page; it stays a multiple of URLConstants.LIMIT because it only resets to
     * zero or moves by that step.
     */
    private int start = 0;
    private String day,condition,areaNo;
    /**
     * initView reads these three values back, and the title is sent as the query's condition.
     */
    public static OpenPrescribeListFragment getInstance(String title,String day,String areaNo) {
        OpenPrescribeListFragment sf = new OpenPrescribeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("day", day);
        bundle.putString("areaNo",areaNo);
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayout() {
        return R.layout.fr_open_prescribe_list;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        day = bundle.getString("day");
        condition = bundle.getString("title");
        areaNo = bundle.getString("areaNo");
        rv_list = mView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setItemAnimator(new DefaultItemAnimator());
        rv_list.addItemDecoration(new SpaceItemDecoration(40));
        adapter = new OpenPrescribeListAdapter(getContext(), mDatas, 0);
        rv_list.setAdapter(adapter);
        refreshLayout = mView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing happens before the request because doGetDataSuccess only appends;
                // without it the fresh first page would land after the old rows.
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
                // The offset is advanced before the request; for example, with a LIMIT of 20, the
                // second load-more sends start 40.
                start = start + URLConstants.LIMIT;
                initData(false);
            }
        });
    }

    @Override
    protected void getDataFromServer() {
        initData(true);
    }


    private void initData(boolean isFrist) {
        if (isFrist) {
            LoadDialogUtil.show(getActivity());
        }
        HttpParams params = new HttpParams();
        params.put("token", SPUtil.get(getContext(), "token", "").toString());
        params.put("day", day);
        params.put("condition",  condition);
        params.put("limit",  URLConstants.LIMIT);
        params.put("areaNo",  areaNo);
        params.put("start",  start);
        getNetData("https://app.statserver.example:8443/api/prescription/statistics/detail", params, false, null, OpenPrescribeInfoResponse.class);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        if (LoadDialogUtil.isLoadShowing()) {
            LoadDialogUtil.dimiss(getActivity());
        }
        // Both indicators are finished because either the refresh header or the load-more footer
        // may have started this request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (datas instanceof OpenPrescribeInfoResponse) {
            if (((OpenPrescribeInfoResponse) datas).getData().getRows() != null && ((OpenPrescribeInfoResponse) datas).getData().getRows().size() > 0) {

                // Pages are appended in arrival order; a null or empty page adds nothing and
                // leaves the list unchanged.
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
        // This undoes the onLoadMore step so a retry fetches the failed page; for example, a
        // failure at start 40 with LIMIT 20 returns start to 20. The guard keeps a failed first
        // page from making start negative.
        if (start > 0) {
            start = start - URLConstants.LIMIT;
        }
    }
}
