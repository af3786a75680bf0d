/*
 * Parses an incoming admin text message: the user text before a "(Msg #" or "(Msg#" marker, and a
 * six-character code after it made of header, version and command pairs. A message that lacks the
 * marker, is too short, or has an unexpected header, version or command only triggers a license
 * refresh through LicenseRequestService. A recognised command becomes a RequestInfo that is passed
 * to the shared HandsetState. The returned CityIdResponse may be shown as a notification and, when
 * an activity is in the foreground, by starting an activity directly.
 */
package com.talmelix.cityid;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.MainScreen;
import com.talmelix.cityid.core.HandsetState;

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, so parsing and state
 * processing here never overlap within this service.
 */
public class AdminMessageService extends IntentService implements CityIdBase
{
    public AdminMessageService()
    {
        super("AdminMessageService");
    }

    /**
     * Asks LicenseRequestService to refresh the current license, and is used on every path that
     * rejects the message; the SKU is "1-" plus the id, so skuId 42 becomes "1-42".
     */
    private void sendLicenseRequest(int skuId, int licenseId)
    {
        Intent licIntent = new Intent(this, LicenseRequestService.class);
        LicenseRequestParams licParams = new LicenseRequestParams();

        licParams.operation = 127;
        licParams.sku = "1" + '-' + skuId;
        licParams.licenseID = licenseId;
        licIntent.putExtra("1", licParams);
        startService(licIntent);
    }

    @Override
    protected void onHandleIntent(Intent inputIntent)
    {
        CityIdResponse response;
        String message;
        String header = null, version = null, command = null;
        String user = null;

        // An intent without a "message" extra is dropped without a license refresh, unlike a
        // malformed message.
        message = inputIntent.getStringExtra("message");
        if (message == null) {
            Log.e("AdminMessageService","Intent contained no message, discard");
            return;
        }

        // stateId is captured before processEvent runs, so the lockout check near the end tests
        // the state the handset was in when the message arrived.
        HandsetState state = CityIdApplication.getHandsetState();
        int stateId = state.stateId;
        // The spaced marker is tried first and the unspaced one second; verStart holds the
        // matching marker length (6 or 5) so the offsets below work for both.
        int verStart = "(Msg #".length();
        int msgStart = message.indexOf("(Msg #");
        if (msgStart < 0)
        {
            verStart = "(Msg#".length();
            msgStart = message.indexOf("(Msg#");
        }

        if (msgStart >= 0) {
            String user_part = "";
            int startIndex = 0;
            
            // For the "att" carrier the user text starts after this delimiter instead of at index
            // 0; when the delimiter is absent, startIndex stays 0.
            if ( TalmelixBuild.CAR.equalsIgnoreCase("att") )
            {
                String name_delimiter = "//BREW:0x0109f7ea:";
                int nameStartIndex = message.indexOf(name_delimiter);
                if (nameStartIndex >= 0)
                {
                    startIndex = nameStartIndex + name_delimiter.length();
                }
            }
            
            // With the marker at index 0, user_part stays "" but user is still set below, so such
            // a message is still processed.
            if (msgStart > 0) {
                //end of the first line
                user_part = message.substring(startIndex,msgStart);
            }  
            
            // Get valid message header
            int endOfHeader = msgStart + verStart;
            // At least six characters must lie between the marker and the next ")". Example:
            // "Hello (Msg #010103)" gives msgStart 6, verStart 6, digits from 12 and ")" at 18; 18
            // - 12 = 6, so header "01", version "01", command "03" and user "Hello ".
            if (message.length() >= endOfHeader) 
            {
                endOfHeader = message.indexOf(")", msgStart + verStart);
                if (endOfHeader >= 0) 
                {
                    if (endOfHeader - (msgStart + verStart) >= 6)
                    {
                        header = message.substring(msgStart + verStart + 0,
                                msgStart + verStart + 2);
                        version = message.substring(msgStart + verStart + 2,
                                msgStart + verStart + 4);
                        command = message.substring(msgStart + verStart + 4,
                                msgStart + verStart + 6);
                    }
                }
            }

            user = user_part;
        }

        // If message didn't parse correctly, disregard admin message but refresh
        if (user == null || header == null || version == null || command == null)
        {
            // A field still null means the marker was missing or the code was too short; the
            // message is ignored but the license is still refreshed.
            sendLicenseRequest(state.skuId, state.licenseId);
            return;
        }

        // Only header "01" and version "01" are accepted; anything else takes the same
        // refresh-and-return path.
        if (!header.equals("01")) {
            sendLicenseRequest(state.skuId, state.licenseId);

            return;
        }

        if (!version.equals("01")) {
            sendLicenseRequest(state.skuId, state.licenseId);

            return;
        }

        // Convert commandId into an int
        int intVal = -1;
        try {
            // Integer.decode reads "01" to "06" as 1 to 6; a non-numeric pair throws, the
            // exception is swallowed, and -1 leads to the unknown-command branch.
            intVal = Integer.decode(command);
        } catch (Exception e) {
        }

        int intCommand = -1;
        // Maps wire command ids 1 to 6 onto CityIdInput constants; any other value leaves
        // intCommand at -1.
        switch(intVal)
        {
        case 1: intCommand = CityIdInput.ADMIN_SUB_SMS; break;
        case 2: intCommand = CityIdInput.ADMIN_UNSUB_SMS; break;
        case 3: intCommand = CityIdInput.ADMIN_FREE_SMS; break;
        case 4: intCommand = CityIdInput.ADMIN_VALIDATE_SMS; break;
        case 5: intCommand = CityIdInput.ADMIN_UNSUBDELAY_SMS; break;
        case 6: intCommand = CityIdInput.ADMIN_FREEMKTG_SMS; break;
        }
        if (intCommand < 0) {
            Log.w("AdminMessageService","Admin message contains unknown command ID \"" + command + "\", discard");

            sendLicenseRequest(state.skuId, state.licenseId);

        } else {
            RequestInfo reqInfo = new RequestInfo();
            reqInfo.input = intCommand;
            reqInfo.source = 3;
            reqInfo.adminMessage = user;

            response = state.processEvent(reqInfo);

            //If there is something to pass up to the UI, do it via notification
            //  This disregards whether or not City ID is running..
            if (response.activityClass != null && response.activityClass != MainScreen.class)
            {
                // A notification is posted only when processEvent names an activity other than
                // MainScreen, whether or not any City ID screen is showing.
                Intent intent = new Intent(this, response.activityClass);
                intent.putExtra("1", response);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            |Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_UPDATE_CURRENT puts this response into any matching pending intent, and
                // FLAG_ONE_SHOT lets it fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                NotificationManager notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                String tickerText;
                // An empty response message gives the plain ticker "City ID"; otherwise the
                // message follows "City ID - ".
                if (response.message.length() > 0)
                    tickerText = "City ID - " + response.message;
                else
                    tickerText = "City ID";
                String contentTitle = this.getString(R.string.notification_title);

                Notification notification = new Notification(R.drawable.cityid_notify, tickerText,
                        System.currentTimeMillis());
                notification.setLatestEventInfo(this, contentTitle, response.message,
                             pendingIntent);
                // The fixed id means a later admin notification replaces the earlier one instead
                // of stacking.
                notificationManager.notify(CityIdDefines.NOTIFICATION_ID_ADMIN_SMS, notification);    
            }

            // activeCount comes from CityIdApplication.setActivityResumed; a value above zero
            // means a City ID activity is resumed, so the UI is also driven directly.
            if (CityIdApplication.activeCount > 0) {
                // If app is already running, send UI update
                if (intCommand == CityIdInput.ADMIN_UNSUB_SMS)
                {
                    // For an unsubscribe, the response is reshaped for the trial-expired screen,
                    // using the monthly price from the license store (199 when the store cannot be
                    // read).
                    response.activityClass = D19_CityIDFreeTrialExpire.class;
                    response.remindMeLater = false;
                    response.price = CityIdApplication.getMonthlyPrice();
                    
                    Intent freeIntent = new Intent(this, D19_CityIDFreeTrialExpire.class);
                    freeIntent.putExtra("1", response);
                    freeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(freeIntent);
                }
                // Free or subscribe commands open the landing screen only when the stateId
                // captured before processing was between 5 and 8 inclusive.
                if ((intCommand == CityIdInput.ADMIN_FREE_SMS || intCommand == CityIdInput.ADMIN_SUB_SMS)
                        && stateId >= 5
                        && stateId <= 8)
                {
                    Intent lockoutIntent = new Intent(this, D20_Landing.class);
                    lockoutIntent.putExtra("1", response);
                    lockoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lockoutIntent);
                }
            }
        }       
    } 
}
