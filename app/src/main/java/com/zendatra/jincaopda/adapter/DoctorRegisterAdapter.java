/*
 * Fills each doctor-registration statistics row: the constructor fixes the item layout to
 * recyclerview_item_doctor_register, and convert writes the city and four doctor counts into their
 * text views.
 */
package com.zendatra.jincaopda.adapter;

import android.content.Context;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.base.BaseViewHolder;
import com.zendatra.jincaopda.net.response.DoctorRegisterResponse;

import java.util.List;

/**
 * 医生注册统计列表的adapter
 */
public class DoctorRegisterAdapter extends BaseRecyleAdapter<DoctorRegisterResponse.DataBean.RowsBean> {
    public DoctorRegisterAdapter(Context mContext, List<DoctorRegisterResponse.DataBean.RowsBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, R.layout.recyclerview_item_doctor_register);
    }

    @Override
    protected void convert(Context mContext, BaseViewHolder holder, DoctorRegisterResponse.DataBean.RowsBean dataBean, int position) {
        holder.setText(R.id.tv_city, dataBean.getCity());
        // Each count is turned into text by concatenating it with an empty string, so a value of 7
        // is shown as "7".
        holder.setText(R.id.tv_no_certificate_num, dataBean.getInitDoctor() + "");
        holder.setText(R.id.tv_doctor_register_num, dataBean.getRegisterDoctor() + "");
        holder.setText(R.id.tv_have_identification_num, dataBean.getAuthenticationDoctor() + "");
        holder.setText(R.id.tv_fail_num, "" + dataBean.getRefuseDoctor());

    }
}
