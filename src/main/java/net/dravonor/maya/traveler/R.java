package net.dravonor.maya.traveler;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int anamaya_cream = 0x7f020000;
        public static int anamaya_ink = 0x7f020001;
        public static int anamaya_teal = 0x7f020002;
    }

    public static final class drawable {
        private drawable() {}

        public static int anamaya_logo_mark = 0x7f040001;
        public static int ic_tab_anamaya = 0x7f040008;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_fg = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f090001;
    }

    public static final class style {
        private style() {}

        public static int Theme_Anamaya = 0x7f0a000a;
    }
}
