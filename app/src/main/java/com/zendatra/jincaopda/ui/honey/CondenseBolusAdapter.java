/*
 * Binds one herbal-medicine order per row of a recycler list, showing patient, doctor, dose, order
 * number, type and time, then choosing a title, colour, visible controls and up to two countdowns
 * from the order status and its special-handling code. Countdown lengths are worked out from the
 * order's update timestamp plus soak or boil durations, measured against the clock read at bind
 * time. Button taps and countdown ends are passed to one OnItemClickListener as the row position.
 * setOnItemClickListener must be called before any row can be tapped or a countdown can finish,
 * since the handlers call the listener without a check.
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

public class CondenseBolusAdapter extends BaseRecyleAdapter<GrabMedicineResponse.DataBean> {

    /**
     * Single receiver for every row's clicks and countdown ends; it stays null until
     * setOnItemClickListener is called.
     */
    private OnItemClickListener onItemClickListener = null;
    /**
     * Reference time, in milliseconds, that remaining countdown lengths are measured from. convert
     * overwrites it on every bind, so a value given to setSysTime only lasts until the next row is
     * bound.
     */
    private long sysTime = System.currentTimeMillis();

    /**
     * 设置当前系统时间
     */
    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    /**
     * @param mContext  上下文
     * @param mDatas    数据
     * @param mLayoutId 布局 id（不使用，固定为 item_recycle_grab_sec_medicine_sec）
     */
    public CondenseBolusAdapter(Context mContext, List<GrabMedicineResponse.DataBean> mDatas, int mLayoutId) {
        // The layout passed in is ignored; every row uses the fixed item layout.
        super(mContext, mDatas, R.layout.item_recycle_grab_sec_medicine_sec);
    }

    /**
     * Called once per bound row, so a reused holder must have every view set again here. Branches
     * that do not touch a view leave it in whatever state the previous order left it.
     */
    @Override
    protected void convert(final Context mContext, final BaseViewHolder holder, GrabMedicineResponse.DataBean dataBean, int position) {

        // Final copy of the position, captured by the anonymous handlers below, so each handler
        // reports the position this row had when it was bound.
        final int index = position;

        //急诊标志
        if ("y".equals(dataBean.getIsUrgent())) {
            holder.getView(R.id.iv_priority).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_priority).setVisibility(View.GONE);
        }

        holder.setText(R.id.tv_patient_name, dataBean.getMemberName());
        holder.setText(R.id.tv_doctor_name, dataBean.getDoctorName() + "医生");
        // Liquid orders count doses with the 剂 unit; every other handle type counts days, using
        // the same number.
        if ("liquid".equals(dataBean.getHandleType())) {
            holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum() + "剂");
        } else {
            holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum() + "天");
        }
        holder.setText(R.id.tv_order, dataBean.getOrderNo());
        holder.setText(R.id.tv_type, dataBean.getHandleTypeCN());
        holder.setText(R.id.tv_time, dataBean.getUpdateTime());

        //拍照
        holder.getView(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemCameraCLick(index);
            }
        });

        //完成抓药
        final Button btn_finish_grab = (Button) holder.getView(R.id.btn_finish_grab);
        holder.getView(R.id.btn_finish_grab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is passed along so the listener can change the button that was
                // tapped.
                onItemClickListener.onItemFinshGarb(index, btn_finish_grab);
            }
        });

        //跳过
        holder.getView(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemSkip(index);
            }
        });

        holder.getView(R.id.btn_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemPrint(index);
            }
        });


        //设置时间
        CountdownView countdownView = (CountdownView) holder.getView(R.id.cd_time);
        CountdownView countdownView1 = (CountdownView) holder.getView(R.id.cd_time2);

        // Both countdowns report the same soak-finish callback, so the listener cannot tell which
        // timer ended.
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

        // Holders are reused, so both timers are stopped and zeroed first. Otherwise a countdown
        // started for an earlier order could keep running on this row and fire onEnd with this
        // row's position.
        countdownView.stop();
        countdownView.allShowZero();
        countdownView1.stop();
        countdownView1.allShowZero();
        sysTime = System.currentTimeMillis();//按绑定时的时间计算剩余时间
        //设置标记
        Button tv_btn_name = (Button) holder.getView(R.id.btn_camera);

        //包含打粉的 设置 `待打粉标志`
        if (dataBean.getSpecialHandle().contains("S")) {
            holder.getView(R.id.tv_powder_status).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_powder_status, "待打粉");
            holder.getView(R.id.v_line2).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_powder_status).setVisibility(View.GONE);
            holder.getView(R.id.v_line2).setVisibility(View.GONE);
        }

        //待泡药
        if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus())) {
            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待泡药");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.setTextColor(R.id.tv_title, Color.RED);
        }

        //泡药中
        else if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {
            long countTime;
            // The soak end is the update timestamp plus soakTime × 1000, so soakTime is treated as
            // seconds. For example, with update 1,000,000 and soak 1800, the end is 2,800,000; at
            // sysTime 2,000,000 the countdown runs 800,000 ms. When sysTime is exactly at the end,
            // the else branch still runs and gives countTime 0.
            if (sysTime > (dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000)) {
                countTime = 0L;
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                countTime = (dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000) - sysTime;
                countdownView.start(countTime);
                holder.getView(R.id.ll_title_bg).setBackground(null);
            }

            //如果是先煎
            if (dataBean.getSpecialHandle().startsWith("F")) {
                // For a first-decoction order, the second timer ends beforeTime seconds ahead of
                // the soak end. Continuing the example with beforeTime 600, it runs 2,800,000 −
                // 2,000,000 − 600,000 = 200,000 ms. Once that point has passed, it shows zero.
                if (sysTime > (dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000 - dataBean.getBeforeTime() * 1000)) {
                    countdownView1.stop();
                    countdownView1.allShowZero();
                } else {
                    long countTime2 = (dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000) - sysTime - dataBean.getBeforeTime() * 1000;
                    countdownView1.start(countTime2);
                }

                holder.setText(R.id.tv_title, "待先煎");
                holder.setTextColor(R.id.tv_title, Color.RED);
            }
            //否则等待泡药
            else {
                // A zero countTime means the soak end has been reached, so the title switches to
                // done in red instead of the blue in-progress text.
                if (countTime == 0) {
                    holder.setText(R.id.tv_title, "泡药完成");
                    holder.setTextColor(R.id.tv_title, Color.RED);
                } else {
                    holder.setText(R.id.tv_title, "泡药中");
                    holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));
                }
            }
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.VISIBLE);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
        }

        //待煎药
        else if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {

            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待煎药");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.setTextColor(R.id.tv_title, Color.RED);
        }

        //煎药中
        else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
            long countTime;
            // Same pattern as soaking, but timed from boilTime seconds after the update timestamp.
            if (sysTime > (dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000)) {
                countTime = 0L;
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                holder.getView(R.id.ll_title_bg).setBackground(null);
                countTime = (dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000) - sysTime;
                countdownView.start(countTime);
            }

            //如果是后下
            if (dataBean.getSpecialHandle().startsWith("A")) {

                // For an add-later order, the second timer ends afterTime seconds before the boil
                // end. With update 0, boil 3600 and after 600, that is 3,000,000 ms. Past that
                // point the title asks for the late addition even though the main boil timer may
                // still be running.
                if (sysTime > ((dataBean.getUpadteTimes() - dataBean.getAfterTime() * 1000 + dataBean.getBoilTime() * 1000))) {
                    countdownView1.stop();
                    countdownView1.allShowZero();
                    holder.setText(R.id.tv_title, "待后下");
                    holder.setTextColor(R.id.tv_title, Color.RED);
                } else {
                    // This is the same deadline as the test above, rearranged to (update − now) −
                    // after + boil.
                    long countTime2 = (dataBean.getUpadteTimes() - sysTime) - dataBean.getAfterTime() * 1000 + dataBean.getBoilTime() * 1000;
                    countdownView1.start(countTime2);
                    holder.setText(R.id.tv_title, "煎药中");
                    holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));
                }

            }

            //否则等待煎药完成
            else {
                if (countTime == 0) {
                    holder.setTextColor(R.id.tv_title, Color.RED);
                    holder.setText(R.id.tv_title, "煎药完成");
                } else {
                    holder.setText(R.id.tv_title, "煎药中");
                    holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));
                }
            }
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.VISIBLE);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);

        }
        //特殊处理类型
        else if (OrderStatus.specialHandle.toString().equals(dataBean.getOrderStatus())) {

            // Special handling uses the boil time for its single countdown, and never starts the
            // second timer.
            long countTime;
            if (sysTime > (dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000)) {
                countTime = 0L;
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                holder.getView(R.id.ll_title_bg).setBackground(null);
                countTime = (dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000) - sysTime;
                countdownView.start(countTime);
            }

            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.VISIBLE);

            // When the boil time has run out, the title becomes pending-handling instead of the
            // boiling text.
            if (countTime == 0) {
                holder.setTextColor(R.id.tv_title, Color.RED);
                holder.setText(R.id.tv_title, "待处理");
            } else {
                holder.setText(R.id.tv_title, "煎药中");
                holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));
            }

            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
        }
        //煎药完成后的下一步
        else if (OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())) {

            // After decoction, the next step is chosen from the first letter of the
            // special-handling code, tested in the order M, O, N. Any other code, including an
            // empty one, falls through to packing.
            if (dataBean.getSpecialHandle().startsWith("M")) {
                holder.setText(R.id.tv_title, "待烊化");
            }
            else if (dataBean.getSpecialHandle().startsWith("O")) {
                holder.setText(R.id.tv_title, "待浓缩");
            }
            else if (dataBean.getSpecialHandle().startsWith("N")) {
                holder.setText(R.id.tv_title, "待制丸");
            } else {
                holder.setText(R.id.tv_title, "待打包");
            }
            holder.setTextColor(R.id.tv_title, Color.RED);
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_bg).setBackground(null);
        }

    }

    //设置监听
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // Replaces any earlier listener. Rows that are already bound call whichever listener is
        // set at the time of the click, because the handlers read the field when they run.
        this.onItemClickListener = itemClickListener;
    }

    //抓药任务接口，完成任务接口
    public interface OnItemClickListener {
        /**
         * Each callback receives the bound row position, not an order ID, so the listener looks up
         * the order in its own list.
         */
        void onItemCameraCLick(int position);

        /**
         * Also receives the finish button of that row, read at bind time.
         */
        void onItemFinshGarb(int position, Button but);

        void onItemSkip(int poisiton);

        void onItemPrint(int poisiton);

        /**
         * Fired when either countdown on a row reaches zero. In that case the position comes from
         * the bind that set the listener on that countdown view.
         */
        void onItemSoakFinish(int position);
    }

}
