/*
 * Integer and string codes shared across the player: event numbers, parameter ids, player states,
 * log levels, seek directions, and two enums that map encoder modes to ints. Groups reuse the same
 * small numbers, so a value such as 1 means first-frame-free eos as an event, cache_watermark_ms
 * as a parameter and prepared as a status; the meaning depends on which group the caller passes it
 * as. The codes are plain constants, with no checks tying a value to its group.
 */
package com.ixdeto.sdk.player.util;

public class Constants {
    public static final String TAG = "LePlayer";
    //======player event
    public static final int lec_player_event_prepareDone = 0;
    public static final int lec_player_event_eos = 1;
    public static final int lec_player_event_video_size = 2;
    public static final int lec_player_event_first_frame = 3;
    public static final int lec_player_event_first_pic = 4;
    public static final int lec_player_event_buffering_start = 5;
    public static final int lec_player_event_buffering_end = 6;
    public static final int lec_player_event_seek_completely = 7;
    public static final int lec_player_event_try_soft_decoder = 8;
    public static final int lec_player_event_buffering_update= 9;
    public static final int lec_player_event_network_finished = 10;
    public static final int lec_player_event_low_mem = 11;
    public static final int lec_player_event_push_network_bad = 12;
    public static final int lec_player_event_stop_done = 13;
    public static final int lec_player_event_release_done = 14;

    public static final int lec_player_event_stream_error_miss_audio = 15;
    public static final int lec_player_event_read_stream_timeout = 16;

    /**
     * Error events start at 200, well clear of the 0 to 16 range above.
     */
    public static final int lec_player_event_error_unknown = 200;
    public static final int lec_player_event_error_prepare = 201;
    public static final int lec_player_event_error_decoder = 202;
    public static final int lec_player_event_error_rtmp_nostream = 203;
    public static final int lec_player_event_error_recorderopen = 204;


    //==========推流事件==========
    public static final int lec_player_event_push= 500;
    public static final int lec_player_event_recorder_ErrorOther= 607;
    public static final int lec_player_event_recorder_ErrorNetwork= 609;


















    //==========parameters setting=========
    public static final int lec_player_parameter_precache_ms =0;
    public static final int lec_player_parameter_cache_watermark_ms =1;
    public static final int lec_player_parameter_max_cache_ms = 4;
    public static final int lec_player_parameter_window_changed = 5;

    public static final int lec_player_parameter_decoder_software = 3;
    public static final int lec_player_parameter_element = 2;
    public static final int lec_player_parameter_start_auto = 6;
    public static final int lec_player_parameter_loop_play = 7;
    public static final int lec_player_parameter_mem_protect = 8;
    public static final int lec_player_parameter_max_delay_ms = 9;



    /**
     * Statistics ids sit at 100 and up, and the version, log level and port ids at 300 and up,
     * apart from the 0 to 9 settings.
     */
    public static final int lec_player_parameter_statis_fps = 100;  //统计-渲染帧率
    public static final int lec_player_parameter_statis_download_speed = 101;   //统计-下载速度

    public static final int lec_player_parameter_version = 300;
    public static final int lec_player_parameter_log_level = 301;
    public static final int lec_player_parameter_http_port = 302;

    /**
     * Unlike its neighbours this is a String key, not a numeric id.
     */
    public static final String PLAY_PROXY_URL  = "http_proxy";

    /**
     * Error codes 800 and 801 lie outside every event range above.
     */
    public static final int ERROR_URL_IS_NULL = 800;
    public static final int ERROR_LECPLAYER_IS_NULL = 801;


    //==========player status=========
    public static final int lec_player_status_init = 0;
    public static final int lec_player_status_prepared = 1;
    public static final int lec_player_status_playing = 2;
    public static final int lec_player_status_paused = 3;
    public static final int lec_player_status_stoped = 4;
    public static final int lec_player_status_eos = 5;
    public static final int lec_player_status_error = 6;




    //===========日志输出级别===================
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_WARNING = 4;
    public static final int LOG_LEVEL_ERROR = 8;
    public static final int LOG_LEVEL_FATAL = 16;

    //Seek方向
    public static final int SEEK_FLAG_PRE = 0;
    public static final int SEEK_FLAG_NXT = 1;

    /**
     * Each constant overrides getType, and here the value equals the constant's ordinal: HARD 0,
     * SOFT 1, OFFSCREEN 2.
     */
    public static enum EncodeType{
        HARD {
            @Override
            public int getType() {
                return 0;
            }
        },
        SOFT {
            @Override
            public int getType() {
                return 1;
            }
        },
        OFFSCREEN {
            @Override
            public int getType() {
                return 2;
            }
        };
        public abstract int getType();
    }

    /**
     * index() does not follow declaration order: HARD is ordinal 0 but index 1, SOFT ordinal 1 but
     * index 0, so ordinal() and index() swap those two; only RTSP2RTMP matches at 2.
     */
    public static enum PushEncodeType{
        HARD {
            @Override
            public int index() {
                return 1;
            }
        },
        SOFT {
            @Override
            public int index() {
                return 0;
            }
        },
        RTSP2RTMP {
            @Override
            public int index() {
                return 2;
            }
        };
        public abstract int index();
    }

}
