/*
 * Puts an optional header view at adapter position 0 and shifts data rows down by one, so
 * subclasses create and bind only data rows, by data index. getItemViewType, onBindViewHolder and
 * getItemCount each read mHeaderView, so all three agree on the offset.
 */
package com.zendatra.jincaopda.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 可带一个头部View的RecyclerView.Adapter，onBind的位置不含头部
 */
public abstract class BaseRecycleAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    private ArrayList<T> mDatas;
    private View mHeaderView;
    private OnItemClickListener mListener;

    public BaseRecycleAdapter2(ArrayList<T> datas) {
        mDatas = datas;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // The header becomes position 0 and pushes every data row down one slot.
        notifyItemInserted(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mHeaderView != null && position == 0 ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }
        // Only non-header types reach onCreate, so subclasses never see TYPE_HEADER.
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Example: with a header, adapter position 3 maps to mDatas index 2. Without a header it
        // stays 3.
        final int realPosition = mHeaderView == null ? position : position - 1;
        final T data = mDatas.get(realPosition);
        onBind(holder, realPosition, data);
        // mListener is read at click time, so a listener set after binding still takes effect. The
        // header row returns early above and gets no click handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(realPosition, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header. With an empty list and a header set, the count is 1.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, T data);

    public interface OnItemClickListener {
        void onItemClick(int position, Object data);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
