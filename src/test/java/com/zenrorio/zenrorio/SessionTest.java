package com.zenrorio.zenrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;

public class SessionTest extends AppTest {

    @Test
    public void launcherShowsTheLoginScreenWithItsThreeSignInButtons() throws Exception {
        AppCompatActivity activity = launch();
        waitFor("login screen", () -> currentFragment(activity) instanceof FragmentLoginScreen);
        for (int id : new int[]{R.id.facebook_login, R.id.twitter_login, R.id.linkedin_login}) {
            View button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.hasOnClickListeners());
        }
        assertEquals(GatewayActivity2.class, activity.getClass());
    }
}
