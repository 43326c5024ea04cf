/*
 * Defines fixed int identifiers grouped by kind into four nested classes (ResId, ResDrawable,
 * ResLayout and ResBool), each field a public static final constant with no behavior attached.
 * Nothing here computes a value or keeps state at run time; other code reads a field and passes
 * the number on. Every field is set from a literal, so Java treats it as a constant variable and
 * copies the number into each caller's compiled code, which means a changed value only reaches
 * callers that are recompiled. The four classes draw from separate numeric bands, so a number from
 * one kind never equals a number from another.
 */
package com.garrivia.imagepicker;

/**
 * Only the four nested classes are declared here; the outer class has no fields or methods of its
 * own, so code always refers to a constant through a nested class name such as AppResources.ResId.
 */
public final class AppResources {
    /**
     * ResId values lie between 2131296267 (action0) and 2131296887 (wrap_content), all above every
     * ResDrawable and ResBool value and below every ResLayout value. Not every number in the band
     * is used: action_bar is 2131296269, which skips 2131296268, so neighbouring fields need not
     * differ by one and no field can be found by adding an offset to another.
     */
    public static final class ResId {
        /**
         * As a constant variable, this field and every other one here can serve as a case label in
         * a switch statement. That works only while the value stays a literal-initialized static
         * final int; if it were computed at run time, such switches would stop compiling.
         */
        public static final int action0 = 2131296267;

        public static final int action_bar = 2131296269;

        public static final int action_bar_activity_content = 2131296270;

        public static final int action_bar_container = 2131296271;

        public static final int action_bar_root = 2131296272;

        public static final int action_bar_spinner = 2131296273;

        public static final int action_bar_subtitle = 2131296274;

        public static final int action_bar_title = 2131296275;

        public static final int action_container = 2131296277;

        public static final int action_context_bar = 2131296278;

        public static final int action_divider = 2131296279;

        public static final int action_image = 2131296280;

        public static final int action_menu_divider = 2131296281;

        public static final int action_menu_presenter = 2131296282;

        public static final int action_mode_bar = 2131296283;

        public static final int action_mode_bar_stub = 2131296284;

        public static final int action_mode_close_button = 2131296285;

        public static final int action_text = 2131296286;

        public static final int actions = 2131296287;

        public static final int activity_chooser_view_content = 2131296288;

        /**
         * The jump from action0 to here is not steady: the values go 2131296288 for
         * activity_chooser_view_content and then 2131296290 for add, so arithmetic on field
         * positions does not give values.
         */
        public static final int add = 2131296290;

        public static final int alertTitle = 2131296294;

        public static final int all = 2131296295;

        public static final int always = 2131296296;

        public static final int async = 2131296305;

        public static final int auto = 2131296309;

        public static final int back = 2131296314;

        public static final int basic = 2131296315;

        public static final int beginning = 2131296316;

        public static final int blocking = 2131296318;

        public static final int bottom = 2131296322;

        public static final int buttonPanel = 2131296325;

        public static final int cancel_action = 2131296327;

        public static final int chains = 2131296347;

        public static final int checkbox = 2131296357;

        public static final int chronometer = 2131296358;

        public static final int collapseActionView = 2131296362;

        public static final int contentPanel = 2131296376;

        public static final int continuous = 2131296377;

        public static final int custom = 2131296387;

        public static final int customPanel = 2131296388;

        public static final int decor_content_parent = 2131296390;

        public static final int default_activity_button = 2131296391;

        public static final int disableHome = 2131296400;

        public static final int edit_query = 2131296410;

        public static final int end = 2131296417;

        public static final int end_padder = 2131296418;

        public static final int expand_activities_button = 2131296435;

        public static final int expanded_menu = 2131296438;

        public static final int fill = 2131296441;

        public static final int forever = 2131296454;

        public static final int front = 2131296463;

        public static final int highest = 2131296479;

        public static final int home = 2131296480;

        public static final int homeAsUp = 2131296481;

        public static final int icon = 2131296489;

        public static final int icon_group = 2131296490;

        public static final int ifRoom = 2131296498;

        public static final int image = 2131296499;

        public static final int info = 2131296507;

        public static final int italic = 2131296561;

        public static final int item_touch_helper_previous_elevation = 2131296564;

        public static final int lazy = 2131296574;

        public static final int line1 = 2131296585;

        public static final int line3 = 2131296586;

        public static final int list = 2131296594;

        public static final int listMode = 2131296595;

        public static final int list_item = 2131296596;

        public static final int lowest = 2131296602;

        /**
         * max1080p, max2160p, max480p and max720p take the consecutive values 2131296609 to
         * 2131296612 in the order the names sort as text. As a result max480p (2131296611) is
         * larger than max1080p (2131296609), so comparing these numbers says nothing about the
         * digits in their names.
         */
        public static final int max1080p = 2131296609;

        public static final int max2160p = 2131296610;

        public static final int max480p = 2131296611;

        public static final int max720p = 2131296612;

        public static final int media_actions = 2131296613;

        public static final int middle = 2131296620;

        public static final int multiply = 2131296626;

        public static final int never = 2131296628;

        public static final int none = 2131296630;

        public static final int normal = 2131296631;

        public static final int notification_background = 2131296636;

        public static final int notification_main_column = 2131296637;

        public static final int notification_main_column_container = 2131296638;

        public static final int off = 2131296641;

        public static final int on = 2131296642;

        public static final int packed = 2131296647;

        public static final int parent = 2131296650;

        public static final int parentPanel = 2131296651;

        public static final int picture = 2131296661;

        public static final int pinch = 2131296664;

        public static final int progress_circular = 2131296688;

        public static final int progress_horizontal = 2131296689;

        public static final int radio = 2131296692;

        public static final int right_icon = 2131296705;

        public static final int right_side = 2131296706;

        public static final int screen = 2131296719;

        public static final int scrollIndicatorDown = 2131296721;

        public static final int scrollIndicatorUp = 2131296722;

        public static final int scrollView = 2131296723;

        public static final int search_badge = 2131296727;

        public static final int search_bar = 2131296728;

        public static final int search_button = 2131296729;

        public static final int search_close_btn = 2131296730;

        public static final int search_edit_frame = 2131296731;

        public static final int search_go_btn = 2131296732;

        public static final int search_mag_icon = 2131296733;

        public static final int search_plate = 2131296734;

        /**
         * search_src_text is 2131296736 while search_plate just before it is 2131296734, leaving
         * 2131296735 unused by any field in this class.
         */
        public static final int search_src_text = 2131296736;

        public static final int search_voice_btn = 2131296737;

        public static final int select_dialog_listview = 2131296740;

        public static final int shortcut = 2131296751;

        public static final int showCustom = 2131296752;

        public static final int showHome = 2131296753;

        public static final int showTitle = 2131296754;

        public static final int spacer = 2131296763;

        public static final int speed = 2131296764;

        public static final int split_action_bar = 2131296769;

        public static final int spread = 2131296770;

        public static final int spread_inside = 2131296771;

        public static final int src_atop = 2131296773;

        public static final int src_in = 2131296774;

        public static final int src_over = 2131296775;

        public static final int standard = 2131296776;

        public static final int status_bar_latest_event_content = 2131296778;

        public static final int still = 2131296779;

        public static final int strict = 2131296780;

        public static final int submenuarrow = 2131296781;

        public static final int submit_area = 2131296782;

        public static final int tabMode = 2131296785;

        public static final int tap = 2131296789;

        public static final int tapWithMarker = 2131296790;

        public static final int text = 2131296793;

        public static final int text2 = 2131296796;

        public static final int textSpacerNoButtons = 2131296804;

        public static final int textSpacerNoTitle = 2131296805;

        /**
         * The simple name texture_view also appears in ResLayout with the different value
         * 2131427516. An unqualified or statically imported texture_view is therefore ambiguous,
         * and code must say which nested class it means.
         */
        public static final int texture_view = 2131296812;

        public static final int time = 2131296814;

        public static final int title = 2131296815;

        public static final int titleDividerNoCustom = 2131296816;

        public static final int title_template = 2131296818;

        public static final int top = 2131296823;

        public static final int topPanel = 2131296824;

        public static final int uniform = 2131296871;

        public static final int up = 2131296873;

        public static final int useLogo = 2131296875;

        public static final int withText = 2131296885;

        public static final int wrap = 2131296886;

        public static final int wrap_content = 2131296887;

        /**
         * From here to the end of ResId the fields break the ascending order kept above. flash is
         * 2131296449, which is below wrap_content's 2131296887 and below many earlier fields as
         * well, so the order in which fields are declared says nothing about the order of their
         * values.
         */
        public static final int flash = 2131296449;

        public static final int photoThumbnail = 2131296659;

        /**
         * fragment_frame (2131296456) falls by value between forever (2131296454) and front
         * (2131296463), even though it is declared near the end of the class.
         */
        public static final int fragment_frame = 2131296456;

        public static final int camera = 2131296326;

        public static final int focusMarkerContainer = 2131296450;

        public static final int take = 2131296788;

        public static final int switchCamera = 2131296783;

        /**
         * By value these three run folderName 2131296451, folderSize 2131296452, folderThumbnail
         * 2131296453, which differs from the order in which they are declared.
         */
        public static final int folderName = 2131296451;

        public static final int folderThumbnail = 2131296453;

        public static final int folderSize = 2131296452;

    }

    /**
     * ResDrawable values lie between 2131230726 and 2131230996. That whole band is above ResBool's
     * highest value and below ResId's lowest (2131296267), so a drawable number can never be
     * mistaken for a ResId or ResBool number.
     */
    public static final class ResDrawable {
        /**
         * The run from here through abc_vector_test takes every value from 2131230726 to
         * 2131230808 with no gap, 83 fields in all. Each field in the run is exactly one above the
         * field before it.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

        public static final int abc_action_bar_item_background_material = 2131230727;

        public static final int abc_btn_borderless_material = 2131230728;

        public static final int abc_btn_check_material = 2131230729;

        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

        public static final int abc_btn_colored_material = 2131230732;

        public static final int abc_btn_default_mtrl_shape = 2131230733;

        public static final int abc_btn_radio_material = 2131230734;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

        public static final int abc_cab_background_internal_bg = 2131230739;

        public static final int abc_cab_background_top_material = 2131230740;

        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

        public static final int abc_control_background_material = 2131230742;

        public static final int abc_dialog_material_background = 2131230743;

        public static final int abc_edit_text_material = 2131230744;

        public static final int abc_ic_ab_back_material = 2131230745;

        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

        public static final int abc_ic_clear_material = 2131230747;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

        public static final int abc_ic_go_search_api_material = 2131230749;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

        public static final int abc_ic_menu_overflow_material = 2131230752;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

        public static final int abc_ic_search_api_material = 2131230756;

        public static final int abc_ic_star_black_16dp = 2131230757;

        public static final int abc_ic_star_black_36dp = 2131230758;

        public static final int abc_ic_star_black_48dp = 2131230759;

        public static final int abc_ic_star_half_black_16dp = 2131230760;

        public static final int abc_ic_star_half_black_36dp = 2131230761;

        public static final int abc_ic_star_half_black_48dp = 2131230762;

        public static final int abc_ic_voice_search_api_material = 2131230763;

        public static final int abc_item_background_holo_dark = 2131230764;

        public static final int abc_item_background_holo_light = 2131230765;

        public static final int abc_list_divider_mtrl_alpha = 2131230766;

        public static final int abc_list_focused_holo = 2131230767;

        public static final int abc_list_longpressed_holo = 2131230768;

        public static final int abc_list_pressed_holo_dark = 2131230769;

        public static final int abc_list_pressed_holo_light = 2131230770;

        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;

        public static final int abc_list_selector_background_transition_holo_light = 2131230772;

        public static final int abc_list_selector_disabled_holo_dark = 2131230773;

        public static final int abc_list_selector_disabled_holo_light = 2131230774;

        public static final int abc_list_selector_holo_dark = 2131230775;

        public static final int abc_list_selector_holo_light = 2131230776;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;

        public static final int abc_popup_background_mtrl_mult = 2131230778;

        public static final int abc_ratingbar_indicator_material = 2131230779;

        public static final int abc_ratingbar_material = 2131230780;

        public static final int abc_ratingbar_small_material = 2131230781;

        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;

        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;

        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;

        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;

        public static final int abc_seekbar_thumb_material = 2131230787;

        public static final int abc_seekbar_tick_mark_material = 2131230788;

        public static final int abc_seekbar_track_material = 2131230789;

        public static final int abc_spinner_mtrl_am_alpha = 2131230790;

        public static final int abc_spinner_textfield_background_material = 2131230791;

        public static final int abc_switch_thumb_material = 2131230792;

        public static final int abc_switch_track_mtrl_alpha = 2131230793;

        public static final int abc_tab_indicator_material = 2131230794;

        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;

        public static final int abc_text_cursor_material = 2131230796;

        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;

        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;

        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;

        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;

        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;

        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;

        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;

        public static final int abc_textfield_default_mtrl_alpha = 2131230804;

        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;

        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;

        public static final int abc_textfield_search_material = 2131230807;

        public static final int abc_vector_test = 2131230808;

        /**
         * After abc_vector_test (2131230808) the values jump to 2131230947. The twelve fields from
         * here through notify_panel_notification_icon_bg then run without a gap up to 2131230958.
         */
        public static final int notification_action_background = 2131230947;

        public static final int notification_bg = 2131230948;

        public static final int notification_bg_low = 2131230949;

        public static final int notification_bg_low_normal = 2131230950;

        public static final int notification_bg_low_pressed = 2131230951;

        public static final int notification_bg_normal = 2131230952;

        public static final int notification_bg_normal_pressed = 2131230953;

        public static final int notification_icon_background = 2131230954;

        public static final int notification_template_icon_bg = 2131230955;

        public static final int notification_template_icon_low_bg = 2131230956;

        public static final int notification_tile_bg = 2131230957;

        public static final int notify_panel_notification_icon_bg = 2131230958;

        /**
         * tile_default_square (2131230993) and tooltip_frame_dark (2131230995) leave 2131230994
         * between them, and tile_default_square_gray takes that number further down. Searching
         * this section alone by value would miss it.
         */
        public static final int tile_default_square = 2131230993;

        public static final int tooltip_frame_dark = 2131230995;

        public static final int tooltip_frame_light = 2131230996;

        /**
         * From here to the end of ResDrawable the ascending order stops. focus_marker_fill is
         * 2131230848, well below tooltip_frame_light's 2131230996 declared just above it.
         */
        public static final int focus_marker_fill = 2131230848;

        public static final int focus_marker_outline = 2131230849;

        public static final int black_gradient = 2131230814;

        public static final int camera_icon = 2131230815;

        /**
         * The three flash icons are declared off, on, auto, but by value they go auto 2131230860,
         * off 2131230861, on 2131230862. Code that steps through them by adding one to a value
         * would follow the value order, not the declared order.
         */
        public static final int ic_flash_off_white_36dp = 2131230861;

        public static final int ic_flash_on_white_36dp = 2131230862;

        public static final int ic_flash_auto_white_36dp = 2131230860;

        public static final int tile_default_square_gray = 2131230994;

        public static final int ic_switch_camera_white_36dp = 2131230878;

        /**
         * This last field (2131230855) is not the class's highest value; that is
         * tooltip_frame_light at 2131230996. Code needing the band's bounds cannot take them from
         * the first and last declared fields.
         */
        public static final int ic_camera_white_36dp = 2131230855;

    }

    /**
     * ResLayout values lie between 2131427328 and 2131427518, the highest of the four bands and
     * above every ResId value. The class is split into an ascending opening run, a block of fields
     * out of order, and an ascending run to the end.
     */
    public static final class ResLayout {
        /**
         * The run from here through abc_select_dialog_material has no gaps. It takes 2131427328 to
         * 2131427353, 26 fields, each one more than the field before it.
         */
        public static final int abc_action_bar_title_item = 2131427328;

        public static final int abc_action_bar_up_container = 2131427329;

        public static final int abc_action_menu_item_layout = 2131427330;

        public static final int abc_action_menu_layout = 2131427331;

        public static final int abc_action_mode_bar = 2131427332;

        public static final int abc_action_mode_close_item_material = 2131427333;

        public static final int abc_activity_chooser_view = 2131427334;

        public static final int abc_activity_chooser_view_list_item = 2131427335;

        public static final int abc_alert_dialog_button_bar_material = 2131427336;

        public static final int abc_alert_dialog_material = 2131427337;

        public static final int abc_alert_dialog_title_material = 2131427338;

        public static final int abc_dialog_title_material = 2131427339;

        public static final int abc_expanded_menu_layout = 2131427340;

        public static final int abc_list_menu_item_checkbox = 2131427341;

        public static final int abc_list_menu_item_icon = 2131427342;

        public static final int abc_list_menu_item_layout = 2131427343;

        public static final int abc_list_menu_item_radio = 2131427344;

        public static final int abc_popup_menu_header_item_layout = 2131427345;

        public static final int abc_popup_menu_item_layout = 2131427346;

        public static final int abc_screen_content_include = 2131427347;

        public static final int abc_screen_simple = 2131427348;

        public static final int abc_screen_simple_overlay_action_mode = 2131427349;

        public static final int abc_screen_toolbar = 2131427350;

        public static final int abc_search_dropdown_item_icons_2line = 2131427351;

        public static final int abc_search_view = 2131427352;

        public static final int abc_select_dialog_material = 2131427353;

        /**
         * From activity_image_picker through fragment_folder_list the values are out of order:
         * 2131427358, 2131427397, 2131427479, 2131427393, 2131427484, 2131427473, 2131427475,
         * 2131427394. Sorting these eight by value would change their relative order.
         */
        public static final int activity_image_picker = 2131427358;

        public static final int fragment_photo_list = 2131427397;

        public static final int item_photo = 2131427479;

        public static final int fragment_camera = 2131427393;

        public static final int layout_focus_marker = 2131427484;

        public static final int item_camera = 2131427473;

        public static final int item_folder = 2131427475;

        public static final int fragment_folder_list = 2131427394;

        /**
         * Ascending order resumes here. notification_action (2131427485) through
         * notification_template_part_time (2131427499) form a gap-free run of fifteen. The later
         * fields keep rising up to tooltip at 2131427518.
         */
        public static final int notification_action = 2131427485;

        public static final int notification_action_tombstone = 2131427486;

        public static final int notification_media_action = 2131427487;

        public static final int notification_media_cancel_action = 2131427488;

        public static final int notification_template_big_media = 2131427489;

        public static final int notification_template_big_media_custom = 2131427490;

        public static final int notification_template_big_media_narrow = 2131427491;

        public static final int notification_template_big_media_narrow_custom = 2131427492;

        public static final int notification_template_custom_big = 2131427493;

        public static final int notification_template_icon_group = 2131427494;

        public static final int notification_template_lines_media = 2131427495;

        public static final int notification_template_media = 2131427496;

        public static final int notification_template_media_custom = 2131427497;

        public static final int notification_template_part_chronometer = 2131427498;

        public static final int notification_template_part_time = 2131427499;

        public static final int select_dialog_item_material = 2131427507;

        public static final int select_dialog_multichoice_material = 2131427508;

        public static final int select_dialog_singlechoice_material = 2131427509;

        public static final int support_simple_spinner_dropdown_item = 2131427513;

        /**
         * This field shares its simple name with ResId.texture_view (2131296812). Each constant is
         * reachable only through its own nested class, and the two never compare equal.
         */
        public static final int texture_view = 2131427516;

        public static final int tooltip = 2131427518;

    }

    /**
     * ResBool fields are int, not boolean, so each one holds a number for other code to pass on
     * rather than a true or false answer. Their band, 2131034112 to 2131034120, is the lowest of
     * the four classes.
     */
    public static final class ResBool {
        /**
         * The five abc_ fields from here take the consecutive values 2131034112 to 2131034116.
         */
        public static final int abc_action_bar_embed_tabs = 2131034112;

        public static final int abc_allow_stacked_button_bar = 2131034113;

        public static final int abc_config_actionMenuItemAllCaps = 2131034114;

        public static final int abc_config_closeDialogWhenTouchOutside = 2131034115;

        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131034116;

        /**
         * isTablet is 2131034120, so 2131034117 through 2131034119 are not used by any field in
         * this class.
         */
        public static final int isTablet = 2131034120;

    }

}
