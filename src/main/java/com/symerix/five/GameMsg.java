/*
 * Request payload for WebProc.SendMsg: three string arguments and the Handler that receives the
 * reply.
 */
package com.symerix.five;

import android.os.Handler;

public class GameMsg {
	public String str1;
	public String str2;
	public String str3;
	public Handler hl;
}
