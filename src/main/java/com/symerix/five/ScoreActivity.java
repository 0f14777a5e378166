package com.symerix.five;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.symerix.five.net.WebProc;
import com.symerix.five.player.GoPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaderboard screen. onCreate sends two requests, and their replies arrive on myHandler. One
 * reply fills the player's own panel; the other fills the ranked list.
 */
public class ScoreActivity extends Activity {
	private GoPlayer pme;
	/**
	 * Players are kept in the order the server returned them. A player's index here plus one is
	 * the rank shown in the list and in the detail dialog. 50 is only the initial capacity.
	 */
	private ArrayList<GoPlayer> myHaveGame=new ArrayList<GoPlayer>(50);
	private ListView myList;
	private Handler myHandler;
	private EfficientAdapter myAdapter;
	
	/**
	 * Appends every entry it can parse to myHaveGame without clearing it first. A null array adds
	 * nothing.
	 */
	private void ProcJsonAry(JSONArray retary) {
		if (retary == null)
			return;
		for (int i = 0; i < retary.length(); i++) {
			JSONObject thisobj;
			try {
				// A JSONException on one entry is logged and skips only that entry, so later
				// entries move up one rank.
				thisobj = (JSONObject) retary.get(i);
				GoPlayer newgp = GoPlayer.GetUser(thisobj);
				// Levels above zero print as that number followed by wanjiaduan. Zero and below
				// print 1 - nLevel followed by wanjiaji, so 0 becomes 1 and -4 becomes 5.
				if (newgp.nLevel > 0)
					newgp.strlevel = String.valueOf(newgp.nLevel) + getResources().getString(R.string.wanjiaduan);
				else {
					newgp.strlevel = String.valueOf(1 - newgp.nLevel) + getResources().getString(R.string.wanjiaji);
				}
				myHaveGame.add(newgp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Fills the own-stats panel from pme. The level text must already be built in strlevel.
	 */
	private void ShowMyInfo() {
		// ID
		TextView txt = (TextView) findViewById(R.id.sctxtDevice);
		txt.setText(pme.strDevice);
		// my rank
		txt = (TextView) findViewById(R.id.sctxtRank);
		String str1;
		// This rank comes from the "bigrow" value of the reply, not from a list position.
		str1 = String.valueOf(pme.nPaiMin);	
	    	txt.setText(str1);
		// my level
		txt = (TextView) findViewById(R.id.sctxtDenji);
		txt.setText(pme.strlevel);
		// my score
		txt = (TextView) findViewById(R.id.sctxtScore);
		txt.setText(String.valueOf(pme.nScore));
		int nTotal = pme.nBlack + pme.nWhite;
		int nWinTotal = pme.nBlackWin + pme.nWhiteWin;
		int nWinRatio = 0;
		// Integer division truncates, so 2 wins in 3 games gives 66. With no games the ratio stays
		// 0 instead of dividing by zero.
		if (nTotal > 0)
			nWinRatio = nWinTotal * 100 / nTotal;
		// Total
		txt = (TextView) findViewById(R.id.sctxtTotal);
		txt.setText(String.valueOf(nTotal) + "  ");
		// Win
		txt = (TextView) findViewById(R.id.sctxtWin);
		txt.setText(String.valueOf(nWinTotal) + "  ");
		// Ratio
		txt = (TextView) findViewById(R.id.sctxtRatio);
		txt.setText(String.valueOf(nWinRatio) + "%");
		// white Total
		txt = (TextView) findViewById(R.id.sctxtTotalW);
		txt.setText(String.valueOf(pme.nWhite) + "  ");
		// white Win
		txt = (TextView) findViewById(R.id.sctxtWinW);
		txt.setText(String.valueOf(pme.nWhiteWin) + "  ");
		// white ratio
		txt = (TextView) findViewById(R.id.sctxtRatioW);
		// Each colour's ratio counts only that colour's games; zero games shows 0%.
		if (pme.nWhite > 0) {
			nWinTotal = pme.nWhiteWin;
			nWinRatio = nWinTotal * 100 / pme.nWhite;
			txt.setText(String.valueOf(nWinRatio) + "%");
		}
		else
			txt.setText("0%");
		// black total
		txt = (TextView) findViewById(R.id.sctxtTotalB);
		txt.setText(String.valueOf(pme.nBlack) + "  ");
		// black win
		txt = (TextView) findViewById(R.id.sctxtWinB);
		txt.setText(String.valueOf(pme.nBlackWin) + "  ");
		// black ratio
		txt = (TextView) findViewById(R.id.sctxtRatioB);
		if (pme.nBlack > 0) {
			nWinTotal = pme.nBlackWin;
			nWinRatio = nWinTotal * 100 / pme.nBlack;
			txt.setText(String.valueOf(nWinRatio) + "%");
		}
		else
			txt.setText("0%");
	}
	
	/**
	 * Kept in a field so the OK listener can dismiss it. Each row click builds a new dialog and
	 * replaces it.
	 */
	private Dialog dlgScore=null;
	private void btnStartClick(View v) {
		// The tag is the row position set in getView, so it indexes myHaveGame directly.
		final int nPos = (Integer) v.getTag();
		GoPlayer play = myHaveGame.get(nPos);
		dlgScore = new Dialog(ScoreActivity.this);
		dlgScore.setContentView(R.layout.dlgscore);
		dlgScore.setTitle(R.string.app_name);
		// ID
		TextView txt = (TextView) dlgScore.findViewById(R.id.sctxtDevice);
		txt.setText(play.strDevice);
		// my rank
		txt = (TextView)dlgScore.findViewById(R.id.sctxtRank);
		String str1;
		// Rank here is derived from the list position, unlike ShowMyInfo, which uses nPaiMin.
		str1 = String.valueOf(nPos + 1);	
	    txt.setText(str1);
	    // level
	    txt = (TextView)dlgScore.findViewById(R.id.sctxtDenji);
	    txt.setText(play.strlevel);
	    // score
	    txt = (TextView)dlgScore.findViewById(R.id.sctxtScore);
	    txt.setText(String.valueOf(play.nScore));
	    int nTotal = play.nBlack + play.nWhite;
	    int nWinTotal = play.nBlackWin + play.nWhiteWin;
	    int nWinRatio = 0;
		if (nTotal > 0)
			nWinRatio = nWinTotal * 100 / nTotal;
		// Total
		txt = (TextView) dlgScore.findViewById(R.id.sctxtTotal);
		txt.setText(String.valueOf(nTotal) + "  ");
		// Win
		txt = (TextView) dlgScore.findViewById(R.id.sctxtWin);
		txt.setText(String.valueOf(nWinTotal) + "  ");
		// Ratio
		txt = (TextView) dlgScore.findViewById(R.id.sctxtRatio);
		txt.setText(String.valueOf(nWinRatio) + "%");
		// white Total
		txt = (TextView) dlgScore.findViewById(R.id.sctxtTotalW);
		txt.setText(String.valueOf(play.nWhite) + "  ");
		// white Win
		txt = (TextView) dlgScore.findViewById(R.id.sctxtWinW);
		txt.setText(String.valueOf(play.nWhiteWin) + "  ");
		// white ratio
		txt = (TextView) dlgScore.findViewById(R.id.sctxtRatioW);
		if (play.nWhite > 0) {
			nWinTotal = play.nWhiteWin;
			nWinRatio = nWinTotal * 100 / play.nWhite;
			txt.setText(String.valueOf(nWinRatio) + "%");
		}
		else
			txt.setText("0%");
		// black total
		txt = (TextView) dlgScore.findViewById(R.id.sctxtTotalB);
		txt.setText(String.valueOf(play.nBlack) + "  ");
		// black win
		txt = (TextView) dlgScore.findViewById(R.id.sctxtWinB);
		txt.setText(String.valueOf(play.nBlackWin) + "  ");
		// black ratio
		txt = (TextView) dlgScore.findViewById(R.id.sctxtRatioB);
		if (play.nBlack > 0) {
			nWinTotal = play.nBlackWin;
			nWinRatio = nWinTotal * 100 / play.nBlack;
			txt.setText(String.valueOf(nWinRatio) + "%");
		}
		else
			txt.setText("0%");

		Button btn=(Button)dlgScore.findViewById(R.id.btnscok);
		btn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				dlgScore.dismiss();
			}
			});
		dlgScore.show();

	}

	private class ViewHolder {
		TextView txtRank;
		TextView text;
		TextView txtDenJi;
		TextView txtScore;
		Button btnStart;
	}
	
	private void myHandMsg(Message msg) {
		// Dispatches on the request code set in onCreate: RANKINFO is the score list, MYINFO the own
		// info.
		// Only replies whose arg2 is 1 are processed.
		switch (msg.arg1) {
		case WebProc.RANKINFO:
			JSONObject obj = (JSONObject) msg.obj;
			if (msg.arg2 == 1) {
				JSONArray retary=null;
				try {
					retary = obj.getJSONArray("ret");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A new adapter is set after each parsed list. A reply without a "ret" array
				// leaves the list as it was.
				if(retary!=null)
				{
					ProcJsonAry(retary);
					myAdapter=new EfficientAdapter(this);
					myList.setAdapter(myAdapter);
				}
			}
			break;
		case WebProc.MYINFO:
			JSONObject objm = (JSONObject) msg.obj;
			if (msg.arg2 == 1) {
				GoPlayer newgp=null;
				JSONObject ret;
				try {
					ret = objm.getJSONObject("ret");
					newgp=GoPlayer.GetUser(ret);
					// Same level encoding as ProcJsonAry.
					if (newgp.nLevel <= 0)
						newgp.strlevel = String.valueOf(1 - newgp.nLevel) + getResources().getString(R.string.wanjiaji);
					else
						newgp.strlevel = String.valueOf(newgp.nLevel) + getResources().getString(R.string.wanjiaduan);
					// "bigrow" arrives as a string and is parsed into the rank that ShowMyInfo
					// displays.
					newgp.nPaiMin=Integer.valueOf(objm.getString("bigrow"));
					pme=newgp;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A reply without "ret" or "bigrow" leaves pme unset and the panel empty.
				if (pme != null)
					ShowMyInfo();
			}
			break;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window settings must come before setContentView, because requestWindowFeature fails
		// once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.top);
		// Created on the main thread, so handleMessage runs there and myHandMsg may update views.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				myHandMsg(msg);
			}
		};
		myList = (ListView) findViewById(R.id.gamelist);
		// get my info
		GameMsg gameMsg1 = new GameMsg();
		// Each request carries myHandler in hl. The arg1 codes must match the cases in myHandMsg.
		gameMsg1.hl = myHandler;
		Message newmsg1 = Message.obtain();
		newmsg1.arg1 = WebProc.MYINFO;
		newmsg1.obj = gameMsg1;
		WebProc.SendMsg(newmsg1, false);
		// get the score list
		GameMsg gameMsg = new GameMsg();
		gameMsg.hl = myHandler;
		gameMsg.str1 = String.valueOf(0);
    	gameMsg.str2 = String.valueOf(99);
		Message newmsg = Message.obtain();
		newmsg.arg1 = WebProc.RANKINFO;
		newmsg.obj = gameMsg;
		WebProc.SendMsg(newmsg, false);
		
	}	

	/*
	 * listview adapter
	 */

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap mIcon1;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);

			// Icons bound to the rows.
			mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bbtou);

		}

		/**
		 * The number of items in the list is determined by the number of players
		 * in our list.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return myHaveGame.size();
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			// Returns the position, not the player; callers index myHaveGame themselves.
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls to findViewById() on each row.
			final ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to re-inflate it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text2, null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.txtRank = (TextView) convertView.findViewById(R.id.txtNum);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.txtDenJi = (TextView) convertView.findViewById(R.id.txt_denji);
				holder.txtScore = (TextView) convertView.findViewById(R.id.txt_score);
				holder.btnStart = (Button) convertView.findViewById(R.id.l1_start);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the row's views.
				holder = (ViewHolder) convertView.getTag();

			}

			// Bind the data efficiently with the holder.

			GoPlayer play = myHaveGame.get(position);
			holder.txtRank.setText(String.valueOf(position + 1));
			holder.text.setText(play.strDevice);
			holder.txtDenJi.setText(play.strlevel);
			holder.txtScore.setText(String.valueOf(play.nScore) + getResources().getString(R.string.topfen));
			// A recycled row gets its new position here, and btnStartClick reads this tag to pick
			// the player.
			holder.btnStart.setTag(position);

			holder.btnStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnStartClick(v);
				}
			});

			return convertView;
		}

	}

}
