/*
 * Fills doctor registration list items with the name, the area in parentheses, the inviter, the
 * status text and the creation time formatted with DateFormatUtil.YMDHM, and picks a gender icon
 * from the sex field.
 */
package com.zendatra.jincaopda.adapter;

import android.content.Context;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.base.BaseViewHolder;
import com.zendatra.jincaopda.net.response.DoctorRegisterInfoResponse;
import com.zendatra.jincaopda.utils.DateFormatUtil;

import java.util.List;

public class RegisterListAdapter extends BaseRecyleAdapter<DoctorRegisterInfoResponse.DataBean.RowsBean> {

    public RegisterListAdapter(Context mContext, List<DoctorRegisterInfoResponse.DataBean.RowsBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, R.layout.recyclerview_item_register_list);
    }

    @Override
    protected void convert(Context mContext, BaseViewHolder holder, DoctorRegisterInfoResponse.DataBean.RowsBean dataBean, int position) {
        // Unlike the prescription adapters, nothing checks the row for null, so every entry in the
        // list must be non-null.
        holder.setText(R.id.tv_doctor_name, dataBean.getName());
        holder.setText(R.id.tv_city, "(" + dataBean.getArea() + ")");
        holder.setText(R.id.tv_name, dataBean.getInviterName());
        holder.setText(R.id.tv_state, dataBean.getStatusCN());
        holder.setText(R.id.tv_time, DateFormatUtil.millsToTime(dataBean.getCreateTime(), DateFormatUtil.YMDHM));
        // Calling equals on the constant tolerates a null sex, and anything other than exactly
        // "FEMALE", including null or lowercase, gets the male icon. Both branches set an image,
        // so a recycled view never keeps the previous row's icon.
        if ("FEMALE".equals(dataBean.getSex())) {
            holder.setImageResource(R.id.iv_sex, R.drawable.account_woman);
        } else {
            holder.setImageResource(R.id.iv_sex, R.drawable.account_man);

        }

    }
}
