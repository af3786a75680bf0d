/*
 * Starts the launcher screen on a freshly reset handset and follows every screen and service it
 * starts. The flow must end on the landing screen.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.UserLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchReachesLanding() throws Exception {
        Host.giveSimAndNetwork();
        // settle returns the launch screen itself if nothing else starts, so a launch that goes
        // nowhere fails the class check.
        Activity screen = Host.settle(Host.start(new Intent(RuntimeEnvironment.getApplication(), UserLaunch.class)));
        assertEquals(D20_Landing.class, screen.getClass());
    }
}
