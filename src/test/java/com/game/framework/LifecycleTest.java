/*
 * Checks that MyApplication and the activity callback pass lifecycle events on to CCPaySdk, read
 * through the SDK's calls list. The list can hold calls from before this test, so the first test
 * checks only its last two entries and the second test clears the list first.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnorio.ccpay.sdk.CCPaySdk;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LifecycleTest extends PluginTestCase {
    @Test
    public void applicationForwardsAttachAndCreateToTheSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The previous test's Application may have reached the SDK with onTerminate first.
        List<String> calls = CCPaySdk.getInstance().calls;
        assertEquals(Arrays.asList("attachBaseContext", "onCreate"), calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void activityCallbackForwardsToTheSdkAndTearsDownInOrder() throws Exception {
        new UserCcplay(activity);
        await(UserWrapper.results, 1);
        CCPaySdk sdk = CCPaySdk.getInstance();
        sdk.calls.clear();
        AActivityCallback callback = PluginWrapper.getActivityCallback();
        callback.onPause();
        callback.onResume();
        // onDestroy is followed by dismissFloating and then killApp, in that order.
        callback.onDestroy();
        assertEquals(Arrays.asList("onPause", "onResume", "onDestroy", "dismissFloating", "killApp"), sdk.calls);
    }
}
