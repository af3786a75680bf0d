/*
 * Robolectric tests for the database-request screens. The free-trial screen must use its own
 * layout and show the charges view. On the plain screen, Now must open the download screen and
 * Later the landing screen.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D02_DBReq_FreeTrial;
import com.talmelix.cityid.activity.D03_DBReq;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D35_DBDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRequestTest {

    private static Activity open(Class<?> screen) throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void freeTrialDatabaseRequestShowsItsLayout() throws Exception {
        Host.giveSimAndNetwork();
        CityIdActivity screen = (CityIdActivity) open(D02_DBReq_FreeTrial.class);
        assertEquals(R.layout.d02_dbreq_freetrial, screen.layoutId);
        assertTrue(screen.findViewById(R.id.charges) != null);
    }

    @Test
    public void nowDownloadsAndLaterPostsUserLater() throws Exception {
        Host.giveSimAndNetwork();
        // The handset is put in state 2 and marked user-launched before the screen opens; the
        // button checks are made under this setup.
        CityIdApplication.getHandsetState().setState(2);
        CityIdApplication.getHandsetState().userLaunched = true;
        // Each click is checked through the next activity the application was asked to start.
        open(D03_DBReq.class).findViewById(R.id.btnNow).performClick();
        assertEquals(D35_DBDownload.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A fresh D03 screen is opened, so the Later click does not depend on the first screen.
        open(D03_DBReq.class).findViewById(R.id.btnLater).performClick();
        assertEquals(D20_Landing.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
