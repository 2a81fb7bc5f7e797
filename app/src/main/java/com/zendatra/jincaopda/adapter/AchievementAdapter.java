/*
 * Binds performance-statistics rows to a RecyclerView: onCreate inflates one item layout and wraps
 * it in MyHolder, which looks up five text views once, and onBind fills them from a RowsBean. The
 * title string given at construction decides which name field every row shows, while the row list
 * is handed to BaseRecycleAdapter2.
 */
package com.zendatra.jincaopda.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseRecycleAdapter2;
import com.zendatra.jincaopda.net.response.AchievementInfoResponse;

import java.util.ArrayList;

/**
 * 绩效统计列表的adapter
 */

public class AchievementAdapter extends BaseRecycleAdapter2<AchievementInfoResponse.DataBean.RowsBean> {
    /**
     * Selects the name column: "y" shows the doctor name, any other value (including null) shows
     * the inviter name.
     */
    private String mTitle;

    public AchievementAdapter(ArrayList<AchievementInfoResponse.DataBean.RowsBean> mDatas,String mTitle) {
        super(mDatas);
        this.mTitle=mTitle;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent's layout params apply while
        // RecyclerView attaches the view itself.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_achievement, parent, false);
        return new MyHolder(layout);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, AchievementInfoResponse.DataBean.RowsBean data) {
        // A null row leaves the holder's old texts in place; otherwise counts are turned into text
        // by concatenation, and the amount is divided by 100.0, so 12345 is shown as "123.45".
        if (data != null) {
            ((MyHolder) viewHolder).tv_city.setText(data.getCity());
            if ("y".equals(mTitle)){
                ((MyHolder) viewHolder).tv_name.setText((String) data.getDoctorName());
            }else {
                ((MyHolder) viewHolder).tv_name.setText(data.getInviterName());
            }

            ((MyHolder) viewHolder).tv_open_num.setText(data.getPrescriptionTotal()+"");

            ((MyHolder) viewHolder).tv_pay_num.setText(data.getPaymentTotal()+"");

            ((MyHolder) viewHolder).tv_pay_money.setText(data.getRealAmtTotal()/100.0+"");
        }
    }


    /**
     * Caches the five text views so binding avoids repeated findViewById lookups.
     */
    class MyHolder extends Holder {
        TextView tv_city, tv_name, tv_open_num, tv_pay_num,tv_pay_money;

        public MyHolder(View itemView) {
            super(itemView);
            tv_city = (TextView) itemView.findViewById(R.id.tv_city);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_open_num = (TextView) itemView.findViewById(R.id.tv_open_num);
            tv_pay_num = (TextView) itemView.findViewById(R.id.tv_pay_num);
            tv_pay_money = (TextView) itemView.findViewById(R.id.tv_pay_money);

        }
    }
}
