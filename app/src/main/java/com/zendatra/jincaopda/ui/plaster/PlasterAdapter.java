/*
 * Fills each list row from one order record and runs its two countdown timers, choosing the title
 * text, title colour and visible views from the record's order status string. convert receives one
 * row's holder, record and position; it first resets both timers, then, for the soaking and
 * boiling statuses, computes time left as the record's update timestamp plus a duration in seconds
 * minus the current clock. Button clicks and timer ends are forwarded to the one
 * OnItemClickListener registered through setOnItemClickListener. sysTime is shared across binds
 * and refreshed on each one.
 */
package com.zendatra.jincaopda.ui.plaster;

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

public class PlasterAdapter extends BaseRecyleAdapter<GrabMedicineResponse.DataBean> {
    /**
     * Starts null and every click handler and countdown-end handler calls it directly, so
     * setOnItemClickListener must run before any row is tapped or any timer finishes.
     */
    private OnItemClickListener onItemClickListener = null;
    /**
     * Epoch milliseconds used as "now" when working out remaining countdown time; set at
     * construction, by setSysTime and again in convert.
     */
    private long sysTime;

    public PlasterAdapter(Context mContext, List<GrabMedicineResponse.DataBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, R.layout.item_recycle_grab_sec_medicine_sec);
        sysTime = System.currentTimeMillis();
    }

    /**
     * convert assigns the current clock to sysTime before computing any countdown, so a value set
     * here lasts only until the next row is bound.
     */
    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    @Override
    protected void convert(final Context mContext, final BaseViewHolder holder, final GrabMedicineResponse.DataBean dataBean, final int position) {
        // Final copy of the bind-time position captured by the callbacks below; if the list
        // changes without this row being rebound, the callbacks still report this older position.
        final int index = position;
        // Only the exact lowercase string "y" shows the priority icon; any other value, including
        // null, hides it.
        if ("y".equals(dataBean.getIsUrgent())) {
            holder.getView(R.id.iv_priority).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_priority).setVisibility(View.GONE);
        }
        holder.setText(R.id.tv_medicine_type_baozhuang, dataBean.getDecoctMedicineCN());
        holder.getView(R.id.tv_medicine_type_baozhuang).setVisibility(View.VISIBLE);
        holder.setText(R.id.tv_patient_name, dataBean.getMemberName());
        holder.setText(R.id.tv_doctor_name, dataBean.getDoctorName() + "医生");
        // Liquid orders count the treatment in doses and every other handle type counts it in
        // days, so the unit suffix follows the handle type.
        if ("liquid".equals(dataBean.getHandleType())) {
            holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum() + "剂");
        } else {
            holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum() + "天");
        }
        holder.setText(R.id.tv_order, dataBean.getOrderNo());
        holder.setText(R.id.tv_type, dataBean.getHandleTypeCN());
        holder.setText(R.id.tv_time, dataBean.getUpdateTime());
        holder.getView(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemCameraCLick(index);
            }
        });
        final Button btn_finish_grab;
        // The finish button itself is handed to the listener along with the position.
        btn_finish_grab = (Button) holder.getView(R.id.btn_finish_grab);
        holder.getView(R.id.btn_finish_grab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemFinshGarb(index, btn_finish_grab);
            }
        });
        holder.getView(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemSkip(index);
            }
        });

        holder.getView(R.id.btn_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemPrint(position);
            }
        });

        // cd_time is the main soak or boil timer and cd_time2 is a second timer used only for "F"
        // and "A" special handling; both report their end through onItemSoakFinish.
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

        long countTime;
        // Holders are reused across rows, so both timers are stopped and zeroed first; otherwise a
        // timer started for an earlier row would keep running on this one.
        countdownView.stop();
        countdownView.allShowZero();
        countdownView1.stop();
        countdownView1.allShowZero();
        sysTime = System.currentTimeMillis();//按绑定时的时间计算剩余时间
        Button tv_btn_name = (Button) holder.getView(R.id.btn_camera);
        // Statuses are matched in order against OrderStatus names; a status matching none of the
        // branches leaves the title, buttons and timer visibility as the holder last had them.
        if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus())) {
            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            if ("powder".equals(dataBean.getHandleType())) {
                holder.setText(R.id.tv_title, "待打粉");
            } else {
                holder.setText(R.id.tv_title, "待泡药");
            }
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.setTextColor(R.id.tv_title, Color.RED);
        } else if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {
            // 开始泡药
            if (sysTime > dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000L) {
                countTime = 0;
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                countTime = dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000L - sysTime;
                countdownView.start(countTime);
                holder.getView(R.id.ll_title_bg).setBackground(null);
            }

            // 先煎
            if (dataBean.getSpecialHandle().startsWith("F")) {
                if (sysTime > dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000L - dataBean.getBeforeTime() * 1000L) {
                    countdownView1.stop();
                    countdownView1.allShowZero();
                } else {
                    long countTime2 = dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000L - sysTime - dataBean.getBeforeTime() * 1000L;
                    countdownView1.start(countTime2);
                }
                holder.setText(R.id.tv_title, "待先煎");
                holder.setTextColor(R.id.tv_title, Color.RED);
            } else if (countTime == 0) {
                holder.setText(R.id.tv_title, "泡药完成");
                holder.setTextColor(R.id.tv_title, Color.RED);
            } else {
                holder.setText(R.id.tv_title, "泡药中");
                holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));
            }
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.VISIBLE);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
        } else if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {
            // 泡药完成
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待熬药");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.setTextColor(R.id.tv_title, Color.RED);
        } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
            // 开始熬药
            if (sysTime > dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000L) {
                countTime = 0;
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                holder.getView(R.id.ll_title_bg).setBackground(null);
                countTime = dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000L - sysTime;
                countdownView.start(countTime);
            }


            // 后下
            if (dataBean.getSpecialHandle().startsWith("A")) {
                if (sysTime > dataBean.getUpadteTimes() - dataBean.getAfterTime() * 1000L + dataBean.getBoilTime() * 1000L) {
                    countdownView1.stop();
                    countdownView1.allShowZero();
                    holder.setText(R.id.tv_title, "待后下");
                    holder.setTextColor(R.id.tv_title, Color.RED);
                } else {
                    long countTime2 = dataBean.getUpadteTimes() - sysTime - dataBean.getAfterTime() * 1000L + dataBean.getBoilTime() * 1000L;
                    countdownView1.start(countTime2);
                    holder.setText(R.id.tv_title, "煎药中");
                    holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));
                }

            } else {
                // Without the "A" prefix the title depends only on whether the main boil countdown
                // has reached zero.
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
        } else if (OrderStatus.specialHandle.toString().equals(dataBean.getOrderStatus())) {
            // 正在熬药
            if (sysTime > dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000L) {
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                holder.getView(R.id.ll_title_bg).setBackground(null);
                countTime = dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000L - sysTime;
                countdownView.start(countTime);
            }
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_title, "煎药中");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);

        } else if (OrderStatus.handling.toString().equals(dataBean.getOrderStatus())) {
            holder.setText(R.id.tv_title, "打粉中");
            holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            holder.getView(R.id.ll_item).setEnabled(true);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_bg).setBackground(null);
        } else if (OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())) {
            // The first letter of the special handling code picks which waiting-step title is
            // shown, falling back to the packaging title for any other code, including an empty
            // one.
            if (dataBean.getSpecialHandle().startsWith("M")) {
                holder.setText(R.id.tv_title, "待烊化");
            } else if (dataBean.getSpecialHandle().startsWith("O")) {
                holder.setText(R.id.tv_title, "待浓缩");
            } else if (dataBean.getSpecialHandle().startsWith("P")) {
                holder.setText(R.id.tv_title, "待制膏");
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

    /**
     * Replaces any earlier listener; rows already bound call whichever listener is stored at the
     * moment of the click or timer end.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Every callback gets the adapter position captured when the row was bound. onItemSoakFinish
     * can arrive once per timer, so an "F" or "A" row whose two timers both run out may report it
     * twice.
     */
    public interface OnItemClickListener {
        void onItemCameraCLick(int position);

        void onItemFinshGarb(int position, Button button);

        void onItemSkip(int position);

        void onItemPrint(int position);

        void onItemSoakFinish(int position);
    }
}
