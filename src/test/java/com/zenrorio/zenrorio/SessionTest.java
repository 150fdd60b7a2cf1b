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

    @Test
    public void signInWithEachProviderOpensTheDashboardWithThatAccount() throws Exception {
        String[][] providers = {{"facebook", "" + R.id.facebook_login}, {"twitter", "" + R.id.twitter_login}, {"linkedin", "" + R.id.linkedin_login}};
        for (String[] p : providers) {
            String uid = newIdentity(p[0]);
            MainActivity main = signIn(Integer.parseInt(p[1]), uid);
            assertTrue(ReferenceHolder.isUserAuthenticated());
            PostingAccountCheck: {
                boolean found = false;
                for (com.zenrorio.zenrorio.helper_objects.PostingAccount a : main.postingAccounts.values()) {
                    found |= a.name.equals(uid) && a.provider.equals(p[0]);
                }
                assertTrue("no " + p[0] + " account in the drawer", found);
            }
        }
    }
}
