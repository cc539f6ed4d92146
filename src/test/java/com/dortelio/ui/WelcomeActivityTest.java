/*
 * Checks the welcome screen's next button: the first-run flag is set before the click and cleared
 * after it, OffersActivity becomes the top activity and the welcome screen finishes.
 */
package com.dortelio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortelio.Hosted;
import com.dortelio.PropertyHelper;
import com.dortelio.R;

import org.junit.Test;

public class WelcomeActivityTest extends Hosted {

    @Test
    public void nextStoresTheFirstRunOpensOffersAndFinishes() {
        WelcomeActivity welcome = host.launch(WelcomeActivity.class, new Intent());
        assertTrue(PropertyHelper.isFirstRequest(host.app));

        welcome.findViewById(R.id.welcome_next_btn).performClick();
        host.step();
        assertFalse(PropertyHelper.isFirstRequest(host.app));
        assertTrue(host.topActivity() instanceof OffersActivity);
        assertTrue(welcome.isFinishing());
    }
}
