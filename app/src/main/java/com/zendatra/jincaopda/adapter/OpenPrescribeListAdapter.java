/*
 * Binds each prescription detail row to a list item showing the doctor, the city and the handling
 * type in parentheses, the order state, the member name and the prescription time formatted with
 * DateFormatUtil.YMDHM. The amount shown depends on whether the row carries an order number.
 */
package com.zendatra.jincaopda.adapter;

import android.content.Context;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.base.BaseViewHolder;
import com.zendatra.jincaopda.net.response.OpenPrescribeInfoResponse;
import com.zendatra.jincaopda.utils.DateFormatUtil;

import java.util.List;

public class OpenPrescribeListAdapter extends BaseRecyleAdapter<OpenPrescribeInfoResponse.DataBean.RowsBean> {


    public OpenPrescribeListAdapter(Context mContext, List<OpenPrescribeInfoResponse.DataBean.RowsBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, R.layout.recyclerview_item_open_prescribr_info);
    }

    @Override
    protected void convert(Context mContext, BaseViewHolder holder, OpenPrescribeInfoResponse.DataBean.RowsBean dataBean, int position) {

        // A null row is skipped, so a recycled view keeps its earlier contents.
        if (dataBean != null) {
            holder.setText(R.id.tv_doctor_name, dataBean.getDoctorName());
            // The parentheses are added by string concatenation, so a null city shows as "(null)".
            holder.setText(R.id.tv_city, "(" + dataBean.getCity() + ")");
            holder.setText(R.id.tv_handType, dataBean.getOrderStateCN());
            holder.setText(R.id.tv_name, dataBean.getMemberName());
            holder.setText(R.id.tv_time, DateFormatUtil.millsToTime(dataBean.getPrescriptionTime(), DateFormatUtil.YMDHM));
            // A non-null order number selects the real amount, and otherwise the due amount is
            // shown. For example, a null order number with a due amount of 5000 displays ¥50.0.
            if (dataBean.getOrderNo() != null) {
                holder.setText(R.id.tv_money, "¥" + dataBean.getRealAmt() / 100.0);
            } else {
                holder.setText(R.id.tv_money, "¥" + dataBean.getDueAmt() / 100.0);

            }
            holder.setText(R.id.tv_type, "(" + dataBean.getHandleTypeCN() + ")");
        }
    }
}
