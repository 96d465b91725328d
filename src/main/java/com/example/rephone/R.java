package com.example.rephone;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f050021;
        public static int white = 0x7f050306;
    }

    public static final class drawable {
        private drawable() {}

        public static int a3001 = 0x7f070029;
        public static int ic_launcher_background = 0x7f070092;
        public static int ic_launcher_foreground = 0x7f070093;
    }

    public static final class id {
        private id() {}

        public static int btn_add_area = 0x7f080065;
        public static int btn_add_phone = 0x7f080066;
        public static int btn_add_province = 0x7f080067;
        public static int btn_back = 0x7f080068;
        public static int btn_check_role = 0x7f080069;
        public static int btn_clear_province = 0x7f08006a;
        public static int btn_export_log = 0x7f08006b;
        public static int btn_open_log = 0x7f08006c;
        public static int btn_reset_role = 0x7f08006d;
        public static int et_area_code = 0x7f0800c0;
        public static int et_black_phone = 0x7f0800c1;
        public static int et_block_province = 0x7f0800c2;
        public static int et_spam_threshold = 0x7f0800c3;
        public static int lv_log = 0x7f080103;
        public static int sw_area_white_mode = 0x7f0801c0;
        public static int sw_block_strange_mobile = 0x7f0801c1;
        public static int sw_contact_white = 0x7f0801c2;
        public static int sw_enable_spam_check = 0x7f0801c3;
        public static int sw_main_switch = 0x7f0801c4;
    }

    public static final class layout {
        private layout() {}

        public static int activity_log = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0f001c;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_Rephone = 0x7f100078;
        public static int Theme_Rephone = 0x7f100275;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
}
