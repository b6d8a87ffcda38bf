package com.torbetec.vpn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The one command that runs the app (see README): Robolectric hosts it, the backend stand-in serves
 * it on loopback, and the screen it lands on is printed. Its name keeps it out of the default test run:
 * mvn -o -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        try {
            host.launch();
            System.out.println(host.screen());
        } finally {
            host.close();
        }
    }
}
