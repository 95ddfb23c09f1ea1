package com.app.telenorba;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int slide_in_left=0x7f040000;
        public static final int slide_in_right=0x7f040001;
        public static final int slide_out_left=0x7f040002;
        public static final int slide_out_right=0x7f040003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int denied=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int mediacontroller_bg=0x7f020002;
        public static final int mediacontroller_pause01=0x7f020003;
        public static final int mediacontroller_pause02=0x7f020004;
        public static final int mediacontroller_pause_button=0x7f020005;
        public static final int mediacontroller_play01=0x7f020006;
        public static final int mediacontroller_play02=0x7f020007;
        public static final int mediacontroller_play_button=0x7f020008;
        public static final int mediacontroller_seekbar=0x7f020009;
        public static final int mediacontroller_seekbar01=0x7f02000a;
        public static final int mediacontroller_seekbar02=0x7f02000b;
        public static final int mediacontroller_seekbar_thumb=0x7f02000c;
        public static final int pause=0x7f02000d;
        public static final int play=0x7f02000e;
        public static final int splash=0x7f02000f;
        public static final int tv=0x7f020010;
        public static final int volume=0x7f020011;
        public static final int volume_off=0x7f020012;
    }
    public static final class id {
        public static final int getStream_status=0x7f080006;
        public static final int login_status_message=0x7f080007;
        public static final int mediacontroller_file_name=0x7f080005;
        public static final int mediacontroller_play_pause=0x7f080001;
        public static final int mediacontroller_seekbar=0x7f080004;
        public static final int mediacontroller_time_current=0x7f080002;
        public static final int mediacontroller_time_total=0x7f080003;
        public static final int playerLayout=0x7f080008;
        public static final int player_control=0x7f08000a;
        public static final int player_volume=0x7f08000c;
        public static final int surface_view=0x7f080009;
        public static final int toggle_pause=0x7f08000b;
        public static final int volumeBar=0x7f08000d;
        public static final int webErrorPage=0x7f080000;
    }
    public static final class layout {
        public static final int error_page=0x7f030000;
        public static final int mediacontroller=0x7f030001;
        public static final int splash_screen=0x7f030002;
        public static final int videoview=0x7f030003;
    }
    public static final class raw {
        public static final int libarm=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060007;
        public static final int getStream_progress=0x7f060008;
        public static final int mediacontroller_play_pause=0x7f060006;
        public static final int play_pause=0x7f060009;
        public static final int playerControl=0x7f06000b;
        public static final int playerVolume=0x7f06000a;
        public static final int vitamio_init_decoders=0x7f060001;
        public static final int vitamio_name=0x7f060000;
        public static final int vitamio_videoview_error_button=0x7f060005;
        public static final int vitamio_videoview_error_text_invalid_progressive_playback=0x7f060003;
        public static final int vitamio_videoview_error_text_unknown=0x7f060004;
        public static final int vitamio_videoview_error_title=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070002;
        public static final int AppTheme=0x7f070003;
        public static final int LoginFormContainer=0x7f070004;
        public static final int MediaController_SeekBar=0x7f070000;
        public static final int MediaController_Text=0x7f070001;
    }
}
