package com.zenvatia.printicularandroid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenvatia.printicularandroid.R;

/**
 * Shown in place of an empty list: its text, by default the "nothing here" message.
 */
public class PlaceholderView extends AppCompatTextView {

    public PlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getText().length() == 0) {
            setText(R.string.placeholder_no_items);
        }
    }
}
