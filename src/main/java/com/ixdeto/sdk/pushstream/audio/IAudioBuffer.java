/*
 * Audio capture that feeds an IPushStreamLive and reports to a listener; polling is started and
 * stopped explicitly.
 */
package com.ixdeto.sdk.pushstream.audio;

import com.ixdeto.sdk.pushstream.callback.OnPushStreamCallbackListener;
import com.ixdeto.sdk.pushstream.live.IPushStreamLive;

/**
 * 声音采集
 */
public interface IAudioBuffer {
	void setPushStreamLive(IPushStreamLive pushStreamLive);
	void setRecordListener(OnPushStreamCallbackListener listener);
	void startPolling();
	void stopPolling();
}
