/*
 * Caps a phone-number field at 20 characters, formats it with Android's phone-number formatting
 * watcher, and passes the result to the reverse-lookup screen. The updating flag keeps the
 * formatter's own rewrite from being handled again.
 */
package com.talmelix.cityid.activity;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;

final class NumberTextWatcher implements TextWatcher {
    private D27_ReverseLookup reverseLookup;
    /**
     * True only while the formatter rewrites the text, since that rewrite fires afterTextChanged
     * again.
     */
    private boolean updating;
    private TextWatcher formatter;

    NumberTextWatcher(final D27_ReverseLookup reverseLookup) {
        this.reverseLookup = reverseLookup;
        this.formatter = new PhoneNumberFormattingTextWatcher();
        this.updating = false;
    }

    @Override
    public final void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
            formatter.beforeTextChanged(text, start, count, after);
    }

    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
            formatter.onTextChanged(text, start, before, count);
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
            if (!this.updating) {
                int len = editable.toString().length();
                // For example, 23 characters deletes indices 20 to 22, leaving 20.
                if (len > 20) {
                    editable.delete(20, len);
                }
                this.updating = true;
                formatter.afterTextChanged(editable);
                this.updating = false;
                // Runs after formatting, so the lookup sees the formatted text.
                this.reverseLookup.lookupNumber(editable);
            }
    }

} // NumberTextWatcher
