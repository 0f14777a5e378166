/*
 * Runs the main menu screen. The two game buttons and the ranking button each start GgActivity
 * with three extras: the button's caption, whether the game is networked, and the class name of
 * the activity to open next. The help button opens HelpActivity directly. Sound and music settings
 * live in four public fields; onCreate loads them from the package-named SharedPreferences, and
 * the settings dialog writes them back when confirmed. onCreate also starts the WebProc thread,
 * which onDestroy ends, and sets WebProc.bAD from an online config parameter, which later decides
 * what the back key does.
 */
package com.symerix.five;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.symerix.five.net.WebProc;
import com.symerix.five.view.MainView;
import com.qhad.ads.sdk.adcore.Qhad;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {
  	private Dialog SetDlg = null;				// set dialog
   	private MainView myView;
    
    /**
     * The toggles and the 0 to 100 levels shown by the settings dialog's seek bars (max 100). They
     * are public and are only loaded or saved by GetPara and SavePara.
     */
    public boolean bVol;
    public boolean bMusic;
    public int nVol;
    public int nMusic;
    private float fVol;
    
    private Button vs_computer; // 开始游戏
    private Button vs_human; // --网络游戏
    private Button topscore; // --查看排行榜
    private Button setting; // --设置
    private Button help; // --帮助
    private Button exit; // --退出游戏
	/**
	 * This listener and the next two differ only in their extras. Only the human game passes
	 * bNetGame true, and only the ranking button names ScoreActivity as the target.
	 */
	private View.OnClickListener vsComputerListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("strBtnName", "开始游戏");
			intent.putExtra("bNetGame", false);
			intent.putExtra("strActName", GameActivity.class.getName());
			intent.setClass(getApplicationContext(), GgActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener vsHumanListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("strBtnName", "登录网络");
			intent.putExtra("bNetGame", true);
			intent.putExtra("strActName", GameActivity.class.getName());
			intent.setClass(getApplicationContext(), GgActivity.class);
			startActivity(intent);
		}

	};
	
	private View.OnClickListener topscoreListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("strBtnName", "查看排行榜");
			intent.putExtra("bNetGame", false);
			intent.putExtra("strActName", ScoreActivity.class.getName());
			intent.setClass(getApplicationContext(), GgActivity.class);
			startActivity(intent);
		}

	};
	
	private View.OnClickListener settingListener = new View.OnClickListener() {

		public void onClick(View v) {
			ShowSetDlg();
		}

	};
	
	private View.OnClickListener helpListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(intent);
		}

	};
	
	private View.OnClickListener exitListener = new View.OnClickListener() {

		public void onClick(View v) {
			exit();
		}

	};
	
	
	/**
	 * If a key has never been saved, the levels start at 20 and both toggles at true. The key
	 * names must match those written in SavePara.
	 */
	private void GetPara() {
		SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		nVol = settings.getInt("nVol", 20);
		nMusic = settings.getInt("nMusic", 20);
		bVol = settings.getBoolean("bVol", true);
		bMusic = settings.getBoolean("bMusic", true);
	}

	/**
	 * Called only from the settings dialog's OK button. commit writes the values synchronously
	 * before returning.
	 */
	public void SavePara() {
		SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("nVol", nVol);
		editor.putInt("nMusic", nMusic);
		editor.putBoolean("bVol", bVol);
		editor.putBoolean("bMusic", bMusic);
		editor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main1);
		
		vs_computer = (Button) findViewById(R.id.vs_computer);
		 vs_computer.setOnClickListener(vsComputerListener);
		vs_human = (Button) findViewById(R.id.vs_human);
		vs_human.setOnClickListener(vsHumanListener);
		topscore = (Button) findViewById(R.id.topscore);
		topscore.setOnClickListener(topscoreListener);
		setting = (Button) findViewById(R.id.setting);
		setting.setOnClickListener(settingListener);
		help = (Button) findViewById(R.id.help);
		help.setOnClickListener(helpListener);
		exit = (Button) findViewById(R.id.exit);
		exit.setOnClickListener(exitListener);
		
		// Loaded before any dialog can open, so ShowSetDlg always shows the stored values rather
		// than zeros.
		GetPara();
		// Must run before other screens send requests through WebProc.SendMsg. It is paired with
		// WebProc.EndThread in onDestroy.
		WebProc.StartThread();
		// Load the configuration
		MobclickAgent.updateOnlineConfig(this);
		String strad = MobclickAgent.getConfigParams(this, "xiaomiad");
		strad = strad.trim();
		// After trimming, only the exact text "1" turns ads on. For example, " 1 " becomes "1" and
		// sets bAD true, while "0" sets it false.
		if (strad.compareTo("1") == 0)
			WebProc.bAD = true;
		else
			WebProc.bAD = false;
		Qhad.showInterstitial(this,"YOUR_QHAD_AD_SPACE_ID",false);
	}
	
	@Override
	protected void onDestroy() {
		WebProc.EndThread();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches, so the default handling never runs. With bAD set, the
		// quit ad is shown instead of finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (WebProc.bAD)
				QuitPopAd.getInstance().show(this);
			else
				finish();
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			// The menu key opens the same settings dialog as the setting button.
			ShowSetDlg();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setMessage("你真的要退出吗?")
				.setCancelable(false)
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Finishing the activity ends the menu, and onDestroy then stops
								// the WebProc thread.
								finish();
								dialog.cancel();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog menudialog = builder.create();
		menudialog.show();
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/*
	 *  Show Dialog of Set 
	 */
	private void ShowSetDlg() {
		// Each call builds a fresh dialog, so its widgets are reloaded from the fields. Cancelling
		// leaves the fields untouched, which drops any unsaved slider or checkbox changes.
		if(SetDlg!=null)
			SetDlg=null;
		SetDlg=new Dialog(WelcomeActivity.this);
		SetDlg.setContentView(R.layout.myset);
		SetDlg.setTitle("游戏设置");
		CheckBox cbx=(CheckBox)SetDlg.findViewById(R.id.chkVol);
		cbx.setChecked(bVol);
		cbx=(CheckBox)SetDlg.findViewById(R.id.chkMusic);
		cbx.setChecked(bMusic);
		SeekBar sbar=(SeekBar)SetDlg.findViewById(R.id.sekVol);
		sbar.setMax(100);
		sbar.setProgress(nVol);
		sbar=(SeekBar)SetDlg.findViewById(R.id.sekMusic);
		sbar.setMax(100);
		sbar.setProgress(nMusic);
		Button btn=(Button)SetDlg.findViewById(R.id.btncancel);
		btn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				SetDlg.cancel();
			}
			});
		btn=(Button)SetDlg.findViewById(R.id.btnok);
		btn.setOnClickListener(new View.OnClickListener(){

			// Reads the widgets back through SetDlg, which still refers to the dialog being shown
			// because a new one is assigned only on the next call.
			public void onClick(View v) {
				CheckBox cbx=(CheckBox)SetDlg.findViewById(R.id.chkVol);
				bVol=cbx.isChecked();
				cbx=(CheckBox)SetDlg.findViewById(R.id.chkMusic);
				bMusic=cbx.isChecked();
				SeekBar sbar=(SeekBar)SetDlg.findViewById(R.id.sekVol);
				nVol=sbar.getProgress();
				sbar=(SeekBar)SetDlg.findViewById(R.id.sekMusic);
				nMusic=sbar.getProgress();
				SavePara();
				// fVol scales the volume to a fraction, so nVol 20 gives 0.2.
				fVol=((float)nVol)/100;
				SetDlg.cancel();
			}
			});
		SetDlg.show();
	}
}
