/*
 * Manual test screen that drives the handset state machine, the license store, background services
 * and the lookup provider from buttons. onCreate wires each listed button to onClick, which
 * switches on the clicked view's ID. Several branches read the shared text field as an input name,
 * a lookup selection, a message or a license ID. Input processing, lookups and license reads write
 * their result to the text view; the state-reset, license-reset, notify, admin-message and sub
 * buttons show nothing there.
 */
package com.talmelix.cityid.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmelix.cityid.AdminMessageService;
import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.LicenseRecord;
import com.talmelix.cityid.LicenseResetService;
import com.talmelix.cityid.NotifyService;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

public class D98_Test extends CityIdActivity implements View.OnClickListener, CityIdDefines
{
    private static final String TAG = "D98_Test";

    @Override
    protected void onCreate (Bundle bundle)
    {
        // IDs of every button onClick handles; each must exist in the d98_test layout, because the
        // loop below casts and dereferences the findViewById result with no null check.
        int buttons[] = {R.id.resetState,
        				 R.id.resetLicense,
        				 R.id.processInput,
        				 R.id.sub0,
        				 R.id.sub1,
        				 R.id.notify,
        				 R.id.lookup,
        				 R.id.callLookup,
        				 R.id.adminMessage,
        				 R.id.getLic};

        super.onCreate (bundle);
        setContentView (R.layout.d98_test);
        layoutId = R.layout.d98_test;

        // Runs after setContentView, so findViewById searches the layout just inflated.
        for (int buttonId : buttons)
        {
            Button button = (Button) findViewById (buttonId);
            button.setOnClickListener (this);
        }
    }

    /**
     * Column indexes read from the lookup cursor's first row; columns 0 and 1 are not read by this
     * screen.
     */
    private static final int COLUMN_CITY = 2;
    private static final int COLUMN_STATE = 3;
    private static final int COLUMN_STATE_ABRV = 4;
    private static final int COLUMN_COUNTRY = 5;


    /**
     * The lookup and callLookup buttons share one branch and later re-check id to choose their
     * query arguments.
     */
    public void onClick (View view)
    {
        int id = view.getId ();

        switch (id)
        {
            case R.id.processInput:
            {
                EditText edit = (EditText) findViewById (R.id.edit);
                // inputID returns -1 for a name it does not know; the break below then leaves the
                // switch before the handset state is touched.
                int nId = CityIdInput.inputID (edit.getText ().toString ());
                TextView text = (TextView) findViewById (R.id.textview);
                if (nId == -1)
                {
                    text.setText ("Unknown input name");
                    break;
                }

                HandsetState cstate = CityIdApplication.getHandsetState ();
                // The shared handset state handles the input with this activity as context, and
                // the returned object's toString is what appears on screen.
                text.setText (cstate.postActivityEvent (nId, this).toString ());
            } break;

            case R.id.sub0:
            {
                HandsetState cstate = CityIdApplication.getHandsetState ();
                // Posts license event 0 to the shared state; the sub1 branch posts 1 the same way.
                cstate.postLicenseEvent (this, 0);
            } break;

            case R.id.sub1:
            {
                HandsetState cstate = CityIdApplication.getHandsetState ();
                cstate.postLicenseEvent (this, 1);
            } break;

            case R.id.resetState:
            {
                Log.i (TAG, "Reset handset state");
                // Builds a separate HandsetState rather than using the one from getHandsetState.
                // It loads the stored state for the current IMSI, resets it and saves it, and
                // never touches the shared instance.
                HandsetState cstate = new HandsetState (getApplication ());
                cstate.loadState (CityIdApplication.getImsi ());
                cstate.reset ();
                cstate.save ();
            } break;
            
            case R.id.resetLicense:
            {
                Intent intent = new Intent (this, LicenseResetService.class);
                
                startService (intent);
            } break;
            
            case R.id.notify:
            {
                Intent intent = new Intent (this, NotifyService.class);
                
                startService (intent);
            } break;
            
            case R.id.lookup:
            case R.id.callLookup:
            {
                final String authority = "content://com.talmelix.cityid/";

                // Both lookup buttons query this one URI, passing the typed text as the selection
                // string.
                Uri uri = Uri.parse (authority + "lookup");
                ContentResolver resolver = getContentResolver ();
                EditText edit = (EditText) findViewById (R.id.edit);
                Cursor cursor = null;

                if (id == R.id.lookup)
                {
                    // The lookup button sends a null third selection argument; callLookup sends
                    // "system" and "incoming" instead.
                    cursor = resolver.query (uri, null, edit.getText ().toString (),
                                             new String[] {"NANP", "user", null},
                                             null);
                }
                else
                {
                    cursor = resolver.query (uri, null, edit.getText ().toString (),
                                             new String[] {"NANP", "system", "incoming"},
                                             null);
                }
                String info;
                // A null cursor and an empty cursor both produce "Lookup failed"; only the first
                // row is ever read.
                if (cursor != null && cursor.moveToFirst ())
                {
                    info = "City: \"" + cursor.getString (COLUMN_CITY) + "\"" +
                           ", State: \"" + cursor.getString (COLUMN_STATE) + "\"" +
                           ", State abbr: \"" + cursor.getString (COLUMN_STATE_ABRV) + "\"" +
                           ", Country: \"" + cursor.getString (COLUMN_COUNTRY) + "\"";
                }
                else
                {
                    info = "Lookup failed";
                }
                // Closes the cursor on both the success and failure paths whenever the query
                // returned one.
                if (cursor != null)
                {
                    cursor.close ();
                }

                TextView text = (TextView) findViewById (R.id.textview);
                text.setText (info);

                Log.d (TAG, info);

            } break;

            case R.id.adminMessage:
            {
                EditText message = (EditText) findViewById (R.id.edit);
                Intent intent = new Intent (this, AdminMessageService.class);

                // The typed text reaches AdminMessageService under the extra key "message".
                intent.putExtra ("message", message.getText ().toString ());
                startService (intent);

            } break;

            case R.id.getLic:
            {
                EditText license = (EditText) findViewById (R.id.edit);
                String str = license.getText ().toString ();
                // Integer.decode accepts decimal, 0x or # hex, and leading-zero octal, so "16" and
                // "0x10" both give 16 while "010" gives 8. Text it rejects leaves licenseId at -1,
                // and that -1 is still passed to getLicense.
                int licenseId = -1;

                try
                {
                    licenseId = Integer.decode (str);
                }
                catch (Exception e)
                {
                }

                // Looks the license up under the fixed key "1-1"; a null record is shown as
                // "License not found".
                LicenseRecord record = CityIdApplication.getLicense("1-1", licenseId);
                String info;

                if (record != null)
                {
                    info = record.toString ();
                }
                else
                {
                    info = "License not found";
                }

                TextView text = (TextView) findViewById (R.id.textview);
                text.setText (info);
            } break;
        }
    }
}
