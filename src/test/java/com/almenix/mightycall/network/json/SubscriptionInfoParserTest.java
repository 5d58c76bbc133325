/*
 * Checks the two subscription flags the login lock check reads. Enabled given as a JSON boolean
 * and IsOnHoldPlan given as the string "true" both read as true, while JSON nulls for either read
 * as false.
 */
package com.almenix.mightycall.network.json;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.almenix.mightycall.models.types.SubscriptionInfo;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionInfoParserTest {

    @Test
    public void readsTheFlagsTheLoginLockCheckUses() throws Exception {
        SubscriptionInfo onHold = new SubscriptionInfoParser().parse(new JSONObject("{\"data\":{\"Enabled\":true,\"IsOnHoldPlan\":\"true\"}}"));
        assertTrue(onHold.isEnabled());
        assertTrue(onHold.isOnHoldPlan());

        SubscriptionInfo nulls = new SubscriptionInfoParser().parse(new JSONObject("{\"data\":{\"Enabled\":null,\"IsOnHoldPlan\":null}}"));
        assertFalse(nulls.isEnabled());
        assertFalse(nulls.isOnHoldPlan());
    }
}
