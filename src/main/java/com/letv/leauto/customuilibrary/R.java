package com.letv.leauto.customuilibrary;

public final class R {

    public static final class drawable {
        public static final int blueprogress = 2130837581;
        public static final int button_bg = 2130837637;
        public static final int button_normal = 2130837638;
        public static final int button_pressed = 2130837639;
        public static final int dialog_bg = 2130837708;
        public static final int title_bg = 2130838140;
    }

    public static final class id {
        public static final int content = 2131689913;
        public static final int message = 2131689914;
        public static final int negativeButton = 2131689916;
        public static final int positiveButton = 2131689915;
        public static final int progress_horizontal = 2131689485;
        public static final int textPercentage = 2131690420;
        public static final int title = 2131689587;
    }

    public static final class layout {
        public static final int alert_dialog_custom = 2130968642;
        public static final int progress_dialog_custom = 2130968751;
    }

    public static final class string {
        public static final int app_name = 2131296447;
    }

    public static final class style {
        public static final int ButtonStyle = 2131427496;
        public static final int Dialog = 2131427502;
        public static final int DialogText = 2131427504;
        public static final int DialogText_Title = 2131427505;
        public static final int ProgressDialogText = 2131427506;
        public static final int mProgress_horizontal = 2131427675;
    }
}
