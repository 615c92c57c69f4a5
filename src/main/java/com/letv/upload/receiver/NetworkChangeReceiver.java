/*
 * Tracks the device's connection class (none, wifi, 2G, or 3G for every other mobile type) and
 * reacts to connectivity broadcasts. The constructor records the starting class. Each connectivity
 * broadcast reclassifies the active network and compares it with the stored class, showing a toast
 * when the device moves onto mobile data from wifi or from no network. The stored class is updated
 * only while some network is present, so after a drop it still holds the type that was in use
 * before.
 */
package com.letv.upload.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class NetworkChangeReceiver extends BroadcastReceiver
{
	protected int currentNetType;
	protected Context mActivity;
	protected final String TAG = getClass().getSimpleName();

	public final static int NETTYPE_NO = 0;		//没有网络
	public final static int NETTYPE_WIFI = 1;
	public final static int NETTYPE_2G = 2;
	public final static int NETTYPE_3G = 3; 	//3G以及其他LTE等

	public NetworkChangeReceiver(Context mContext)
	{
		// The placeholder -1 is replaced two lines below by the classified starting network.
		this.currentNetType = -1;
		mActivity = mContext;
		setCurrentNetworkStatus(getNetType(mContext));
		Log.i("netwatch", "-------->currentNetType="+currentNetType);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		{
			networkHandle(context);
		}
	}

	private void networkHandle(Context context)
	{
		int nettype = getNetType(context);
		Log.i("netwatch", "NetworkChangeReceiver---->networkHandle();");
		if (NETTYPE_2G == nettype || NETTYPE_3G == nettype)
		{ // 当前为2G/3G且上一次的网络状态是Wifi或无网时
			if (currentNetType == NETTYPE_WIFI || currentNetType == NETTYPE_NO)
			{
				// 弹窗提示
				Toast.makeText(context, "网络已变更为2G/3G", 0).show();
			}

		}
		else if (nettype == NETTYPE_WIFI)
		{

		}
		else if (nettype == NETTYPE_NO)
		{
			if (currentNetType != NETTYPE_NO)
			{
				Log.i("netwatch", "------->有网变无网------UploadManager.getInStance(context).pauseAllJob();");
			}
		}

		// Example: wifi, then no network, then 3G. The drop leaves wifi stored, so the 3G event
		// shows the toast. For 3G, then a drop, then 3G again, no toast is shown.
		if(nettype != NETTYPE_NO)
		{
			currentNetType = nettype;
		}
	}

	/** 判断网络类型
	 * 无网、wifi和2G以外的都定义为3G网
	 */
	private int getNetType(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A missing or unavailable active network counts as none.
		if (info != null && info.isAvailable())
		{
			if (ConnectivityManager.TYPE_WIFI == info.getType())
			{
				return NETTYPE_WIFI;
			} else
			{
				TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				int subType = telManager.getNetworkType();
				switch (subType)
				{
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return NETTYPE_2G;
				default:
					return NETTYPE_3G;
				}
			}
		}

		return NETTYPE_NO;
	}

	//获取当前网络状态
	public int getCurrentNetworkStatus()
	{
		return currentNetType;
	}

	public void setCurrentNetworkStatus(int cStatus)
	{
		currentNetType = cStatus;
	}
}
