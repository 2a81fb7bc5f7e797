/*
 * Binds each order row of a list to a fixed layout showing the order's details, action buttons and
 * two countdown timers. convert reads the order's status string, handle type and special-handle
 * prefix, and sets the title text, colours, timers and button visibility for that stage. The
 * soaking and boiling stages work out the milliseconds left from the order's update time and start
 * the timers from there. Every click and timer end goes, with the row position, to one listener
 * set through setOnItemClickListener. Rows are recycled, so each bind first stops and zeroes both
 * timers and then refreshes the reference time.
 */
package com.zendatra.jincaopda.adapter;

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

public class GrabMedicineSecAdapter extends BaseRecyleAdapter<GrabMedicineResponse.DataBean> {

    /**
     * Starts null, and every handler below calls it directly, so setOnItemClickListener must run
     * before the first click or timer end.
     */
    private GrabMedicineAdapter.OnItemClickListener onItemClickListener = null;
    /**
     * Reference time in milliseconds for the countdown math; convert overwrites it with the
     * current clock on every bind, so a value passed to setSysTime is replaced on the next bind.
     */
    private long sysTime = System.currentTimeMillis();

    /**
     * The mLayoutId argument is not passed on; the row layout is always
     * item_recycle_grab_sec_medicine_sec.
     */
    public GrabMedicineSecAdapter(Context mContext, List<GrabMedicineResponse.DataBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, R.layout.item_recycle_grab_sec_medicine_sec);
    }


    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    @Override
    protected void convert(Context mContext, BaseViewHolder holder, GrabMedicineResponse.DataBean dataBean, final int position) {

        // Position at bind time, captured by the anonymous listeners below.
        final int index = position;
        //是否加急
        if ("y".equals(dataBean.getIsUrgent())) {
            holder.getView(R.id.iv_priority).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_priority).setVisibility(View.GONE);
        }
        //患者名字
        holder.setText(R.id.tv_patient_name, dataBean.getMemberName());
        //医生姓名
        holder.setText(R.id.tv_doctor_name, dataBean.getDoctorName() + "医生");
        //几天/几剂
        if ("liquid".equals(dataBean.getHandleType())) {
            // Liquid orders count doses (剂); every other handle type counts days (天).
            holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum() + "剂");
        } else {
            holder.setText(R.id.tv_medicine_num, dataBean.getTreatmentNum() + "天");
        }


        // Only plaster orders show the decoct-medicine text; other types hide the view so a
        // recycled row does not keep an earlier plaster label.
        if ("plaster".equals(dataBean.getHandleType())) {
            holder.setText(R.id.tv_medicine_type_baozhuang, dataBean.getDecoctMedicineCN());
            holder.getView(R.id.tv_medicine_type_baozhuang).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_medicine_type_baozhuang).setVisibility(View.GONE);
        }
        // 订单号,处方号
        holder.setText(R.id.tv_order, dataBean.getOrderNo());
        //处方类型
        holder.setText(R.id.tv_type, dataBean.getHandleTypeCN());

        //更新日期
        holder.setText(R.id.tv_time, dataBean.getUpdateTime());

        // Both camera buttons report the same callback; the check branch picks which one is
        // visible from the special-handle prefix.
        holder.getView(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemCameraCLick(index);
            }
        });

        holder.getView(R.id.btn_camera_excellent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemCameraCLick(index);
            }
        });

        // The button is handed to the listener along with the index, so the callback can act on
        // this row's own view.
        final Button btn_finish_grab = (Button) holder.getView(R.id.btn_finish_grab);
        holder.getView(R.id.btn_finish_grab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemFinshGarb(index, btn_finish_grab);
            }
        });

        holder.getView(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemSkip(index);
            }
        });

        holder.getView(R.id.btn_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses position directly; it is final and holds the same value as index.
                onItemClickListener.onItemPrint(position);
            }
        });

        CountdownView countdownView = (CountdownView) holder.getView(R.id.cd_time);
        CountdownView countdownView1 = (CountdownView) holder.getView(R.id.cd_time2);

        // Both timers report the same end callback. The listener is replaced on each bind, so a
        // timer reports the row it was last bound to.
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


        // These views may still hold a timer started for an earlier order. Stopping and zeroing
        // both first means only the branches below that call start leave a timer running, and a
        // stale timer cannot fire onItemSoakFinish with this row's index.
        countdownView.stop();
        countdownView.allShowZero();
        countdownView1.stop();
        countdownView1.allShowZero();
        sysTime = System.currentTimeMillis();//按绑定时的时间计算剩余时间
        // Hidden by default; only the check status with a special handle starting with R shows it.
        holder.getView(R.id.btn_camera_excellent).setVisibility(View.GONE);
        Button tv_btn_name = (Button) holder.getView(R.id.btn_camera);
        // Remaining milliseconds on the main timer, set only in the timed branches; 0 means the
        // deadline has been reached.
        long countTime;
        //根据订单状态显示
        if (OrderStatus.weigh.toString().equals(dataBean.getOrderStatus())) {

            // Each branch compares the order's status string with the text of one OrderStatus
            // constant and sets that stage's views. A status matching no branch leaves the
            // recycled views as the last bind left them, apart from the resets above.
            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);

            // Powder orders get the 待加工 title; all other handle types get 待泡药.
            if ("powder".equals(dataBean.getHandleType())) {
                holder.setText(R.id.tv_title, "待加工");
            } else {
                holder.setText(R.id.tv_title, "待泡药");
            }
            holder.setTextColor(R.id.tv_title, Color.RED);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);

        } else if (OrderStatus.confirmOrder.toString().equals(dataBean.getOrderStatus())) {

            holder.getView(R.id.ll_title_bg).setBackground(null);
            // ll_item is disabled here and in the next two stages; the timed and later stages set
            // it back to true, while weigh leaves it as it was.
            holder.getView(R.id.ll_item).setEnabled(false);
            holder.getView(R.id.btn_play).setVisibility(View.GONE);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待抓药");
            tv_btn_name.setVisibility(View.GONE);
            holder.setTextColor(R.id.tv_title, Color.RED);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.VISIBLE);
        } else if (OrderStatus.dispensing.toString().equals(dataBean.getOrderStatus())) {//待审核

            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.getView(R.id.ll_item).setEnabled(false);
            holder.getView(R.id.btn_play).setVisibility(View.GONE);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待审核");
            tv_btn_name.setVisibility(View.VISIBLE);
            holder.setText(R.id.btn_camera, "拍照");
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            holder.setTextColor(R.id.tv_title, Color.RED);

        } else if (OrderStatus.check.toString().equals(dataBean.getOrderStatus())) {//待称重

            holder.getView(R.id.ll_item).setEnabled(false);
            holder.getView(R.id.btn_play).setVisibility(View.GONE);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);

            holder.setText(R.id.tv_title, "待称重");
            tv_btn_name.setVisibility(View.VISIBLE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);
            // specialHandle must be non-null here and in the waitSoak, waitDecoctMedicine and
            // decoctMedicine branches, since startsWith is called on it directly; an R prefix
            // swaps the plain camera button for btn_camera_excellent.
            if (dataBean.getSpecialHandle().startsWith("R")) {
                holder.getView(R.id.btn_camera_excellent).setVisibility(View.VISIBLE);
                holder.getView(R.id.btn_camera).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.btn_camera_excellent).setVisibility(View.GONE);
                holder.getView(R.id.btn_camera).setVisibility(View.VISIBLE);
            }

            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.setTextColor(R.id.tv_title, Color.RED);
        } else if (OrderStatus.waitSoak.toString().equals(dataBean.getOrderStatus())) {
            //泡药
            if (sysTime > dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000L) {
                // The soak deadline is getUpadteTimes in milliseconds plus getSoakTime seconds
                // times 1000L, and the long literal keeps the product in long arithmetic. Example:
                // update 1,000,000 and soak 600 s give a deadline of 1,600,000; at sysTime
                // 1,300,000 the else branch starts 300,000 ms, and past 1,600,000 this branch
                // leaves the timer at zero.
                countTime = 0;
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                // At exactly the deadline this is 0, which the title check below treats as
                // finished.
                countTime = dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000L - sysTime;
                countdownView.start(countTime);
                // The title background is cleared only while the soak is still running; after the
                // deadline it is left unchanged.
                holder.getView(R.id.ll_title_bg).setBackground(null);

            }
            holder.setTextColor(R.id.tv_title, Color.RED);
            //判断是否先煎
            if (dataBean.getSpecialHandle().startsWith("F")) {
                //判断是否已到先煎时间

                if (sysTime > dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000L - dataBean.getBeforeTime() * 1000L) {

                    // The early point has passed, so the second timer stays at zero while the
                    // title still reads 待先煎.
                    countdownView1.stop();
                    countdownView1.allShowZero();


                } else {
                    // With an F prefix the second timer ends getBeforeTime seconds before the soak
                    // deadline. Example: deadline 1,600,000 and before time 120 s give 1,480,000;
                    // at sysTime 1,300,000 countTime2 is 180,000 ms.
                    long countTime2 = dataBean.getUpadteTimes() + dataBean.getSoakTime() * 1000L - sysTime - dataBean.getBeforeTime() * 1000L;
                    countdownView1.start(countTime2);

                }
                holder.setText(R.id.tv_title, "待先煎");
                holder.setTextColor(R.id.tv_title, Color.RED);

            } else {

                // countTime is 0 only once the soak deadline is reached, which moves the title
                // from 泡药中 to 泡药完成.
                if (countTime == 0) {
                    holder.setText(R.id.tv_title, "泡药完成");
                    holder.setTextColor(R.id.tv_title, Color.RED);
                } else {
                    holder.setText(R.id.tv_title, "泡药中");
                    holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));

                }
            }

            // Timed stages enable the row and show the main timer and its icon even when the timer
            // sits at zero.
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.VISIBLE);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);

        } else if (OrderStatus.soak.toString().equals(dataBean.getOrderStatus())) {
            //待煎药
            holder.getView(R.id.ll_item).setEnabled(true);
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            holder.setText(R.id.tv_title, "待煎药");
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);

            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.setTextColor(R.id.tv_title, Color.RED);

        } else if (OrderStatus.waitDecoctMedicine.toString().equals(dataBean.getOrderStatus())) {
            //煎药
            if (sysTime > dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000L) {
                // The boil deadline is built the same way as the soak deadline, using getBoilTime
                // seconds.
                countTime = 0;
                countdownView.stop();
                countdownView.allShowZero();
            } else {
                holder.getView(R.id.ll_title_bg).setBackground(null);
                countTime = dataBean.getUpadteTimes() + dataBean.getBoilTime() * 1000L - sysTime;
                countdownView.start(countTime);
            }


            // 煎药需要单独判断后下
            if (dataBean.getSpecialHandle().startsWith("A")) {
                //后下
                if (sysTime > dataBean.getUpadteTimes() - dataBean.getAfterTime() * 1000L + dataBean.getBoilTime() * 1000L) {
                    // With an A prefix the second timer ends getAfterTime seconds before the boil
                    // deadline, and once that point passes the title becomes 待后下 even while the
                    // main timer runs. Example: update 1,000,000, boil 1,800 s and after 300 s put
                    // that point at 2,500,000, with the boil deadline at 2,800,000.
                    countdownView1.stop();
                    countdownView1.allShowZero();
                    holder.setText(R.id.tv_title, "待后下");
                    holder.setTextColor(R.id.tv_title, Color.RED);


                } else {
                    // Time left until the add-later point; at sysTime 2,000,000 in the example
                    // above this is 500,000 ms.
                    long countTime3 = dataBean.getUpadteTimes() - sysTime - dataBean.getAfterTime() * 1000L + dataBean.getBoilTime() * 1000L;
                    countdownView1.start(countTime3);
                    holder.setText(R.id.tv_title, "煎药中");
                    holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));
                }


            } else {

                // Without an A prefix the title follows the main timer alone.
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
            // Uses the same boil deadline as waitDecoctMedicine, but the title is fixed at 煎药中,
            // countTime is not read afterwards and the title colour is not set here.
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
            //加工中
            holder.setText(R.id.tv_title, "加工中");
            holder.getView(R.id.cd_time).setVisibility(View.GONE);
            holder.getView(R.id.iv_time_icon).setVisibility(View.GONE);
            holder.getView(R.id.ll_item).setEnabled(true);
            tv_btn_name.setVisibility(View.GONE);
            holder.getView(R.id.btn_finish_grab).setVisibility(View.GONE);

            holder.getView(R.id.ll_title_bg).setBackground(null);
            holder.setTextColor(R.id.tv_title, Color.parseColor("#4e94f6"));
        } else if (OrderStatus.decoctMedicine.toString().equals(dataBean.getOrderStatus())) {
            //待烊化或者待打包
            if (dataBean.getSpecialHandle().startsWith("M")) {
                // An M prefix gives 待烊化 and any other prefix 待打包; neither stage shows a timer.
                holder.setText(R.id.tv_title, "待烊化");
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
     * Stores the callback that every button and timer in convert reports to; set it before rows
     * can be tapped or timers can end, since the handlers call it directly.
     */
    public void setOnItemClickListener(GrabMedicineAdapter.OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }


    public interface OnItemClickListener {
        void onItemCameraCLick(int position);

        void onItemSkip(int position);

        void onItemPrint(int position);

        void onItemFinshGarb(int position, Button button);

        void onItemSoakFinish(int position);
    }

}
