package com.bribedor.app.pos.mobile;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Test classes that sign in through the demo host: one stand-in for the class, on its http port and on the
 * demo host's https. TLS is the JDK's: with Conscrypt put first, the stand-in's TLS server cannot start.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class DemoHostTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        PosTestSupport.startStandIn(true);
    }

    @AfterClass
    public static void stopStandIn() {
        PosTestSupport.stopStandIn();
    }

    @After
    public void destroyActivities() {
        PosTestSupport.destroyActivities();
    }
}
