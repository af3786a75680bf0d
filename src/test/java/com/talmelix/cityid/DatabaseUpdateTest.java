/*
 * Drives the database update screens under Robolectric. Each test resets the handset through Host
 * and points the app at the local licence and database servers. It then starts a screen, clicks
 * through it and follows the app with Host.settle to the screen it lands on. Checks compare the
 * downloaded file with the copy in src/main/assets, which the database server serves. They also
 * check the DB_TIME setting, which stays empty whenever no download completed.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;

import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D05_DBErrorSave;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D29_DBAskRedownload;
import com.talmelix.cityid.activity.D65_DBUpdateAvailable;
import com.talmelix.cityid.activity.D67_DBConfirmCheckUpdates;
import com.talmelix.cityid.core.HandsetState;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

    /** Clicks a button and follows the app to the screen it settles on */
    private static Activity click(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // If the click starts nothing, settle returns the same screen, so a failed step shows up
        // as the wrong class in the caller's assertion.
        return Host.settle(screen);
    }

    @Test
    public void checkDownloadAndCheckAgain() throws Exception {
        Host.giveSimAndNetwork();
        Host.useStandIns();
        HandsetState hs = CityIdApplication.getHandsetState();
        // Sets the handset state and the user-launched flag before any screen starts, because the
        // screens read them when they are created.
        hs.setState(4);
        hs.userLaunched = true;
        // Writes three bytes where the app keeps its database, so the byte comparison below can
        // only pass if the download replaced this file; mode 0 is Context.MODE_PRIVATE.
        FileOutputStream old = RuntimeEnvironment.getApplication().openFileOutput("cityid.cdl", 0);
        old.write(new byte[] {1, 2, 3});
        old.close();

        Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), D67_DBConfirmCheckUpdates.class));
        screen = click(screen, R.id.btnConfirm);
        assertEquals(D65_DBUpdateAvailable.class, screen.getClass());

        screen = click(screen, R.id.btnDownload);
        assertEquals(D20_Landing.class, screen.getClass());
        // The expected bytes are read from the project folder that stubs.DatabaseServer was
        // started on, so they are exactly what the server sent.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/cityid.cdl")),
                Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath("cityid.cdl").toPath()));
        // A completed download leaves a non-empty DB_TIME; the second test relies on the opposite
        // when nothing was saved.
        assertNotEquals("", CityIdApplication.getAppString("DB_TIME"));

        // The downloaded database is now the newest one, so confirming the check leads to the
        // redownload question instead of the update offer.
        screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), D67_DBConfirmCheckUpdates.class));
        assertEquals(D29_DBAskRedownload.class, click(screen, R.id.btnConfirm).getClass());
    }

    @Test
    public void failedSaveKeepsNoTimestampAndCancelBeforeStartStops() throws Exception {
        Host.giveSimAndNetwork();
        Host.useStandIns();
        CityIdApplication.getHandsetState().setState(4);
        File temp = RuntimeEnvironment.getApplication().getFileStreamPath("tempcityid.cdl");
        // mkdirs creates tempcityid.cdl itself as a directory holding "held", so opening that path
        // as a file for writing fails.
        new File(temp, "held").mkdirs();                    // the temporary file can't be written
        Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), D65_DBUpdateAvailable.class));
        assertEquals(D05_DBErrorSave.class, click(screen, R.id.btnDownload).getClass());
        assertEquals("", CityIdApplication.getAppString("DB_TIME"));   // so the next check still finds the update

        // The child goes first because File.delete removes only empty directories; the temp path
        // must be writable again so that only the cancel can stop this download.
        new File(temp, "held").delete();
        temp.delete();
        // Builds the downloader directly on the error screen and its handler, so run can be called
        // on this thread instead of a background one.
        DbDownloader download = new DbDownloader((CityIdActivity) screen, false, ((CityIdActivity) screen).handler);
        download.cancel();                                  // Cancel before the download's thread runs
        // run comes after cancel, so a cancel that only affected a running thread would leave
        // DB_TIME set and fail the next assertion.
        download.run();
        assertEquals("", CityIdApplication.getAppString("DB_TIME"));   // nothing was downloaded
    }

    /** HttpTask and NetworkManager read a whole response with no handler for progress. */
    @Test
    public void fetchesWithoutAProgressHandler() throws Exception {
        Host.giveSimAndNetwork();
        Host.useStandIns();
        byte[] cdl = Files.readAllBytes(Paths.get("src/main/assets/cityid.cdl"));
        HttpTask task = new HttpTask();
        task.open(CityIdApplication.getAppString("DB_URL"));
        assertEquals(200, task.execute(true));
        assertArrayEquals(cdl, task.responseBody);

        NetworkManager manager = new NetworkManager();
        manager.open(CityIdApplication.getAppString("DB_URL"));
        assertEquals(200, manager.doTransactionSynchronous());
        assertArrayEquals(cdl, manager.getHttpData());
    }

    @Test
    public void usccGetsItsLicenceServersDatabase() {
        assertEquals(Carrier.USC.getDatabaseUrl(), Carrier.USCC.getDatabaseUrl());
    }
}
