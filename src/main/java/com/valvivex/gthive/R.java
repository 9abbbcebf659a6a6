package com.valvivex.gthive;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int stadiumsmall=0x7f020003;
        public static final int gthive_icon_48=0x7f020002;
        public static final int title2=0x7f020004;
        public static final int gartato_via=0x7f020000;
        public static final int apphordevia=0x7f020001;
    }
    public static final class id {
        public static final int logo=0x7f070002;
        public static final int username=0x7f070003;
        public static final int password=0x7f070004;
        public static final int notification_text=0x7f070007;
        public static final int background=0x7f070000;
        public static final int webview=0x7f070008;
        public static final int settings=0x7f070009;
        public static final int login=0x7f070005;
        public static final int quit=0x7f07000a;
        public static final int topFiller=0x7f070001;
        public static final int layout_root=0x7f070006;
    }
    public static final class layout {
        public static final int unused_main=0x7f030002;
        public static final int notification=0x7f030001;
        public static final int main=0x7f030000;
        public static final int web=0x7f030003;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int settings_label=0x7f050003;
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int rec_name=0x7f050002;
        public static final int web_label=0x7f050004;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
