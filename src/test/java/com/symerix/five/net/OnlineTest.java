package com.symerix.five.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symerix.five.GameActivity;
import com.symerix.five.GameMsg;
import com.symerix.five.GgActivity;
import com.symerix.five.R;
import com.symerix.five.ScoreActivity;
import com.symerix.five.WelcomeActivity;
import com.symerix.five.view.GameView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Online play and the leaderboard against the game server stand-in (stubs/server/GameServer.java),
 * started on the loopback port that the build reserved and that five.server points WebProc at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnlineTest {
	private static final String PORT = System.getProperty("five.port");
	private Process server;
	private ActivityController<WelcomeActivity> menu;

	@After
	public void tearDown() throws Exception {
		if (menu != null)
			menu.pause().stop().destroy();
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	private void startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/GameServer.java", PORT).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(line, line.contains("listening"));
	}

	/** The test's own calls, as a second player would make them. */
	private static JSONObject http(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/" + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Runs the main looper's clock on until the condition holds, giving WebProc's thread time to answer. */
	private static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			if (done.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	private static boolean dialogSays(int text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing()
				&& shadowOf((AlertDialog) d).getMessage().toString().equals(d.getContext().getString(text));
	}

	private Intent fromMenu(int button) {
		menu = Robolectric.buildActivity(WelcomeActivity.class).setup();
		menu.get().findViewById(button).performClick();
		return shadowOf(menu.get()).getNextStartedActivity();
	}

	/** GgActivity's login button, the second view of its frame. */
	private static View btnTip(GgActivity gg) {
		return ((ViewGroup) ((ViewGroup) gg.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	/** The network button, its wait, and the login button that follows it. */
	private GgActivity login() throws Exception {
		GgActivity gg = Robolectric.buildActivity(GgActivity.class, fromMenu(R.id.vs_human)).setup().get();
		until(() -> btnTip(gg).getVisibility() == View.VISIBLE);
		btnTip(gg).performClick();
		assertFalse(btnTip(gg).isEnabled());
		return gg;
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void networkGameLogsInMeetsAPlayerAndPlaysThroughTheServer() throws Exception {
		startServer();
		GgActivity gg = login();
		until(() -> dialogSays(R.string.loginwaittip));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(gg).getNextStartedActivity()).setup().get();
		GameView view = game.findViewById(R.id.myGame);

		JSONObject rival = http("login.php?deviceId=rival-device&phone=Rival");
		assertEquals(2, rival.getInt("errno"));
		String hid = rival.getJSONObject("ret").getString("id");
		until(() -> game.myRL03.getVisibility() == View.VISIBLE);
		assertEquals(WebProc.getMacAddress(), game.pme.strDevice);
		assertEquals("rival-device", game.pot.strDevice);
		assertEquals("1级", game.pot.strlevel);
		assertEquals(2, game.pme.nColor);
		assertEquals(15, view.nBoardSize);

		// The app, black, plays (7, 7); the whole board reaches the server.
		int left = (Integer) field(view, "nKLeft"), top = (Integer) field(view, "nKTop"), w = (Integer) field(view, "nKWidth");
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + 7 * w, top + 7 * w, 0));
		game.findViewById(R.id.btncenter).performClick();
		JSONObject[] move = new JSONObject[1];
		until(() -> {
			try {
				move[0] = http("quzi.php?hid=" + hid + "&status=4&change=5");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return move[0].optInt("errno") == 1;
		});
		String board = move[0].getJSONObject("ret").getString("content");
		assertEquals('2', board.charAt(7 * 15 + 7));

		// White's stone at (8, 8) comes back to the app's board.
		board = board.substring(0, 8 * 15 + 8) + "1" + board.substring(8 * 15 + 9);
		assertEquals(1, http("luozi.php?hid=" + hid + "&status=6&strcontent=" + board).getInt("errno"));
		until(() -> game.myRL02.getVisibility() == View.VISIBLE);
		assertEquals(1, ((int[][]) field(view, "myQizi"))[8][8]);

		// The rival resigns; the app's next move learns of it and the game ends with its dialog.
		assertEquals(1, http("renshu.php?hid=" + hid + "&uid=" + rival.getInt("uid")).getInt("errno"));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + 6 * w, top + 6 * w, 0));
		game.findViewById(R.id.btncenter).performClick();
		until(() -> dialogSays(R.string.duifangrenshu));
		assertEquals(game.getString(R.string.blackwin), game.myTxtTip.getText().toString());
	}

	@Test
	public void leaderboardShowsMyPanelAndTheRankedList() throws Exception {
		startServer();
		JSONObject me = http("login.php?deviceId=" + WebProc.getMacAddress() + "&phone=me");
		JSONObject loser = http("login.php?deviceId=loser&phone=L");
		http("renshu.php?hid=" + me.getJSONObject("ret").getString("id") + "&uid=" + loser.getInt("uid"));
		http("login.php?deviceId=newcomer&phone=N");

		GgActivity gg = Robolectric.buildActivity(GgActivity.class, fromMenu(R.id.topscore)).setup().get();
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, shadowOf(gg).getNextStartedActivity()).setup().get();
		ListView list = score.findViewById(R.id.gamelist);
		TextView myScore = score.findViewById(R.id.sctxtScore);
		until(() -> list.getAdapter() != null && myScore.getText().length() > 0);
		assertEquals("10", myScore.getText().toString());
		assertEquals("1", ((TextView) score.findViewById(R.id.sctxtRank)).getText().toString());
		assertEquals("100%", ((TextView) score.findViewById(R.id.sctxtRatioB)).getText().toString());

		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		String[] devices = { WebProc.getMacAddress(), "newcomer", "loser" };
		for (int i = 0; i < 3; i++)
			assertEquals(devices[i], ((TextView) rows.getView(i, null, list).findViewById(R.id.text)).getText().toString());

		View row = rows.getView(2, null, list);
		assertEquals("-10分", ((TextView) row.findViewById(R.id.txt_score)).getText().toString());
		row.findViewById(R.id.l1_start).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("3", ((TextView) details.findViewById(R.id.sctxtRank)).getText().toString());
		assertEquals("loser", ((TextView) details.findViewById(R.id.sctxtDevice)).getText().toString());
	}

	@Test
	public void aRequestSentAsWebProcsThreadStartsIsServed() throws Exception {
		startServer();
		// As when the menu closes and opens again: its thread ends and a new one starts.
		WebProc.EndThread();
		WebProc.StartThread();
		int[] reply = { 0 };
		GameMsg request = new GameMsg();
		request.hl = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.arg2;
			}
		};
		request.str1 = "0";
		request.str2 = "99";
		Message msg = Message.obtain();
		msg.arg1 = WebProc.RANKINFO;
		msg.obj = request;
		WebProc.SendMsg(msg, false);
		until(() -> reply[0] == 1);
		WebProc.EndThread();
	}

	@Test
	public void aLeaderboardReplyWithoutItsFieldsLeavesThePanelEmpty() throws Exception {
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(PORT)), 0);
		AtomicInteger served = new AtomicInteger();
		bare.createContext("/", exchange -> {
			byte[] body = "{\"errno\":1,\"errmsg\":\"\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			served.incrementAndGet();
		});
		bare.start();
		try {
			GgActivity gg = Robolectric.buildActivity(GgActivity.class, fromMenu(R.id.topscore)).setup().get();
			ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, shadowOf(gg).getNextStartedActivity()).setup().get();
			// myinfo's reply is posted before rank.php is asked, so one more idle delivers both.
			until(() -> served.get() == 2);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("", ((TextView) score.findViewById(R.id.sctxtScore)).getText().toString());
			assertNull(((ListView) score.findViewById(R.id.gamelist)).getAdapter());
		} finally {
			bare.stop(0);
		}
	}

	@Test
	public void aFailedLoginShowsItsTipAndTheButtonWorksAgain() throws Exception {
		GgActivity gg = login();
		until(() -> dialogSays(R.string.loginfailtip));
		assertTrue(btnTip(gg).isEnabled());
		assertNull(shadowOf(gg).getNextStartedActivity());
	}
}
