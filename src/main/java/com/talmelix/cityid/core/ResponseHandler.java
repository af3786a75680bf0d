/*
 * Turns download results into the next screen to show. A message arrives only while a pending,
 * uncancelled poll task is stored on the shared HandsetState; the switch maps the message's what
 * and arg fields to a CityIdResponse naming an activity class. The response is then posted to that
 * task's activity handler, and the stored task is cleared, so each task gets at most one answer.
 */
package com.talmelix.cityid.core;

import android.os.Handler;
import android.os.Message;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.DbDownloader;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D04_DBErrorUpdate;
import com.talmelix.cityid.activity.D05_DBErrorSave;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D29_DBAskRedownload;
import com.talmelix.cityid.activity.D65_DBUpdateAvailable;
import com.talmelix.cityid.activity.D66_DBErrorCheckUpdate;
import com.talmelix.cityid.activity.MainScreen;

final class ResponseHandler extends Handler
{
   private HandsetState context;

   ResponseHandler(HandsetState context)
   {
      this.context = context;
   }

   public final void handleMessage(Message msg)
   {
      final DbDownloader pollTask;
      CityIdResponse cityIdResponse;
      Message newMsg;
      // With no task, or a cancelled one, the message is dropped without reply, so late results
      // after a cancel do nothing.
      if ((pollTask = context.pollTask) != null && !pollTask.cancelled)
      {
         final CityIdActivity cityIdActivity = pollTask.activity;
         newMsg = cityIdActivity.handler.obtainMessage();
         // The outgoing what is 0 in every case; for an incoming what other than 0, 4 or 3, obj
         // stays unset but is still sent.
         newMsg.what = 0;

         switch (msg.what)
         {
            case 0:
               final boolean confirmResponse = msg.arg1 == 1;
               if (confirmResponse)
               {
                  // With arg1 of 1, an arg2 of 304 asks about a redownload; any other arg2 offers
                  // the update.
                  if (msg.arg2 == 304)
                     newMsg.obj = new CityIdResponse(D29_DBAskRedownload.class);
                  else
                     newMsg.obj = new CityIdResponse(D65_DBUpdateAvailable.class);
               }
               else
                  newMsg.obj = new CityIdResponse(context.userLaunched
                        ? D20_Landing.class
                        : MainScreen.class);
               break;

            case 4:
               boolean calledFromLanding = msg.arg1 == 1;
               // An arg1 of 1 picks the check-update error screen, and any other value picks the
               // update error screen.
               if (calledFromLanding)
               {
                  cityIdResponse = new CityIdResponse(
                        D66_DBErrorCheckUpdate.class);
                  newMsg.obj = cityIdResponse;
               }
               else
               {
                  cityIdResponse = new CityIdResponse(
                        D04_DBErrorUpdate.class);
                  newMsg.obj = cityIdResponse;
               }
               break;

            case 3:
               cityIdResponse = new CityIdResponse(D05_DBErrorSave.class);
               newMsg.obj = cityIdResponse;
               break;
         }

         newMsg.sendToTarget();
         // Cleared only after sending, so a second message for the same task finds null and is
         // ignored.
         context.pollTask = null;
      }
   }

}
