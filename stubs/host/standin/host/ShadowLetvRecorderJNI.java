/*
 * Stand-in for the native recorder (fdk-aac, ffmpeg_neon, recorder, transmitter) behind
 * com.letv.whatslive.jni.LetvRecorderJNI, a codec that can't run here: a Robolectric shadow (named in
 * robolectric.properties). It encodes and sends nothing; it opens on an rtmp:// URL (anything else fails
 * as the native open does), accepts the frames and samples the Java side feeds while open, and counts
 * them into the ReportInfo that getReportInfo fills.
 */
package standin.host;

import com.letv.whatslive.jni.LetvRecorderJNI;
import com.letv.whatslive.jni.ReportInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LetvRecorderJNI.class)
public class ShadowLetvRecorderJNI {

    private String url;
    private long openedAt;
    private final ReportInfo counts = new ReportInfo();

    @Implementation
    public int open(String descUrl, Boolean notNeedWriteHead, int outFps, int rate) {
        if (descUrl == null || !descUrl.startsWith("rtmp://")) {
            return -1;
        }
        url = descUrl;
        openedAt = System.currentTimeMillis();
        return 0;
    }

    @Implementation
    public int close() {
        url = null;
        return 0;
    }

    @Implementation
    public synchronized int supplyVideoFrame(byte[] data, long size, long timeStamp) {
        if (url == null) {
            return -1;
        }
        if (counts.video_total_frame == 0) {
            counts.send_first_frame_time = System.currentTimeMillis() - openedAt;
        }
        counts.frame_all_count++;
        counts.video_total_frame++;
        counts.push_total_bytes += size;
        return 0;
    }

    @Implementation
    public int supplyEncodedVideoFrame(byte[] data, long size, long timeStamp, int flag) {
        return supplyVideoFrame(data, size, timeStamp);
    }

    @Implementation
    public synchronized int supplyAudioSamples(byte[] data, long size, long timeStamp) {
        if (url == null) {
            return -1;
        }
        counts.audio_total_frame++;
        counts.push_total_bytes += size;
        return 0;
    }

    @Implementation
    public synchronized ReportInfo getReportInfo(ReportInfo info) {
        info.frame_all_count = counts.frame_all_count;
        info.frame_loss_count = counts.frame_loss_count;
        info.video_total_frame = counts.video_total_frame;
        info.audio_total_frame = counts.audio_total_frame;
        info.push_total_bytes = counts.push_total_bytes;
        info.push_total_time = openedAt == 0 ? 0 : (System.currentTimeMillis() - openedAt) / 1000;
        info.send_first_frame_time = counts.send_first_frame_time;
        return info;
    }
}
