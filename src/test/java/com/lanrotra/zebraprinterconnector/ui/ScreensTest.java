package com.lanrotra.zebraprinterconnector.ui;

import static com.lanrotra.zebraprinterconnector.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.R;
import com.lanrotra.zebraprinterconnector.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
    }

    @After
    public void tearDown() {
        if (gateway != null) {
            gateway.stop();
        }
    }

    @Test
    public void newInstallGoesFromGetStartedToThePermissionChecklist() {
        MainActivity home = TestSupport.launch().get();
        GetStarted getStarted = TestSupport.follow(home, GetStarted.class).get();
        getStarted.findViewById(R.id.button_getstarted).performClick();
        assertTrue(AppPreferences.isEULAAccepted(app()));
        MainActivity again = TestSupport.follow(getStarted, MainActivity.class).get();
        TestSupport.follow(again, PermissionCheckList.class);
    }

    @Test
    public void loginWithTheRightPasswordOpensHome() throws Exception {
        gateway = TestSupport.startGateway(false);
        TestSupport.grantAllPermissions();
        AppPreferences.isEULAAccepted(app(), true);
        AppPreferences.continueClicked(app(), true);
        MainActivity home = TestSupport.launch().get();
        LoginPage login = TestSupport.follow(home, LoginPage.class).get();
        ((EditText) login.findViewById(R.id.cstServerPath)).setText("https://localhost:" + gateway.port() + "/");
        ((EditText) login.findViewById(R.id.cstid)).setText(TestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.login).performClick();
        TestSupport.await("login", () -> AppPreferences.isLoginDone(app()));
        assertEquals("localhost", AppPreferences.brokerUrl(app()));
        assertEquals(TestSupport.BROKER_PORT, AppPreferences.brokerPort(app()));
        TestSupport.follow(login, MainActivity.class);
    }
}
