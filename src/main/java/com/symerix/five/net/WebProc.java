/*
 * Runs game-server requests on one background looper thread and returns each result to the
 * requester's handler. A caller puts a request code in a Message's arg1 and a GameMsg in obj, then
 * passes it to SendMsg. myHandMsg picks the request method for that code, parses the GameMsg
 * string fields to numbers where needed, and builds a GET URL on strHttp. ProcHttp runs the
 * request, keeps the parsed JSON body in the shared myJson and returns its errno. A reply then
 * goes to GameMsg.hl with the same code, that result and myJson. StartThread must run before
 * SendMsg.
 */
package com.symerix.five.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.symerix.five.GameMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebProc {
	public static boolean bAD = true;
	/**
	 * Request codes carried in arg1 of both the request and the reply.
	 */
	public static final int LOGIN = 1;
	public static final int EXIT = 2;
	public static final int WAITFOR = 3;
	public static final int USERINFO = 4;
	public static final int LUOZI = 5;
	public static final int QUZI = 6;
	public static final int RENSHU = 7;
	public static final int YINQI = 8;
	public static final int RENEW = 9;
	public static final int REZI = 10;
	public static final int MYINFO = 11;
	public static final int RANKINFO = 12;
	
	/**
	 * True while myHandMsg runs on the worker thread; SendMsg reads it from the caller's thread.
	 */
	private static boolean bProcMsg = false;
	/**
	 * Written by myrun on the worker thread and polled by StartThread on another; volatile makes
	 * the write visible so the wait loop ends.
	 */
	private static volatile Handler myHandler = null;
	/**
	 * Holds the last body ProcHttp parsed; a request that fails before parsing leaves the previous
	 * value in place.
	 */
	private static JSONObject myJson = null;
	// The game server; the JVM property five.server points it elsewhere, such as a server on this machine.
	private static final String strHttp = System.getProperty("five.server", "http://game-server.example/");
	
	private static String strLogID = "WebProc";
	/**
	 * Filled by the login and myinfo requests; getMacAddress returns null when its lookup throws.
	 */
	private static String strMacID = "";
	private static String strPhone = "";
	
	public static void StartThread()
	{
		Thread myThread = new Thread(new Runnable(){
			public void run()
			{
				myrun();
			}
		});
		
		// SendMsg may follow at once, so wait until myrun has set the new thread's handler.
		myHandler = null;
		myThread.start();
		while(myHandler == null)
			Thread.yield();
	}
	
	public static void EndThread()
	{
		// Quitting the looper lets Looper.loop in myrun return, which ends the worker thread;
		// before StartThread has run this does nothing.
		if(myHandler != null)
		{
			myHandler.getLooper().quit();
		}
	}
	
	public static void myrun()
	{
		// The looper must exist before the Handler is built so that the Handler binds to this
		// thread; requests then run one at a time here.
		Looper.prepare();
		myHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				myHandMsg(msg);
			}
		};

		// Blocks here, dispatching messages, until EndThread quits the looper.
		Looper.loop();
		
		Log.e(strLogID, "4444444");
	}
	
	protected static InetAddress getLocalInetAddress() 
	{
		InetAddress ip = null;
		try 
		{
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) 
			{
				final Enumeration<InetAddress> en_ip = en_netInterface.nextElement().getInetAddresses();
				while (en_ip.hasMoreElements()) 
				{
					ip = en_ip.nextElement();
					// Skips loopback addresses and any address whose text has a colon, which rules
					// out IPv6 forms; non-matches reset ip to null.
					if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) break;
					else ip = null;
				}
				// ip is non-null only when the inner loop broke on a match, so the first matching
				// address of the first such interface wins; with none, null is returned.
				if (ip != null) return ip;
			}
			} 
			catch (SocketException e) 
			{
				e.printStackTrace();
			}
		
		return ip;
	}

	protected static String getMacAddress()
	{
		StringBuffer buf = new StringBuffer();
		
		try 
		{
			// Any exception here, such as a null address or interface, is caught below and makes
			// the method return null.
			NetworkInterface NIC = NetworkInterface.getByInetAddress(getLocalInetAddress());
			byte[] macBytes = NIC.getHardwareAddress();
			for (int i = 0; i < macBytes.length; i++) 
			{
				if (i != 0) buf.append(':');
				String str = Integer.toHexString(macBytes[i] & 0xFF);
				// 0 + str is int plus String, so a one-digit byte gains a leading zero: 0x0A gives
				// "a", then "0a".
				buf.append(str.length() == 1 ? 0 + str : str);
			}
		} 
	    catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(strLogID, e.toString());
			return null;
		}
		
		// With bytes 0x0A and 0xFF the result is "0A:FF"; Locale.ENGLISH keeps upper-casing the
		// same on every device locale.
		String strMac = buf.toString().toUpperCase(Locale.ENGLISH);

		return strMac;
	}
	
	/**
	 * Returns the reply's errno, or -1000 when the request, the body read, the JSON parse or the
	 * errno and errmsg lookup fails.
	 */
	private static int ProcHttp(JSONObject jsonSend, String strUrl)
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(strUrl);
		HttpResponse response;
		String responseString;
		
		Log.v("xxx", strUrl);
		try 
		{
			response = httpclient.execute(httpget);
		} 
		catch (ClientProtocolException e) 
		{
			Log.e(strLogID, e.toString());
			return -1000;
		}
		catch (IOException e) 
		{
			return -1000;
		}
		
		try 
		{
			responseString = EntityUtils.toString(response.getEntity());
		} 
		catch (ParseException e1) 
		{
			Log.e(strLogID, e1.toString());
			return -1000;
		}
		catch (IOException e1) 
		{
			Log.e(strLogID, e1.toString());
			return -1000;
		}

		int nRet = -1000;
		String strMsg = "";
	
		try 
		{
			myJson = new JSONObject(responseString);
		} 
		catch (JSONException e1) 
		{
			Log.e(strLogID, e1.toString());
			return -1000;
		}
		
		try 
		{
			// Both fields must exist; if either is missing, -1000 is returned even though myJson
			// already holds this reply.
			nRet = myJson.getInt("errno");
			strMsg = myJson.getString("errmsg");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			Log.e(strLogID, e.toString());
			return -1000;
		}		
		
		// A negative errno is logged with the server's message but still returned to the caller.
		if(nRet < 0)
		{
			Log.e(strLogID, strMsg);
		}
		
		return nRet;
	}
	
	private static int myLogin()
	{
		int nRet = -1000;
		try 
		{
			// The model name is URL-encoded so spaces and symbols survive in the query; the MAC
			// string is appended as it is.
			strPhone = URLEncoder.encode(Build.MODEL, "UTF-8");
			strMacID = getMacAddress();
			nRet = ProcHttp(null, strHttp + "login.php?deviceId="+strMacID+"&phone="+strPhone);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			Log.e(strLogID, e.toString());
		}
		
		return nRet;
	}
	
	private static int myExit(int nHid, int nUid)
	{
		// For nHid 12 and nUid 7 this builds exit.php?hid=12&uid=7.
		String strMsg = strHttp + "exit.php?hid=";
		strMsg += String.valueOf(nHid);
		strMsg += "&uid=";
		strMsg += String.valueOf(nUid);
		
		return ProcHttp(null, strMsg);
	}
	
	private static int myWaitfor(int nHid, int nUid)
	{
		String strMsg = strHttp + "waitfor.php?hid=";
		strMsg += String.valueOf(nHid);
		strMsg += "&uid=";
		strMsg += String.valueOf(nUid);
		
		return ProcHttp(null, strMsg);
	}
	
	private static int myUserInfo(int nUid)
	{
		String strMsg = strHttp + "getuer.php?uid=";
		strMsg += String.valueOf(nUid);
		
		return ProcHttp(null, strMsg);
	}
	
	private static int myLuoZi(int nHid, int nUid, String strCont)
	{
		// nUid is sent under the name status, and strCont is appended as given.
		String strMsg = strHttp + "luozi.php?hid=";
		strMsg += String.valueOf(nHid);
		strMsg += "&status=";
		strMsg += String.valueOf(nUid);
		strMsg += "&strcontent=";
		strMsg += strCont;
		
		return ProcHttp(null, strMsg);
	}
	
	private static int myQuZi(int nHid, int nUid, int nCode)
	{
		// nUid goes out as status and nCode as change, e.g. quzi.php?hid=3&status=1&change=5.
		String strMsg = strHttp + "quzi.php?hid=";
		strMsg += String.valueOf(nHid);
		strMsg += "&status=";
		strMsg += String.valueOf(nUid);
		strMsg += "&change=";
		strMsg += String.valueOf(nCode);
		
		return ProcHttp(null, strMsg);
	}
	
	private static int myRenShu(int nHid, int nUid)
	{
		String strMsg = strHttp + "renshu.php?hid=";
		strMsg += String.valueOf(nHid);
		strMsg += "&uid=";
		strMsg += String.valueOf(nUid);
		
		return ProcHttp(null, strMsg);
	}
	
	private static int myYinQi(int nHid, int nUid)
	{
		String strMsg = strHttp + "yinqi.php?hid=";
		strMsg += String.valueOf(nHid);
		strMsg += "&uid=";
		strMsg += String.valueOf(nUid);
		
		return ProcHttp(null, strMsg);
	}
	
	private static int myReNew(int nHid, int nFlag)
	{
		// nFlag is sent as reflag.
		String strMsg = strHttp + "renew.php?hid=";
		strMsg += String.valueOf(nHid);
		strMsg += "&reflag=";
		strMsg += String.valueOf(nFlag);
		
		return ProcHttp(null, strMsg);
	}
	
	private static int myReZi(int nHid, int nUid, int nFlag)
	{
		// nFlag is sent as recnt.
		String strMsg = strHttp + "rezi.php?hid=";
		strMsg += String.valueOf(nHid);
		strMsg += "&uid=";
		strMsg += String.valueOf(nUid);
		strMsg += "&recnt=";
		strMsg += String.valueOf(nFlag);
		
		return ProcHttp(null, strMsg);
	}
	
	private static int myMyInfo()
	{
		// Refreshes the device identifier on each call rather than reusing the one from login.
		strMacID = getMacAddress();

		return ProcHttp(null, strHttp + "myinfo.php?mac="+strMacID);
	}
	
	private static int myRankInfo(int nStart, int nCnt)
	{
		// For nStart 0 and nCnt 20 this builds rank.php?start=0&rowcnt=20.
		String strMsg = strHttp + "rank.php?start=";
		strMsg += String.valueOf(nStart);
		strMsg += "&rowcnt=";
		strMsg += String.valueOf(nCnt);
		
		return ProcHttp(null, strMsg);
	}
	
	/**
	 * Each case reads its inputs from the GameMsg in obj, runs its request and sends the reply to
	 * hl; codes outside 1 to 12 send nothing.
	 */
	private static void myHandMsg(Message msg)
	{	
		if(msg != null)
		{
			bProcMsg = true;
			
			// A new Message is needed because msg still belongs to the looper while it is being
			// dispatched.
			Message msgRet = Message.obtain();
			
			switch(msg.arg1)
			{
			case LOGIN:
				GameMsg gg = (GameMsg) msg.obj;
				msgRet.arg1 = LOGIN;
				msgRet.arg2 = myLogin();
				// myJson is read on this same thread right after the request, so after a
				// successful parse it holds this request's reply.
				msgRet.obj = myJson;
				gg.hl.sendMessage(msgRet);
				break;
			case EXIT:
				GameMsg gg1 = (GameMsg) msg.obj;
				msgRet.arg1 = EXIT;
				msgRet.arg2 = myExit(Integer.valueOf(gg1.str1), Integer.valueOf(gg1.str2));
				msgRet.obj = myJson;
				gg1.hl.sendMessage(msgRet);
				break;
			case WAITFOR:
				GameMsg gg2 = (GameMsg) msg.obj;
				msgRet.arg1 = WAITFOR;
				msgRet.arg2 = myWaitfor(Integer.valueOf(gg2.str1), Integer.valueOf(gg2.str2));
				msgRet.obj = myJson;
				gg2.hl.sendMessage(msgRet);
				break;
			case USERINFO:
				GameMsg gg3 = (GameMsg) msg.obj;
				msgRet.arg1 = USERINFO;
				msgRet.arg2 = myUserInfo(Integer.valueOf(gg3.str1));
				msgRet.obj = myJson;
				gg3.hl.sendMessage(msgRet);
				break;
			case LUOZI:
				GameMsg gg4 = (GameMsg) msg.obj;
				msgRet.arg1 = LUOZI;
				msgRet.arg2 = myLuoZi(Integer.valueOf(gg4.str1), Integer.valueOf(gg4.str2), gg4.str3);
				msgRet.obj = myJson;
				gg4.hl.sendMessage(msgRet);
				break;
			case QUZI:
				GameMsg gg5 = (GameMsg) msg.obj;
				msgRet.arg1 = QUZI;
				msgRet.arg2 = myQuZi(Integer.valueOf(gg5.str1), Integer.valueOf(gg5.str2), Integer.valueOf(gg5.str3));
				msgRet.obj = myJson;
				gg5.hl.sendMessage(msgRet);
				break;
			case RENSHU:
				GameMsg gg6 = (GameMsg) msg.obj;
				msgRet.arg1 = RENSHU;
				msgRet.arg2 = myRenShu(Integer.valueOf(gg6.str1), Integer.valueOf(gg6.str2));
				msgRet.obj = myJson;
				gg6.hl.sendMessage(msgRet);
				break;
			case YINQI:
				GameMsg gg7 = (GameMsg) msg.obj;
				msgRet.arg1 = YINQI;
				msgRet.arg2 = myYinQi(Integer.valueOf(gg7.str1), Integer.valueOf(gg7.str2));
				msgRet.obj = myJson;
				gg7.hl.sendMessage(msgRet);
				break;
			case RENEW:
				GameMsg gg8 = (GameMsg) msg.obj;
				msgRet.arg1 = RENEW;
				msgRet.arg2 = myReNew(Integer.valueOf(gg8.str1), Integer.valueOf(gg8.str2));
				msgRet.obj = myJson;
				gg8.hl.sendMessage(msgRet);
				break;
			case REZI:
				GameMsg gg9 = (GameMsg) msg.obj;
				msgRet.arg1 = REZI;
				msgRet.arg2 = myReZi(Integer.valueOf(gg9.str1), Integer.valueOf(gg9.str2), Integer.valueOf(gg9.str3));
				msgRet.obj = myJson;
				gg9.hl.sendMessage(msgRet);
				break;
			case MYINFO:
				GameMsg gg10 = (GameMsg) msg.obj;
				msgRet.arg1 = MYINFO;
				msgRet.arg2 = myMyInfo();
				msgRet.obj = myJson;
				gg10.hl.sendMessage(msgRet);
				break;
			case RANKINFO:
				GameMsg gg11 = (GameMsg) msg.obj;
				msgRet.arg1 = RANKINFO;
				msgRet.arg2 = myRankInfo(Integer.valueOf(gg11.str1), Integer.valueOf(gg11.str2));
				msgRet.obj = myJson;
				gg11.hl.sendMessage(msgRet);
				break;
			}
		}
		
		// Cleared even for a null msg or an unknown code.
		bProcMsg = false;
	}
	
	// When bisRet is set, the message is dropped while another one is being processed
	public static void SendMsg(Message msg, boolean bisRet)
	{
		if(bisRet)
		{
			if(bProcMsg == true)
			{
				return;
			}
		}

		// Requires StartThread to have run, since myHandler is null before then; messages that are
		// not dropped queue behind the one in progress.
		myHandler.sendMessage(msg);
	}
}
