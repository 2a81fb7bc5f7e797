/*
 * Shows decocting-stage medicine orders in a list: convert fills one item view from a
 * GrabMedicineResponse.DataBean by toggling an urgency icon, mapping the order status to a stage
 * label and copying patient, doctor, count, order number and update time. Clicks on the info area
 * are passed with the item position to the listener stored by setOnItemClickListener, so a
 * listener needs to be set before rows are clicked.
 */
package com.zendatra.jincaopda.adapter;

import android.content.Context;
import android.view.View;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.base.BaseViewHolder;
import com.zendatra.jincaopda.common.OrderStatus;
import com.zendatra.jincaopda.net.response.GrabMedicineResponse;

import java.util.List;

public class DecoctinfMedicineAdapter extends BaseRecyleAdapter<GrabMedicineResponse.DataBean> {
    private OnItemClickListener onItemClickListener = null;

    public DecoctinfMedicineAdapter(Context mContext, List<GrabMedicineResponse.DataBean> mDatas, int mLayoutId) {
        // Every item uses the item_recycle_decocting_medicine layout.
        super(mContext, mDatas, R.layout.item_recycle_decocting_medicine);
    }

    @Override
    protected void convert(Context mContext, BaseViewHolder holder, GrabMedicineResponse.DataBean dataBean, final int position) {


        //加急订单显示优先标志
        if ("Y".equals(dataBean.getIsUrgent())) {
            // Both branches set visibility because item views are reused, so an icon shown for an
            // earlier urgent order would otherwise stay; GONE also frees the icon's space.
            holder.getView(R.id.iv_priority).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_priority).setVisibility(View.GONE);
        }

        // Compares each OrderStatus constant's text with the status string; a status matching none
        // of the five leaves tv_title with whatever text the view already holds.
        if (OrderStatus.dispensing.toString().equals(dataBean.getOrderStatus())) {
            //待审核(未审核)
            holder.setText(R.id.tv_title, "待审核");
        } else if (OrderStatus.check.toString().equals(dataBean.getOrderStatus())) {
            //待泡药
            holder.setText(R.id.tv_title, "待泡药");
        } else if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {
            //泡药中
            holder.setText(R.id.tv_title, "泡药中");
        } else if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {
            //待煎药
            holder.setText(R.id.tv_title, "待煎药");
        } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
            //煎药中
            holder.setText(R.id.tv_title, "煎药中");
        }

        holder.setText(R.id.tv_patient_name, dataBean.getMemberName());
        holder.setText(R.id.tv_doctor_name, dataBean.getDoctorName());
        holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum());
        holder.setText(R.id.tv_order, dataBean.getOrderNo());
        holder.setText(R.id.tv_time, dataBean.getUpdateTime());
        //单击具体项
        holder.getView(R.id.ll_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                onItemClickListener.onItemCLick(position);
            }
        });
    }

    /**
     * Implemented by the hosting screen to react to a tapped order.
     */
    public interface OnItemClickListener {
        void onItemCLick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }
}
