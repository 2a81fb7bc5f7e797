/*
 * Shows a per-area table of doctor registration counts for one day value and opens a detail list
 * when a row is tapped. The title given to getInstance is sent as the "day" request parameter and
 * passed on as the next screen's title. The first load shows a loading dialog, and pull-to-refresh
 * repeats the same request without it. Each successful response replaces the whole list and
 * appends one extra row whose counts are sums over the server rows. A failure only stops the
 * loading indicators and keeps the old rows.
 */
package com.zendatra.jincaopda.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.adapter.DoctorRegisterAdapter;
import com.zendatra.jincaopda.base.BaseFragment;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.DoctorRegisterResponse;
import com.zendatra.jincaopda.ui.RegisterListActivity;
import com.zendatra.jincaopda.utils.LoadDialogUtil;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.widget.SpaceItemDecoration;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class DoctorRegisterFragment extends BaseFragment {
    private RecyclerView rv_list;
    /**
     * Backing list shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    ArrayList<DoctorRegisterResponse.DataBean.RowsBean> mDatas = new ArrayList<>();
    private DoctorRegisterAdapter adapter;
    private RefreshLayout refreshLayout;
    private String mTitle;

    /**
     * The title goes into the fragment arguments, and initView reads it back under the same
     * "title" key.
     */
    public static DoctorRegisterFragment getInstance(String title) {
        DoctorRegisterFragment sf = new DoctorRegisterFragment();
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
        mTitle = getArguments().getString("title");
        rv_list = mView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setItemAnimator(new DefaultItemAnimator());
        rv_list.addItemDecoration(new SpaceItemDecoration(40));
        adapter = new DoctorRegisterAdapter(getContext(), mDatas, 0);
        rv_list.setAdapter(adapter);
        refreshLayout = mView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Passing false skips the loading dialog, because the refresh header already shows
                // progress.
                initData(false);
            }
        });
        adapter.setOnItemClickListener(new BaseRecyleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), RegisterListActivity.class);
                intent.putExtra("title",mTitle);
                // The click position indexes mDatas directly, so the list and the adapter's rows
                // must stay in the same order.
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
        getNetData("https://app.statserver.example:8443/api/doctorRegister/statistics", params, false, null, DoctorRegisterResponse.class);
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        // Only the first load opens the dialog, so this check keeps refresh responses from
        // dismissing a dialog that was never shown.
        if (LoadDialogUtil.isLoadShowing()) {
            LoadDialogUtil.dimiss(getActivity());
        }
        // Runs before the type check, so the refresh header stops even when the response is of
        // another type.
        refreshLayout.finishRefresh();
        if (datas instanceof DoctorRegisterResponse) {
            if (((DoctorRegisterResponse) datas).getData().getRows() != null && ((DoctorRegisterResponse) datas).getData().getRows().size() > 0) {
                if (mDatas.size() > 0) {
                    // Clearing before addAll makes each response replace the list rather than
                    // extend it; without it every refresh would duplicate the rows.
                    mDatas.clear();
                }
                mDatas.addAll(((DoctorRegisterResponse) datas).getData().getRows());

                // append a summary row holding the column totals
                int no_certificate = 0,doctor_register_num=0,have_identification =0;
                int fail_num = 0;
                // The loop runs before the summary row is added, so it sums only server rows; for
                // example, two rows with initDoctor 3 and 5 give no_certificate 8.
                for (int i =0;i<mDatas.size();i++){
                    no_certificate = no_certificate + mDatas.get(i).getInitDoctor();
                    doctor_register_num = doctor_register_num + mDatas.get(i).getRegisterDoctor();
                    have_identification = have_identification + mDatas.get(i).getAuthenticationDoctor();
                    fail_num  = fail_num + mDatas.get(i).getRefuseDoctor();
                }
                // The constructor receives doctor_register_num, no_certificate, fail_num,
                // have_identification in that order, which differs from the order of the sums, so
                // it must match RowsBean's parameter order.
                mDatas.add(new DoctorRegisterResponse.DataBean.RowsBean("合计",doctor_register_num,no_certificate,fail_num,have_identification));
                adapter.notifyDataSetChanged();
            } else {
                // A null or empty row list empties the table instead of leaving the previous rows
                // on screen.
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
        // mDatas is left untouched here, so the last good table stays visible after a failed
        // refresh.
        refreshLayout.finishRefresh();
    }
}
