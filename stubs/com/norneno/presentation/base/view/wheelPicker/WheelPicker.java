/*
 * Stand-in for AigeStudio's WheelPicker (not served by any registry), which the app keeps in its
 * own package: only the members the app's wheels call. A wheel of items built on the
 * platform's NumberPicker; the listener hears the items the user turns to.
 */
package com.norneno.presentation.base.view.wheelPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker {
    private List<?> data = new ArrayList<>();
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (listener != null) listener.onItemSelected(this, data.get(newValue), newValue);
        });
    }

    public List<?> getData() {
        return data;
    }

    /** Shows the items' texts; the position stays where it was while the list still reaches it. */
    public void setData(List<?> data) {
        this.data = data;
        String[] labels = new String[data.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(data.get(i));
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(labels.length - 1, 0));
        if (labels.length > 0) setDisplayedValues(labels);
        setWrapSelectorWheel(false);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    /** Turns to the position without telling the listener. */
    public void setSelectedItemPosition(int position, boolean animated) {
        setValue(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
