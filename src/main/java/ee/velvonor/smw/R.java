package ee.velvonor.smw;

public final class R {
    public static final class anim {
        public static final int shake = 0x7f040000;
        public static final int shake2 = 0x7f040001;
    }
    public static final class array {
        public static final int days_array = 0x7f0b0000;
    }
    public static final class attr {
        /**  Custom spinner parent background  
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 */
        public static final int child_background = 0x7f010000;
        /**  Custom spinner child background  
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 */
        public static final int child_background_2 = 0x7f010001;
        /**  Custom spinner child background  
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 */
        public static final int child_background_3 = 0x7f010002;
        /**  Format of the date to display in the calendar view.  
 */
        public static final int dateFormat = 0x7f010005;
        /**  Custom spinner header background  
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 */
        public static final int header_background = 0x7f010003;
        /**  Custom spinner footer background  
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 */
        public static final int footer_background = 0x7f010004;
        public static final int progressButtonStyle = 0x7f010006;
        /**  Default background color  
 */
        public static final int defaultBackgroundColor = 0x7f010007;
        /**  Default font size  
 */
        public static final int defaultFontSize = 0x7f010008;
        /**  Default font color  
 */
        public static final int defaultFontColor = 0x7f010009;
        /**  Default display text  
 */
        public static final int defaultText = 0x7f01000a;
    }
    public static final class color {
        public static final int app_background = 0x7f07000b;
        public static final int black = 0x7f070010;
        public static final int black_color = 0x7f070007;
        public static final int darkgreen = 0x7f070000;
        public static final int darkgrey = 0x7f070001;
        public static final int display_color = 0x7f07000a;
        public static final int fall = 0x7f070015;
        public static final int geolocation_permissions_prompt_background = 0x7f07001a;
        public static final int gray_holo_dark = 0x7f070018;
        public static final int gray_holo_light = 0x7f070019;
        public static final int greyed_out = 0x7f070013;
        public static final int grid_color = 0x7f070008;
        public static final int lightyellow = 0x7f070002;
        public static final int orange = 0x7f070011;
        public static final int password_edit = 0x7f070006;
        public static final int password_text = 0x7f070005;
        public static final int spring = 0x7f070017;
        public static final int ssl_text_label = 0x7f07000d;
        public static final int ssl_text_value = 0x7f07000e;
        public static final int stick_color = 0x7f070009;
        public static final int summer = 0x7f070014;
        public static final int today = 0x7f070012;
        public static final int username_edit = 0x7f070004;
        public static final int username_text = 0x7f070003;
        public static final int white = 0x7f07000f;
        public static final int white_color = 0x7f07000c;
        public static final int winter = 0x7f070016;
    }
    public static final class dimen {
        /**  
         Default screen margins.
    
    */
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
        public static final int display_font_size = 0x7f080002;
    }
    public static final class drawable {
        public static final int appvertical1 = 0x7f020000;
        public static final int bg = 0x7f020001;
        public static final int border = 0x7f020002;
        public static final int borderbottom = 0x7f020003;
        public static final int bordergreen = 0x7f020004;
        public static final int btn_add = 0x7f020005;
        public static final int btn_agentchoice = 0x7f020006;
        public static final int btn_back_icon = 0x7f020007;
        public static final int btn_barcode = 0x7f020008;
        public static final int btn_btl_testtubes = 0x7f020009;
        public static final int btn_calculator_icon = 0x7f02000a;
        public static final int btn_calendar = 0x7f02000b;
        public static final int btn_calendar_small = 0x7f02000c;
        public static final int btn_call = 0x7f02000d;
        public static final int btn_call_small = 0x7f02000e;
        public static final int btn_camera_big = 0x7f02000f;
        public static final int btn_car = 0x7f020010;
        public static final int btn_car_small = 0x7f020011;
        public static final int btn_cart = 0x7f020012;
        public static final int btn_cart_big = 0x7f020013;
        public static final int btn_case = 0x7f020014;
        public static final int btn_chart_line = 0x7f020015;
        public static final int btn_checked = 0x7f020016;
        public static final int btn_checked_fast = 0x7f020017;
        public static final int btn_checked_ok = 0x7f020018;
        public static final int btn_checked_red = 0x7f020019;
        public static final int btn_checked_red_fast = 0x7f02001a;
        public static final int btn_checklist = 0x7f02001b;
        public static final int btn_checklist_doctype = 0x7f02001c;
        public static final int btn_clear = 0x7f02001d;
        public static final int btn_edit_yes = 0x7f02001e;
        public static final int btn_email_send = 0x7f02001f;
        public static final int btn_euro = 0x7f020020;
        public static final int btn_folder_down = 0x7f020021;
        public static final int btn_folder_down_back = 0x7f020022;
        public static final int btn_folder_minus = 0x7f020023;
        public static final int btn_folder_open = 0x7f020024;
        public static final int btn_folder_plus = 0x7f020025;
        public static final int btn_hammer = 0x7f020026;
        public static final int btn_hand_share = 0x7f020027;
        public static final int btn_handshake = 0x7f020028;
        public static final int btn_help = 0x7f020029;
        public static final int btn_home = 0x7f02002a;
        public static final int btn_info_icon = 0x7f02002b;
        public static final int btn_info_white = 0x7f02002c;
        public static final int btn_list = 0x7f02002d;
        public static final int btn_listing = 0x7f02002e;
        public static final int btn_memo = 0x7f02002f;
        public static final int btn_memo_big = 0x7f020030;
        public static final int btn_menu_database = 0x7f020031;
        public static final int btn_mj = 0x7f020032;
        public static final int btn_note2 = 0x7f020033;
        public static final int btn_note2bw = 0x7f020034;
        public static final int btn_notes = 0x7f020035;
        public static final int btn_openorder = 0x7f020036;
        public static final int btn_oppor = 0x7f020037;
        public static final int btn_paymterm = 0x7f020038;
        public static final int btn_percentage = 0x7f020039;
        public static final int btn_percenttrans = 0x7f02003a;
        public static final int btn_picture = 0x7f02003b;
        public static final int btn_plus_minus = 0x7f02003c;
        public static final int btn_recycle = 0x7f02003d;
        public static final int btn_recycle_gra = 0x7f02003e;
        public static final int btn_recycle_gray = 0x7f02003f;
        public static final int btn_recycle_grey = 0x7f020040;
        public static final int btn_refresh = 0x7f020041;
        public static final int btn_reload = 0x7f020042;
        public static final int btn_reload_2 = 0x7f020043;
        public static final int btn_report_icon = 0x7f020044;
        public static final int btn_search = 0x7f020045;
        public static final int btn_search_magn = 0x7f020046;
        public static final int btn_shipmode = 0x7f020047;
        public static final int btn_sort_ascend = 0x7f020048;
        public static final int btn_stairs = 0x7f020049;
        public static final int btn_task = 0x7f02004a;
        public static final int btn_tester = 0x7f02004b;
        public static final int btn_tj = 0x7f02004c;
        public static final int btn_view_text = 0x7f02004d;
        public static final int btn_weather = 0x7f02004e;
        public static final int button_green = 0x7f02004f;
        public static final int button_orange = 0x7f020050;
        public static final int chat = 0x7f020051;
        public static final int checkbox = 0x7f020052;
        public static final int checkbox_label_background = 0x7f020053;
        public static final int checkbox_off_background = 0x7f020054;
        public static final int checkbox_off_background_focus_yellow = 0x7f020055;
        public static final int checkbox_on_background = 0x7f020056;
        public static final int checkbox_on_background_focus_yellow = 0x7f020057;
        public static final int circle = 0x7f020058;
        public static final int default_video_poster = 0x7f020059;
        public static final int divider = 0x7f02005a;
        public static final int ic_action_btn_menu_light = 0x7f02005b;
        public static final int ic_action_cloud_gear = 0x7f02005c;
        public static final int ic_action_cloud_refresh = 0x7f02005d;
        public static final int ic_alp_num = 0x7f02005e;
        public static final int ic_birthday = 0x7f02005f;
        public static final int ic_btn_loca = 0x7f020060;
        public static final int ic_btn_settings = 0x7f020061;
        public static final int ic_btn_web = 0x7f020062;
        public static final int ic_btn_web_white = 0x7f020063;
        public static final int ic_btn_zp = 0x7f020064;
        public static final int ic_buttom_camera2 = 0x7f020065;
        public static final int ic_buttom_camera2bw = 0x7f020066;
        public static final int ic_buttom_camera3 = 0x7f020067;
        public static final int ic_buttom_camera4 = 0x7f020068;
        public static final int ic_button_gallery = 0x7f020069;
        public static final int ic_change_multi = 0x7f02006a;
        public static final int ic_change_sugg = 0x7f02006b;
        public static final int ic_comp_prods = 0x7f02006c;
        public static final int ic_delete_trash = 0x7f02006d;
        public static final int ic_doc_audio = 0x7f02006e;
        public static final int ic_doc_fol = 0x7f02006f;
        public static final int ic_doc_html = 0x7f020070;
        public static final int ic_doc_jpg = 0x7f020071;
        public static final int ic_doc_no = 0x7f020072;
        public static final int ic_doc_pdf = 0x7f020073;
        public static final int ic_doc_pdf3 = 0x7f020074;
        public static final int ic_doc_txt = 0x7f020075;
        public static final int ic_doc_video = 0x7f020076;
        public static final int ic_doc_word = 0x7f020077;
        public static final int ic_heart_mag = 0x7f020078;
        public static final int ic_history_fol = 0x7f020079;
        public static final int ic_history_gr = 0x7f02007a;
        public static final int ic_iconfinder_1_15_3447432 = 0x7f02007b;
        public static final int ic_info_blue = 0x7f02007c;
        public static final int ic_info_blue_small = 0x7f02007d;
        public static final int ic_info_grey = 0x7f02007e;
        public static final int ic_info_white = 0x7f02007f;
        public static final int ic_lastprice_red = 0x7f020080;
        public static final int ic_launcher = 0x7f020081;
        public static final int ic_legal = 0x7f020082;
        public static final int ic_let_sort = 0x7f020083;
        public static final int ic_list_bullets = 0x7f020084;
        public static final int ic_mag_small = 0x7f020085;
        public static final int ic_map_marker = 0x7f020086;
        public static final int ic_marker = 0x7f020087;
        public static final int ic_menu_agents = 0x7f020088;
        public static final int ic_menu_anchor = 0x7f020089;
        public static final int ic_menu_barcode = 0x7f02008a;
        public static final int ic_menu_business = 0x7f02008b;
        public static final int ic_menu_categories = 0x7f02008c;
        public static final int ic_menu_change_user = 0x7f02008d;
        public static final int ic_menu_chart = 0x7f02008e;
        public static final int ic_menu_database = 0x7f02008f;
        public static final int ic_menu_dialog = 0x7f020090;
        public static final int ic_menu_filter = 0x7f020091;
        public static final int ic_menu_fuel = 0x7f020092;
        public static final int ic_menu_globe = 0x7f020093;
        public static final int ic_menu_link = 0x7f020094;
        public static final int ic_menu_magnet = 0x7f020095;
        public static final int ic_menu_more = 0x7f020096;
        public static final int ic_menu_prodsync = 0x7f020097;
        public static final int ic_menu_puzzle = 0x7f020098;
        public static final int ic_menu_sailboat = 0x7f020099;
        public static final int ic_menu_settings = 0x7f02009a;
        public static final int ic_menu_shopping = 0x7f02009b;
        public static final int ic_menu_tags = 0x7f02009c;
        public static final int ic_menu_tap_water = 0x7f02009d;
        public static final int ic_menu_tick = 0x7f02009e;
        public static final int ic_menu_windmill = 0x7f02009f;
        public static final int ic_nfc_sign = 0x7f0200a0;
        public static final int ic_package_graphics = 0x7f0200a1;
        public static final int ic_percentage = 0x7f0200a2;
        public static final int ic_percentage_gr = 0x7f0200a3;
        public static final int ic_person = 0x7f0200a4;
        public static final int ic_pictures_folder_graphite = 0x7f0200a5;
        public static final int ic_pin = 0x7f0200a6;
        public static final int ic_power = 0x7f0200a7;
        public static final int ic_runner = 0x7f0200a8;
        public static final int ic_santa_hat = 0x7f0200a9;
        public static final int ic_santa_hatopy = 0x7f0200aa;
        public static final int ic_star_blue = 0x7f0200ab;
        public static final int ic_star_red = 0x7f0200ac;
        public static final int ic_tictactoe = 0x7f0200ad;
        public static final int ic_trending_down = 0x7f0200ae;
        public static final int ic_trending_up = 0x7f0200af;
        public static final int ic_users_police_icon = 0x7f0200b0;
        public static final int ic_wrenchicon = 0x7f0200b1;
        public static final int ic_wrenchicon2bw = 0x7f0200b2;
        public static final int ic_your_location = 0x7f0200b3;
        public static final int ico_folder_cheke = 0x7f0200b4;
        public static final int ico_folder_cheked = 0x7f0200b5;
        public static final int ico_folder_cheked_gray = 0x7f0200b6;
        public static final int ico_folder_fon = 0x7f0200b7;
        public static final int ico_folder_font = 0x7f0200b8;
        public static final int ico_folder_font_grey = 0x7f0200b9;
        public static final int ico_folder_imag = 0x7f0200ba;
        public static final int ico_folder_image = 0x7f0200bb;
        public static final int ico_folder_image_grey = 0x7f0200bc;
        public static final int ico_folder_reminde = 0x7f0200bd;
        public static final int ico_folder_reminder = 0x7f0200be;
        public static final int ico_folder_reminder_grey = 0x7f0200bf;
        public static final int icon = 0x7f0200c0;
        public static final int id_doc_excel = 0x7f0200c1;
        public static final int image_for_rotation = 0x7f0200c2;
        public static final int image_nfc = 0x7f0200c3;
        public static final int imagesbg = 0x7f0200c4;
        public static final int inputview1 = 0x7f0200c5;
        public static final int keypad1 = 0x7f0200c6;
        public static final int keypadclear1 = 0x7f0200c7;
        public static final int keypadmembuffer1 = 0x7f0200c8;
        public static final int keypadop1 = 0x7f0200c9;
        public static final int keypadother1 = 0x7f0200ca;
        public static final int keypadresult1 = 0x7f0200cb;
        public static final int line = 0x7f0200cc;
        public static final int menu_legal = 0x7f0200cd;
        public static final int merilogo = 0x7f0200ce;
        public static final int velvonor = 0x7f0200cf;
        public static final int my_progress_indeterminate = 0x7f0200d0;
        public static final int my_progress_weather = 0x7f0200d1;
        public static final int next_icon = 0x7f0200d2;
        public static final int nofoto = 0x7f0200d3;
        public static final int pattern_diff_prod = 0x7f0200d4;
        public static final int pattern_disc_prod = 0x7f0200d5;
        public static final int pattern_disc_prodold = 0x7f0200d6;
        public static final int pattern_kihnu = 0x7f0200d7;
        public static final int pattern_must_prod = 0x7f0200d8;
        public static final int pattern_new_prod = 0x7f0200d9;
        public static final int previous_icon = 0x7f0200da;
        public static final int progress_view = 0x7f0200db;
        public static final int reminder = 0x7f0200dc;
        public static final int row_border = 0x7f0200dd;
        public static final int row_bordernight = 0x7f0200de;
        public static final int selection_divider = 0x7f0200df;
        public static final int stackview1 = 0x7f0200e0;
        public static final int sunny = 0x7f0200e1;
        public static final int talk_available = 0x7f0200e2;
        public static final int talk_away = 0x7f0200e3;
        public static final int talk_bebe_gnu_small = 0x7f0200e4;
        public static final int talk_bebe_tux_small = 0x7f0200e5;
        public static final int talk_bottombar_landscape_565 = 0x7f0200e6;
        public static final int talk_busy = 0x7f0200e7;
        public static final int talk_chat = 0x7f0200e8;
        public static final int talk_extended_away = 0x7f0200e9;
        public static final int talk_him = 0x7f0200ea;
        public static final int talk_me = 0x7f0200eb;
        public static final int talk_offline = 0x7f0200ec;
        public static final int tals_popup_message = 0x7f0200ed;
        public static final int trans_btn = 0x7f0200ee;
        public static final int update_icon = 0x7f0200ef;
    }
    public static final class id {
        public static final int IMtxtComments = 0x7f0d0040;
        public static final int SW_MobNoVeryfyDesctxt = 0x7f0d0003;
        public static final int SW_TimeRemainigTv = 0x7f0d0004;
        public static final int SW_progressBar = 0x7f0d0005;
        public static final int addnew = 0x7f0d00d4;
        public static final int amount = 0x7f0d0089;
        public static final int asi = 0x7f0d00a9;
        public static final int belong1Panel = 0x7f0d0074;
        public static final int belongPanel = 0x7f0d0073;
        public static final int block_1 = 0x7f0d00d7;
        public static final int block_2 = 0x7f0d00d8;
        public static final int block_3 = 0x7f0d00d9;
        public static final int block_4 = 0x7f0d00da;
        public static final int block_5 = 0x7f0d00db;
        public static final int block_6 = 0x7f0d00dc;
        public static final int block_7 = 0x7f0d00dd;
        public static final int block_8 = 0x7f0d00de;
        public static final int block_9 = 0x7f0d00df;
        public static final int bottom_horizontal = 0x7f0d00e4;
        public static final int bottom_panel = 0x7f0d000b;
        public static final int btnCancel = 0x7f0d003e;
        public static final int btnToFile = 0x7f0d003d;
        public static final int button22 = 0x7f0d002c;
        public static final int button33 = 0x7f0d002d;
        public static final int buttonHorizontalDivider = 0x7f0d00af;
        public static final int buttonVerticalDivider = 0x7f0d00b1;
        public static final int calendar_date_display = 0x7f0d0016;
        public static final int calendar_grid = 0x7f0d0019;
        public static final int calendar_header = 0x7f0d0018;
        public static final int calendar_next_button = 0x7f0d0017;
        public static final int calendar_prev_button = 0x7f0d0015;
        public static final int cancelButton = 0x7f0d00b0;
        public static final int cb1 = 0x7f0d007e;
        public static final int cb2 = 0x7f0d0084;
        public static final int center_horizontal = 0x7f0d00e3;
        public static final int center_vertical = 0x7f0d00e0;
        public static final int chat_button_panel = 0x7f0d000f;
        public static final int chkNo = 0x7f0d006a;
        public static final int chkYes = 0x7f0d006b;
        public static final int chkbtn = 0x7f0d005d;
        public static final int chkspin = 0x7f0d005c;
        public static final int color_picker_view = 0x7f0d0012;
        public static final int commBtn = 0x7f0d0066;
        public static final int commBtn6 = 0x7f0d0062;
        public static final int commBtn7 = 0x7f0d0069;
        public static final int comment = 0x7f0d007d;
        public static final int contact_name = 0x7f0d00ac;
        public static final int crm_accept_button = 0x7f0d0020;
        public static final int crm_asset_button = 0x7f0d0021;
        public static final int crm_button_panel = 0x7f0d0010;
        public static final int crm_edit_button = 0x7f0d0022;
        public static final int crm_editor_with_counter = 0x7f0d001b;
        public static final int crm_list_cust = 0x7f0d001e;
        public static final int crm_list_icons = 0x7f0d0023;
        public static final int crm_list_kk = 0x7f0d001c;
        public static final int crm_list_label = 0x7f0d001d;
        public static final int crm_list_panel = 0x7f0d001a;
        public static final int crm_list_text = 0x7f0d001f;
        public static final int crm_thread = 0x7f0d0011;
        public static final int customTab = 0x7f0d0027;
        public static final int custom_toast_layout_id = 0x7f0d0029;
        public static final int dayPicker = 0x7f0d0033;
        public static final int deletex = 0x7f0d00d5;
        public static final int display_board = 0x7f0d00d6;
        public static final int display_prname = 0x7f0d00e8;
        public static final int editText12 = 0x7f0d0061;
        public static final int editTextNumber = 0x7f0d0051;
        public static final int editor_with_counter = 0x7f0d000c;
        public static final int electricityday = 0x7f0d007a;
        public static final int electricitynight = 0x7f0d007b;
        public static final int elnewdayend = 0x7f0d0081;
        public static final int elnewdaystart = 0x7f0d0080;
        public static final int elnewnightend = 0x7f0d0083;
        public static final int elnewnightstart = 0x7f0d0082;
        public static final int elnumber = 0x7f0d007f;
        public static final int elnumber2 = 0x7f0d0085;
        public static final int embedded_text_editor = 0x7f0d000d;
        public static final int error_console = 0x7f0d0025;
        public static final int formPreview = 0x7f0d0030;
        public static final int formView = 0x7f0d0032;
        public static final int from = 0x7f0d00a6;
        public static final int fullscreen_custom_content = 0x7f0d0024;
        public static final int gallery1 = 0x7f0d0036;
        public static final int genInfo2Panel = 0x7f0d006d;
        public static final int genInfoPanel = 0x7f0d006c;
        public static final int grdButtons = 0x7f0d0008;
        public static final int grid_image = 0x7f0d0038;
        public static final int grid_text = 0x7f0d0039;
        public static final int gridview = 0x7f0d0037;
        public static final int helpview = 0x7f0d003a;
        public static final int icon = 0x7f0d00a5;
        public static final int imagetoast = 0x7f0d002a;
        public static final int item = 0x7f0d005a;
        public static final int item6 = 0x7f0d005f;
        public static final int left_right_diagonal = 0x7f0d00e7;
        public static final int left_vertical = 0x7f0d00e1;
        public static final int listiheader = 0x7f0d004f;
        public static final int listing_view_cb1 = 0x7f0d0054;
        public static final int listing_view_cb2 = 0x7f0d0057;
        public static final int listing_view_comment = 0x7f0d0058;
        public static final int listing_view_id = 0x7f0d0053;
        public static final int listing_view_kpi = 0x7f0d0056;
        public static final int listing_view_pour = 0x7f0d0055;
        public static final int listing_view_valid = 0x7f0d0059;
        public static final int listiview = 0x7f0d004e;
        public static final int listtime = 0x7f0d0050;
        public static final int main_content = 0x7f0d0026;
        public static final int makePhoto = 0x7f0d0067;
        public static final int makePhoto2 = 0x7f0d005e;
        public static final int makePhoto3 = 0x7f0d0068;
        public static final int makePhoto6 = 0x7f0d0063;
        public static final int message = 0x7f0d0000;
        public static final int meterdata = 0x7f0d0075;
        public static final int meterlabel = 0x7f0d0077;
        public static final int meterlin = 0x7f0d0076;
        public static final int metermonth = 0x7f0d0079;
        public static final int meteryear = 0x7f0d0078;
        public static final int milkBuy = 0x7f0d0088;
        public static final int milkDriverBuy = 0x7f0d0096;
        public static final int myUrl = 0x7f0d00a7;
        public static final int myWriteUrlButton = 0x7f0d00a8;
        public static final int name = 0x7f0d0001;
        public static final int new_color_panel = 0x7f0d0014;
        public static final int okButton = 0x7f0d00b2;
        public static final int old_color_panel = 0x7f0d0013;
        public static final int perBKPanel = 0x7f0d0072;
        public static final int perCEOPanel = 0x7f0d0071;
        public static final int personPanel = 0x7f0d0070;
        public static final int photo = 0x7f0d0041;
        public static final int post = 0x7f0d0046;
        public static final int post1 = 0x7f0d0047;
        public static final int post2 = 0x7f0d0048;
        public static final int post3 = 0x7f0d0049;
        public static final int post4 = 0x7f0d004a;
        public static final int post5 = 0x7f0d004b;
        public static final int post6 = 0x7f0d004c;
        public static final int post_header = 0x7f0d004d;
        public static final int prodamount = 0x7f0d0045;
        public static final int prodcode = 0x7f0d0042;
        public static final int prodname = 0x7f0d0043;
        public static final int prodprice = 0x7f0d0044;
        public static final int progress_indicator = 0x7f0d00e9;
        public static final int question = 0x7f0d005b;
        public static final int question6 = 0x7f0d0060;
        public static final int radio1 = 0x7f0d0090;
        public static final int radio2 = 0x7f0d0091;
        public static final int radio3 = 0x7f0d0092;
        public static final int radioDays = 0x7f0d008f;
        public static final int radioEvening = 0x7f0d0095;
        public static final int radioForm = 0x7f0d0031;
        public static final int radioMorning = 0x7f0d0094;
        public static final int radioReis = 0x7f0d0097;
        public static final int radioSectionsCar = 0x7f0d009b;
        public static final int radioSectionsTra = 0x7f0d00a0;
        public static final int radioTime = 0x7f0d0093;
        public static final int radioTrip1 = 0x7f0d0098;
        public static final int radioTrip2 = 0x7f0d0099;
        public static final int radioTrip3 = 0x7f0d009a;
        public static final int radioType = 0x7f0d008b;
        public static final int radioType0 = 0x7f0d008c;
        public static final int radioType1 = 0x7f0d008d;
        public static final int radioType2 = 0x7f0d008e;
        public static final int radiosec1 = 0x7f0d009c;
        public static final int radiosec2 = 0x7f0d009d;
        public static final int radiosec3 = 0x7f0d009e;
        public static final int radiosec4 = 0x7f0d009f;
        public static final int radiosect1 = 0x7f0d00a1;
        public static final int radiosect2 = 0x7f0d00a2;
        public static final int radiosect3 = 0x7f0d00a3;
        public static final int radiosect4 = 0x7f0d00a4;
        public static final int recipient = 0x7f0d0009;
        public static final int right_left_diagonal = 0x7f0d00e6;
        public static final int right_vertical = 0x7f0d00e2;
        public static final int salesAPanel = 0x7f0d006e;
        public static final int salesBPanel = 0x7f0d006f;
        public static final int scrollViewxxx = 0x7f0d00b4;
        public static final int send_button = 0x7f0d000e;
        public static final int slidingTabLayout = 0x7f0d00ad;
        public static final int spOther = 0x7f0d0065;
        public static final int spOwn = 0x7f0d0064;
        public static final int stInTable = 0x7f0d00b6;
        public static final int stInfoBtn = 0x7f0d00b7;
        public static final int stInfoMain = 0x7f0d00b3;
        public static final int stLinear = 0x7f0d00b5;
        public static final int tabText = 0x7f0d0028;
        public static final int talk_icon_presence = 0x7f0d0002;
        public static final int taskdia_addheader = 0x7f0d00c5;
        public static final int taskdia_addmessage = 0x7f0d00c8;
        public static final int taskdia_basket_tv = 0x7f0d00d2;
        public static final int taskdia_basketbtn = 0x7f0d00bc;
        public static final int taskdia_bottom_panel = 0x7f0d00c6;
        public static final int taskdia_btn_panel = 0x7f0d00b9;
        public static final int taskdia_custlabel = 0x7f0d00c0;
        public static final int taskdia_donecb = 0x7f0d00ce;
        public static final int taskdia_editor_with_counter = 0x7f0d00c7;
        public static final int taskdia_editor_with_counter2 = 0x7f0d00c4;
        public static final int taskdia_grid = 0x7f0d00d3;
        public static final int taskdia_grid_ll = 0x7f0d00d1;
        public static final int taskdia_infobtn = 0x7f0d00be;
        public static final int taskdia_madeby = 0x7f0d00c2;
        public static final int taskdia_main = 0x7f0d00b8;
        public static final int taskdia_makepicture = 0x7f0d00bb;
        public static final int taskdia_makepicture2 = 0x7f0d00c9;
        public static final int taskdia_message = 0x7f0d00c3;
        public static final int taskdia_plannedcb = 0x7f0d00cf;
        public static final int taskdia_reminder = 0x7f0d00cc;
        public static final int taskdia_reminder_label = 0x7f0d00cd;
        public static final int taskdia_reminder_ll = 0x7f0d00cb;
        public static final int taskdia_reminder_rel = 0x7f0d00ca;
        public static final int taskdia_savebtn2 = 0x7f0d00d0;
        public static final int taskdia_signaturebtn = 0x7f0d00bd;
        public static final int taskdia_startbtn = 0x7f0d00ba;
        public static final int taskdia_tasklog = 0x7f0d00c1;
        public static final int taskdia_top_panel = 0x7f0d00bf;
        public static final int temp = 0x7f0d008a;
        public static final int text = 0x7f0d002f;
        public static final int text2 = 0x7f0d00ab;
        public static final int textViewLabel = 0x7f0d0052;
        public static final int texttoast = 0x7f0d002b;
        public static final int thread = 0x7f0d000a;
        public static final int timePicker = 0x7f0d0034;
        public static final int toast_layout_root = 0x7f0d002e;
        public static final int top_horizontal = 0x7f0d00e5;
        public static final int txtInpue = 0x7f0d0007;
        public static final int txtStack = 0x7f0d0006;
        public static final int vertline = 0x7f0d00aa;
        public static final int viewPager = 0x7f0d00ae;
        public static final int wanewend = 0x7f0d0087;
        public static final int wanewstart = 0x7f0d0086;
        public static final int water = 0x7f0d007c;
        public static final int weather_1 = 0x7f0d00eb;
        public static final int weather_2 = 0x7f0d00ec;
        public static final int weather_3 = 0x7f0d00ed;
        public static final int weather_4 = 0x7f0d00ee;
        public static final int weather_today = 0x7f0d00ea;
        public static final int widget39 = 0x7f0d0035;
        public static final int widget49 = 0x7f0d003b;
        public static final int widget50 = 0x7f0d003c;
        public static final int widget52 = 0x7f0d003f;
    }
    public static final class integer {
        public static final int COLOR_ACTIONPRODUCT = 0x7f090003;
        public static final int COLOR_BACKONORDER = 0x7f090005;
        public static final int COLOR_CRITICAL = 0x7f090004;
        public static final int COLOR_NOSTOCK = 0x7f090000;
        public static final int COLOR_OVERSOLD = 0x7f090001;
        public static final int COLOR_TOPPRODUCT = 0x7f090002;
    }
    public static final class layout {
        public static final int account_line_list_item = 0x7f030000;
        public static final int activity_sign_in_waiting = 0x7f030001;
        public static final int calculator = 0x7f030002;
        public static final int chat = 0x7f030003;
        public static final int chatcrm = 0x7f030004;
        public static final int checkedtext = 0x7f030005;
        public static final int checkedtextwide = 0x7f030006;
        public static final int color_picker = 0x7f030007;
        public static final int control_calendar = 0x7f030008;
        public static final int control_calendar_day = 0x7f030009;
        public static final int crmlist = 0x7f03000a;
        public static final int custom_screen = 0x7f03000b;
        public static final int custom_tab = 0x7f03000c;
        public static final int custom_toast_layout = 0x7f03000d;
        public static final int custpanel = 0x7f03000e;
        public static final int error_frame = 0x7f03000f;
        public static final int formpreview = 0x7f030010;
        public static final int formview = 0x7f030011;
        public static final int fragment_day = 0x7f030012;
        public static final int fragment_time = 0x7f030013;
        public static final int gallerylayout = 0x7f030014;
        public static final int grid_single = 0x7f030015;
        public static final int helpview = 0x7f030016;
        public static final int import_report = 0x7f030017;
        public static final int item_details_view = 0x7f030018;
        public static final int list = 0x7f030019;
        public static final int list1 = 0x7f03001a;
        public static final int list2 = 0x7f03001b;
        public static final int list3 = 0x7f03001c;
        public static final int list4 = 0x7f03001d;
        public static final int list5 = 0x7f03001e;
        public static final int list6 = 0x7f03001f;
        public static final int list_header = 0x7f030020;
        public static final int list_header2 = 0x7f030021;
        public static final int list_header_search = 0x7f030022;
        public static final int list_icon_2textv = 0x7f030023;
        public static final int list_number = 0x7f030024;
        public static final int listing_view = 0x7f030025;
        public static final int listnumberitem = 0x7f030026;
        public static final int listsharefromitem = 0x7f030027;
        public static final int listshareitem = 0x7f030028;
        public static final int listyesnoitem = 0x7f030029;
        public static final int main = 0x7f03002a;
        public static final int meterdata = 0x7f03002b;
        public static final int milkbuy = 0x7f03002c;
        public static final int milkdriverbuy = 0x7f03002d;
        public static final int multi_line_list_item = 0x7f03002e;
        public static final int nfcreader = 0x7f03002f;
        public static final int nfcreader2 = 0x7f030030;
        public static final int notifylay = 0x7f030031;
        public static final int preferencenopic = 0x7f030032;
        public static final int preferences = 0x7f030033;
        public static final int preferencesweather = 0x7f030034;
        public static final int simple_contact_email_textview = 0x7f030035;
        public static final int slide_day_time_picker = 0x7f030036;
        public static final int startinfo = 0x7f030037;
        public static final int taskdialog = 0x7f030038;
        public static final int tasklist = 0x7f030039;
        public static final int tictactoe = 0x7f03003a;
        public static final int video_loading_progress = 0x7f03003b;
        public static final int weather = 0x7f03003c;
    }
    public static final class raw {
        public static final int template = 0x7f060000;
        public static final int templateact = 0x7f060001;
        public static final int templateinv = 0x7f060002;
        public static final int templateno = 0x7f060003;
        public static final int templinv2 = 0x7f060004;
        public static final int templinv3 = 0x7f060005;
        public static final int templinv4 = 0x7f060006;
    }
    public static final class string {
        public static final int accept = 0x7f0a03b5;
        public static final int action = 0x7f0a013f;
        public static final int actionproduct_summary = 0x7f0a0360;
        public static final int actionproduct_title = 0x7f0a035f;
        public static final int active = 0x7f0a02fe;
        public static final int add = 0x7f0a01f8;
        public static final int addGR1Line = 0x7f0a02e6;
        public static final int addGR1LineSum = 0x7f0a02e4;
        public static final int addGR2Line = 0x7f0a02e5;
        public static final int addGR2LineSum = 0x7f0a02e3;
        public static final int addGRname = 0x7f0a02db;
        public static final int addGRnameSum = 0x7f0a02dc;
        public static final int addasset = 0x7f0a0267;
        public static final int addinfo = 0x7f0a006b;
        public static final int addlisting = 0x7f0a00cc;
        public static final int addnew = 0x7f0a0050;
        public static final int address = 0x7f0a01e6;
        public static final int addtask = 0x7f0a0016;
        public static final int addtransport = 0x7f0a022b;
        public static final int agent = 0x7f0a01df;
        public static final int agenttitle = 0x7f0a0102;
        public static final int alega = 0x7f0a02d8;
        public static final int all = 0x7f0a0191;
        public static final int allclients = 0x7f0a0197;
        public static final int allowed = 0x7f0a01e8;
        public static final int allowedtr = 0x7f0a0056;
        public static final int allvisited2 = 0x7f0a00db;
        public static final int amount = 0x7f0a0173;
        public static final int amountcoct = 0x7f0a03cd;
        public static final int amountenterwarning = 0x7f0a02eb;
        public static final int amounttxt1 = 0x7f0a016e;
        public static final int amounttxt2 = 0x7f0a016f;
        public static final int amounttxt3_movex = 0x7f0a0170;
        public static final int analogcode = 0x7f0a0104;
        public static final int ankeet = 0x7f0a00ce;
        public static final int answer = 0x7f0a0003;
        public static final int app_name = 0x7f0a0019;
        public static final int asset = 0x7f0a0035;
        public static final int assort1 = 0x7f0a017d;
        public static final int assort2 = 0x7f0a017e;
        public static final int assort3 = 0x7f0a0231;
        public static final int assort4 = 0x7f0a0232;
        public static final int autoenter = 0x7f0a02cb;
        public static final int autoenterSum = 0x7f0a02ea;
        public static final int average = 0x7f0a0082;
        public static final int baar = 0x7f0a0106;
        public static final int back = 0x7f0a0172;
        public static final int back_onorder_summary = 0x7f0a035c;
        public static final int back_onorder_title = 0x7f0a035b;
        public static final int backcampaign = 0x7f0a00ed;
        public static final int backfromfuture = 0x7f0a0109;
        public static final int backpraak = 0x7f0a00ee;
        public static final int bankacc = 0x7f0a03a8;
        public static final int bankname = 0x7f0a008e;
        public static final int belong = 0x7f0a00c4;
        public static final int bestbefore = 0x7f0a0140;
        public static final int bigger = 0x7f0a02ce;
        public static final int bill = 0x7f0a00c7;
        public static final int billssent = 0x7f0a019b;
        public static final int birthday = 0x7f0a00bf;
        public static final int black_white = 0x7f0a0353;
        public static final int black_white_summary = 0x7f0a0354;
        public static final int blockedfrom = 0x7f0a0227;
        public static final int bonusdone = 0x7f0a01d7;
        public static final int bonuspos = 0x7f0a01d6;
        public static final int bonuspricing = 0x7f0a00f4;
        public static final int bookkeeper = 0x7f0a008d;
        public static final int branddata = 0x7f0a0110;
        public static final int breader_hori = 0x7f0a0001;
        public static final int breader_hori_summary = 0x7f0a0002;
        public static final int budget = 0x7f0a018c;
        public static final int by = 0x7f0a019f;
        public static final int bydefault = 0x7f0a033a;
        public static final int calculate = 0x7f0a01fe;
        public static final int calend = 0x7f0a03c1;
        public static final int callday = 0x7f0a00b6;
        public static final int calltimes = 0x7f0a00b7;
        public static final int campaign1 = 0x7f0a016d;
        public static final int car = 0x7f0a03c0;
        public static final int cargoroute = 0x7f0a029e;
        public static final int cargounits = 0x7f0a02a3;
        public static final int carmilage = 0x7f0a0205;
        public static final int carmilagerep = 0x7f0a00a8;
        public static final int cases = 0x7f0a007a;
        public static final int cash = 0x7f0a026a;
        public static final int cashmoney = 0x7f0a0121;
        public static final int cashorder = 0x7f0a0342;
        public static final int cashreport = 0x7f0a004b;
        public static final int cents = 0x7f0a02fc;
        public static final int chain = 0x7f0a0369;
        public static final int change = 0x7f0a00eb;
        public static final int changecerdinlist = 0x7f0a024e;
        public static final int changeloc = 0x7f0a0269;
        public static final int changes = 0x7f0a00b9;
        public static final int chat = 0x7f0a001d;
        public static final int chcallday = 0x7f0a0098;
        public static final int checkedperson = 0x7f0a0277;
        public static final int checktime = 0x7f0a003c;
        public static final int checkversion = 0x7f0a0030;
        public static final int choose = 0x7f0a020b;
        public static final int choosemail = 0x7f0a03df;
        public static final int choosennot = 0x7f0a001b;
        public static final int choosesend = 0x7f0a0042;
        public static final int chuser = 0x7f0a0259;
        public static final int chvisitday = 0x7f0a0097;
        public static final int city = 0x7f0a0041;
        public static final int clear = 0x7f0a018d;
        public static final int clientdata = 0x7f0a01b1;
        public static final int close = 0x7f0a0165;
        public static final int closetext1 = 0x7f0a002a;
        public static final int closetext2 = 0x7f0a002b;
        public static final int closewindow = 0x7f0a0255;
        public static final int cloudpass = 0x7f0a024d;
        public static final int clrinvoice = 0x7f0a0137;
        public static final int clrorder = 0x7f0a0186;
        public static final int clservice = 0x7f0a0068;
        public static final int cocktail = 0x7f0a03a5;
        public static final int cocktailbase = 0x7f0a03ce;
        public static final int collectcampaign = 0x7f0a009d;
        public static final int collectdegu = 0x7f0a0039;
        public static final int collected = 0x7f0a0081;
        public static final int collectevent = 0x7f0a001c;
        public static final int colornostock_summary = 0x7f0a0356;
        public static final int colornostock_title = 0x7f0a0355;
        public static final int colors = 0x7f0a0337;
        public static final int comment = 0x7f0a01fc;
        public static final int comment2 = 0x7f0a03bf;
        public static final int commentadded = 0x7f0a03cf;
        public static final int compensate = 0x7f0a00f2;
        public static final int confirm = 0x7f0a01f4;
        public static final int confirmexistance = 0x7f0a0258;
        public static final int confirmtext = 0x7f0a0153;
        public static final int confirmtext2 = 0x7f0a03b3;
        public static final int conflisting = 0x7f0a03e6;
        public static final int connection = 0x7f0a0399;
        public static final int connection_in_progress = 0x7f0a039b;
        public static final int consoleurl = 0x7f0a02e0;
        public static final int contactcall = 0x7f0a026d;
        public static final int contactperson = 0x7f0a01e0;
        public static final int contacttype = 0x7f0a026b;
        public static final int contactvisit = 0x7f0a026c;
        public static final int content = 0x7f0a0297;
        public static final int contract = 0x7f0a022c;
        public static final int contrcode = 0x7f0a022d;
        public static final int contrdesc = 0x7f0a022f;
        public static final int contrname = 0x7f0a022e;
        public static final int copy = 0x7f0a0080;
        public static final int correct = 0x7f0a01c0;
        public static final int counter = 0x7f0a0074;
        public static final int crash_toast_text = 0x7f0a001f;
        public static final int crcardpayment = 0x7f0a0059;
        public static final int created = 0x7f0a01da;
        public static final int createrouting = 0x7f0a025b;
        public static final int credit1 = 0x7f0a01f5;
        public static final int creditbill = 0x7f0a0202;
        public static final int creditlimit = 0x7f0a00d1;
        public static final int creditraport = 0x7f0a0046;
        public static final int critical_summary = 0x7f0a035a;
        public static final int critical_title = 0x7f0a0359;
        public static final int crminfo = 0x7f0a005f;
        public static final int currentisnewer = 0x7f0a01e4;
        public static final int custdetail = 0x7f0a00c9;
        public static final int custgroup = 0x7f0a01e5;
        public static final int custgroup2 = 0x7f0a031e;
        public static final int custhaldur = 0x7f0a0395;
        public static final int custid = 0x7f0a0149;
        public static final int custinfotitle = 0x7f0a01c4;
        public static final int custmemo = 0x7f0a00e4;
        public static final int custmenu = 0x7f0a0026;
        public static final int custname = 0x7f0a0148;
        public static final int customer = 0x7f0a00bb;
        public static final int custprogdisc = 0x7f0a004c;
        public static final int custsearch = 0x7f0a0091;
        public static final int custselected = 0x7f0a00d2;
        public static final int cusvisdeleted = 0x7f0a0090;
        public static final int data = 0x7f0a02be;
        public static final int datasent = 0x7f0a0366;
        public static final int dataupmsg = 0x7f0a017b;
        public static final int dataupmsginter = 0x7f0a0146;
        public static final int date = 0x7f0a00ff;
        public static final int datecreated = 0x7f0a02ab;
        public static final int dateinpast = 0x7f0a03a7;
        public static final int day = 0x7f0a012f;
        public static final int dayend = 0x7f0a0132;
        public static final int dayreport = 0x7f0a01af;
        public static final int days = 0x7f0a0134;
        public static final int daystart = 0x7f0a0131;
        public static final int dbcardpayment = 0x7f0a005a;
        public static final int dealascust = 0x7f0a0135;
        public static final int dealassort = 0x7f0a0164;
        public static final int dealer = 0x7f0a03a3;
        public static final int dealerframetitle = 0x7f0a0157;
        public static final int dealerorder = 0x7f0a01be;
        public static final int dealerstocks = 0x7f0a0209;
        public static final int debitory = 0x7f0a01cd;
        public static final int debitory_btn = 0x7f0a01ce;
        public static final int debtarrived = 0x7f0a0309;
        public static final int debtstring = 0x7f0a01cf;
        public static final int debtzero = 0x7f0a0307;
        public static final int deladdr = 0x7f0a00a1;
        public static final int delalllisting = 0x7f0a03e5;
        public static final int delay = 0x7f0a036c;
        public static final int delay0 = 0x7f0a036d;
        public static final int delay1 = 0x7f0a036e;
        public static final int delay2 = 0x7f0a036f;
        public static final int delay3 = 0x7f0a0370;
        public static final int delaycont = 0x7f0a02a0;
        public static final int deldone = 0x7f0a0138;
        public static final int deldone2 = 0x7f0a0139;
        public static final int delete = 0x7f0a018e;
        public static final int deleted = 0x7f0a008f;
        public static final int delinvoice = 0x7f0a0127;
        public static final int delivery = 0x7f0a0060;
        public static final int deliveryday = 0x7f0a03c6;
        public static final int deliverypoints = 0x7f0a02a2;
        public static final int deliverytime = 0x7f0a03d0;
        public static final int dellisting = 0x7f0a00cd;
        public static final int delname = 0x7f0a00a2;
        public static final int demoversion = 0x7f0a0027;
        public static final int description = 0x7f0a00f3;
        public static final int dialog_color_picker = 0x7f0a0338;
        public static final int dicountwindow = 0x7f0a0317;
        public static final int dicountwindow1 = 0x7f0a031a;
        public static final int dicountwindow2 = 0x7f0a031b;
        public static final int dicountwindow3 = 0x7f0a031c;
        public static final int dicountwindow4 = 0x7f0a031d;
        public static final int dicountwindow_markup = 0x7f0a0318;
        public static final int dicountwindow_markup_sum = 0x7f0a0319;
        public static final int direct = 0x7f0a0275;
        public static final int discchange = 0x7f0a0222;
        public static final int discgroupdisc = 0x7f0a00fc;
        public static final int discinfo = 0x7f0a01c3;
        public static final int discount = 0x7f0a01e2;
        public static final int discwarning = 0x7f0a01e7;
        public static final int display = 0x7f0a0230;
        public static final int displayplace = 0x7f0a03e2;
        public static final int distance = 0x7f0a03b9;
        public static final int distancenext = 0x7f0a03b8;
        public static final int distanceto = 0x7f0a03b7;
        public static final int docinfo = 0x7f0a02b7;
        public static final int docinfoSum = 0x7f0a02b8;
        public static final int docs = 0x7f0a02c0;
        public static final int docstatus = 0x7f0a039c;
        public static final int doingstuff = 0x7f0a0397;
        public static final int done = 0x7f0a01ad;
        public static final int donework = 0x7f0a03cb;
        public static final int doorder = 0x7f0a0201;
        public static final int dowedo = 0x7f0a0304;
        public static final int drive = 0x7f0a0206;
        public static final int duedays = 0x7f0a01e3;
        public static final int ean = 0x7f0a0118;
        public static final int eaninstall = 0x7f0a0028;
        public static final int edit = 0x7f0a0365;
        public static final int editProps = 0x7f0a01ea;
        public static final int editserial = 0x7f0a0083;
        public static final int eelnevlepe = 0x7f0a0107;
        public static final int electricityday = 0x7f0a03d4;
        public static final int electricitynight = 0x7f0a03d3;
        public static final int elnewdayend = 0x7f0a03db;
        public static final int elnewdaystart = 0x7f0a03dc;
        public static final int elnewnightend = 0x7f0a03d9;
        public static final int elnewnightstart = 0x7f0a03da;
        public static final int elnumber = 0x7f0a03d7;
        public static final int emailtxt1 = 0x7f0a0180;
        public static final int emailtxt2 = 0x7f0a0181;
        public static final int emailtxt3 = 0x7f0a0182;
        public static final int emailtxt4 = 0x7f0a0183;
        public static final int emptyorder = 0x7f0a01f7;
        public static final int end = 0x7f0a0130;
        public static final int endvisit = 0x7f0a011c;
        public static final int endwork = 0x7f0a03c5;
        public static final int enter = 0x7f0a0171;
        public static final int enteramount = 0x7f0a02bb;
        public static final int enteremail = 0x7f0a0014;
        public static final int enterlicense = 0x7f0a01eb;
        public static final int entername = 0x7f0a028f;
        public static final int enterpass = 0x7f0a006c;
        public static final int eraseall = 0x7f0a0017;
        public static final int error = 0x7f0a0079;
        public static final int errorentering = 0x7f0a0364;
        public static final int errorsending = 0x7f0a019c;
        public static final int evening = 0x7f0a0228;
        public static final int everyweek = 0x7f0a0093;
        public static final int explanation = 0x7f0a0057;
        public static final int export = 0x7f0a0195;
        public static final int extra = 0x7f0a02f9;
        public static final int extrapal = 0x7f0a0305;
        public static final int extraship = 0x7f0a039a;
        public static final int faceing = 0x7f0a03e0;
        public static final int fancy = 0x7f0a0133;
        public static final int fillnewcustdata = 0x7f0a00a5;
        public static final int fillprevious = 0x7f0a004e;
        public static final int filter = 0x7f0a007e;
        public static final int finish = 0x7f0a0044;
        public static final int fiveday = 0x7f0a0049;
        public static final int fixed = 0x7f0a039d;
        public static final int fixline = 0x7f0a00fd;
        public static final int fixline2 = 0x7f0a00fe;
        public static final int fixline3 = 0x7f0a03ad;
        public static final int fixline4 = 0x7f0a0251;
        public static final int fixmessage = 0x7f0a02ed;
        public static final int food = 0x7f0a018a;
        public static final int forever = 0x7f0a0095;
        public static final int forexpense = 0x7f0a02b2;
        public static final int forms = 0x7f0a02cd;
        public static final int foto = 0x7f0a002c;
        public static final int found = 0x7f0a0169;
        public static final int freecredit = 0x7f0a003b;
        public static final int frequency = 0x7f0a03a2;
        public static final int fri = 0x7f0a01c9;
        public static final int friday = 0x7f0a024b;
        public static final int frozen = 0x7f0a00b3;
        public static final int fullsync = 0x7f0a0262;
        public static final int funcnotavailable = 0x7f0a026e;
        public static final int gallery = 0x7f0a0023;
        public static final int gallery0 = 0x7f0a032e;
        public static final int gallery1 = 0x7f0a032f;
        public static final int gallery2 = 0x7f0a0330;
        public static final int gallery3 = 0x7f0a0331;
        public static final int gallery4 = 0x7f0a0332;
        public static final int gallerySum = 0x7f0a032d;
        public static final int gallerym = 0x7f0a032c;
        public static final int genhistory = 0x7f0a01f9;
        public static final int geoarea = 0x7f0a00c5;
        public static final int geolocation = 0x7f0a002e;
        public static final int geosettings = 0x7f0a02c7;
        public static final int giftnotallowed = 0x7f0a02b9;
        public static final int gotinsum = 0x7f0a0194;
        public static final int grListProportion = 0x7f0a0372;
        public static final int grListProportion0 = 0x7f0a0374;
        public static final int grListProportion1 = 0x7f0a0375;
        public static final int grListProportion2 = 0x7f0a0376;
        public static final int grListProportionSum = 0x7f0a0373;
        public static final int graph = 0x7f0a02bd;
        public static final int grill = 0x7f0a00b4;
        public static final int groupCHMemory = 0x7f0a0238;
        public static final int groupCHMemorySum = 0x7f0a0239;
        public static final int groupdata = 0x7f0a00e6;
        public static final int grupp = 0x7f0a00a0;
        public static final int hasdebt = 0x7f0a01b9;
        public static final int header = 0x7f0a030c;
        public static final int hello = 0x7f0a039e;
        public static final int help = 0x7f0a02fa;
        public static final int himself = 0x7f0a00ba;
        public static final int history = 0x7f0a0190;
        public static final int history_Dates = 0x7f0a030a;
        public static final int history_Dates_summary = 0x7f0a030b;
        public static final int importedlines = 0x7f0a006f;
        public static final int importorder = 0x7f0a0073;
        public static final int importrep = 0x7f0a0072;
        public static final int incase = 0x7f0a015d;
        public static final int indeks = 0x7f0a0040;
        public static final int info = 0x7f0a01d8;
        public static final int inkasso = 0x7f0a0108;
        public static final int inkassodebt = 0x7f0a00e0;
        public static final int inorder = 0x7f0a0257;
        public static final int integerwarning = 0x7f0a00a6;
        public static final int intro = 0x7f0a01c1;
        public static final int inventitem = 0x7f0a02ac;
        public static final int inventory = 0x7f0a00b8;
        public static final int inventoryproblem = 0x7f0a02ec;
        public static final int inventorysearch = 0x7f0a02e9;
        public static final int inventoryselection = 0x7f0a0265;
        public static final int invoiceamount = 0x7f0a03bc;
        public static final int invoicenr = 0x7f0a01b2;
        public static final int invoicenr2 = 0x7f0a03ba;
        public static final int invoicesum = 0x7f0a03bb;
        public static final int invpresignature = 0x7f0a02f4;
        public static final int invprestring = 0x7f0a0063;
        public static final int invsignature = 0x7f0a02f5;
        public static final int komplviga = 0x7f0a0218;
        public static final int laoteade = 0x7f0a0213;
        public static final int last = 0x7f0a00a9;
        public static final int last30 = 0x7f0a0114;
        public static final int lastbill = 0x7f0a0064;
        public static final int lastline = 0x7f0a014a;
        public static final int lastprice = 0x7f0a02d9;
        public static final int lastsold = 0x7f0a0113;
        public static final int lastvisit = 0x7f0a00e1;
        public static final int lastvisitended = 0x7f0a011b;
        public static final int leaveType = 0x7f0a0250;
        public static final int leaveTypeSum = 0x7f0a024f;
        public static final int letsbuymilk = 0x7f0a02e1;
        public static final int level0 = 0x7f0a0390;
        public static final int level1 = 0x7f0a0391;
        public static final int level2 = 0x7f0a0392;
        public static final int level3 = 0x7f0a0393;
        public static final int licence = 0x7f0a0367;
        public static final int licence_apt = 0x7f0a0368;
        public static final int liiter = 0x7f0a0123;
        public static final int lines = 0x7f0a01e1;
        public static final int lines1 = 0x7f0a014b;
        public static final int listSearch = 0x7f0a034d;
        public static final int listSearchSum = 0x7f0a034e;
        public static final int listWithImage = 0x7f0a0379;
        public static final int listWithImageSum = 0x7f0a037a;
        public static final int listed = 0x7f0a00d0;
        public static final int listednooppor = 0x7f0a03c2;
        public static final int loadAllProds = 0x7f0a0347;
        public static final int loadAllProdsSum = 0x7f0a0348;
        public static final int loading_video = 0x7f0a02f7;
        public static final int loadingdocs = 0x7f0a02d3;
        public static final int loadinggoods = 0x7f0a027c;
        public static final int loadinglist = 0x7f0a0296;
        public static final int loadinglonger = 0x7f0a0335;
        public static final int loadingpicts = 0x7f0a0076;
        public static final int loadingplacefrom = 0x7f0a02c9;
        public static final int loadingplacefromY = 0x7f0a02f0;
        public static final int loadingplacefromZ = 0x7f0a02f3;
        public static final int loadingplaceto = 0x7f0a02ee;
        public static final int loadingplacetoY = 0x7f0a02f1;
        public static final int loadmaster = 0x7f0a0018;
        public static final int loadprodfile = 0x7f0a017c;
        public static final int loadsort = 0x7f0a0336;
        public static final int login = 0x7f0a025d;
        public static final int logistmail = 0x7f0a0212;
        public static final int lookdata = 0x7f0a0025;
        public static final int lostcon = 0x7f0a00ca;
        public static final int lowStockWarning = 0x7f0a0345;
        public static final int lowStockWarningsum = 0x7f0a0346;
        public static final int loyaltyprogram = 0x7f0a02da;
        public static final int makecontact = 0x7f0a003d;
        public static final int makephoto = 0x7f0a0299;
        public static final int managerinfo = 0x7f0a0103;
        public static final int managersubject = 0x7f0a01f1;
        public static final int manateade = 0x7f0a010e;
        public static final int map = 0x7f0a027e;
        public static final int maps = 0x7f0a027f;
        public static final int mapskey = 0x7f0a028c;
        public static final int margin = 0x7f0a016c;
        public static final int margin2 = 0x7f0a03c4;
        public static final int marginal3 = 0x7f0a03b6;
        public static final int markall = 0x7f0a028d;
        public static final int marked = 0x7f0a0101;
        public static final int marked2 = 0x7f0a03eb;
        public static final int markoos = 0x7f0a02bc;
        public static final int markup = 0x7f0a03c3;
        public static final int maxdiscount = 0x7f0a027b;
        public static final int maxordersum = 0x7f0a0038;
        public static final int measure = 0x7f0a002d;
        public static final int mediaadded = 0x7f0a02c8;
        public static final int velvonor_colors = 0x7f0a0343;
        public static final int velvonor_colors_summary = 0x7f0a0344;
        public static final int message = 0x7f0a01db;
        public static final int metering = 0x7f0a03d1;
        public static final int mi = 0x7f0a015f;
        public static final int mi2 = 0x7f0a0160;
        public static final int milage = 0x7f0a01ae;
        public static final int milage2 = 0x7f0a01c2;
        public static final int milagecount = 0x7f0a019e;
        public static final int minamount1 = 0x7f0a00f0;
        public static final int minamount2 = 0x7f0a00f1;
        public static final int minordersum = 0x7f0a008c;
        public static final int minsum = 0x7f0a005e;
        public static final int minusgoods = 0x7f0a014e;
        public static final int minusgoods1 = 0x7f0a03b1;
        public static final int misc = 0x7f0a033c;
        public static final int missing = 0x7f0a015b;
        public static final int missingcon = 0x7f0a0143;
        public static final int missingcust = 0x7f0a0071;
        public static final int missingdate = 0x7f0a009f;
        public static final int missingdimension = 0x7f0a0256;
        public static final int missingitem = 0x7f0a009e;
        public static final int missinglist = 0x7f0a0012;
        public static final int missingpict = 0x7f0a03e9;
        public static final int missingpipct = 0x7f0a0252;
        public static final int missingprod = 0x7f0a0070;
        public static final int mjtext1 = 0x7f0a0151;
        public static final int mjtext2 = 0x7f0a0152;
        public static final int mjtext3 = 0x7f0a014f;
        public static final int mon = 0x7f0a01c5;
        public static final int monday = 0x7f0a0247;
        public static final int month = 0x7f0a01fa;
        public static final int monthly = 0x7f0a036b;
        public static final int monthplan = 0x7f0a0215;
        public static final int morning = 0x7f0a022a;
        public static final int mustconfirmgoods = 0x7f0a02a5;
        public static final int mustfill = 0x7f0a013c;
        public static final int mustreturngoods = 0x7f0a02a4;
        public static final int mustseldays = 0x7f0a0234;
        public static final int mustselsection = 0x7f0a023a;
        public static final int mustseltime = 0x7f0a0235;
        public static final int mustseltrip = 0x7f0a023b;
        public static final int mustseltype = 0x7f0a0233;
        public static final int navishortest = 0x7f0a0268;
        public static final int negotiation = 0x7f0a02ca;
        public static final int newbuyer = 0x7f0a02e2;
        public static final int newclient = 0x7f0a00a4;
        public static final int newdocs = 0x7f0a025f;
        public static final int newmeterel = 0x7f0a03d5;
        public static final int newmeterwa = 0x7f0a03d6;
        public static final int newprods = 0x7f0a00e9;
        public static final int news = 0x7f0a028e;
        public static final int newtask = 0x7f0a02f6;
        public static final int newversion = 0x7f0a039f;
        public static final int nextcontact = 0x7f0a0276;
        public static final int nextpod = 0x7f0a0290;
        public static final int nfcturnon = 0x7f0a02a1;
        public static final int nightMode = 0x7f0a0236;
        public static final int nightModeSum = 0x7f0a0237;
        public static final int no = 0x7f0a0176;
        public static final int no1 = 0x7f0a0161;
        public static final int no2 = 0x7f0a0162;
        public static final int no3 = 0x7f0a0163;
        public static final int no4 = 0x7f0a014d;
        public static final int nochange = 0x7f0a0294;
        public static final int nocontainer = 0x7f0a0270;
        public static final int nodisc = 0x7f0a0024;
        public static final int noimport = 0x7f0a006e;
        public static final int noinvoice = 0x7f0a0208;
        public static final int nomoney = 0x7f0a01ba;
        public static final int nonewdata = 0x7f0a0291;
        public static final int nonfocus = 0x7f0a0207;
        public static final int nonfocusgroups = 0x7f0a0126;
        public static final int nonmarket = 0x7f0a02c1;
        public static final int nonpaired = 0x7f0a0094;
        public static final int nonplanned = 0x7f0a01a9;
        public static final int nonsentorders = 0x7f0a0124;
        public static final int nonvisited = 0x7f0a0196;
        public static final int noorder = 0x7f0a0254;
        public static final int noperson = 0x7f0a01bb;
        public static final int normal = 0x7f0a00e8;
        public static final int normalprice = 0x7f0a0119;
        public static final int nosvonopen = 0x7f0a0310;
        public static final int nosvonopenSum = 0x7f0a0311;
        public static final int notallowed = 0x7f0a02d1;
        public static final int notallowededit = 0x7f0a02d2;
        public static final int notfitting = 0x7f0a021e;
        public static final int notfound = 0x7f0a016a;
        public static final int notfoundinlist = 0x7f0a0298;
        public static final int notgetten = 0x7f0a0211;
        public static final int nothingsend = 0x7f0a019a;
        public static final int now = 0x7f0a0034;
        public static final int noway = 0x7f0a0295;
        public static final int nowork = 0x7f0a03aa;
        public static final int numberWhitUnit = 0x7f0a033f;
        public static final int numberWhitUnitSum = 0x7f0a0340;
        public static final int offer = 0x7f0a0116;
        public static final int offerFast = 0x7f0a02e7;
        public static final int offerFastSum = 0x7f0a02e8;
        public static final int officemail = 0x7f0a0031;
        public static final int ok = 0x7f0a0158;
        public static final int old = 0x7f0a02d5;
        public static final int olddata = 0x7f0a0278;
        public static final int oldorders = 0x7f0a01e9;
        public static final int olemas = 0x7f0a00ad;
        public static final int oneday = 0x7f0a0047;
        public static final int oninvoice = 0x7f0a012d;
        public static final int onlayer = 0x7f0a03e7;
        public static final int onlynegative = 0x7f0a029b;
        public static final int onpallet = 0x7f0a000c;
        public static final int oosdeleted = 0x7f0a02b6;
        public static final int oosnotmarked = 0x7f0a02f8;
        public static final int open = 0x7f0a0004;
        public static final int openamount = 0x7f0a020f;
        public static final int openbills = 0x7f0a0177;
        public static final int openfrom = 0x7f0a00bc;
        public static final int openorders = 0x7f0a0220;
        public static final int opportunity_green = 0x7f0a03ca;
        public static final int opportunity_red = 0x7f0a03c8;
        public static final int opportunity_yellow = 0x7f0a03c9;
        public static final int optamount1 = 0x7f0a03ab;
        public static final int optamount2 = 0x7f0a03ec;
        public static final int optimizeroute = 0x7f0a028a;
        public static final int orderdata = 0x7f0a004f;
        public static final int ordered = 0x7f0a01ff;
        public static final int orderstr = 0x7f0a0117;
        public static final int orderuntil = 0x7f0a02d7;
        public static final int ordonorder = 0x7f0a0210;
        public static final int ordonordertr = 0x7f0a0055;
        public static final int ordsent = 0x7f0a0147;
        public static final int originaldoc = 0x7f0a010c;
        public static final int ortag = 0x7f0a0293;
        public static final int other = 0x7f0a01bd;
        public static final int otsustus = 0x7f0a00b1;
        public static final int outofdate = 0x7f0a010a;
        public static final int overalleval = 0x7f0a00e5;
        public static final int overdue = 0x7f0a00e7;
        public static final int overlimit = 0x7f0a02b5;
        public static final int overpaid = 0x7f0a0333;
        public static final int oversold_summary = 0x7f0a0358;
        public static final int oversold_title = 0x7f0a0357;
        public static final int overstock = 0x7f0a01bc;
        public static final int own = 0x7f0a005d;
        public static final int pad = 0x7f0a0285;
        public static final int padLayout = 0x7f0a0289;
        public static final int padLayoutSum = 0x7f0a0288;
        public static final int padPosition = 0x7f0a0287;
        public static final int padPositionSum = 0x7f0a0286;
        public static final int paired = 0x7f0a0092;
        public static final int pallets = 0x7f0a013e;
        public static final int partner = 0x7f0a008b;
        public static final int partnerid = 0x7f0a0078;
        public static final int payed = 0x7f0a033b;
        public static final int payer = 0x7f0a0037;
        public static final int paymentday = 0x7f0a02ef;
        public static final int paymentterm = 0x7f0a013a;
        public static final int period = 0x7f0a02ff;
        public static final int personemail = 0x7f0a00c0;
        public static final int personphone = 0x7f0a00c1;
        public static final int personposition = 0x7f0a00c2;
        public static final int phnotsaved = 0x7f0a02ae;
        public static final int phone = 0x7f0a005c;
        public static final int photoexists = 0x7f0a0260;
        public static final int phototaken = 0x7f0a0021;
        public static final int pictures = 0x7f0a038a;
        public static final int plan = 0x7f0a01d1;
        public static final int planbonus = 0x7f0a015e;
        public static final int plandone = 0x7f0a01d5;
        public static final int planltr = 0x7f0a01d4;
        public static final int planmoney = 0x7f0a0141;
        public static final int plannedmaintenace = 0x7f0a021d;
        public static final int plannedvisits = 0x7f0a01a7;
        public static final int planogram = 0x7f0a012b;
        public static final int podsearch = 0x7f0a02a6;
        public static final int police = 0x7f0a03a6;
        public static final int pood = 0x7f0a010d;
        public static final int poolkova = 0x7f0a00ae;
        public static final int posout = 0x7f0a008a;
        public static final int possibleduplicate = 0x7f0a03c7;
        public static final int pour = 0x7f0a03a4;
        public static final int praak = 0x7f0a00f9;
        public static final int prefProdList = 0x7f0a037f;
        public static final int pref_category = 0x7f0a0341;
        public static final int preferences = 0x7f0a037b;
        public static final int prelast = 0x7f0a00aa;
        public static final int prepayment = 0x7f0a0022;
        public static final int press_color_to_apply = 0x7f0a0339;
        public static final int pretension = 0x7f0a00f8;
        public static final int previousline = 0x7f0a0125;
        public static final int price = 0x7f0a015c;
        public static final int priceNot = 0x7f0a02c2;
        public static final int priceNotSum = 0x7f0a02c3;
        public static final int priceVat = 0x7f0a034b;
        public static final int priceVatSum = 0x7f0a034c;
        public static final int pricediff = 0x7f0a03e1;
        public static final int pricelist = 0x7f0a0167;
        public static final int pricelistmode = 0x7f0a013b;
        public static final int pricenew = 0x7f0a00f7;
        public static final int priceold = 0x7f0a00f6;
        public static final int priceresearch = 0x7f0a02ba;
        public static final int pricetag = 0x7f0a0226;
        public static final int pricewarning = 0x7f0a03be;
        public static final int print = 0x7f0a015a;
        public static final int printinstall = 0x7f0a02d6;
        public static final int proceed = 0x7f0a0029;
        public static final int prodcode = 0x7f0a0100;
        public static final int proddata = 0x7f0a01b0;
        public static final int proddiscount = 0x7f0a011f;
        public static final int prodfilter = 0x7f0a01ef;
        public static final int prodgroupdisc = 0x7f0a011e;
        public static final int prodlabel = 0x7f0a029a;
        public static final int prodname = 0x7f0a02c4;
        public static final int prodoos1 = 0x7f0a0005;
        public static final int prodoos2 = 0x7f0a0006;
        public static final int prodoos3 = 0x7f0a0007;
        public static final int prodoos4 = 0x7f0a0008;
        public static final int prodoos5 = 0x7f0a0009;
        public static final int prodoos6 = 0x7f0a000a;
        public static final int prodoos7 = 0x7f0a000b;
        public static final int prodpict = 0x7f0a00a7;
        public static final int prodprice = 0x7f0a0120;
        public static final int prodsearch = 0x7f0a0371;
        public static final int producer = 0x7f0a02c5;
        public static final int product = 0x7f0a0062;
        public static final int products = 0x7f0a0013;
        public static final int produnit = 0x7f0a03ea;
        public static final int profile = 0x7f0a00c3;
        public static final int profit = 0x7f0a0065;
        public static final int promo1 = 0x7f0a01ec;
        public static final int promo2 = 0x7f0a01ed;
        public static final int promo3 = 0x7f0a01ee;
        public static final int promoprice = 0x7f0a011a;
        public static final int prospect = 0x7f0a03cc;
        public static final int pvnumber = 0x7f0a0054;
        public static final int pvtahis = 0x7f0a0052;
        public static final int pymselected = 0x7f0a012e;
        public static final int quality = 0x7f0a0263;
        public static final int quest_show = 0x7f0a0312;
        public static final int quest_show1 = 0x7f0a0314;
        public static final int quest_show2 = 0x7f0a0315;
        public static final int quest_show3 = 0x7f0a0316;
        public static final int quest_show_summary = 0x7f0a0313;
        public static final int question = 0x7f0a0174;
        public static final int questionnaire = 0x7f0a030f;
        public static final int readtag = 0x7f0a02b3;
        public static final int readtag2 = 0x7f0a02b4;
        public static final int ready = 0x7f0a00ef;
        public static final int real = 0x7f0a012a;
        public static final int receiver = 0x7f0a009c;
        public static final int redline = 0x7f0a0105;
        public static final int refall = 0x7f0a00d6;
        public static final int refdata = 0x7f0a0115;
        public static final int refdataall = 0x7f0a03b0;
        public static final int refdocs = 0x7f0a02d4;
        public static final int reference = 0x7f0a00cb;
        public static final int refpictures = 0x7f0a0075;
        public static final int refstock = 0x7f0a0216;
        public static final int regno = 0x7f0a00a3;
        public static final int remPallet = 0x7f0a0349;
        public static final int remPalletSum = 0x7f0a034a;
        public static final int remProdCode = 0x7f0a034f;
        public static final int remProdCodeSum = 0x7f0a0350;
        public static final int remStockAmount = 0x7f0a0324;
        public static final int remStockAmountSum = 0x7f0a0325;
        public static final int rem_List_Colors = 0x7f0a0306;
        public static final int rem_List_Colors_summary = 0x7f0a0308;
        public static final int rem_OOS_Colors = 0x7f0a0010;
        public static final int rem_OOS_Colors_summary = 0x7f0a0011;
        public static final int reminder = 0x7f0a02fd;
        public static final int reminders = 0x7f0a00de;
        public static final int remindme = 0x7f0a00df;
        public static final int removeSecLine = 0x7f0a0377;
        public static final int removeSecLineSum = 0x7f0a0378;
        public static final int repair = 0x7f0a0266;
        public static final int replace_previous = 0x7f0a038d;
        public static final int replaceprod = 0x7f0a0122;
        public static final int reply = 0x7f0a0015;
        public static final int reportnotsent = 0x7f0a01d0;
        public static final int repreated = 0x7f0a020a;
        public static final int reprorder = 0x7f0a0396;
        public static final int resetFilter = 0x7f0a0382;
        public static final int resetFilterSum = 0x7f0a0383;
        public static final int restarttosee = 0x7f0a0394;
        public static final int retmissing = 0x7f0a02af;
        public static final int retorefromtemp = 0x7f0a0321;
        public static final int return1 = 0x7f0a03af;
        public static final int returnmilk = 0x7f0a0229;
        public static final int returnp = 0x7f0a03ae;
        public static final int routing = 0x7f0a025c;
        public static final int salary = 0x7f0a0188;
        public static final int sales = 0x7f0a0189;
        public static final int sales3 = 0x7f0a0203;
        public static final int sales4 = 0x7f0a0204;
        public static final int salesbonus = 0x7f0a00ac;
        public static final int salescurr = 0x7f0a01ab;
        public static final int salesinfo = 0x7f0a00c8;
        public static final int salesltr = 0x7f0a01ac;
        public static final int salesregion = 0x7f0a00af;
        public static final int sat = 0x7f0a01ca;
        public static final int saturday = 0x7f0a024c;
        public static final int save = 0x7f0a00cf;
        public static final int savechanges = 0x7f0a0187;
        public static final int savedevent = 0x7f0a0300;
        public static final int scandriver = 0x7f0a029f;
        public static final int scanned = 0x7f0a025a;
        public static final int scbtn = 0x7f0a01fd;
        public static final int season = 0x7f0a00be;
        public static final int sec1 = 0x7f0a023e;
        public static final int sec2 = 0x7f0a023f;
        public static final int sec3 = 0x7f0a0240;
        public static final int sec4 = 0x7f0a0241;
        public static final int sec5 = 0x7f0a0242;
        public static final int sec6 = 0x7f0a0243;
        public static final int segment = 0x7f0a0273;
        public static final int segmentsub = 0x7f0a0274;
        public static final int selday = 0x7f0a01dc;
        public static final int seldealer = 0x7f0a0166;
        public static final int selectclient = 0x7f0a01d2;
        public static final int selectclientdiscount = 0x7f0a0136;
        public static final int selected = 0x7f0a01f2;
        public static final int selectpod = 0x7f0a03bd;
        public static final int selhis = 0x7f0a01b3;
        public static final int seller = 0x7f0a0043;
        public static final int sellmain = 0x7f0a0128;
        public static final int sellmain2 = 0x7f0a003f;
        public static final int sellspot = 0x7f0a00dd;
        public static final int selmarkup = 0x7f0a0168;
        public static final int selmoves = 0x7f0a0085;
        public static final int selmoves1 = 0x7f0a0086;
        public static final int selmoves2 = 0x7f0a0087;
        public static final int selperiod = 0x7f0a01fb;
        public static final int selprodgroup = 0x7f0a01d3;
        public static final int selreason = 0x7f0a010b;
        public static final int selsync = 0x7f0a0261;
        public static final int selve = 0x7f0a00b0;
        public static final int selvisitday = 0x7f0a0088;
        public static final int selware = 0x7f0a0089;
        public static final int send = 0x7f0a01b7;
        public static final int sendall = 0x7f0a01b6;
        public static final int sendalldata = 0x7f0a0051;
        public static final int sendbills = 0x7f0a0198;
        public static final int sendbypost = 0x7f0a0058;
        public static final int sendingerror = 0x7f0a0219;
        public static final int sendingpictures = 0x7f0a0020;
        public static final int sendoosreport = 0x7f0a027d;
        public static final int sendpictures = 0x7f0a001e;
        public static final int sendplan = 0x7f0a0214;
        public static final int sendreport = 0x7f0a019d;
        public static final int sendsync = 0x7f0a0264;
        public static final int sentordreport = 0x7f0a02b1;
        public static final int sentreport = 0x7f0a00e3;
        public static final int settings_bg_color_confirm = 0x7f0a0363;
        public static final int settings_bg_color_dialog = 0x7f0a0361;
        public static final int settings_default_color_confirm = 0x7f0a0362;
        public static final int settingurl = 0x7f0a02df;
        public static final int setupload = 0x7f0a0178;
        public static final int share = 0x7f0a00d4;
        public static final int sharex = 0x7f0a0271;
        public static final int shelamount = 0x7f0a010f;
        public static final int shipaddress = 0x7f0a0045;
        public static final int shipcondframetitle = 0x7f0a009a;
        public static final int shipdate = 0x7f0a0150;
        public static final int shipdateframetitle = 0x7f0a01f6;
        public static final int shipitclosed = 0x7f0a0279;
        public static final int shipmodeframetitle = 0x7f0a0154;
        public static final int shippingcond = 0x7f0a0099;
        public static final int shippingmode = 0x7f0a0155;
        public static final int shippingtomorrow = 0x7f0a0032;
        public static final int showActionInfo = 0x7f0a0380;
        public static final int showActionInfoSum = 0x7f0a0381;
        public static final int showActionNormapr = 0x7f0a02dd;
        public static final int showActionNormaprSum = 0x7f0a02de;
        public static final int showAutoImage = 0x7f0a038b;
        public static final int showAutoImageSum = 0x7f0a038c;
        public static final int showCodeBold = 0x7f0a0384;
        public static final int showCodeBoldSum = 0x7f0a0385;
        public static final int showFastFilter = 0x7f0a030d;
        public static final int showFastFilterSum = 0x7f0a030e;
        public static final int showIcons = 0x7f0a033d;
        public static final int showIconsSum = 0x7f0a033e;
        public static final int showNameBold = 0x7f0a0386;
        public static final int showNameBoldSum = 0x7f0a0387;
        public static final int showPriceBold = 0x7f0a0351;
        public static final int showPriceBoldSum = 0x7f0a0352;
        public static final int showSalesData = 0x7f0a037c;
        public static final int showSalesDataSum = 0x7f0a037d;
        public static final int showSecondLight = 0x7f0a0388;
        public static final int showSecondLightSum = 0x7f0a0389;
        public static final int showSmallIcon = 0x7f0a038e;
        public static final int showSmallIconSum = 0x7f0a038f;
        public static final int showall = 0x7f0a018f;
        public static final int sign = 0x7f0a0292;
        public static final int smsacc = 0x7f0a02aa;
        public static final int smsaccfail = 0x7f0a02ad;
        public static final int soldItems = 0x7f0a020d;
        public static final int soldWeekItems = 0x7f0a00dc;
        public static final int sortcheck = 0x7f0a00e2;
        public static final int sortchecknotpossible = 0x7f0a029d;
        public static final int sortim = 0x7f0a0192;
        public static final int sorting = 0x7f0a007f;
        public static final int spareparts = 0x7f0a000d;
        public static final int specialprice = 0x7f0a0253;
        public static final int spidoseis = 0x7f0a009b;
        public static final int spirit = 0x7f0a018b;
        public static final int split = 0x7f0a007b;
        public static final int start = 0x7f0a0159;
        public static final int startmsg = 0x7f0a017a;
        public static final int status = 0x7f0a025e;
        public static final int stock1 = 0x7f0a0184;
        public static final int stock2 = 0x7f0a0185;
        public static final int stockarrived = 0x7f0a001a;
        public static final int stockmove = 0x7f0a0200;
        public static final int stopped = 0x7f0a00c6;
        public static final int storetype = 0x7f0a00bd;
        public static final int street = 0x7f0a003e;
        public static final int suggest = 0x7f0a0193;
        public static final int suggorder = 0x7f0a01bf;
        public static final int sum = 0x7f0a017f;
        public static final int sum5 = 0x7f0a014c;
        public static final int suminwords = 0x7f0a02fb;
        public static final int sumover = 0x7f0a01a4;
        public static final int sumsuc = 0x7f0a01a6;
        public static final int sumzero = 0x7f0a01a5;
        public static final int sun = 0x7f0a01cb;
        public static final int sunday = 0x7f0a0246;
        public static final int superfilled = 0x7f0a0077;
        public static final int supervisor = 0x7f0a00ec;
        public static final int supplier = 0x7f0a03b2;
        public static final int svfinished = 0x7f0a0221;
        public static final int swipeFilter = 0x7f0a000e;
        public static final int swipeFilter0 = 0x7f0a0301;
        public static final int swipeFilter1 = 0x7f0a0302;
        public static final int swipeFilter2 = 0x7f0a0303;
        public static final int swipeFilterSum = 0x7f0a000f;
        public static final int switch1 = 0x7f0a006d;
        public static final int sync = 0x7f0a02b0;
        public static final int tab = 0x7f0a0224;
        public static final int tab_day = 0x7f0a0244;
        public static final int tab_time = 0x7f0a0245;
        public static final int tagexists = 0x7f0a028b;
        public static final int taginuse = 0x7f0a021b;
        public static final int tara = 0x7f0a00ea;
        public static final int tarapr = 0x7f0a0053;
        public static final int task = 0x7f0a0272;
        public static final int task_start = 0x7f0a03b4;
        public static final int taskaccepted = 0x7f0a0281;
        public static final int taskcompleted = 0x7f0a0284;
        public static final int taskended = 0x7f0a0283;
        public static final int taskfinished = 0x7f0a0223;
        public static final int taskinfo = 0x7f0a0000;
        public static final int taskseen = 0x7f0a0280;
        public static final int taskstarted = 0x7f0a0282;
        public static final int technikmail = 0x7f0a03a1;
        public static final int technikmail2 = 0x7f0a03e8;
        public static final int teenindus = 0x7f0a00b2;
        public static final int text = 0x7f0a002f;
        public static final int thisw = 0x7f0a03a9;
        public static final int thurs = 0x7f0a01c8;
        public static final int thursday = 0x7f0a024a;
        public static final int time = 0x7f0a013d;
        public static final int toall = 0x7f0a0033;
        public static final int tobill = 0x7f0a006a;
        public static final int today = 0x7f0a01a0;
        public static final int todayscust = 0x7f0a021c;
        public static final int todaysent = 0x7f0a036a;
        public static final int todayvisit = 0x7f0a01a8;
        public static final int tofile = 0x7f0a00f5;
        public static final int tologistics = 0x7f0a0069;
        public static final int topProdPrior = 0x7f0a02cc;
        public static final int topProdPrior_summary = 0x7f0a02d0;
        public static final int topproduct_summary = 0x7f0a035e;
        public static final int topproduct_title = 0x7f0a035d;
        public static final int total = 0x7f0a01a1;
        public static final int totalsum = 0x7f0a0334;
        public static final int trip1 = 0x7f0a023c;
        public static final int trip2 = 0x7f0a023d;
        public static final int trouble = 0x7f0a004d;
        public static final int tryagain = 0x7f0a02c6;
        public static final int tue = 0x7f0a01c6;
        public static final int tuesday = 0x7f0a0248;
        public static final int twoday = 0x7f0a0048;
        public static final int type_to_compose_text_enter_to_send = 0x7f0a0398;
        public static final int undesc = 0x7f0a01cc;
        public static final int unit = 0x7f0a0156;
        public static final int unloadinggoods = 0x7f0a027a;
        public static final int unvisited = 0x7f0a01aa;
        public static final int unvisited2 = 0x7f0a00d8;
        public static final int update = 0x7f0a020c;
        public static final int updatemsg = 0x7f0a0179;
        public static final int updatetxt = 0x7f0a03a0;
        public static final int uploadloc = 0x7f0a02a7;
        public static final int used = 0x7f0a03ac;
        public static final int usenormnumeration = 0x7f0a021a;
        public static final int uusseis = 0x7f0a0217;
        public static final int uusvolg = 0x7f0a003a;
        public static final int vatamount = 0x7f0a0199;
        public static final int vatcode = 0x7f0a02f2;
        public static final int vatdescr = 0x7f0a0084;
        public static final int vatexcl = 0x7f0a01d9;
        public static final int vatincl = 0x7f0a016b;
        public static final int vatno = 0x7f0a007d;
        public static final int vatyes = 0x7f0a007c;
        public static final int visit = 0x7f0a005b;
        public static final int visitday = 0x7f0a00b5;
        public static final int visited2 = 0x7f0a00da;
        public static final int visitinfo = 0x7f0a01a2;
        public static final int visitreport1 = 0x7f0a01f0;
        public static final int visits = 0x7f0a01a3;
        public static final int visittime = 0x7f0a011d;
        public static final int volume = 0x7f0a0129;
        public static final int wait = 0x7f0a02a8;
        public static final int waitsms = 0x7f0a02a9;
        public static final int wanewend = 0x7f0a03dd;
        public static final int wanewstart = 0x7f0a03de;
        public static final int wantquit = 0x7f0a0142;
        public static final int wantsimi = 0x7f0a02bf;
        public static final int wanumber = 0x7f0a03d8;
        public static final int warehouse = 0x7f0a0061;
        public static final int wareproblem = 0x7f0a0066;
        public static final int warestring = 0x7f0a0067;
        public static final int warning = 0x7f0a01b4;
        public static final int warning2 = 0x7f0a01b5;
        public static final int warning3 = 0x7f0a0144;
        public static final int warning4 = 0x7f0a0145;
        public static final int warning5 = 0x7f0a00fb;
        public static final int warning6 = 0x7f0a00fa;
        public static final int warning7 = 0x7f0a00ab;
        public static final int warning8 = 0x7f0a004a;
        public static final int warning9 = 0x7f0a02cf;
        public static final int water = 0x7f0a03d2;
        public static final int weather = 0x7f0a0326;
        public static final int weather0 = 0x7f0a0328;
        public static final int weather1 = 0x7f0a03e3;
        public static final int weather2 = 0x7f0a03e4;
        public static final int weather3 = 0x7f0a0329;
        public static final int weather4 = 0x7f0a032a;
        public static final int weather5 = 0x7f0a032b;
        public static final int weatherSum = 0x7f0a0327;
        public static final int weathergraph = 0x7f0a031f;
        public static final int weathergraphSum = 0x7f0a0320;
        public static final int weatheroncust = 0x7f0a0322;
        public static final int weatheroncustSum = 0x7f0a0323;
        public static final int wednesday = 0x7f0a0249;
        public static final int week = 0x7f0a01dd;
        public static final int weekinmonth = 0x7f0a01de;
        public static final int weight = 0x7f0a021f;
        public static final int wen = 0x7f0a01c7;
        public static final int wenteramount = 0x7f0a029c;
        public static final int why = 0x7f0a01b8;
        public static final int wiretrans = 0x7f0a00d7;
        public static final int wrongcontainer = 0x7f0a026f;
        public static final int year = 0x7f0a0096;
        public static final int yes = 0x7f0a0175;
        public static final int yesinvoice = 0x7f0a012c;
        public static final int yesno = 0x7f0a00d3;
        public static final int yestend = 0x7f0a0111;
        public static final int yesterday = 0x7f0a0036;
        public static final int yeststart = 0x7f0a0112;
        public static final int zerolines = 0x7f0a01f3;
        public static final int zerolines2 = 0x7f0a00d9;
        public static final int zerosales = 0x7f0a020e;
        public static final int zippass = 0x7f0a0225;
        public static final int zone = 0x7f0a00d5;
        public static final int zooming = 0x7f0a037e;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0c0002;
        public static final int MyAppTheme = 0x7f0c0008;
        public static final int PauseDialog = 0x7f0c0003;
        public static final int PauseDialogAnimation = 0x7f0c0004;
        public static final int ProgressButton = 0x7f0c0000;
        public static final int ProgressButton_attrs = 0x7f0c0001;
        public static final int green_glass = 0x7f0c0005;
        public static final int loading = 0x7f0c0007;
        public static final int wood = 0x7f0c0006;
    }
    public static final class styleable {
        /**  Attributes that can be used with a CalendarView.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#dateFormat ee.velvonor.smw:dateFormat}</code></td><td> Format of the date to display in the calendar view.</td></tr>
    </table>
    @see #CalendarView_dateFormat
   */
        public static final int[] CalendarView = {
            0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#dateFormat}
          attribute's value can be found in the {@link #CalendarView} array.


          @attr name ee.velvonor.smw:dateFormat
        */
        public static final int CalendarView_dateFormat = 0;
        /**  Attributes that can be used with a CustomSpinner.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#child_background ee.velvonor.smw:child_background}</code></td><td> Custom spinner parent background </td></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#child_background_2 ee.velvonor.smw:child_background_2}</code></td><td> Custom spinner child background </td></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#child_background_3 ee.velvonor.smw:child_background_3}</code></td><td> Custom spinner child background </td></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#header_background ee.velvonor.smw:header_background}</code></td><td> Custom spinner header background </td></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#footer_background ee.velvonor.smw:footer_background}</code></td><td> Custom spinner footer background </td></tr>
    </table>
    @see #CustomSpinner_child_background
    @see #CustomSpinner_child_background_2
    @see #CustomSpinner_child_background_3
    @see #CustomSpinner_footer_background
    @see #CustomSpinner_header_background
   */
        public static final int[] CustomSpinner = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#child_background}
          attribute's value can be found in the {@link #CustomSpinner} array.


          @attr name ee.velvonor.smw:child_background

          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
        */
        public static final int CustomSpinner_child_background = 0;
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#child_background_2}
          attribute's value can be found in the {@link #CustomSpinner} array.


          @attr name ee.velvonor.smw:child_background_2

          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
        */
        public static final int CustomSpinner_child_background_2 = 1;
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#child_background_3}
          attribute's value can be found in the {@link #CustomSpinner} array.


          @attr name ee.velvonor.smw:child_background_3

          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
        */
        public static final int CustomSpinner_child_background_3 = 2;
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#footer_background}
          attribute's value can be found in the {@link #CustomSpinner} array.


          @attr name ee.velvonor.smw:footer_background

          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
        */
        public static final int CustomSpinner_footer_background = 4;
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#header_background}
          attribute's value can be found in the {@link #CustomSpinner} array.


          @attr name ee.velvonor.smw:header_background

          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
                    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                    "<code>#<i>aarrggbb</i></code>".
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
        */
        public static final int CustomSpinner_header_background = 3;
        /**  Attributes that can be used with a ProgressButton.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #ProgressButton_android_clickable android:clickable}</code></td><td></td></tr>
    <tr><td><code>{@link #ProgressButton_android_focusable android:focusable}</code></td><td></td></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#defaultBackgroundColor ee.velvonor.smw:defaultBackgroundColor}</code></td><td> Default background color </td></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#defaultFontColor ee.velvonor.smw:defaultFontColor}</code></td><td> Default font color </td></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#defaultFontSize ee.velvonor.smw:defaultFontSize}</code></td><td> Default font size </td></tr>
    <tr><td><code>{@link ee.velvonor.smw.R.attr#defaultText ee.velvonor.smw:defaultText}</code></td><td> Default display text </td></tr>
    </table>
    @see #ProgressButton_android_clickable
    @see #ProgressButton_android_focusable
    @see #ProgressButton_defaultBackgroundColor
    @see #ProgressButton_defaultFontColor
    @see #ProgressButton_defaultFontSize
    @see #ProgressButton_defaultText
   */
        public static final int[] ProgressButton = {
            0x010100da, 0x010100e5, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#clickable}
          attribute's value can be found in the {@link #ProgressButton} array.


          @attr name android:clickable
        */
        public static final int ProgressButton_android_clickable = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#focusable}
          attribute's value can be found in the {@link #ProgressButton} array.


          @attr name android:focusable
        */
        public static final int ProgressButton_android_focusable = 0;
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#defaultBackgroundColor}
          attribute's value can be found in the {@link #ProgressButton} array.


          @attr name ee.velvonor.smw:defaultBackgroundColor
        */
        public static final int ProgressButton_defaultBackgroundColor = 2;
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#defaultFontColor}
          attribute's value can be found in the {@link #ProgressButton} array.


          @attr name ee.velvonor.smw:defaultFontColor
        */
        public static final int ProgressButton_defaultFontColor = 4;
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#defaultFontSize}
          attribute's value can be found in the {@link #ProgressButton} array.


          @attr name ee.velvonor.smw:defaultFontSize
        */
        public static final int ProgressButton_defaultFontSize = 3;
        /**
          <p>This symbol is the offset where the {@link ee.velvonor.smw.R.attr#defaultText}
          attribute's value can be found in the {@link #ProgressButton} array.


          @attr name ee.velvonor.smw:defaultText
        */
        public static final int ProgressButton_defaultText = 5;
    };
    public static final class xml {
        public static final int nfc_tech_filter = 0x7f050000;
        public static final int provider_paths = 0x7f050001;
    };
}
