/*
 * Reads the target activity name, the button label and the network flag from the launching intent,
 * then builds its layout in code as a centred loading text and a hidden button. A RefreshHandler
 * timer ticks every 500 ms and, on the fourth tick, swaps the text for the button. For the network
 * entry, the button sends one WebProc.LOGIN request at a time. The reply leads to a confirmation
 * dialog, to GameActivity started directly with the reply JSON, or to a failure dialog that
 * re-enables the button.
 */
package com.symerix.five;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.symerix.five.net.WebProc;

import org.json.JSONObject;

/**
 * Launcher screen. Except for the network entry, it starts the activity named by strActName at
 * once; the network entry logs in from btnTip once the timer has shown it. It finishes when the
 * started activity returns.
 */
public class GgActivity extends Activity {

	private boolean bAdShow = true;
	private TextView txtTip;
	private Button   btnTip;

	/**
	 * Gates the timer: UpData reschedules or reveals the button only while this is true, and
	 * onDestroy clears it.
	 */
	private boolean bEnTimer = false;

	/**
	 * Login reply JSON, kept until the OK handler of the confirmation dialog passes it to
	 * GameActivity.
	 */
	private String iistring;
	
	
	private String strActName;//不同版本不同的Activity
	private String strBtnName;
	private boolean bNetGame = false;//是否是联网游戏

	private Handler myHandler;//登陆消息Handler
	
	/**
	 * 登陆状态值
	 *  = -1  初始值
	 *  = 0 未在登陆(可发起登陆)
	 *  = 1 正在登陆
	 */
	private int nLoginStatus = -1;
	/**
	 * Timer that turns each delayed message into an UpData call with the message's what code.
	 */
	class RefreshHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			GgActivity.this.UpData(msg.what);
		}

		/**
		 * Removes any pending what-0 message before queuing a new one, so repeated calls keep a
		 * single tick pending instead of stacking them; every call here passes nCode 0.
		 */
		public void sleep(int delayMillis, int nCode) 
		{
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(nCode), delayMillis);
		}
	}

	private RefreshHandler myTimer = new RefreshHandler();
	private int nTimerCnt = 0;//延时次数

	/**
	 * Counts ticks. onCreate queues the first, ticks 1 to 3 queue the next, and tick 4 shows the
	 * button, about 2 s after onCreate.
	 */
	private void UpData(int myMsg) 
	{
		if (bEnTimer) 
		{
			nTimerCnt++;
			if (nTimerCnt <= 3) 
			{
				myTimer.sleep(500, 0);
			} 
			else 
			{
				btnTip.setVisibility(View.VISIBLE);
				txtTip.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent launchIntent = this.getIntent();
		strActName= launchIntent.getStringExtra("strActName");
		strBtnName= launchIntent.getStringExtra("strBtnName");
		bNetGame=launchIntent.getBooleanExtra("bNetGame", false);
		
		// One params object is mutated and shared by all three views.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout rlt = new FrameLayout(this.getApplicationContext());
		rlt.setLayoutParams(lp);

		txtTip = new TextView(this.getApplicationContext());
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		txtTip.setLayoutParams(lp);
		txtTip.setTextSize(20);
		txtTip.setText("请稍候,正在加载程序...");
		rlt.addView(txtTip);

		btnTip = new Button(this.getApplicationContext());
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		btnTip.setLayoutParams(lp);
		btnTip.setText(strBtnName);
		rlt.addView(btnTip);

		this.setContentView(rlt);
		bAdShow = true;
		
		//HandMsg回调
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GgActivity.this.myHandMsg(msg);
			}
		};
		
		/*
		 * 登陆回调之前防止重复调用,登陆回调之后支持重新登陆
		 */
		nLoginStatus = 0;
		
		// The button disables itself first, so repeated taps cannot start a second login or
		// activity. It is enabled again only after a failed login or when a started activity
		// returns.
		btnTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				btnTip.setEnabled(false);
				   
				if(bNetGame){
					   myLogin(); 
				} 
				else //单机版直接跳转到游戏界面
				{
					   bAdShow = false;
					   Intent intent = new Intent();
					   intent.setClassName(getApplicationContext(), strActName);
					   startActivityForResult(intent, 0);  
				}
			}
		});

		// The button stays hidden until the fourth timer tick.
		btnTip.setVisibility(View.INVISIBLE);
		txtTip.setVisibility(View.VISIBLE);
		bEnTimer = true;
		nTimerCnt = 0;
		myTimer.sleep(500, 0);
		
		// The network entry waits for the login on btnTip.
		if (!bNetGame) {
			Intent intent = new Intent();
			intent.setClassName(getApplicationContext(), strActName);
			startActivityForResult(intent, 0);
		}
		
	}

	
	/**
	 * Sends a login only when none is in flight; the reply handler sets nLoginStatus back to 0
	 * whatever the result.
	 */
	private void myLogin()
	{
		   if(nLoginStatus!=1)
		   {
			   GameMsg pmsg = new GameMsg();
			   pmsg.hl = myHandler;
			   Message message = Message.obtain();
			   message.arg1 = WebProc.LOGIN;
			   message.obj = pmsg;
			   WebProc.SendMsg(message, false);
			   nLoginStatus = 1;//正在登陆
		   }
	}
	
	/**
	 * Only LOGIN replies are handled: arg2 1 and 2 count as success, and any other value counts as
	 * failure.
	 */
	private void myHandMsg(Message msg) {
		switch (msg.arg1) {
	
		case WebProc.LOGIN: 
		{
			nLoginStatus=0; 
			if (msg.arg2 == 1) {
				// Stored in a field because the dialog's click handler reads it after this method
				// has returned.
				iistring = ((JSONObject) msg.obj).toString();
				
				AlertDialog.Builder builder = new Builder(this);
				builder.setMessage(R.string.loginwaittip)
						.setTitle(R.string.app_name).setCancelable(false)
						.setPositiveButton(R.string.btnok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										dialog.dismiss();
										
										bAdShow = false;
										Intent intent = new Intent();
										intent.setClassName(getApplicationContext(), GameActivity.class.getName());
										intent.putExtra("iistring", iistring);
										startActivityForResult(intent, 0); 
									}
								});
				
				AlertDialog myDialog = builder.create();
				myDialog.show();
			} 
			else if (msg.arg2 == 2) {
				// Result 2 skips the dialog and opens the game at once with the reply JSON.
				JSONObject json = (JSONObject) msg.obj;
				bAdShow = false;
				Intent intent = new Intent();
				intent.setClassName(getApplicationContext(), GameActivity.class.getName());
				intent.putExtra("iistring", json.toString());
				startActivityForResult(intent, 0); 
			} 
			else {
				
				//登录失败恢复按钮,并提示
				btnTip.setEnabled(true);
				AlertDialog.Builder builder = new Builder(this);
				builder.setMessage(R.string.loginfailtip)
						.setTitle(R.string.app_name).setCancelable(false)
						.setPositiveButton(R.string.btnok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss(); 
									}
								});
				
				AlertDialog myDialog = builder.create();
				myDialog.show(); 
			}
		}
		break;

	}
	}
	
	/**
	 * Any result from a started activity ends this screen, whatever its codes; the button is first
	 * relabelled and set to finish on click.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		bAdShow = true;
		btnTip.setEnabled(true);
		btnTip.setText("返回主菜单");
		btnTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finish();
	}

	@Override
	protected void onDestroy() {
		// A tick that is already queued still runs UpData, which now does nothing.
		bEnTimer = false;
		super.onDestroy();
	}
}
