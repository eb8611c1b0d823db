package pl.velrenex;

public final class R {
    private R() {}

    public static final class string {
        private string() {
        }

        public static int action_add = 0x7f0d001b;

        public static int action_cancel = 0x7f0d001c;

        public static int action_close = 0x7f0d001d;

        public static int action_delete = 0x7f0d001e;

        public static int action_save = 0x7f0d001f;

        public static int alert_best_day = 0x7f0d0020;

        public static int alert_permission_rationale = 0x7f0d0021;

        public static int alert_title = 0x7f0d0022;

        public static int app_name = 0x7f0d0024;

        public static int auth_login = 0x7f0d0025;

        public static int auth_logout = 0x7f0d0026;

        public static int auth_register = 0x7f0d0027;

        public static int channel_conditions_description = 0x7f0d002f;

        public static int channel_conditions_name = 0x7f0d0030;

        public static int channel_track_description = 0x7f0d0031;

        public static int channel_track_name = 0x7f0d0032;

        public static int draft_found_hint = 0x7f0d0049;

        public static int draft_found_no = 0x7f0d004a;

        public static int draft_found_yes = 0x7f0d004b;

        public static int draft_photo = 0x7f0d004c;

        public static int draft_photo_gallery = 0x7f0d004d;

        public static int draft_photo_preview = 0x7f0d004e;

        public static int draft_photo_remove = 0x7f0d004f;

        public static int draft_visibility_blurred = 0x7f0d0050;

        public static int draft_visibility_friends = 0x7f0d0051;

        public static int draft_visibility_private = 0x7f0d0052;

        public static int draft_visibility_public = 0x7f0d0053;

        public static int map_add_point = 0x7f0d008f;

        public static int map_auth_prompt = 0x7f0d0090;

        public static int map_compartment = 0x7f0d0091;

        public static int map_heatmap = 0x7f0d0092;

        public static int map_layers = 0x7f0d0093;

        public static int map_menu = 0x7f0d0094;

        public static int map_my_location = 0x7f0d0095;

        public static int map_navigate = 0x7f0d0096;

        public static int map_no_permission = 0x7f0d0097;

        public static int map_offline = 0x7f0d0098;

        public static int map_offline_done = 0x7f0d0099;

        public static int map_offline_failed = 0x7f0d009a;

        public static int map_offline_running = 0x7f0d009b;

        public static int map_pick_species = 0x7f0d009c;

        public static int map_recenter = 0x7f0d009d;

        public static int map_refresh_forest = 0x7f0d009e;

        public static int map_title = 0x7f0d009f;

        public static int map_zoom_in = 0x7f0d00a0;

        public static int map_zoom_out = 0x7f0d00a1;

        public static int points_empty = 0x7f0d00ad;

        public static int points_title = 0x7f0d00ae;

        public static int safety_edibility_disclaimer = 0x7f0d00b1;

        public static int safety_no_edibility_advice = 0x7f0d00b2;

        public static int safety_poisonous = 0x7f0d00b3;

        public static int safety_prediction_disclaimer = 0x7f0d00b4;

        public static int safety_protected_species = 0x7f0d00b5;

        public static int search_title = 0x7f0d00b7;

        public static int track_empty = 0x7f0d00bf;

        public static int track_history = 0x7f0d00c0;

        public static int track_notification_content = 0x7f0d00c1;

        public static int track_notification_idle = 0x7f0d00c2;

        public static int track_notification_idle_hint = 0x7f0d00c3;

        public static int track_notification_title = 0x7f0d00c4;

        public static int track_permission = 0x7f0d00c5;

        public static int track_saved = 0x7f0d00c6;

        public static int track_start = 0x7f0d00c7;

        public static int track_stats = 0x7f0d00c8;

        public static int track_stop = 0x7f0d00c9;

        public static int track_stop_action = 0x7f0d00ca;

        public static int basket_location_hidden = 0x7f0d00cb;

        public static int basket_location_missing = 0x7f0d00cc;

        public static int basket_not_logged_in = 0x7f0d00cd;

        public static int basket_quantity = 0x7f0d00ce;

        public static int clear_photo = 0x7f0d00cf;

        public static int done = 0x7f0d00d0;

        public static int gender_female = 0x7f0d00d1;

        public static int gender_male = 0x7f0d00d2;

        public static int gender_other = 0x7f0d00d3;

        public static int got_it = 0x7f0d00d4;

        public static int lang_cs = 0x7f0d00d5;

        public static int lang_en = 0x7f0d00d6;

        public static int lang_pl = 0x7f0d00d7;

        public static int lang_system = 0x7f0d00d8;

        public static int language_title = 0x7f0d00d9;

        public static int pro_body = 0x7f0d00da;

        public static int pro_title = 0x7f0d00db;

        public static int profile_bio = 0x7f0d00dc;

        public static int profile_birth_date = 0x7f0d00dd;

        public static int profile_birth_date_hint = 0x7f0d00de;

        public static int profile_change_avatar = 0x7f0d00df;

        public static int profile_gender = 0x7f0d00e0;

        public static int profile_logout = 0x7f0d00e1;

        public static int profile_not_logged_in = 0x7f0d00e2;

        public static int profile_save = 0x7f0d00e3;

        public static int profile_title = 0x7f0d00e4;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0c0000;

        public static int ic_launcher_round = 0x7f0c0001;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_foreground = 0x7f070072;

        public static int ic_mushroom = 0x7f070073;
    }

    public static final class color {
        private color() {
        }

        public static int ic_launcher_background = 0x7f050040;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Velrenex = 0x7f0e010d;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 0x7f100000;

        public static int network_security_config = 0x7f100001;
    }
}
