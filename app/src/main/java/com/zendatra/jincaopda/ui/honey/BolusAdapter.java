/*
 * Fills the views of one list row from a GrabMedicineResponse.DataBean: an urgency icon, patient
 * and doctor names, a dose count with its unit, the order number, the type and the time, then a
 * status title styled by the order status. Clicks on the row's buttons and the end of either
 * countdown are sent on with the row index to one OnItemClickListener. That listener is stored
 * through setOnItemClickListener, so it must be set before any click or countdown end arrives.
 */
package com.zendatra.jincaopda.ui.honey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import cn.iwgang.countdownview.CountdownView;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.base.BaseViewHolder;
import com.zendatra.jincaopda.common.OrderStatus;
import com.zendatra.jincaopda.net.response.GrabMedicineResponse;

import java.util.List;

/*
 * 水丸
 */
public class BolusAdapter extends BaseRecyleAdapter<GrabMedicineResponse.DataBean> {

    private  long sysTime = System.currentTimeMillis();
    /**
     * Stays null until setOnItemClickListener is called; every click and countdown handler below
     * calls it without a check.
     */
    private OnItemClickListener onItemClickListener = null;

    /**
     * Each callback gets the row index captured when convert ran. The finish callback also gets
     * the row's finish button, so the receiver can change that button directly.
     */
    public interface OnItemClickListener {
        //拍照上传
        void onItemCameraCLick(int postion);

        //完成打包
        void onItemFinshGarb(int postion,Button btn_finish_grab);

        //跳转跳进去
        void onItemSkip(int postion);

        //打印
        void onItemPrint(int postion);

        //完成泡药
        void onItemSoakFinish(int postion);

    }

    /**
     * The mLayoutId argument is not passed on, so every row uses
     * item_recycle_grab_sec_medicine_sec whatever the caller supplies.
     */
    public BolusAdapter(Context mContext, List<GrabMedicineResponse.DataBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, R.layout.item_recycle_grab_sec_medicine_sec);
    }

    @Override
    protected void convert(Context context, BaseViewHolder holder, GrabMedicineResponse.DataBean dataBean, final int index) {

        // Only the exact string "y" shows the priority icon. Any other value, including null or
        // "Y", hides it with GONE, so the icon takes no space.
        if ("y".equals(dataBean.getIsUrgent())) {//是否加急 y n
            holder.getView(R.id.iv_priority).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_priority).setVisibility(View.GONE);
        }

        holder.setText(R.id.tv_patient_name, dataBean.getMemberName());

        holder.setText(R.id.tv_doctor_name, dataBean.getDoctorName() + "医生");

        // Liquid orders count doses and all other types count days. For example, a treatment
        // number of 7 shows "7剂" for "liquid" and "7天" otherwise.
        if("liquid".equals(dataBean.getHandleType())){
            holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum() + "剂");
        }else  {

            holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum() + "天");
        }

        holder.setText(R.id.tv_order, dataBean.getOrderNo());
        holder.setText(R.id.tv_type, dataBean.getHandleTypeCN());
        holder.setText(R.id.tv_time, dataBean.getUpdateTime());

        //拍照上传
        holder.getView(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemCameraCLick(index);

            }
        });

        // Declared final so the anonymous click listener below can capture it and pass it to
        // onItemFinshGarb.
        final Button btn_finish_grab=(Button)holder.getView(R.id.btn_finish_grab);
        //完成打包
        holder.getView(R.id.btn_finish_grab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onItemClickListener.onItemFinshGarb(index,btn_finish_grab);

            }
        });

        //跳转跳进去
        holder.getView(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onItemClickListener.onItemSkip(index);

            }
        });

        //打印
        holder.getView(R.id.btn_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onItemClickListener.onItemPrint(index);


            }
        });



        // Both countdown views report a finished soak in the same way, so either one ending calls
        // onItemSoakFinish for this row.
        CountdownView countdownView = (CountdownView) holder.getView(R.id.cd_time);
        CountdownView countdownView1 = (CountdownView) holder.getView(R.id.cd_time2);

        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        onItemClickListener.onItemSoakFinish(index);
                    }
                });

        countdownView1.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        onItemClickListener.onItemSoakFinish(index);
                    }
                });


        //在不同的状态下显示不同的样式
        Button tv_btn_name = (Button) holder.getView(R.id.btn_camera);//拍照


            // The status string is compared with each OrderStatus name in turn. A status that
            // matches none of the three branches leaves the title, its colour and the button
            // visibility as they were before this call.
            if(OrderStatus.weigh.toString().equals(dataBean.getOrderStatus())){//待打粉

                // Each branch clears the title background, enables ll_item, and hides the
                // countdown, its icon, the camera button and the finish button.
                holder.getView(R.id.ll_title_bg).setBackground(null);

                holder.getView(R.id.ll_item).setEnabled(true);
                holder.getView(R.id.cd_time).setVisibility(View.GONE);
                holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);


                holder.setText(R.id.tv_title, "待打粉");
                tv_btn_name.setVisibility(View.GONE);

                holder.setTextColor(R.id.tv_title, Color.RED);
                holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);//设置按钮


            }else if(OrderStatus.handling.toString().equals(dataBean.getOrderStatus())){//打粉

                holder.setText(R.id.tv_title, "打粉中");
                holder.getView(R.id.cd_time).setVisibility(View.GONE);
                holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
                holder.getView(R.id.ll_item).setEnabled(true);
                tv_btn_name.setVisibility(View.GONE);
                holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);//设置按钮
                holder.getView(R.id.ll_title_bg).setBackground(null);

                holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));

            }else  if(OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())){//打包

                // Inside the packing status, a special-handle value starting with "N" is titled
                // "待制丸" instead of "待打包". The colour and visibility settings that follow are the
                // same for both titles.
                if(dataBean.getSpecialHandle().startsWith("N")){//待制丸

                    holder.setText(R.id.tv_title,"待制丸");

                }else {
                    holder.setText(R.id.tv_title, "待打包");//待打包
                }

                holder.setTextColor(R.id.tv_title, Color.RED);
                holder.getView(R.id.ll_item).setEnabled(true);
                holder.getView(R.id.cd_time).setVisibility(View.GONE);
                holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
                tv_btn_name.setVisibility(View.GONE);
                holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);//设置按钮
                holder.getView(R.id.ll_title_bg).setBackground(null);


            }

    }

    /**
     * Replaces any earlier listener. Handlers read the field when they fire, so rows bound earlier
     * also report to the new listener.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

}
