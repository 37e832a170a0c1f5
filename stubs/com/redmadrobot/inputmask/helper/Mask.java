/*
 * Stand-in for input-mask-android's Mask (com.redmadrobot:input-mask-android is not served by the
 * registry): only what the app calls. A format holds literal characters and [blocks] of slots:
 * 0 a digit, 9 an optional digit, A a letter, a an optional letter, _ a letter or digit, - an
 * optional letter or digit. Characters that fit no slot are skipped.
 */
package com.redmadrobot.inputmask.helper;

import com.redmadrobot.inputmask.model.CaretString;

public class Mask {
    private final String format;

    public Mask(String format) {
        this.format = format;
    }

    public Result apply(CaretString text, boolean autocomplete) {
        String input = text.string;
        StringBuilder formatted = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        boolean inBlock = false;
        boolean complete = true;
        int next = 0;
        for (char slot : format.toCharArray()) {
            if (slot == '[' || slot == ']') {
                inBlock = slot == '[';
            } else if (inBlock) {
                while (next < input.length() && !fits(slot, input.charAt(next))) next++;
                if (next < input.length()) {
                    formatted.append(input.charAt(next));
                    extracted.append(input.charAt(next++));
                } else if (slot == '0' || slot == 'A' || slot == '_') {
                    complete = false;
                }
            } else {
                if (next < input.length() && input.charAt(next) == slot) next++;
                if (next < input.length() || autocomplete && complete) formatted.append(slot);
            }
        }
        return new Result(new CaretString(formatted.toString(), formatted.length()), extracted.toString(), complete);
    }

    private static boolean fits(char slot, char c) {
        switch (slot) {
            case '0': case '9': return Character.isDigit(c);
            case 'A': case 'a': return Character.isLetter(c);
            default: return Character.isLetterOrDigit(c);
        }
    }

    public static class Result {
        public final CaretString formattedText;
        public final String extractedValue;
        public final boolean complete;

        Result(CaretString formattedText, String extractedValue, boolean complete) {
            this.formattedText = formattedText;
            this.extractedValue = extractedValue;
            this.complete = complete;
        }
    }
}
