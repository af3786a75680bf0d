package com.talmelix.cityid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;

import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D29_DBAskRedownload;
import com.talmelix.cityid.activity.D65_DBUpdateAvailable;
import com.talmelix.cityid.activity.D67_DBConfirmCheckUpdates;
import com.talmelix.cityid.core.HandsetState;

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
        return Host.settle(screen);
    }

    @Test
    public void checkDownloadAndCheckAgain() throws Exception {
        Host.giveSimAndNetwork();
        Host.useStandIns();
        HandsetState hs = CityIdApplication.getHandsetState();
        hs.setState(4);
        hs.userLaunched = true;
        FileOutputStream old = RuntimeEnvironment.getApplication().openFileOutput("cityid.cdl", 0);
        old.write(new byte[] {1, 2, 3});
        old.close();

        Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), D67_DBConfirmCheckUpdates.class));
        screen = click(screen, R.id.btnConfirm);
        assertEquals(D65_DBUpdateAvailable.class, screen.getClass());

        screen = click(screen, R.id.btnDownload);
        assertEquals(D20_Landing.class, screen.getClass());
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/cityid.cdl")),
                Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath("cityid.cdl").toPath()));
        assertNotEquals("", CityIdApplication.getAppString("DB_TIME"));

        screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), D67_DBConfirmCheckUpdates.class));
        assertEquals(D29_DBAskRedownload.class, click(screen, R.id.btnConfirm).getClass());
    }
}
