package com.symerix.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.symerix.five.engine.FiveSearch;
import com.symerix.five.view.GameView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The game against the computer, started from the menu's start button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GameTest {
	private GgActivity gg;
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private GameView view;

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.symerix.five", 0);
	}

	private void start() {
		WelcomeActivity menu = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		menu.findViewById(R.id.vs_computer).performClick();
		gg = Robolectric.buildActivity(GgActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		Intent next = shadowOf(gg).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(GameActivity.class, next).setup();
		game = controller.get();
		idle();
		view = game.findViewById(R.id.myGame);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object get(String name) throws Exception {
		Field f = GameView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}

	private int stone(int col, int row) throws Exception {
		return ((int[][]) get("myQizi"))[row][col];
	}

	private int stones() throws Exception {
		int n = 0;
		for (int[] row : (int[][]) get("myQizi"))
			for (int v : row)
				n += v == 0 ? 0 : 1;
		return n;
	}

	private void tap(int col, int row) throws Exception {
		int w = (Integer) get("nKWidth");
		float x = (Integer) get("nKLeft") + col * w, y = (Integer) get("nKTop") + row * w;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void click(int id) {
		game.findViewById(id).performClick();
		idle();
	}

	/** Waits for the engine's thread, then lets its message reach the screen. */
	private void settle() throws Exception {
		for (int i = 0; i < 1500 && (Boolean) get("g_bThreadRun"); i++)
			Thread.sleep(20);
		idle();
	}

	private void place(int col, int row) throws Exception {
		tap(col, row);
		click(R.id.btncenter);
		settle();
	}

	private void assertCursor(int col, int row) throws Exception {
		assertTrue((Boolean) get("bMove"));
		assertEquals(col, get("nGcol"));
		assertEquals(row, get("nGrow"));
	}

	private String tip() {
		assertEquals(View.VISIBLE, game.findViewById(R.id.rl04).getVisibility());
		return ((TextView) game.findViewById(R.id.txtTip)).getText().toString();
	}

	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void startShowsTheSavedBoardWithThePadAndMenuBar() throws Exception {
		prefs().edit().putInt("nBoardSize", 9).putInt("nSkill", 2).putBoolean("bLzsteps", false).commit();
		start();
		assertEquals(9, view.nBoardSize);
		assertEquals(2, view.nSkill);
		assertEquals(2, view.nMyColor);
		assertFalse(view.bLzsteps);
		assertEquals(View.VISIBLE, game.findViewById(R.id.rl01).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.rl02).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.rl03).getVisibility());
		tap(8, 8);
		assertCursor(8, 8);
	}

	@Test
	public void tapArrowsAndCentrePlayAndTheComputerAnswers() throws Exception {
		start();
		tap(6, 6);
		assertCursor(6, 6);
		click(R.id.btnup);
		click(R.id.btnright);
		assertCursor(7, 5);
		click(R.id.btncenter);
		settle();
		assertEquals(2, stone(7, 5));
		assertEquals(2, stones());
		assertEquals(View.VISIBLE, game.findViewById(R.id.rl02).getVisibility());

		// The cursor still stands on the stone just played: the centre button is refused.
		click(R.id.btncenter);
		assertEquals(game.getString(R.string.bunuozi), tip());
		assertEquals(2, stones());

		// A tap on a taken point goes to the nearest empty one (the first tap only clears the tip).
		tap(7, 5);
		tap(7, 5);
		int col = (Integer) get("nGcol"), row = (Integer) get("nGrow");
		assertEquals(0, stone(col, row));
		assertEquals(1, Math.max(Math.abs(col - 7), Math.abs(row - 5)));
	}

	@Test
	public void aWholeGameEndsWithTheWinnersMessage() throws Exception {
		prefs().edit().putInt("nBoardSize", 13).putInt("nSkill", 2).commit();
		start();
		int[][] far = { { 0, 0 }, { 12, 12 }, { 0, 12 }, { 12, 0 }, { 0, 6 }, { 12, 6 }, { 6, 0 }, { 6, 12 },
				{ 0, 3 }, { 3, 0 }, { 12, 3 }, { 3, 12 } };
		for (int i = 0; i < far.length && !(Boolean) get("bGameOver"); i++)
			place(far[i][0], far[i][1]);
		assertTrue((Boolean) get("bGameOver"));
		assertEquals(game.getString(R.string.whitewin), tip());
	}

	@Test
	public void newGameDialogSavesItsChoicesAndCancelChangesNothing() throws Exception {
		start();
		click(R.id.btnnewgame);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((Spinner) dlg.findViewById(R.id.spinner2)).setSelection(4);
		dlg.findViewById(R.id.btncancel).performClick();
		assertEquals(13, view.nBoardSize);

		click(R.id.btnnewgame);
		dlg = ShadowDialog.getLatestDialog();
		((RadioButton) dlg.findViewById(R.id.dj0)).setChecked(true);
		((Spinner) dlg.findViewById(R.id.spinner2)).setSelection(3);
		((Spinner) dlg.findViewById(R.id.spinner3)).setSelection(0);
		((CheckBox) dlg.findViewById(R.id.chkLzsteps)).setChecked(false);
		dlg.findViewById(R.id.btnok).performClick();
		idle();
		assertEquals(9, view.nBoardSize);
		assertEquals(1, prefs().getInt("nMyColor", 0));
		assertEquals(9, prefs().getInt("nBoardSize", 0));
		assertEquals(2, prefs().getInt("nSkill", 0));
		assertFalse(prefs().getBoolean("bLzsteps", true));
		// Playing white, the computer's black stone already stands on the centre.
		assertEquals(2, stone(4, 4));
		assertEquals(1, stones());
	}

	@Test
	public void resignAsksThenTheOtherColourWins() throws Exception {
		start();
		click(R.id.btnrenshugame);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse((Boolean) get("bGameOver"));
		click(R.id.btnrenshugame);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue((Boolean) get("bGameOver"));
		assertEquals(game.getString(R.string.whitewin), tip());
	}

	@Test
	public void hintPutsTheCursorOnTheEnginesPoint() throws Exception {
		start();
		click(R.id.btnhelpgame);
		assertCursor(6, 6);
		place(6, 6);
		click(R.id.btnhelpgame);
		settle();
		int col = (Integer) get("nGcol"), row = (Integer) get("nGrow");
		assertCursor(col, row);
		assertEquals(0, stone(col, row));
		// The engine suggests; the stone is not played until the centre button.
		assertEquals(2, ((FiveSearch) get("mySearch")).GetBoard(row + 1, col + 1));
		assertEquals(View.VISIBLE, game.findViewById(R.id.rl02).getVisibility());
	}

	@Test
	public void undoTakesBackTwoStonesButNotOneAlone() throws Exception {
		start();
		place(6, 6);
		assertEquals(2, stones());
		click(R.id.btnundogame);
		assertEquals(0, stones());

		prefs().edit().putInt("nMyColor", 1).commit();
		start();
		click(R.id.btnundogame);
		assertEquals(2, stone(6, 6));
	}

	@Test
	public void leaveAsksThenReturnsToTheMenuAndPausingPausesTheGame() throws Exception {
		start();
		click(R.id.btnexitgame);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		assertFalse(view.bExitShow);

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		// Once destroyed, the view's 500 ms tick is no longer queued.
		controller.pause().stop().destroy();
		assertFalse(((Handler) get("myTimer")).hasMessages(0));
		shadowOf(gg).receiveResult(shadowOf(gg).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(gg.isFinishing());

		start();
		controller.pause();
		assertTrue(view.bGamePause);
		controller.resume();
		tap(3, 4);
		assertCursor(3, 4);
	}
}
