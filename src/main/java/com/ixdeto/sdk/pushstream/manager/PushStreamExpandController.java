/*
 * Singleton controller that extends the base push-stream controller with a choice of source type
 * at init time. The listener given to setOnPushStreamCallbackListener is kept here as well as in
 * the parent, so the five-argument init can hand it to an external proxy. Call the setter before
 * that init, or the proxy receives null. Every init ends by moving the state to INIT.
 */
package com.ixdeto.sdk.pushstream.manager;

import android.content.Context;

import com.ixdeto.sdk.pushstream.IPushStreamProxy;
import com.ixdeto.sdk.pushstream.PushStreamController;
import com.ixdeto.sdk.pushstream.callback.OnPushStreamCallbackListener;
import com.ixdeto.sdk.pushstream.util.Constants;

public class PushStreamExpandController extends PushStreamController {
	private static PushStreamExpandController controller;
	private static Context mContext;
	private  OnPushStreamCallbackListener onPushStreamCallbackListener;
	public static enum PushStreamType{
		LEHAI,
		GOPRO,
		DAJIANG
	}

	private PushStreamExpandController() {
	}

	/**
	 * Synchronized so that two threads which both saw a null instance in getInstance still build
	 * only one, because the second finds it already set.
	 */
	private synchronized static void create() {
		if (controller == null)
			controller = new PushStreamExpandController();
	}

	public static PushStreamExpandController getInstance() {
		if (controller == null)
			create();
		return controller;
	}
	
	
	@Override
	public void setOnPushStreamCallbackListener(OnPushStreamCallbackListener listener) {
		super.setOnPushStreamCallbackListener(listener);
		onPushStreamCallbackListener = listener;
	}

	/**
	 * Runs the parent init whatever source type is passed; pushStreamType is not read here.
	 */
	public void init(Context context,PushStreamType pushStreamType,int id, Constants.EncodeType encodeType){
		mContext = context;
		super.init(context,id, encodeType);
		setState(Constants.State.INIT);
	}
	public void init(Context context,PushStreamType pushStreamType,int id, Constants.EncodeType encodeType,IPushStreamProxy pushStreamProxy){
		mContext = context;
		// LEHAI uses the parent's own pipeline, and DAJIANG wires, initialises and installs the
		// supplied proxy. GOPRO and any other value set nothing up but still reach the INIT state
		// below.
		switch (pushStreamType) {
		case LEHAI:
			super.init(context, id, encodeType);
			break;
		case DAJIANG:
			pushStreamProxy.setOnPushStreamCallbackListener(onPushStreamCallbackListener);
			pushStreamProxy.initComponents();
			setPushStreamProxy(pushStreamProxy);
			break;
		default:
			break;
		}
		
		setState(Constants.State.INIT);
	}
	public void init(Context context,PushStreamType pushStreamType, Constants.EncodeType encodeType){
		// Passes -1 as the id to the four-argument init.
		init(context,pushStreamType,-1,encodeType);
	}
	
	
	
}
