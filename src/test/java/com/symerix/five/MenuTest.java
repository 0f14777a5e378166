package com.symerix.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symerix.five.net.WebProc;
import com.symerix.five.view.GameView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The menu and the screens it opens, started from WelcomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private final ActivityController<WelcomeActivity> menu = Robolectric.buildActivity(WelcomeActivity.class).setup();

	@After
	public void tearDown() {
		menu.pause().stop().destroy();
	}

	@Test
	public void menuOpensFullScreenWithItsButtonsAndAdsOff() {
		WelcomeActivity act = menu.get();
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int id : new int[] { R.id.vs_computer, R.id.vs_human, R.id.topscore, R.id.setting, R.id.help, R.id.exit })
			assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
		assertFalse(WebProc.bAD);
	}

	@Test
	public void settingsOkSavesWhatTheGameReadsAndCancelKeepsThem() {
		WelcomeActivity act = menu.get();
		act.findViewById(R.id.setting).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((CheckBox) dlg.findViewById(R.id.chkVol)).setChecked(false);
		((SeekBar) dlg.findViewById(R.id.sekVol)).setProgress(70);
		((SeekBar) dlg.findViewById(R.id.sekMusic)).setProgress(35);
		dlg.findViewById(R.id.btnok).performClick();
		SharedPreferences prefs = act.getSharedPreferences(act.getPackageName(), 0);
		assertEquals(70, prefs.getInt("nVol", -1));
		assertEquals(35, prefs.getInt("nMusic", -1));
		assertFalse(prefs.getBoolean("bVol", true));
		assertTrue(prefs.getBoolean("bMusic", false));

		// The MENU key opens the same dialog; Cancel leaves the saved values.
		act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		dlg = ShadowDialog.getLatestDialog();
		assertFalse(((CheckBox) dlg.findViewById(R.id.chkVol)).isChecked());
		((SeekBar) dlg.findViewById(R.id.sekVol)).setProgress(5);
		dlg.findViewById(R.id.btncancel).performClick();
		assertEquals(70, prefs.getInt("nVol", -1));

		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		GameView view = game.findViewById(R.id.myGame);
		assertEquals(70, view.nVol);
		assertEquals(35, view.nMusic);
		assertFalse(view.bVol);
	}

	@Test
	public void leaderboardButtonLeadsThroughGgActivityToScoreActivity() {
		menu.get().findViewById(R.id.topscore).performClick();
		Intent gg = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(GgActivity.class.getName(), gg.getComponent().getClassName());
		GgActivity wait = Robolectric.buildActivity(GgActivity.class, gg).setup().get();
		assertEquals(ScoreActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkButtonWaitsForItsLoginButton() {
		menu.get().findViewById(R.id.vs_human).performClick();
		Intent gg = shadowOf(menu.get()).getNextStartedActivity();
		assertTrue(gg.getBooleanExtra("bNetGame", false));
		GgActivity wait = Robolectric.buildActivity(GgActivity.class, gg).setup().get();
		View login = ((ViewGroup) wait.findViewById(android.R.id.content)).getChildAt(0);
		login = ((ViewGroup) login).getChildAt(1);
		assertEquals(View.INVISIBLE, login.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals("登录网络", ((TextView) login).getText().toString());
		assertNull(shadowOf(wait).getNextStartedActivity());
	}

	@Test
	public void helpShowsTheRules() {
		menu.get().findViewById(R.id.help).performClick();
		Intent next = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
		assertTrue(((TextView) help.findViewById(R.id.myHelp)).getText().toString().contains("5个或5个以上同色棋子"));
	}

	@Test
	public void exitAsksFirstAndBackEndsTheMenu() {
		WelcomeActivity act = menu.get();
		act.findViewById(R.id.exit).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("取消", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.isFinishing());

		act.findViewById(R.id.exit).performClick();
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("退出", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());

		WelcomeActivity other = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
