/* Stand-in for input-mask-android's MaskedTextChangedListener (see helper/Mask.java): formats the field's text with the mask as it changes. */
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

public class MaskedTextChangedListener implements TextWatcher {
    private final Mask mask;
    private final EditText field;
    private boolean formatting;

    /**
     * The value listener is ignored here; the library's listener reports each change's extracted
     * value and whether the mask is filled.
     */
    public MaskedTextChangedListener(String format, EditText field, Object valueListener) {
        this.mask = new Mask(format);
        this.field = field;
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (formatting) return;
        String formatted = mask.apply(new CaretString(text.toString(), text.length()), false).formattedText.string;
        if (!formatted.contentEquals(text)) {
            formatting = true;
            field.setText(formatted);
            field.setSelection(formatted.length());
            formatting = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
