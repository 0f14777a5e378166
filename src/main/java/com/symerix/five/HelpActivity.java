/*
 * Shows the fixed text in strHelp inside the myHelp TextView of the help layout, full screen and
 * without a title bar. Both window settings are applied before setContentView, since
 * requestWindowFeature fails once content has been added.
 */
package com.symerix.five;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class HelpActivity extends Activity 
{
    private String strHelp="\n"+
    		"游戏帮助"+"\n\n"+
    		"五子棋的棋具与围棋相同，棋子分为黑白两色，"+
    		"棋盘为15×15，棋子放置于棋盘线交叉点上。"+
    		"两人对局，各执一色，轮流下一子，先将横、"+
    		"竖或斜线的5个或5个以上同色棋子连成不间断的一排者为胜。";
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);  
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);  
        ((TextView)this.findViewById(R.id.myHelp)).setText(strHelp);
    }

}
