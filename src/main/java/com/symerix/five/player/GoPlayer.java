package com.symerix.five.player;

import org.json.JSONObject;

public class GoPlayer {
	public int nID;
	public String strName;
	public int nLevel;
	public String strlevel;
	public int nScore;
	public int nPaiMin;
	public int nBlack;
	public int nBlackWin;
	public int nWhite;
	public int nWhiteWin;
	public String strEmail;
	public String strQQ;
	public int nInNum;
	public String strDevice;
	public int nOnTime;//是否在线
	public int nColor; 

	public static GoPlayer GetUser(JSONObject objNet) {
		GoPlayer tt=new GoPlayer();
		
		// A missing key or non-numeric value stops parsing there; unread fields keep 0 or null,
		// and a partly filled player is still returned, never null.
		try {
			tt.nID=Integer.valueOf(objNet.getString("id"));
			tt.strName=objNet.getString("name");
			tt.nScore=Integer.valueOf(objNet.getString("score"));
			
			// Bands are 100 wide with strict >: score 901 gives level 9, 900 gives 8, 0 gives 0,
			// -1 gives -1, -700 and below give -8.
			if (tt.nScore>900) {
				tt.nLevel=9;
			} else if (tt.nScore>800) {
				tt.nLevel=8;
			} else if (tt.nScore>700) {
				tt.nLevel=7;
			} else if (tt.nScore>600) {
				tt.nLevel=6;
			} else if (tt.nScore>500) {
				tt.nLevel=5;
			} else if (tt.nScore>400) {
				tt.nLevel=4;
			} else if (tt.nScore>300) {
				tt.nLevel=3;
			} else if (tt.nScore>200) {
				tt.nLevel=2;
			} else if (tt.nScore>100) {
				tt.nLevel=1;
			} else if (tt.nScore>-1) {
				tt.nLevel=0;
			} else if (tt.nScore>-100) {
				tt.nLevel=-1;
			} else if (tt.nScore>-200) {
				tt.nLevel=-2;
			} else if (tt.nScore>-300) {
				tt.nLevel=-3;
			} else if (tt.nScore>-400) {
				tt.nLevel=-4;
			} else if (tt.nScore>-500) {
				tt.nLevel=-5;
			} else if (tt.nScore>-600) {
				tt.nLevel=-6;
			} else if (tt.nScore>-700) {
				tt.nLevel=-7;
			} else { 
				tt.nLevel=-8;
			} 

			// Level is already set here, so it survives a failure below.
			tt.nBlack=Integer.valueOf(objNet.getString("black"));
			tt.nBlackWin=Integer.valueOf(objNet.getString("blackwin"));
			tt.nWhite=Integer.valueOf(objNet.getString("white"));
			tt.nWhiteWin=Integer.valueOf(objNet.getString("whitewin"));
		
			tt.strEmail=objNet.getString("email");
			tt.strQQ=objNet.getString("qq");
			tt.nInNum=Integer.valueOf(objNet.getString("innum"));
			tt.strDevice  =objNet.getString("indevice");
			tt.nOnTime=Integer.valueOf(objNet.getString("ontime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tt;
	}
}
