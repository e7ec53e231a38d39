/*
 * Checks that GameDataAnalytics passes each call on to Umeng's static agents with the same
 * arguments, using Mockito static mocks that are opened before and closed after each test.
 * MainActivity is set up first and then passed to init, so MobclickAgent calls must carry that
 * activity. The level test also reads SDKAgent's log to check the player level.
 */
package com.drasavia.main.lib;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;

import android.app.Activity;
import android.content.Context;

import com.gameexcellent.lib.SDKAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Umeng's calls are recorded by static spies, so no test lets Umeng reach the network. */
@RunWith(RobolectricTestRunner.class)
public class GameDataAnalyticsTest {
    /**
     * Static mocks of the two Umeng agents: every call on them does nothing and is recorded for
     * verify.
     */
    MockedStatic<UMGameAgent> game;
    MockedStatic<MobclickAgent> agent;
    Activity activity;

    @Before
    public void startGame() {
        // These are opened before the activity is set up, so Umeng calls made while it starts are
        // recorded too, not run.
        game = mockStatic(UMGameAgent.class);
        agent = mockStatic(MobclickAgent.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameDataAnalytics.init(activity);
    }

    @After
    public void close() {
        // A static mock holds for its thread until closed; without closing it, the next test's
        // mockStatic on the same class would fail.
        game.close();
        agent.close();
    }

    @Test
    public void initStartsUmengWithTheActivity() {
        game.verify(() -> UMGameAgent.init(activity));
        // A null activity is ignored: Umeng's init is never called with it.
        GameDataAnalytics.init(null);
        game.verify(() -> UMGameAgent.init(null), never());
    }

    @Test
    public void eventsReachUmeng() {
        HashMap<String, String> values = new HashMap<>();
        values.put("stage", "3");
        GameDataAnalytics.OnEvent("open");
        GameDataAnalytics.OnUserEvent("share");
        GameDataAnalytics.OnEvent("buy", values);
        GameDataAnalytics.OnEventValue("score", values, 120);
        // Each event carries the activity given to init as its context; OnUserEvent goes out as a
        // plain onEvent.
        agent.verify(() -> MobclickAgent.onEvent(activity, "open"));
        agent.verify(() -> MobclickAgent.onEvent(activity, "share"));
        agent.verify(() -> MobclickAgent.onEvent(activity, "buy", values));
        agent.verify(() -> MobclickAgent.onEventValue(activity, "score", values, 120));
    }

    @Test
    public void paymentsBonusesAndPropsReachUmeng() {
        GameDataAnalytics.UserPay(6.0, 60, 1);
        GameDataAnalytics.UserPayProp(6.0, "hammer", 2, 30, 1);
        GameDataAnalytics.ExtraBonus(10, 2);
        GameDataAnalytics.ExtraBonus("bomb", 1, 50, 3);
        GameDataAnalytics.BuyPropByCoin("bomb", 2, 100);
        GameDataAnalytics.UseProp("bomb", 1, 3);
        // Payment, bonus, buy and use calls go out with their arguments unchanged and in the same
        // order.
        game.verify(() -> UMGameAgent.pay(6.0, 60, 1));
        game.verify(() -> UMGameAgent.pay(6.0, "hammer", 2, 30, 1));
        game.verify(() -> UMGameAgent.bonus(10, 2));
        game.verify(() -> UMGameAgent.bonus("bomb", 1, 50, 3));
        game.verify(() -> UMGameAgent.buy("bomb", 2, 100));
        game.verify(() -> UMGameAgent.use("bomb", 1, 3));
    }

    @Test
    public void levelsReachUmengAndThePlayerLevelTheAdSdk() {
        GameDataAnalytics.EntryLevel("level-4");
        GameDataAnalytics.PassLevel("level-4");
        GameDataAnalytics.FailLevel("level-5");
        GameDataAnalytics.SetPlayerLevel(5);
        game.verify(() -> UMGameAgent.startLevel("level-4"));
        game.verify(() -> UMGameAgent.finishLevel("level-4"));
        game.verify(() -> UMGameAgent.failLevel("level-5"));
        game.verify(() -> UMGameAgent.setPlayerLevel(5));
        // SetPlayerLevel also reaches SDKAgent.setLevel, read back from the name[args] line that
        // SDKAgent logs.
        assertTrue(MainActivityTest.logs(SDKAgent.TAG).contains("setLevel[5]"));
    }

    @Test
    public void profileSignInAndTheLogSwitchReachUmeng() {
        GameDataAnalytics.onProfileSignIn("player-1");
        GameDataAnalytics.onProfileSignIn("facebook", "player-2");
        GameDataAnalytics.SetLogEnabled(true);
        agent.verify(() -> MobclickAgent.onProfileSignIn("player-1"));
        agent.verify(() -> MobclickAgent.onProfileSignIn("facebook", "player-2"));
        // SetLogEnabled switches Umeng's debug mode.
        agent.verify(() -> MobclickAgent.setDebugMode(true));
    }
}
