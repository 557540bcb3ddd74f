/*
 * Exercises UserCcplay's init, login, account switch, logout, exit, role data and queries. It
 * reads UserWrapper.results as code-and-text strings and checks the state left on CCPaySdk.
 * loadUser waits for the init result before setting the SDK account, so later results count from
 * 2. The account decides the login result: a token succeeds, an empty token is refused by the
 * server, and a null account cancels.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.SdkUser;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class UserCcplayTest extends PluginTestCase {
    /**
     * ROLE has no dataType; each test adds the one it needs.
     */
    private static final String ROLE = "{\"zoneId\":\"7\",\"zoneName\":\"East\",\"balance\":\"100\","
            + "\"roleCTime\":\"1700000000\",\"roleId\":\"r-1\",\"roleLevel\":\"12\","
            + "\"roleLevelMTime\":\"1700000500\",\"roleName\":\"Hero\",\"vipLevel\":\"3\"}";

    private UserCcplay loadUser() throws Exception {
        UserCcplay user = new UserCcplay(activity);
        await(UserWrapper.results, 1);
        CCPaySdk.getInstance().account = new SdkUser("10086", "token-1", "player");
        return user;
    }

    @Test
    public void initReportsZeroAndFiveAndInitialisesTheSdkOnce() throws Exception {
        new UserCcplay(activity);
        new IAPOnlineCcplay(activity);
        // The same successful init is reported as 0 by the user plug-in and as 5 by the IAP
        // plug-in, while the SDK's init is called once for both.
        assertEquals("0 initSDK success", await(UserWrapper.results, 1));
        assertEquals("5 initSDK success", await(IAPWrapper.results, 1));
        assertEquals(1, Collections.frequency(CCPaySdk.getInstance().calls, "init"));
    }

    @Test
    public void loginReportsTheServersExtAndUid() throws Exception {
        Wrapper.getChannelInfo().put("serverExtForClient", "ext-1");
        UserCcplay user = loadUser();
        user.login();
        assertEquals("2 ext-1", await(UserWrapper.results, 2));
        assertTrue(user.isLogined());
        assertEquals("ccplay_10086", user.getUserID());
    }

    @Test
    public void loginFailsBeforeInitOnARefusedTokenAndOnCancel() throws Exception {
        UserCcplay user = new UserCcplay(activity);
        user.login();
        // This is read without idling, so login adds this entry itself before the looper has run
        // any init result.
        assertEquals("5 initSDK fail!", UserWrapper.results.get(0));
        await(UserWrapper.results, 2);

        CCPaySdk.getInstance().account = new SdkUser("10086", "", "player");
        user.login();
        // The server's refusal is reported as code 5 followed by its error_no and error text,
        // joined together.
        assertEquals("5 error_no=1001error=token is empty", await(UserWrapper.results, 3));
        assertFalse(user.isLogined());

        CCPaySdk.getInstance().account = null;
        user.login();
        assertEquals("6 login cancel", await(UserWrapper.results, 4));
    }

    @Test
    public void accountSwitchReportsFifteenOrSixteenOnCancel() throws Exception {
        UserCcplay user = loadUser();
        user.accountSwitch();
        // The switch reports 15 with an empty message, and the user stays logged in.
        assertEquals("15 ", await(UserWrapper.results, 2));
        assertTrue(user.isLogined());

        CCPaySdk.getInstance().account = null;
        user.accountSwitch();
        assertEquals("16 onLoginCancel", await(UserWrapper.results, 3));
    }

    @Test
    public void logoutReportsSevenAndEndsTheLogin() throws Exception {
        UserCcplay user = loadUser();
        user.login();
        await(UserWrapper.results, 2);
        user.logout();
        assertEquals("7 OnLoginOutAction", await(UserWrapper.results, 3));
        assertFalse(user.isLogined());
    }

    @Test
    public void exitReportsTwelve() throws Exception {
        UserCcplay user = loadUser();
        user.exit();
        assertEquals("12 exit", await(UserWrapper.results, 2));
    }

    @Test
    public void roleDataMapsTheDataTypeAndNeedsAZoneId() throws Exception {
        UserCcplay user = loadUser();
        CCPaySdk sdk = CCPaySdk.getInstance();
        user.submitLoginGameRole(new JSONObject(ROLE).put("dataType", "5"));
        idle();
        // dataType "5" becomes SDK dataType 1 carrying only the zone; the other fields keep their
        // defaults.
        assertEquals("dataType=1 serverID=7 serverName=East moneyNum=0 roleCreateTime=0 roleGender=0 roleID=null"
                + " roleLevel=0 roleLevelUpTime=0 roleName=null vip=null", sdk.extraData.toString());

        user.submitLoginGameRole(new JSONObject(ROLE).put("dataType", "1"));
        idle();
        PlayUserInfo entered = sdk.extraData;
        // dataType "1" becomes SDK dataType 3 with every role field filled and roleGender 1.
        assertEquals("dataType=3 serverID=7 serverName=East moneyNum=100 roleCreateTime=1700000000 roleGender=1"
                + " roleID=r-1 roleLevel=12 roleLevelUpTime=1700000500 roleName=Hero vip=3", entered.toString());

        user.submitLoginGameRole(new JSONObject(ROLE).put("dataType", "9"));
        JSONObject noZone = new JSONObject(ROLE).put("dataType", "2");
        noZone.remove("zoneId");
        user.submitLoginGameRole(noZone);
        idle();
        // The same object is still stored, and only two submitExtraData calls were made, so
        // dataType "9" and a role without zoneId reached neither.
        assertSame(entered, CcplayWrapper.getInstance().getPlayUserInfo());
        assertEquals(2, Collections.frequency(sdk.calls, "submitExtraData"));
    }

    @Test
    public void queriesAnswerThePluginsIdsAndFunctions() throws Exception {
        UserCcplay user = loadUser();
        assertEquals("195", user.getPluginId());
        assertEquals("2.1.4_1.6.6", user.getPluginVersion());
        // The SDK version is the part of the plug-in version after the underscore.
        assertEquals("1.6.6", user.getSDKVersion());
        assertTrue(user.isSupportFunction("logout"));
        assertFalse(user.isSupportFunction("share"));
        // Before any payment the order id is "".
        assertEquals("", new IAPOnlineCcplay(activity).getOrderId());
    }
}
