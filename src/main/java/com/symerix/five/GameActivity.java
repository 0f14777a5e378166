/*
 * Runs the game screen around a GameView. onCreate loads the saved settings into the view and
 * wires each button to GameView.BtnClick with a (group, index) pair. It also creates myHandler so
 * that WebProc replies reach myHandMsg on the main thread. When started with an "iistring" login
 * JSON, it reads the user and room ids, asks WebProc for the user's profile and sets nMode to 10;
 * profile replies then fill pme for this user or pot for the opponent. Other replies and lifecycle
 * events go to GameView methods, so the view holds the game state and this activity mostly routes
 * events to it.
 */
package com.symerix.five;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerix.five.net.WebProc;
import com.symerix.five.player.GoPlayer;
import com.symerix.five.view.GameView;
import com.qhad.ads.sdk.adcore.Qhad;
import com.qhad.ads.sdk.adcore.Qhad.FLOAT_BANNER_SIZE;
import com.qhad.ads.sdk.adcore.Qhad.FLOAT_LOCATION;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity {
	private GameView myView;
	public LinearLayout myRL01;
	public LinearLayout myRL02;
	public LinearLayout myRL03;
	public LinearLayout myRL04;
	/**
	 * Stays 0 until a login string is parsed, then becomes 10; it drops back to 0 if reading that
	 * JSON throws.
	 */
	public int nMode=0;
	/**
	 * Own user id from the login JSON; a USERINFO reply whose id equals it becomes pme.
	 */
	public int nUID=-1;
	/**
	 * Parsed from the string field ret.id of the login JSON; it stays -1 when there is no login
	 * string.
	 */
	public int nHID=-1;
	/**
	 * Opponent id that each USERINFO reply is compared against to choose pot; this class never
	 * assigns it.
	 */
	public int nOID=-1;
	/**
	 * Black and white player ids, read from ret only when the login errno is 2.
	 */
	public int nBID=-1;
	public int nWID=-1;
	public Handler myHandler;
	public Button btnFusai;
	public Button btnLose;
	public TextView myTxtTip;
	/**
	 * Profiles built from USERINFO replies; each reply replaces the object but carries over the
	 * previous object's nColor.
	 */
	public GoPlayer pme=null;
    public GoPlayer pot=null;    
    private FrameLayout bannerContainer;

    /**
     * Copies the stored settings into the view, using defaults when a key is absent (board 13,
     * colour 2, skill 3, both volumes 20). It reads the preferences file named after the package,
     * the same file SavePara writes.
     */
    private void GetPara()
    {
        SharedPreferences settings = getSharedPreferences(this.
        		getPackageName(), MODE_PRIVATE);
        myView.nVol = settings.getInt("nVol", 20);
        myView.nMusic = settings.getInt("nMusic", 20);
        myView.bVol = settings.getBoolean("bVol", true);
        myView.bMusic = settings.getBoolean("bMusic", true);
        myView.bLzsteps = settings.getBoolean("bLzsteps", true);
        myView.nBoardSize = settings.getInt("nBoardSize", 13);
        myView.nMyColor = settings.getInt("nMyColor", 2);
        myView.nSkill = settings.getInt("nSkill", 3);
    }
    /**
     * Writes back only board size, colour, skill and bLzsteps; the volume and music keys that
     * GetPara reads are not written here. commit() writes synchronously and blocks the caller
     * until the write finishes.
     */
    public void SavePara()
    {
        SharedPreferences settings = getSharedPreferences(	this.
        		getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("nBoardSize", myView.nBoardSize);
        editor.putInt("nMyColor", myView.nMyColor);
        editor.putInt("nSkill", myView.nSkill);
        editor.putBoolean("bLzsteps", myView.bLzsteps);
        editor.commit();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings must come before setContentView, because requestWindowFeature
		// throws once content has been added.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game2);
		
		// Empties the ad container, then shows a floating banner at the bottom of this activity.
		bannerContainer = (FrameLayout) this.findViewById(R.id.adlayout);
		bannerContainer.removeAllViews();
		Qhad.showFloatbannerAd(this, "YOUR_QHAD_AD_SPACE_ID", false, FLOAT_BANNER_SIZE.SIZE_DEFAULT,
				FLOAT_LOCATION.BOTTOM);

		myView = (GameView) findViewById(R.id.myGame);
		myView.myAct = this;
		
		myRL01 = (LinearLayout) findViewById(R.id.rl01);
		myRL02 = (LinearLayout) findViewById(R.id.rl02);
		myRL03 = (LinearLayout) findViewById(R.id.rl03);
		myRL04 = (LinearLayout) findViewById(R.id.rl04);
		myTxtTip = (TextView) findViewById(R.id.txtTip);

		// Group 2 holds the five direction buttons, numbered up 1, down 2, centre 3, left 4 and
		// right 5.
		Button btn = (Button) findViewById(R.id.btnup);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(2, 1);
			}
		});

		btn = (Button) findViewById(R.id.btndown);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(2, 2);
			}
		});

		btn = (Button) findViewById(R.id.btncenter);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(2, 3);
			}
		});

		btn = (Button) findViewById(R.id.btnleft);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(2, 4);
			}
		});
		btn = (Button) findViewById(R.id.btnright);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(2, 5);
			}
		});

		// Group 1 holds the menu buttons, numbered 1 to 5 in the order they are wired below.
		btn = (Button) findViewById(R.id.btnnewgame);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(1, 1);
			}
		});
		btn = (Button) findViewById(R.id.btnrenshugame);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(1, 2);
			}
		});
		btn = (Button) findViewById(R.id.btnhelpgame);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(1, 3);
			}
		});
		btn = (Button) findViewById(R.id.btnundogame);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(1, 4);
			}
		});
		btn = (Button) findViewById(R.id.btnexitgame);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(1, 5);
			}
		});
		// Group 3 is numbered 1 to 4; btnFusai and btnLose are kept in public fields instead of
		// the reused local.
		btnFusai = (Button) findViewById(R.id.btnnewgame2);
		btnFusai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(3, 1);
			}
		});
		btnLose = (Button) findViewById(R.id.btnrenshugame2);
		btnLose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(3, 2);
			}
		});
		btn = (Button) findViewById(R.id.btnexitgame2);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(3, 3);
			}
		});
		btn = (Button) findViewById(R.id.btntouxiang);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myView.BtnClick(3, 4);
			}
		});

		// The no-argument Handler binds to the Looper of the thread running onCreate, which is the
		// main thread, so myHandMsg may touch views.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GameActivity.this.myHandMsg(msg);
			}
		};
		
		nMode=0;
		// The login string holds uid, errno and a ret object whose id, black and white fields are
		// integers written as strings.
		String iistring = getIntent().getStringExtra("iistring");
		
		if (iistring != null) 
		{
			try
			{
				// Any missing key throws JSONException and resets nMode to 0, but nUID may already
				// hold the parsed uid by then.
				JSONObject myjson=new JSONObject(iistring);
				nUID=myjson.getInt("uid");
                int errno = myjson.getInt("errno");
                
                JSONObject myret = myjson.getJSONObject("ret");
                nHID=Integer.valueOf(myret.getString("id"));
                
				// pmsg.hl travels with the request, which is how the reply finds its way back to
				// myHandler.
				GameMsg pmsg = new GameMsg();
				pmsg.hl = myHandler;
				pmsg.str1 = String.valueOf(nUID);
				Message message = Message.obtain();
				// USERINFO asks for the profile of the uid in str1. The reply arrives as that case
				// of myHandMsg.
				message.arg1 = WebProc.USERINFO;
				message.obj = pmsg;
				WebProc.SendMsg(message, false);
				// nMode becomes 10 only after the profile request has been sent.
				nMode=10;
				
                // For example, with errno 2, ret {id:"7", black:"3", white:"5"} gives nHID 7, nBID
                // 3 and nWID 5 before the view asks for the other user's info.
                if(errno == 2){
           		 	nBID=Integer.valueOf(myret.getString("black"));
           		 	nWID=Integer.valueOf(myret.getString("white"));
           		 	myView.GetOthUserInfo();
                }

			}
			catch (JSONException e) 
			{
				e.printStackTrace(); 
				nMode=0;
			}
		}
		
		// Settings load last, after the view reference is set, and they overwrite whatever values
		// the view held.
		GetPara();
	}
	@Override
	
	public void onDestroy(){
		super.onDestroy();
		// The view is torn down only after super.onDestroy has run.
		myView.myDes();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back opens the view's exit prompt; returning true stops the default handling from
		// finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)// 定义Back
		{
			myView.ExitShow();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		// The view pauses before the activity does and resumes after it.
		myView.GamePause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myView.GameResume();
	}

	/**
	 * Dispatches on arg1, the request type, and arg2, the result code; pairs with no branch are
	 * ignored. A result of 3 on LUOZI, QUZI or RENEW calls myOthExit.
	 */
	private void myHandMsg(Message msg) {
		switch (msg.arg1) {
		// This branch only logs the reply.
		case WebProc.EXIT: {
			Log.e("sfsf", ((JSONObject) msg.obj).toString());
		}
			break;
		case WebProc.WAITFOR: {
			JSONObject myjson = (JSONObject) msg.obj;

			if (msg.arg2 == 2) {
				myView.OnlineOK(myjson);
			}
		}
			break;
		// Only arg2 1 is handled; that reply carries the profile in ret plus a bigrow string.
		case WebProc.USERINFO: {
			JSONObject myjson = (JSONObject) msg.obj;
			try {
				if (msg.arg2 == 1) {
					GoPlayer pteam = GoPlayer.GetUser(myjson.getJSONObject("ret"));
                    
                    // For example, level -2 shows 3 followed by the wanjiaji string, level 0 shows
                    // 1, and level 4 shows 4 followed by the wanjiaduan string.
                    if(pteam.nLevel <= 0){
                    	pteam.strlevel = String.valueOf((1-pteam.nLevel)) + getResources().getString(R.string.wanjiaji);
                    }
                    else{
                    	pteam.strlevel = String.valueOf(pteam.nLevel) + getResources().getString(R.string.wanjiaduan);
                    }
                    
                    pteam.nPaiMin = Integer.valueOf(myjson.getString("bigrow"));
					// A profile matching neither nUID nor nOID is dropped. The colour is copied
					// because the new object replaces one whose nColor was already set.
					if (pteam.nID == nUID) 
					{
						if (pme != null)
							pteam.nColor = pme.nColor;
						pme = pteam;
					} 
					else if (pteam.nID == nOID) 
					{
						if (pot != null)
							pteam.nColor = pot.nColor;
						pot = pteam;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		// A result of 2 calls myOthRenshu; any other value besides 3 is ignored.
		case WebProc.LUOZI:
			if (msg.arg2 == 3) 
			{
				myView.myOthExit();
			}
			else if (msg.arg2 == 2) 
			{
				myView.myOthRenshu();
			}
			break;
		// Result 1 passes ret.status, parsed as an int, and ret.content to myQuZi; result 4 hands
		// the whole reply to myReLuoZi.
		case WebProc.QUZI:
			if (msg.arg2 == 1) 
			{
				JSONObject myjson = (JSONObject) msg.obj;
				try {
					JSONObject myjs = myjson.getJSONObject("ret");
					String strLZ = myjs.getString("content");
					int nSize = Integer.valueOf(myjs.getString(
							"status"));
					myView.myQuZi(nSize, strLZ);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			else if (msg.arg2 == 3)
			{
				myView.myOthExit();
			}
			else if (msg.arg2 == 4)
			{
				JSONObject myjson = (JSONObject) msg.obj;
				myView.myReLuoZi(myjson);
			}
			break;
		// Result 83 forwards the reply JSON, while results 1 and 2 forward only the code with
		// null.
		case WebProc.RENEW:
			if (msg.arg2 == 3)
			{
				myView.myOthExit();
			}
			else if (msg.arg2 == 83)
			{
				JSONObject myjson = (JSONObject) msg.obj;
				myView.myOthReNew(msg.arg2, myjson);
			}
			else if (msg.arg2 == 1 || msg.arg2 == 2)
			{
				myView.myOthReNew(msg.arg2, null);
			}
			break;
		// Only result 3 is handled, through myOthNetErr.
		case WebProc.REZI:
			if (msg.arg2 == 3) {
				myView.myOthNetErr();
			}
			break;
		// SHOWBAR is a GameView code, not a WebProc one. A value of 2 hides myRL04 and shows
		// myRL02; any other value shows the tip.
		case GameView.SHOWBAR:
			if (msg.arg2 == 2) {
				myRL04.setVisibility(View.INVISIBLE);
				myRL02.setVisibility(View.VISIBLE);
			} else {
				myView.ShowTip();
			}
			break;
		}
	}
}
