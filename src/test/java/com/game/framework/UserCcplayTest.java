package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.SdkUser;

import org.junit.Test;

public class UserCcplayTest extends PluginTestCase {
    @Test
    public void loginReportsTheServersExtAndUid() throws Exception {
        Wrapper.getChannelInfo().put("serverExtForClient", "ext-1");
        UserCcplay user = new UserCcplay(activity);
        CCPaySdk.getInstance().account = new SdkUser("10086", "token-1", "player");
        await(UserWrapper.results, 1);
        user.login();
        assertEquals("2 ext-1", await(UserWrapper.results, 2));
        assertTrue(user.isLogined());
        assertEquals("ccplay_10086", user.getUserID());
    }
}
