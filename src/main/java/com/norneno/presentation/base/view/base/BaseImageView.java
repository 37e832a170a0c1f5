/*
 * An AppCompat image view that keeps one colour and tints its drawable with it through a colour
 * filter. getImageColor returns the last colour set, and 0 before setImageColor is first called.
 */
package com.norneno.presentation.base.view.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

/** An image view whose drawable can be tinted with one colour. */
public class BaseImageView extends AppCompatImageView {

    @ColorInt
    private int imageColor;

    /**
     * Chains down to the three-argument constructor, which passes defStyleAttr 0 to the parent.
     */
    public BaseImageView(Context context) {
        this(context, null);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getImageColor() {
        return imageColor;
    }

    public void setImageColor(@ColorInt int color) {
        imageColor = color;
        setColorFilter(color);
    }
}
