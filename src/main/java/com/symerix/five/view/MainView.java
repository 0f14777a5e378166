/*
 * Shows a menu screen drawn from one background image with three tappable regions, and opens the
 * next screen when a region is tapped. onSizeChanged runs a one-time setup that scales the regions
 * to the view size, pre-renders the background into a bitmap and loads the press sound. A tap
 * plays the sound and records the choice in nSel, so onDraw overlays that region in translucent
 * blue. It also queues a message 250 ms later, and UpData then starts GgActivity with extras
 * naming the target activity and clears nSel. ShowSetDlg edits the sound and music settings in the
 * public fields and hands them to myAct to save.
 */
package com.symerix.five.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.symerix.five.GameActivity;
import com.symerix.five.GgActivity;
import com.symerix.five.R;
import com.symerix.five.ScoreActivity;
import com.symerix.five.WelcomeActivity;

public class MainView extends View{
	
	/**
	 * Delays the launch so the highlight is visible before the next screen opens.
	 */
	private RefreshHandler myTimer = new RefreshHandler();
	/**
	 * Button regions in a 320x480 layout, which LoadPic rescales in place, so that scaling must
	 * happen only once.
	 */
	private Rect rstStart = new Rect(60,218,261,261);
	private Rect rstSet = new Rect(60,290,261,333);
	private Rect rstHelp = new Rect(60,363,261,406);
	private Paint myPaint = new Paint();	
	private Bitmap bitMain;
	private Dialog SetDlg;
	private SoundPool mySound;
	public WelcomeActivity myAct = null;
	/**
	 * nSel holds the tapped region (1, 2 or 3), or -1 when no choice is pending.
	 */
	private int nScreenW, nScreenH,nSel=-1,sndPress;
	/**
	 * Stays true until the first onSizeChanged has loaded the bitmap and sound, and onDraw draws
	 * nothing while it is set.
	 */
	private boolean bLoad = true;
	public boolean bVol,bMusic;
	public int nMusic,nVol;
	private float fVol;
	
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private void LoadMusic(){
		Context cont = this.getContext();		
		// Maps the 0 to 100 setting to SoundPool's 0 to 1 volume, so 50 gives 0.5.
		fVol=nVol/100.0f;
		mySound=new SoundPool(6,AudioManager.STREAM_MUSIC,0);
		if(mySound!=null)
		{
			sndPress = mySound.load(cont, R.raw.menu, 3);//加载所有音效
		}
	}
	/**
	 * Plays only sound ID 0, the menu press, and plays nothing when bVol is off.
	 */
	private void PlaySnd(int nSndID){
		if(bVol){
			if(nSndID==0)		mySound.play(sndPress, fVol, fVol, 3, 0, 1f);	
		}
	}	
	
	/**
	 * Each call builds a new dialog from the myset layout and fills it from the current fields, so
	 * anything changed before Cancel is dropped.
	 */
	public void ShowSetDlg(){
		if(SetDlg!=null)
			SetDlg =null;
		SetDlg = new Dialog(this.getContext());
		SetDlg.setContentView(R.layout.myset);  
		SetDlg.setTitle("游戏设置");
		CheckBox chkVol = (CheckBox)SetDlg.findViewById(R.id.chkVol);
		chkVol.setChecked(bVol);
		CheckBox chkMusic = (CheckBox)SetDlg.findViewById(R.id.chkMusic);
		chkMusic.setChecked(bMusic);
		SeekBar sekBar = (SeekBar)SetDlg.findViewById(R.id.sekVol);
		sekBar.setMax(100);
		sekBar.setProgress(nVol);
		sekBar = (SeekBar)SetDlg.findViewById(R.id.sekMusic);
		sekBar.setMax(100);
		sekBar.setProgress(nMusic);
		Button btnCancel=(Button)SetDlg.findViewById(R.id.btncancel);	
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				SetDlg.cancel();
			}
		});
		Button btnOk=(Button)SetDlg.findViewById(R.id.btnok);	
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Reads the controls back only on OK and then saves through myAct, which must
				// already be set.
				CheckBox chkVol = (CheckBox)SetDlg.findViewById(R.id.chkVol);
				bVol = chkVol.isChecked();				
				CheckBox chkMusic = (CheckBox)SetDlg.findViewById(R.id.chkMusic);
				bMusic = chkMusic.isChecked();
				SeekBar sekBar = (SeekBar)SetDlg.findViewById(R.id.sekVol);
				nVol = sekBar.getProgress();
				sekBar = (SeekBar)SetDlg.findViewById(R.id.sekMusic);
				nMusic = sekBar.getProgress();
				myAct.SavePara();
				// Recomputes the play volume so the next press sound uses the new level.
				fVol=nVol/100.0f;
				SetDlg.cancel();
			}
		});
		SetDlg.show();
	}
	
	class RefreshHandler extends Handler {   
		@Override   
		public void handleMessage(Message msg) {    
			UpData(msg.what);
		}    
		/**
		 * Posts a message with what set to nWhat after a delay given in milliseconds.
		 */
		public void sleep(int nSecond,int nWhat) {    
		    	removeMessages(0);       
		        sendMessageDelayed(obtainMessage(nWhat), nSecond);             
		}    
	};
	/**
	 * Branches on nSel rather than nWhat, and the three choices differ only in the label, network
	 * flag and target class passed to GgActivity.
	 */
	private void UpData(int nWhat){
		Intent intent = new Intent();
		if(nSel==1)
		{			
			intent.putExtra("strBtnName", "开始游戏");
			intent.putExtra("bNetGame", false);
			intent.putExtra("strActName", GameActivity.class.getName());
			intent.setClass(this.getContext(), GgActivity.class);
			myAct.startActivity(intent);	
		}else if(nSel==2)
		{
			intent.putExtra("strBtnName", "登录网络");
			intent.putExtra("bNetGame", true);
			intent.putExtra("strActName", GameActivity.class.getName());
			intent.setClass(this.getContext(), GgActivity.class);
			myAct.startActivity(intent);
		}else if(nSel==3){
			intent.putExtra("strBtnName", "查看排行榜");			
			intent.putExtra("bNetGame", false);
			intent.putExtra("strActName", ScoreActivity.class.getName());
			intent.setClass(this.getContext(), GgActivity.class);
			myAct.startActivity(intent);
		}
		// Clearing nSel removes the highlight on the redraw and lets onTouchEvent accept the next
		// tap.
		nSel=-1;
		postInvalidate();
	}
	/**
	 * Needs nScreenW and nScreenH to be set first.
	 */
	void LoadPic(){
		Resources res = this.getContext().getResources();
		Canvas can;
		myPaint.setAntiAlias(true);
		// scale the button areas from the 320x480 layout to the view size
		rstStart.left=rstStart.left*nScreenW/320;
		rstStart.right=rstStart.right*nScreenW/320;
		// Multiplying before dividing keeps precision. For example, top 218 on an 800-pixel-high
		// view gives 218*800/480 = 363.
		rstStart.top=rstStart.top*nScreenH/480;
		rstStart.bottom=rstStart.bottom*nScreenH/480;	
		rstSet.left=rstSet.left*nScreenW/320;
		rstSet.right=rstSet.right*nScreenW/320;
		rstSet.top=rstSet.top*nScreenH/480;
		rstSet.bottom=rstSet.bottom*nScreenH/480;	
		rstHelp.left=rstHelp.left*nScreenW/320;
		rstHelp.right=rstHelp.right*nScreenW/320;
		rstHelp.top=rstHelp.top*nScreenH/480;
		rstHelp.bottom=rstHelp.bottom*nScreenH/480;	
		// The background is drawn once into this bitmap, so onDraw only has to copy it.
		bitMain=Bitmap.createBitmap(nScreenW, nScreenH,Bitmap.Config.RGB_565);
		can = new Canvas(bitMain);
		Drawable dw = res.getDrawable(R.drawable.main);
		dw.setBounds(0,0,nScreenW, nScreenH);
		dw.draw(can);
	}
    public void onDraw(Canvas canvas) {   
    	super.onDraw(canvas);
    	if(!bLoad){
    		canvas.drawBitmap(bitMain, 0, 0, null);
    		if(nSel==1)
    		{
    			// Alpha 128 draws a half-transparent blue overlay on the chosen button.
    			myPaint.setARGB(128, 0, 0, 255);
    			canvas.drawRect(rstStart, myPaint);
    		}else if(nSel==2)
    		{
    			myPaint.setARGB(128, 0,0, 255);
    			canvas.drawRect(rstSet, myPaint);
    		}else if(nSel==3){
    			myPaint.setARGB(128, 0,0, 255);
    			canvas.drawRect(rstHelp, myPaint);
    		}
    	}
    }
    public void onSizeChanged (int w, int h, int oldw, int oldh){
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Runs the setup only on the first size change, so later resizes keep the first scaled
    	// regions and bitmap.
    	if(bLoad){
    		nScreenW = w;
    		nScreenH = h;
    		LoadPic();
    		LoadMusic();
    		bLoad = false;
    	}
    }
	@Override   
	public boolean onTouchEvent(MotionEvent event){
		// Acts only on finger release and only while no choice is pending, so repeat taps within
		// the 250 ms delay are ignored.
		if(event.getAction()==MotionEvent.ACTION_UP&&nSel==-1)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			if(rstStart.contains(x, y))
			{
				PlaySnd(0);
				nSel=1;
				postInvalidate();
				myTimer.sleep(250, 1);
			}
			else if(rstSet.contains(x, y)){
				PlaySnd(0);
				nSel=2;
				postInvalidate();
				myTimer.sleep(250, 2);
			}else if(rstHelp.contains(x, y)){
				PlaySnd(0);
				nSel=3;
				postInvalidate();
				myTimer.sleep(250, 3);
			}
		}
		// Always consumes the event so the view keeps receiving the gesture's later events.
		return true;
	} 
}
