package com.obmevo.start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start: mvn test -Dtest=StartExample -Dmode=yjh.device (or yjh.phone). Prints the
 * screen shown and saves a picture of the window as target/start-MODE.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the broker, as the network tests use
public class StartExample {
    @Test
    public void start() throws Exception {
        String mode = System.getProperty("mode", "yjh.phone");
        Activity activity = HostStart.start(mode);
        System.out.println("screen: " + HostStart.screen(activity));
        File png = HostStart.picture(activity, new File(System.getProperty("buildDir", "target"), "start-" + mode + ".png"));
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
