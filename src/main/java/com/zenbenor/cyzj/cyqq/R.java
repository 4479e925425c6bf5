package com.zenbenor.cyzj.cyqq;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_com=0x7f020000;
        public static final int btn_com_sel=0x7f020001;
        public static final int button_com=0x7f020002;
        public static final int dialogbg=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int splash=0x7f020005;
        public static final int xml_seat_shape=0x7f020006;
    }
    public static final class id {
        public static final int mydialog_btn1=0x7f050003;
        public static final int mydialog_btn2=0x7f050004;
        public static final int mydialog_message=0x7f050002;
        public static final int mydialog_title=0x7f050001;
        public static final int splash=0x7f050000;
    }
    public static final class layout {
        public static final int logo_splash=0x7f030000;
        public static final int mydialog=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int app_sku=0x7f040008;
        public static final int game_version=0x7f040005;
        public static final int game_version_code=0x7f040004;
        public static final int platform_id=0x7f040003;
        public static final int platform_name=0x7f040001;
        public static final int platform_tag=0x7f040002;
        public static final int userlogin_url=0x7f040006;
        public static final int yijielogin_url=0x7f040007;
    }
}
