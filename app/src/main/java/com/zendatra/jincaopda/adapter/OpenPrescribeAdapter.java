/*
 * Fills each item of a list of per-city prescription summary rows with the city, the prescription
 * count, the payment count and the paid amount, always inflating the
 * recyclerview_item_open_prescribe layout passed to the base adapter.
 */
package com.zendatra.jincaopda.adapter;

import android.content.Context;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.base.BaseViewHolder;
import com.zendatra.jincaopda.net.response.OpenPrescribeResponse;

import java.util.List;

public class OpenPrescribeAdapter extends BaseRecyleAdapter<OpenPrescribeResponse.DataBean.RowsBean> {

    public OpenPrescribeAdapter(Context mContext, List<OpenPrescribeResponse.DataBean.RowsBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, R.layout.recyclerview_item_open_prescribe);
    }

    @Override
    protected void convert(Context mContext, BaseViewHolder holder, OpenPrescribeResponse.DataBean.RowsBean dataBean, int position) {
        // A null row skips binding, so a recycled view keeps whatever text its previous row left.
        if (dataBean != null) {
            holder.setText(R.id.tv_city, dataBean.getCity());
            holder.setText(R.id.tv_open_num, dataBean.getPrescriptionTotal() + "");
            holder.setText(R.id.tv_pay_num, dataBean.getPaymentTotal() + "");
            // Dividing by 100.0 forces floating-point division into whole units, so 12345 shows as
            // 123.45 and 12300 as 123.0, with no fixed decimal format.
            holder.setText(R.id.tv_pay_money, dataBean.getRealAmtTotal() / 100.0 + "");

        }
    }
}
