/*
 * Provides a reverse phone-number lookup screen with an on-screen dial keypad and a text field
 * whose soft keyboard is held back. refreshLayout picks a portrait or landscape layout from the
 * configuration, carries the typed text across the layout swap and wires the keypad buttons; it
 * runs from onCreate and again from onConfigurationChanged. lookupNumber keeps the digits of the
 * text, normalises them into a query string, and then queries a content provider for the matching
 * name, shows help, or clears the result. dispatchKeyEvent maps device key codes from Config onto
 * the keypad's key codes before normal dispatch.
 */
package com.talmelix.cityid.activity;

import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmelix.cityid.Config;
import com.talmelix.cityid.R;

/**
 * Screen 27: 'Reverse Lookup'
 */
public class D27_ReverseLookup extends CityIdActivity {
    private static final int SIZE = 2; // scale factor for the digits in GSM keypad

    /**
     * One span shared by every digit key, which doubles the size of the first character of the
     * key's label.
     */
    private RelativeSizeSpan sizeSpan = new RelativeSizeSpan(SIZE);

    /**
     * Shared by all keypad buttons; refreshLayout tags each button with its index so one listener
     * can tell them apart.
     */
    private View.OnClickListener keypadClickListener = new KeyPadClickListener(this);
    private View.OnLongClickListener keypadLongClickListener = new ClearTextLongClickListener(this);

    /**
     * Parallel to keyCodes: the button at index i stands for keyCodes[i], so Num11 pairs with PLUS
     * and Num12 with DEL.
     */
    private static final int[] keypadIds = {
            R.id.Num0,
            R.id.Num1,
            R.id.Num2,
            R.id.Num3,
            R.id.Num4,
            R.id.Num5,
            R.id.Num6,
            R.id.Num7,
            R.id.Num8,
            R.id.Num9,
            R.id.Num11,
            R.id.Num12,
        };

    /**
     * Package-visible, and in the same order as keypadIds and as the index cases in
     * dispatchKeyEvent.
     */
    static final int[] keyCodes = {
            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4,
            KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9,
            KeyEvent.KEYCODE_PLUS,
            KeyEvent.KEYCODE_DEL,
    };

    /** Device key codes translated to keyCodes by index: Config.D27_KEYCODE_MAPPINGS. */
    private static final int[] deviceKeyCodes = Config.D27_KEYCODE_MAPPINGS;

    /**
     * Reassigned on each refreshLayout call, because each setContentView creates a new field.
     */
    EditText editText;

    /**
     * Configures the soft or hard keypad depending on the device configuration
     */
    private void refreshLayout(Configuration config) {

        // Save content of edit field, if any
        editText = (EditText) findViewById(R.id.edit);
        Editable editable = null;

        // The text is taken from the old view before setContentView replaces it; without this,
        // whatever was typed would be lost on rotation or a keyboard change.
        if (editText != null) {
            editable = editText.getText();
        }

        // In landscape the layout depends on whether the hardware keyboard is exposed; any other
        // orientation uses the portrait layout.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                setContentView(R.layout.d27_reverse_lookup_land_keysexposed);

            } else {
                setContentView(R.layout.d27_reverse_lookup_land_keyshidden);
            }
        } else {
            // portrait or undefined
            setContentView(R.layout.d27_reverse_lookup);
        }

        editText = (EditText) findViewById(R.id.edit);
        // The listeners are attached to the new field, so they have to be added again after every
        // layout change.
        editText.addTextChangedListener(new NumberTextWatcher(this));

        // Restore content of edit field, if any
        if (editable != null) {
            // Because the text is restored after the watcher is attached, the watcher also sees
            // the restored text.
            editText.setText(editable);
        }

        // Disable soft keyboard in text field
        editText.setOnTouchListener(new ReverseLookupTouchListener(this));
        editText.setOnClickListener(new EmptyClickListener(this));
        editText.requestFocus();

        // Help starts hidden; lookupNumber shows it only in its show-help state.
        findViewById(R.id.help).setVisibility(View.GONE);

        // install button listeners in all the keypad keys
        for (int i=0; i<keypadIds.length; ++i) {
            int id = keypadIds[i];
            Button key = (Button) findViewById(id);

            // A layout may lack some of the keys; findViewById returns null for those, and they
            // are skipped.
            if (key != null) {
                // The tag is the index into keypadIds, which is also the index of that key's code
                // in keyCodes.
                key.setTag(new Integer(i));
                key.setOnClickListener(keypadClickListener);

                // The delete key gets the long-click listener and keeps its label unchanged; every
                // other key has only its first character (range 0 to 1) enlarged twofold.
                if (id == R.id.Num12) {
                    key.setOnLongClickListener(keypadLongClickListener);
                } else {
                    SpannableString span = new SpannableString(key.getText());
                    span.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    key.setText(span);
                }
            }
        }
    }

    /**
     * Holds at most 20 kept characters; input beyond that is cut off at 20.
     */
    private char[] digitBuffer = new char[20];
    /**
     * The last normalised number, also passed as the selection of the lookup query.
     */
    private String phoneNumber;

    /**
     * Sorts text into one of five states and updates the result and help views to match. For
     * example, "1 (415) 555-1212" keeps 14155551212, loses the leading 1 and leaves 4155551212:
     * ten digits starting with 4, which gives NUMBER_COMPLETED and a lookup.
     */
    final void lookupNumber(CharSequence text) {
        final TextView result = (TextView) findViewById(R.id.result);
        final TextView help = (TextView) findViewById(R.id.help);

        final int NUMBER_REJECTED = 0;
        final int NUMBER_TOO_SHORT = 1;
        final int NUMBER_SHOW_HELP = 2;
        final int NUMBER_PART_TYPED = 3;
        final int NUMBER_COMPLETED = 4;

        int state = NUMBER_REJECTED;

        // Text shorter than two characters gives NUMBER_TOO_SHORT; longer text starts as
        // NUMBER_REJECTED and moves on only if a rule below matches.
        int length = text.length();

        if (length >= 2) {

            // build the number ignoring separators (such as spaces, '-', etc)
            int c = 0;

            for (int d = 0; d < length; ++d) {
                char aux = text.charAt(d);

                // A '+' counts only as the very first character, so " +44" with a leading space
                // loses its plus.
                if ( Character.isDigit(aux) || (0 == d && '+' == aux) ) {
                    digitBuffer[c++] = aux;

                    if (c >= digitBuffer.length) {
                        break;
                    }
                }
            }

            if (c > 0) {
                phoneNumber = new String(digitBuffer, 0, c);
                // A leading 1 or +1 is stripped, so "+14155" becomes "4155".
                boolean nanp = ('1' == phoneNumber.charAt(0)) || phoneNumber.startsWith("+1");

                if (nanp) {
                    phoneNumber = ('1' == phoneNumber.charAt(0)) ? phoneNumber.substring(1) : phoneNumber.substring(2);
                }

                // At least two characters must remain after the strip; a two-character number
                // without '+' matches no rule below and stays rejected.
                if ((length = phoneNumber.length()) >= 2) {
                    char accCode = phoneNumber.charAt(0);

                    // After '+', a length of two or three gives NUMBER_PART_TYPED and four or more
                    // gives NUMBER_COMPLETED: "+44" is part typed, "+442" is completed.
                    if ('+' == accCode) {

                        if (length > 3) {
                            state = NUMBER_COMPLETED;
                        } else if (length > 1) {
                            state = NUMBER_PART_TYPED;
                        }
                    } else {

                        // The 011 prefix counts only when no 1 was stripped. "011" alone shows
                        // help, four or five characters are part typed, and six or more are
                        // completed.
                        if (!nanp && phoneNumber.startsWith("011")) {

                            if (length > 5) {
                                state = NUMBER_COMPLETED;
                            } else if (length > 3) {
                                state = NUMBER_PART_TYPED;
                            } else {
                                state = NUMBER_SHOW_HELP;
                            }
                        } else if (length >= 3) {

                            // NPA only
                            if (length < 6) {
                                // Three to five characters are cut to the first three, so "41555"
                                // becomes "415".
                                phoneNumber = phoneNumber.substring(0, 3);
                                length = 3;
                            }

                            // Pad with zero if less than 10 digits long
                            if (length < 10) {
                                // The missing tail of ten zeros is appended: "415" gets seven
                                // zeros and becomes "4150000000". Numbers of ten or more
                                // characters are left as they are.
                                phoneNumber += "0000000000".substring(length);
                            }
                            // A first digit of 0 or 1 never completes and shows help instead; for
                            // example, "0207" becomes "0200000000" and shows help.
                            state = ('2' <= accCode) ? NUMBER_COMPLETED : NUMBER_SHOW_HELP;
                        }
                    }
                }
            }
        } else {
            state = NUMBER_TOO_SHORT;
        }

        switch (state) {

        case NUMBER_REJECTED:
        case NUMBER_TOO_SHORT:

            // Rejected input leaves help's visibility as it was; only the too-short state hides it.
            if (NUMBER_TOO_SHORT == state) {
                help.setVisibility(View.GONE);
            }

            result.setText("");
            result.setVisibility(View.VISIBLE);
            break;

        case NUMBER_SHOW_HELP:
            result.setVisibility(View.GONE);
            help.setVisibility(View.VISIBLE);
            break;

        case NUMBER_COMPLETED:
        case NUMBER_PART_TYPED:

            try {
                // The selection is the normalised phoneNumber, passed with fixed selection
                // arguments; the provider behind this URI decides how they are used.
                Uri stateDataUri = Uri.parse("content://com.talmelix.cityid/lookup");
                Cursor cursor = managedQuery(stateDataUri, null, this.phoneNumber, new String[] { "NANP", "user" }, null);

                if (cursor.moveToFirst()) {
                    String name = null;
                    // Column 6 picks the name form. Non-zero gives "first, last" from columns 2
                    // and 4, or column 3 when the first name is empty; zero gives column 5.
                    boolean isAlpha = (0 != cursor.getInt(6));

                    if (isAlpha) {
                        String firstname = cursor.getString(2);
                        String lastname = null;

                        if (null != firstname && 0 != firstname.length()) {
                            lastname = cursor.getString(4);
                            name = firstname + ", " + lastname;
                        } else {
                            name = cursor.getString(3);
                        }
                    } else {
                        name = cursor.getString(5);
                    }

                    result.setText(name);
                    result.setVisibility(View.VISIBLE);

                } else { // No result
                    // When nothing matches, only a completed number is reported as unknown; a
                    // part-typed number just clears the result.
                    if (NUMBER_COMPLETED == state) {
                        result.setText(R.string.unknownNumber);
                        result.setVisibility(View.VISIBLE);
                    } else { // Incomplete number
                        result.setText("");
                        result.setVisibility(View.VISIBLE);
                    }
                }

                help.setVisibility(View.GONE);

            } catch (NullPointerException e) {
                // A null cursor makes moveToFirst throw; the catch logs it and leaves both views
                // as they were.
                Log.e("doLookup", "Could not get Cursor. CityId core may not be enabled.");
            }

            break;

        default:
            break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // With no device mappings configured, every key is dispatched unchanged.
        if (deviceKeyCodes.length <= 0) {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();

        // Don't intercept the hardware back key
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return super.dispatchKeyEvent(event);
        }

        // -1 means no mapping; every keypad key code is positive, so the check below catches only
        // this value.
        int keyPadDigit = -1;

        // Translate the device key codes into keypad key codes
        for (int i=0; i<deviceKeyCodes.length; ++i) {

            // The position of the device code in the Config table selects the keypad code, in the
            // same order as keyCodes; the first match wins.
            if (keyCode == deviceKeyCodes[i]) {

                switch (i) {

                case 0: keyPadDigit = KeyEvent.KEYCODE_0; break;
                case 1: keyPadDigit = KeyEvent.KEYCODE_1; break;
                case 2: keyPadDigit = KeyEvent.KEYCODE_2; break;
                case 3: keyPadDigit = KeyEvent.KEYCODE_3; break;
                case 4: keyPadDigit = KeyEvent.KEYCODE_4; break;
                case 5: keyPadDigit = KeyEvent.KEYCODE_5; break;
                case 6: keyPadDigit = KeyEvent.KEYCODE_6; break;
                case 7: keyPadDigit = KeyEvent.KEYCODE_7; break;
                case 8: keyPadDigit = KeyEvent.KEYCODE_8; break;
                case 9: keyPadDigit = KeyEvent.KEYCODE_9; break;
                case 10: keyPadDigit = KeyEvent.KEYCODE_PLUS; break;
                case 11: keyPadDigit = KeyEvent.KEYCODE_DEL; break;
                }

                break;
            }
        }

        // Keys with no mapping are swallowed: returning true reports them as handled without
        // dispatching them.
        if (keyPadDigit <= 0) {
            return true;
        }

        if (keyPadDigit != keyCode) {
            // The replacement event carries only the original action and the new code, so a device
            // code at index 10 arrives as a PLUS press.
            event = new KeyEvent(event.getAction(), keyPadDigit);
        }

        return super.dispatchKeyEvent(event);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("ReverseLookup", "newConfig received");
        // The layout is rebuilt for the new configuration, and the typed text survives because
        // refreshLayout saves and restores it.
        refreshLayout(newConfig);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the keypad/lookup interface
        refreshLayout(getResources().getConfiguration());
        // layoutId is set to the portrait layout id whichever layout refreshLayout picked.
        layoutId = R.layout.d27_reverse_lookup;
    }
}
