/*
 * Shows a per-area table of prescription totals for one day value and opens the prescription
 * detail list for a tapped area. The title from getInstance is sent as the "day" parameter and
 * forwarded with the row's areaNo to the detail screen. The first load shows a loading dialog, and
 * pull-to-refresh reloads silently. Each success replaces mDatas with the server rows plus one
 * appended row holding their summed prescription, payment and amount figures. Errors only stop the
 * indicators.
 */
package com.zendatra.jincaopda.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.adapter.OpenPrescribeAdapter;
import com.zendatra.jincaopda.base.BaseFragment;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.OpenPrescribeResponse;
import com.zendatra.jincaopda.ui.OpenPrescribeListActivity;
import com.zendatra.jincaopda.utils.LoadDialogUtil;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.widget.SpaceItemDecoration;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class SimpleCardFragment extends BaseFragment {
    private RecyclerView rv_list;
    /**
     * List shared with the adapter; it is refilled in place and the adapter is notified, never
     * reassigned.
     */
    ArrayList<OpenPrescribeResponse.DataBean.RowsBean> mDatas = new ArrayList<>();
    private OpenPrescribeAdapter adapter;
    private RefreshLayout refreshLayout;
    private String mTitle;

    public static SimpleCardFragment getInstance(String title) {
        SimpleCardFragment sf = new SimpleCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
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
        rv_list = mView.findViewById(R.id.rv_list);
        // mTitle must be set here, before getDataFromServer, because initData sends it as the day.
        mTitle = getArguments().getString("title");
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setItemAnimator(new DefaultItemAnimator());
        rv_list.addItemDecoration(new SpaceItemDecoration(40));
        adapter = new OpenPrescribeAdapter(getContext(), mDatas, 0);
        rv_list.setAdapter(adapter);
        refreshLayout = mView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh header already shows progress, so false keeps the loading dialog
                // closed.
                initData(false);
            }
        });
        adapter.setOnItemClickListener(new BaseRecyleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), OpenPrescribeListActivity.class);
                intent.putExtra("title",mTitle);
                // The position is used as an index into mDatas, whose order matches the adapter's
                // rows.
                intent.putExtra("areaNo",mDatas.get(position).getAreaNo());
                startActivity(intent);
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
        params.put("day",  mTitle);
        getNetData("https://app.statserver.example:8443/api/prescription/statistics", params, false, null, OpenPrescribeResponse.class);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        // The dialog exists only after the first load, so refresh responses skip the dismiss.
        if (LoadDialogUtil.isLoadShowing()) {
            LoadDialogUtil.dimiss(getActivity());
        }
        refreshLayout.finishRefresh();
            if (datas instanceof OpenPrescribeResponse) {
                if (((OpenPrescribeResponse) datas).getData().getRows() != null && ((OpenPrescribeResponse) datas).getData().getRows().size() > 0) {
                    if (mDatas.size() > 0) {
                        // The list is cleared first so a reload replaces the rows; otherwise each
                        // refresh would repeat them.
                        mDatas.clear();
                    }
                    mDatas.addAll(((OpenPrescribeResponse) datas).getData().getRows());
                    // append a summary row holding the column totals
                    int prescription = 0,payment = 0;
                    // A double is used because getRealAmtTotal values are added as decimals, while
                    // the two counts stay int.
                    double realamt = 0;
                    // Only server rows are summed, since the summary row is added after the loop;
                    // for example, payment totals of 4 and 6 give payment 10.
                    for (int i = 0;i<mDatas.size();i++){
                        prescription = prescription + mDatas.get(i).getPrescriptionTotal();
                        payment = payment + mDatas.get(i).getPaymentTotal();
                        realamt = realamt + mDatas.get(i).getRealAmtTotal();
                    }
                    // The summary row takes the label, then prescription, payment and realamt, in
                    // that order.
                    mDatas.add(new OpenPrescribeResponse.DataBean.RowsBean("合计",prescription,payment,realamt));
                    adapter.notifyDataSetChanged();
                } else {
                    // With null or empty rows the table is emptied, so no earlier day's figures
                    // remain.
                    mDatas.clear();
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
        // On error the old rows stay on screen, and only the refresh header is stopped.
        refreshLayout.finishRefresh();
    }
}
