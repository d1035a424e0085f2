package com.ralsatia.app.activity;

import android.view.View;

import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsTheStartScreen() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle(500, 20000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.termsCondition).getVisibility());
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.terms_condition)));
    }
}
