/*
 * Binds medicine-order rows in a list adapter whose row layout is always
 * item_recycle_grab_medicine_sec. convert fills in the patient, doctor, dose count, order number
 * and time. It then picks the title, the visible buttons, the header background and up to two
 * countdowns from the order status. Button taps, row taps and countdown ends are passed on, with
 * the position captured at bind time, to the one OnItemClickListener. Remaining times are measured
 * from the clock read at each bind. They use the order's update time plus soak, boil, before or
 * after durations, which the code multiplies by 1000 and so treats as seconds.
 */
package com.zendatra.jincaopda.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseRecyleAdapter;
import com.zendatra.jincaopda.base.BaseViewHolder;
import com.zendatra.jincaopda.common.OrderStatus;
import com.zendatra.jincaopda.net.response.GrabMedicineResponse;
import com.zendatra.jincaopda.utils.DateFormatUtil;

import java.util.List;

public class GrabMedicineAdapter extends BaseRecyleAdapter<GrabMedicineResponse.DataBean> {
    /**
     * The single receiver for every row callback. It is used without a null check, so it has to be
     * set before any click or countdown end can occur.
     */
    private OnItemClickListener onItemClickListener = null;
    /**
     * Clock reading in epoch milliseconds that each deadline is compared against and subtracted
     * from to get a countdown length.
     */
    private long sysTime;

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    public GrabMedicineAdapter(Context mContext, List<GrabMedicineResponse.DataBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, R.layout.item_recycle_grab_medicine_sec);
        sysTime = System.currentTimeMillis();
    }

    /**
     * Holders are reused, so every view whose state differs between statuses is set explicitly in
     * each branch or reset before the branches.
     */
    @Override
    protected void convert(Context mContext, BaseViewHolder holder, GrabMedicineResponse.DataBean dataBean, final int position) {

        // Only the exact string "y" shows the priority icon; null or any other value hides it.
        if ("y".equals(dataBean.getIsUrgent())) {
            holder.getView(R.id.iv_priority).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_priority).setVisibility(View.GONE);
        }
        if (dataBean.isBackColor()) {
            holder.getView(R.id.ll_item).setBackgroundResource(R.drawable.shape_bg_red_10);
        } else {
            holder.getView(R.id.ll_item).setBackgroundResource(R.drawable.shape_bg_white_10);
        }
        holder.setText(R.id.tv_patient_name, dataBean.getMemberName());
        // Doctor name gets the suffix 医生 and the dose count gets 剂, so a count of 7 shows as "7剂".
        holder.setText(R.id.tv_doctor_name, dataBean.getDoctorName() + "医生");
        holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum() + "剂");
        holder.setText(R.id.tv_order, dataBean.getOrderNo());
        holder.setText(R.id.tv_type, dataBean.getHandleTypeCN());
        holder.setText(R.id.tv_time, dataBean.getUpdateTime());

        holder.getView(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound, so it refers to the
                // adapter data as it was at that bind.
                onItemClickListener.onItemCameraCLick(position);
            }
        });
        // The button is passed to the callback so the handler can change it directly, for example
        // to disable it while a request runs.
        final Button btn_finish_grab = (Button) holder.getView(R.id.btn_finish_grab);
        holder.getView(R.id.btn_finish_grab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemFinshGarb(position, btn_finish_grab);
            }
        });
        //跳转到抓药详情
        holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemSkip(position);
            }
        });
        holder.getView(R.id.btn_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemPrint(position);
            }
        });
        // cd_time is the main soak or boil timer. cd_time2 is the secondary timer for the
        // before-cook and add-later special handling.
        final CountdownView countdownView = (CountdownView) holder.getView(R.id.cd_time);
        final CountdownView countdownView1 = (CountdownView) holder.getView(R.id.cd_time2);
        // Both timers report the end through onItemSoakFinish, including in the boiling states.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                onItemClickListener.onItemSoakFinish(position);
            }
        });
        countdownView1.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                onItemClickListener.onItemSoakFinish(position);
            }
        });
        // Stopping and zeroing both timers first keeps a recycled row from still counting down
        // time left over from the order it showed before. Only the branches that need a timer
        // restart one.
        countdownView.stop();
        countdownView.allShowZero();
        countdownView1.stop();
        countdownView1.allShowZero();
        sysTime = System.currentTimeMillis();//按绑定时的时间计算剩余时间
        // Hidden by default. It is shown only for waitSoak orders with special handling starting
        // with "F", waitDecoctMedicine with "A", and decoctMedicine with "M".
        holder.getView(R.id.tv_process).setVisibility(View.GONE);
        // The camera button is handled as a TextView so that its visibility and its label can be
        // changed.
        TextView tv_btn_name = (TextView) holder.getView(R.id.btn_camera);
        // Statuses are matched by comparing getOrderStatus with the OrderStatus constant's
        // toString. A status that matches no branch keeps whatever title, buttons and visibilities
        // the recycled holder last had, apart from the resets above.
        if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus())) {
            //待泡药或待加工
            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_hourglass).setVisibility(View.GONE);
            // Only an exact "powder" handle type shows 待加工; anything else, null included, shows
            // 待泡药.
            if ("powder".equals(dataBean.getHandleType())) {
                //如果是粉剂 ，显示为待加工
                holder.setText(R.id.tv_title, "待加工");
            } else {
                holder.setText(R.id.tv_title, "待泡药");
            }
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);

        } else if (OrderStatus.confirmOrder.toString().equals(dataBean.getOrderStatus())) {
            //待抓药
            holder.getView(R.id.ll_title_bg).setBackground(null);
            // A disabled row cannot be opened for details. The finish button is the only action
            // offered in this state.
            holder.getView(R.id.ll_item).setEnabled(false);
            holder.getView(R.id.iv_arrow).setVisibility(View.GONE);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_hourglass).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待抓药");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.VISIBLE);
        } else if (OrderStatus.dispensing.toString().equals(dataBean.getOrderStatus())) {
            //待审核
            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.getView(R.id.ll_item).setEnabled(false);
            holder.getView(R.id.iv_arrow).setVisibility(View.GONE);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_hourglass).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待审核");

            // The dispensing and check states show the camera button, labelled 拍照, and keep the
            // row itself disabled.
            tv_btn_name.setVisibility(View.VISIBLE);
            tv_btn_name.setText("拍照");
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);

        } else if (OrderStatus.check.toString().equals(dataBean.getOrderStatus())) {
            //待称重
            holder.getView(R.id.ll_item).setEnabled(false);
            holder.getView(R.id.iv_arrow).setVisibility(View.GONE);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_hourglass).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待称重");

            tv_btn_name.setVisibility(View.VISIBLE);
            tv_btn_name.setText("拍照");
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_bg).setBackground(null);

        } else if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {
            //泡药中
            if (sysTime > DateFormatUtil.getLongtime(dataBean.getUpdateTime()
                    , DateFormatUtil.YMDHM) + dataBean.getSoakTime() * 1000L) {
                //泡药时间已到，倒计时归零
                countdownView.stop();
                countdownView.allShowZero();
                holder.getView(R.id.ll_title_bg)
                        .setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_blue_10));
            } else {
                // Remaining milliseconds to the soak deadline. With the same 10:30 deadline and a
                // bind at 10:20, this is 600000 and the timer shows ten minutes.
                long countTime = DateFormatUtil.getLongtime(dataBean.getUpdateTime()
                        , DateFormatUtil.YMDHM) + dataBean.getSoakTime() * 1000L - sysTime;
                countdownView.start(countTime);
                holder.getView(R.id.ll_title_bg).setBackground(null);
            }
            // Reads getSpecialHandle without a null check, so waitSoak orders are expected to
            // carry a non-null value.
            if (dataBean.getSpecialHandle().startsWith("F")) {
                //先煎在这里面
                holder.getView(R.id.tv_process).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_process, "特殊加工：先煎");
                // The before-cook timer ends beforeTime seconds ahead of the soak deadline. With a
                // 10:30 deadline and beforeTime 600 it ends at 10:20; binding at 10:25 shows zero.
                if (sysTime > (DateFormatUtil.getLongtime(dataBean.getUpdateTime()
                        , DateFormatUtil.YMDHM) + dataBean.getSoakTime() * 1000L - dataBean.getBeforeTime() * 1000L)) {
                    countdownView1.stop();
                    countdownView1.allShowZero();

                } else {
                    long countTime2 = DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM) + dataBean.getSoakTime() * 1000L - sysTime - dataBean.getBeforeTime() * 1000L;
                    countdownView1.start(countTime2);
                }
            }
            // Applied whether or not the soak time has run out, so an overdue row still opens and
            // still shows the zeroed timer.
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            holder.getView(R.id.cd_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_hourglass).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_title, "泡药中");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
        } else if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {
            //待煎药
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_hourglass).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待煎药");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_bg).setBackground(null);

        } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
            //煎药中
            if (sysTime > DateFormatUtil.getLongtime(dataBean.getUpdateTime()
                    , DateFormatUtil.YMDHM) + dataBean.getBoilTime() * 1000L) {
                holder.getView(R.id.ll_title_bg)
                        .setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_red_10));
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                holder.getView(R.id.ll_title_bg).setBackground(null);
                long countTime = DateFormatUtil.getLongtime(dataBean.getUpdateTime()
                        , DateFormatUtil.YMDHM) + dataBean.getBoilTime() * 1000L - sysTime;
                countdownView.start(countTime);
            }
            // The add-later timer counts from updateTime plus afterTime seconds, independent of
            // boilTime. An update at 11:00 with afterTime 1200 ends it at 11:20, even when the
            // boil runs until 11:40.
            if (dataBean.getSpecialHandle().startsWith("A")) {
                //后下在这里面
                holder.getView(R.id.tv_process).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_process, "特殊加工：后下");
                if (sysTime > DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM) + dataBean.getAfterTime() * 1000L) {
                    countdownView1.stop();
                    countdownView1.allShowZero();
                } else {
                    long countTime2 = DateFormatUtil.getLongtime(dataBean.getUpdateTime(), DateFormatUtil.YMDHM) - sysTime + dataBean.getAfterTime() * 1000L;
                    countdownView1.start(countTime2);
                }
            }

            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            holder.getView(R.id.cd_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_hourglass).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_title, "煎药中");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
        } else if (OrderStatus.specialHandle.toString().equals(dataBean.getOrderStatus())) {
            //特殊加工煎药中
            if (sysTime > DateFormatUtil.getLongtime(dataBean.getUpdateTime()
                    , DateFormatUtil.YMDHM) + dataBean.getBoilTime() * 1000L) {
                holder.getView(R.id.ll_title_bg)
                        .setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_red_10));
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                holder.getView(R.id.ll_title_bg).setBackground(null);
                long countTime = DateFormatUtil.getLongtime(dataBean.getUpdateTime()
                        , DateFormatUtil.YMDHM) + dataBean.getBoilTime() * 1000L - sysTime;
                countdownView.start(countTime);
            }

            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            holder.getView(R.id.cd_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_hourglass).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_title, "煎药中");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
        } else if (OrderStatus.handling.toString().equals(dataBean.getOrderStatus())) {
            //加工中
            holder.setText(R.id.tv_title, "加工中");

            // There is no timer in this state, but the row stays enabled so it can still be opened
            // for details.
            holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.iv_hourglass).setVisibility(View.GONE);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_bg).setBackground(null);
        } else if (OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())) {
            //加工完成，特殊加工为炊化时显示
            if (dataBean.getSpecialHandle().startsWith("M")) {
                holder.getView(R.id.tv_process).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_process, "特殊加工：炊化");
            }

            holder.setText(R.id.tv_title, "加工完成");

            holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.getView(R.id.iv_hourglass).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_bg).setBackground(null);
        }


    }

    /**
     * Each method receives the row position captured when the row was bound. onItemFinshGarb also
     * gets the finish button that was tapped.
     */
    public interface OnItemClickListener {
        void onItemCameraCLick(int position);

        void onItemFinshGarb(int position, Button button);

        void onItemSoakFinish(int position);

        void onItemSkip(int position);

        void onItemPrint(int position);
    }

    /**
     * Replaces any earlier listener. Rows already bound call the field at click time, so they use
     * the new listener too.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }
}
