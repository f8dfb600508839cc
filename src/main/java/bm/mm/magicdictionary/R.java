package bm.mm.magicdictionary;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int but_font_changer=0x7f020000;
        public static final int but_font_changer_normal=0x7f020001;
        public static final int but_font_changer_pressed=0x7f020002;
        public static final int card_design_frame=0x7f020003;
        public static final int circle=0x7f020004;
        public static final int circle_normal=0x7f020005;
        public static final int circle_pressed=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int listview_bg=0x7f020008;
        public static final int search_bg=0x7f020009;
        public static final int searchbox_bg=0x7f02000a;
        public static final int speech_circle=0x7f02000b;
        public static final int speech_circle_normal=0x7f02000c;
        public static final int speech_circle_pressed=0x7f02000d;
    }
    public static final class id {
        public static final int action_settings=0x7f08000c;
        public static final int butHead=0x7f080005;
        public static final int butSendMail=0x7f08000b;
        public static final int butTextToSpeech=0x7f080003;
        public static final int butfontChanger=0x7f080008;
        public static final int layoutBody=0x7f080006;
        public static final int layoutHead=0x7f080004;
        public static final int listDic=0x7f080007;
        public static final int txtEngWord=0x7f080000;
        public static final int txtMyanWord=0x7f080002;
        public static final int txtSearch=0x7f080009;
        public static final int txtType=0x7f080001;
        public static final int txtWordNotFound=0x7f08000a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int dictionary_list_item=0x7f030001;
        public static final int float_view=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050003;
        public static final int app_name=0x7f050002;
        public static final int dm=0x7f050006;
        public static final int head_val=0x7f050005;
        public static final int mdmm=0x7f050004;
        public static final int val=0x7f050000;
        public static final int vt=0x7f050001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
