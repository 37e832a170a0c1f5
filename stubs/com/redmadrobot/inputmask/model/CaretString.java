/* Stand-in for input-mask-android's CaretString (see helper/Mask.java): a text and its caret position. */
package com.redmadrobot.inputmask.model;

public class CaretString {
    public final String string;
    public final int caretPosition;

    public CaretString(String string, int caretPosition) {
        this.string = string;
        this.caretPosition = caretPosition;
    }
}
