/*
 * Holds int resource ids as compile-time constants, grouped into LayoutIds for layouts to inflate
 * and ViewIds for views to look up inside an inflated item. TwoLineAdapter reads item_two_line
 * from the first group and title, description, icon and action_holder from the second. No code
 * here derives one id from another, so each entry stands on its own. Each field is a static final
 * int set to a literal, so Java copies its value into every class that reads it, and a changed
 * number only reaches those classes once they are recompiled.
 */
package com.velrobex.simpleadapter;

/**
 * Resource ids of the layouts and views used by the adapters.
 */
public final class ResourceIds {
    /**
     * Layout ids in ascending order of value, passed as the layout argument of
     * LayoutInflater.inflate; the item_two_line entry is the layout every TwoLineViewHolder is
     * built from.
     */
    public static final class LayoutIds {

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
        public static final int item_one_line = 2131427389;
        /**
         * Inflated by createTwoLineViewHolder with attachToRoot false, because RecyclerView adds
         * the item view to its parent itself; the views TwoLineViewHolder finds by title,
         * description, icon and action_holder all come from this layout.
         */
        public static final int item_two_line = 2131427390;

        public static final int notification_action = 2131427434;
        public static final int notification_action_tombstone = 2131427435;
        public static final int notification_template_custom_big = 2131427442;
        public static final int notification_template_icon_group = 2131427443;
        public static final int notification_template_part_chronometer = 2131427447;
        public static final int notification_template_part_time = 2131427448;
        public static final int select_dialog_item_material = 2131427476;
        public static final int select_dialog_multichoice_material = 2131427477;
        public static final int select_dialog_singlechoice_material = 2131427478;
        public static final int support_simple_spinner_dropdown_item = 2131427480;
    }

    /**
     * View ids, also in ascending order of value, looked up with findViewById inside an item view;
     * findViewById returns null when the inflated layout has no view with the id, so an id a view
     * holder depends on must exist in the layout it inflates.
     */
    public static final class ViewIds {
        public static final int action_bar = 2131296264;
        public static final int action_bar_activity_content = 2131296265;
        public static final int action_bar_container = 2131296266;
        public static final int action_bar_root = 2131296267;
        public static final int action_bar_spinner = 2131296268;
        public static final int action_bar_subtitle = 2131296269;
        public static final int action_bar_title = 2131296270;
        public static final int action_container = 2131296271;
        public static final int action_context_bar = 2131296272;
        public static final int action_divider = 2131296273;
        /**
         * TwoLineViewHolder casts the view with this id to LinearLayout and calls addView on it
         * whenever createActionView returns a view, so in that case item_two_line needs a
         * LinearLayout under this id.
         */
        public static final int action_holder = 2131296274;
        public static final int action_image = 2131296275;
        public static final int action_menu_divider = 2131296276;
        public static final int action_menu_presenter = 2131296277;
        public static final int action_mode_bar = 2131296278;
        public static final int action_mode_bar_stub = 2131296279;
        public static final int action_mode_close_button = 2131296280;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296283;
        public static final int activity_chooser_view_content = 2131296285;
        public static final int add = 2131296286;
        public static final int alertTitle = 2131296291;
        public static final int async = 2131296296;
        public static final int blocking = 2131296302;
        public static final int buttonPanel = 2131296309;
        public static final int checkbox = 2131296317;
        public static final int chronometer = 2131296318;
        public static final int contentPanel = 2131296327;
        public static final int custom = 2131296330;
        public static final int customPanel = 2131296331;
        public static final int dataBinding = 2131296333;
        public static final int decor_content_parent = 2131296334;
        public static final int default_activity_button = 2131296335;
        /**
         * Cast to TextView as the secondary line of a TwoLineViewHolder; a view of another type
         * under this id makes that cast throw ClassCastException.
         */
        public static final int description = 2131296337;
        public static final int edit_query = 2131296348;
        public static final int expand_activities_button = 2131296355;
        public static final int expanded_menu = 2131296356;
        public static final int forever = 2131296364;
        public static final int home = 2131296367;
        /**
         * Cast to ImageView as the iconView of a TwoLineViewHolder, so a view found under this id
         * in item_two_line must be an ImageView.
         */
        public static final int icon = 2131296371;
        public static final int icon_group = 2131296375;
        public static final int image = 2131296381;
        public static final int info = 2131296383;
        public static final int italic = 2131296385;
        public static final int item_touch_helper_previous_elevation = 2131296388;
        public static final int line1 = 2131296392;
        public static final int line3 = 2131296393;
        public static final int listMode = 2131296396;
        public static final int list_item = 2131296397;
        public static final int message = 2131296468;
        public static final int multiply = 2131296471;
        public static final int none = 2131296482;
        public static final int normal = 2131296483;
        public static final int notification_background = 2131296484;
        public static final int notification_main_column = 2131296485;
        public static final int notification_main_column_container = 2131296486;
        public static final int onAttachStateChangeListener = 2131296487;
        public static final int onDateChanged = 2131296488;
        public static final int parentPanel = 2131296493;
        public static final int progress_circular = 2131296511;
        public static final int progress_horizontal = 2131296512;
        public static final int radio = 2131296514;
        public static final int right_icon = 2131296521;
        public static final int right_side = 2131296522;
        public static final int screen = 2131296528;
        public static final int scrollIndicatorDown = 2131296530;
        public static final int scrollIndicatorUp = 2131296531;
        public static final int scrollView = 2131296532;
        public static final int search_badge = 2131296534;
        public static final int search_bar = 2131296535;
        public static final int search_button = 2131296536;
        public static final int search_close_btn = 2131296537;
        public static final int search_edit_frame = 2131296538;
        public static final int search_go_btn = 2131296539;
        public static final int search_mag_icon = 2131296540;
        public static final int search_plate = 2131296541;
        public static final int search_src_text = 2131296542;
        public static final int search_voice_btn = 2131296543;
        public static final int select_dialog_listview = 2131296546;
        public static final int shortcut = 2131296549;
        public static final int spacer = 2131296560;
        public static final int split_action_bar = 2131296562;
        public static final int src_atop = 2131296565;
        public static final int src_in = 2131296566;
        public static final int src_over = 2131296567;
        public static final int submenuarrow = 2131296571;
        public static final int submit_area = 2131296572;
        public static final int tabMode = 2131296581;
        public static final int tag_transition_group = 2131296582;
        public static final int text = 2131296584;
        public static final int text2 = 2131296585;
        public static final int textSpacerNoButtons = 2131296586;
        public static final int textSpacerNoTitle = 2131296587;
        public static final int textWatcher = 2131296590;
        public static final int time = 2131296595;
        /**
         * Cast to TextView as the titleView of a TwoLineViewHolder; as with description, a view
         * found here must be a TextView.
         */
        public static final int title = 2131296596;
        public static final int titleDividerNoCustom = 2131296597;
        public static final int title_template = 2131296598;
        public static final int topPanel = 2131296601;
        public static final int uniform = 2131296609;
        public static final int up = 2131296610;
        public static final int wrap_content = 2131296619;
    }

}
