package com.bribedor.app.pos.mobile;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Test classes that start a fresh stand-in for each test, so that its quotes and balances start from its data
 * files. TLS is the JDK's, as in {@link DemoHostTest}.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class FreshStandInTest {

    @Before
    public void startStandIn() throws Exception {
        PosTestSupport.startStandIn(true);
    }

    @After
    public void stopStandIn() {
        PosTestSupport.destroyActivities();
        PosTestSupport.stopStandIn();
    }
}
