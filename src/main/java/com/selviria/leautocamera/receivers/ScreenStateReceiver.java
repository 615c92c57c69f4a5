/*
 * Turns the system screen-off and screen-on broadcasts into ScreenStateEvent posts on the default
 * EventBus, so subscribers learn of display changes without registering receivers themselves.
 */
package com.selviria.leautocamera.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selviria.leautocamera.event.ScreenStateEvent;
import com.selviria.leautocamera.utils.Logger;

import de.greenrobot.event.EventBus;

public class ScreenStateReceiver extends BroadcastReceiver{
	
	private static final String TAG="ScreenStateReceiver";

	
	@Override
	public void onReceive(Context context, Intent i) {
		
        // Any action other than screen off or screen on posts nothing.
        if (Intent.ACTION_SCREEN_OFF.equals(i.getAction())) {
        	Logger.e(TAG, "SCREEN_OFF");
        	// The event flag is false for screen off and true for screen on.
        	EventBus.getDefault().post(new ScreenStateEvent(false));
        } else if (Intent.ACTION_SCREEN_ON.equals(i.getAction())) {
        	Logger.e(TAG, "SCREEN_ON");
        	EventBus.getDefault().post(new ScreenStateEvent(true));
        }
		
	}
	
}
