/*
 * Drives the reverse-lookup screen under Robolectric, in two ways: first by clicking its digit
 * buttons, then by setting the edit field's text directly. In both cases the result line has to
 * follow the number that has been entered.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talmelix.cityid.activity.D27_ReverseLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReverseLookupTest {

    @Test
    public void typedDigitsShowTheCityAndState() throws Exception {
        Host.giveSimAndNetwork();
        D27_ReverseLookup screen = (D27_ReverseLookup) Host.start(new Intent(RuntimeEnvironment.getApplication(), D27_ReverseLookup.class));
        EditText edit = screen.findViewById(R.id.edit);
        TextView result = screen.findViewById(R.id.result);
        // Clicking the six keys 4,1,5,5,5,4 in order has to show as "415-554" in the edit field,
        // so the screen inserts the dash after the third digit while the user types.
        for (int key : new int[] {R.id.Num4, R.id.Num1, R.id.Num5, R.id.Num5, R.id.Num5, R.id.Num4}) {
            screen.findViewById(key).performClick();
        }
        assertEquals("San Francisco, CA", result.getText().toString());
        assertEquals("415-554", edit.getText().toString());

        // The long click on Num12 comes before the field is rewritten. The assertions after it
        // depend only on the text passed to setText.
        screen.findViewById(R.id.Num12).performLongClick();
        edit.setText("+44 20");
        assertEquals("United Kingdom", result.getText().toString());
        // A ten-digit number with no listed place has to show the screen's unknownNumber string
        // rather than an empty result.
        edit.setText("5125551234");
        assertEquals(screen.getString(R.string.unknownNumber), result.getText().toString());
    }
}
