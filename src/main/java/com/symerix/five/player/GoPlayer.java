/*
 * Builds a player record from a JSON object whose values are all strings, parsing the numeric ones
 * with Integer.valueOf and deriving a level from the score.
 */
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

	/**
	 * A missing key or a non-numeric value throws partway through; the exception is caught and
	 * printed, and the partly filled player is still returned, with the later fields left at 0 or
	 * null. The method never returns null.
	 */
	public static GoPlayer GetUser(JSONObject objNet) {
		GoPlayer player=new GoPlayer();
		
		try {
			player.nID=Integer.valueOf(objNet.getString("id"));
			player.strName=objNet.getString("name");
			player.nScore=Integer.valueOf(objNet.getString("score"));
			
			// Level steps by 100 points and is capped at 9 and -8. For example, 950 gives 9, 350
			// gives 3, scores 0 through 100 give 0, -1 gives -1, -150 gives -2, and anything at or
			// below -700 gives -8.
			if (player.nScore>900) {
				player.nLevel=9;
			} else if (player.nScore>800) {
				player.nLevel=8;
			} else if (player.nScore>700) {
				player.nLevel=7;
			} else if (player.nScore>600) {
				player.nLevel=6;
			} else if (player.nScore>500) {
				player.nLevel=5;
			} else if (player.nScore>400) {
				player.nLevel=4;
			} else if (player.nScore>300) {
				player.nLevel=3;
			} else if (player.nScore>200) {
				player.nLevel=2;
			} else if (player.nScore>100) {
				player.nLevel=1;
			} else if (player.nScore>-1) {
				player.nLevel=0;
			} else if (player.nScore>-100) {
				player.nLevel=-1;
			} else if (player.nScore>-200) {
				player.nLevel=-2;
			} else if (player.nScore>-300) {
				player.nLevel=-3;
			} else if (player.nScore>-400) {
				player.nLevel=-4;
			} else if (player.nScore>-500) {
				player.nLevel=-5;
			} else if (player.nScore>-600) {
				player.nLevel=-6;
			} else if (player.nScore>-700) {
				player.nLevel=-7;
			} else { 
				player.nLevel=-8;
			} 

			player.nBlack=Integer.valueOf(objNet.getString("black"));
			player.nBlackWin=Integer.valueOf(objNet.getString("blackwin"));
			player.nWhite=Integer.valueOf(objNet.getString("white"));
			player.nWhiteWin=Integer.valueOf(objNet.getString("whitewin"));
		
			player.strEmail=objNet.getString("email");
			player.strQQ=objNet.getString("qq");
			player.nInNum=Integer.valueOf(objNet.getString("innum"));
			player.strDevice  =objNet.getString("indevice");
			player.nOnTime=Integer.valueOf(objNet.getString("ontime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return player;
	}
}
