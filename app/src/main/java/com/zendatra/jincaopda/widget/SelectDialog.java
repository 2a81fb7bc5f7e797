/*
 * Dialog anchored at the bottom of the screen that lists the given strings. Tapping a row passes
 * the tap to the caller's listener and then closes the dialog. The list and its adapter are built
 * in onCreate, which Dialog runs on first show, not in the constructor.
 */
package com.zendatra.jincaopda.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendatra.jincaopda.R;

import java.util.List;

/**
 * 底部弹出的选择列表（拍照/相册）
 */
public class SelectDialog extends Dialog implements AdapterView.OnItemClickListener {
    private SelectDialogListener mListener;
    private List<String> mNames;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        mListener = listener;
        mNames = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_select);
        ListView lv_select = (ListView) findViewById(R.id.lv_select);
        lv_select.setAdapter(new ArrayAdapter<>(getContext(), R.layout.view_dialog_select_item, mNames));
        lv_select.setOnItemClickListener(this);
        Window window = getWindow();
        // Gravity and size are set on the window after setContentView, so the dialog sits at the
        // bottom edge and spans the full width.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs before dismiss, and position indexes mNames, e.g. 0 for the first
        // name.
        mListener.onItemClick(parent, view, position, id);
        dismiss();
    }

    /**
     * Takes the same arguments as AdapterView.OnItemClickListener, passed through unchanged.
     */
    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
