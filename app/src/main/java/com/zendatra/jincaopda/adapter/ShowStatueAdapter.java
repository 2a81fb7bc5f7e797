/*
 * Shows an order's status history as a list of time and status entries, hiding the connecting line
 * image on the last entry so the line stops there.
 */
package com.zendatra.jincaopda.adapter;

import android.content.Context;
import android.view.View;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.base.BaseViewHolder;
import com.zendatra.jincaopda.net.response.OrderProcessResponse;

import java.util.List;

public class ShowStatueAdapter extends BaseRecyleAdapter<OrderProcessResponse.DataBean> {


    public ShowStatueAdapter(Context mContext, List<OrderProcessResponse.DataBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, R.layout.item_recycle_show_statue);
    }

    @Override
    protected void convert(Context mContext, BaseViewHolder holder, OrderProcessResponse.DataBean dataBean, int position) {

        holder.setText(R.id.tv_time, dataBean.getCreateTime());
        holder.setText(R.id.tv_statue, dataBean.getOrderStatusCN());
        // The position is compared with the base class's mDatas, so with 3 entries only position 2
        // hides the line. The else branch restores visibility because a recycled holder may last
        // have shown the final item.
        if (position == mDatas.size() - 1) {
            holder.getView(R.id.iv_line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.iv_line).setVisibility(View.VISIBLE);

        }

    }
}
