/*
 * Runs the whole app once from UserLaunch with a SIM and a network, and with Host.trace sending
 * each screen to standard output. It lets Host.settle follow the screens to the last one, then
 * draws that screen's decor view into a bitmap and writes it out as a PNG.
 */
package com.talmelix.cityid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talmelix.cityid.activity.UserLaunch;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts City ID with Robolectric as its host: the stand-in licence and database servers start,
 * a handset with a SIM and a network launches UserLaunch; each screen reached is printed and the
 * last one saved as target/screen.png.
 * Not part of the test run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.giveSimAndNetwork();
        // Both Host calls run before the first screen starts, so the launch already sees the
        // servers and the SIM.
        Host.useStandIns();
        Host.trace = System.out;
        Activity launch = Host.start(new Intent(RuntimeEnvironment.getApplication(), UserLaunch.class));
        Activity screen = Host.settle(launch);

        View view = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist there.
        FileOutputStream png = new FileOutputStream("target/screen.png");
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("Saved " + screen.getClass().getSimpleName() + " as target/screen.png");
    }
}
