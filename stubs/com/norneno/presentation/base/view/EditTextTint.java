/*
 * Stand-in for the EditTextTint helper SearchView uses (a published utility, not served by any
 * registry): only the members SearchView calls. It tints the field's text cursor.
 */
package com.norneno.presentation.base.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;

public class EditTextTint {
    private final EditText editText;
    private final int cursorColor;

    private EditTextTint(Builder builder) {
        editText = builder.editText;
        cursorColor = builder.cursorColor;
    }

    public void apply() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        Drawable cursor = editText.getTextCursorDrawable();
        if (cursor != null) {
            cursor = cursor.mutate();
            cursor.setTint(cursorColor);
            editText.setTextCursorDrawable(cursor);
        }
    }

    public static class Builder {
        private final EditText editText;
        private int cursorColor;

        public Builder(EditText editText) {
            this.editText = editText;
        }

        public Builder setCursorColor(int color) {
            cursorColor = color;
            return this;
        }

        public EditTextTint build() {
            return new EditTextTint(this);
        }
    }
}
