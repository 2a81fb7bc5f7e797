// Stand-in for Android-PickerView 4.x's OptionsPickerView (com.bigkoo.pickerview.view): a plain list dialog.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<T> items = new ArrayList<>();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems;
    }

    public void show() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        // Fires on a row tap with 0, 0 and a null view; the library fires on its confirm button.
        new AlertDialog.Builder(context)
                .setItems(labels, (dialog, which) -> listener.onOptionsSelect(which, 0, 0, null))
                .show();
    }
}
