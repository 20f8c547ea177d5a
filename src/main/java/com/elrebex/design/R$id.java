/*
 * Holds 1945 named int identifiers as public static final constants in a class that can't be
 * instantiated, so callers can refer to a name instead of a bare number. The values rise by
 * exactly one per field, from 0x7f080000 for ALT to 0x7f080798 for zoom. Fields are ordered by the
 * character codes of their names, so all-uppercase and capitalised names come first, underscores
 * fall between capital and small letters, and numeric suffixes sort as text. The class holds no
 * state and runs no code beyond the constant definitions, and its constructor is private.
 */
package com.elrebex.design;

/**
 * Declared final and paired with a private constructor, so it can't be subclassed and no instance
 * can be made. Everything is reached statically, for example R$id.zoom, which yields 0x7f080798.
 */
public final class R$id {
  /**
   * First and lowest value. Each later field is exactly one above the field before it, so a
   * field's value minus 0x7f080000 gives its zero-based position in the list: ALT is 0, BOTTOM_END
   * is 1, and zoom is 0x798, which is 1944.
   */
  public static final int ALT = 0x7f080000;

  /**
   * A static final int with a literal initialiser is a compile-time constant. Code compiled
   * against this class copies the number itself, not a reference to the field, so changing a value
   * here only reaches callers that are recompiled. The same rule lets these fields serve as switch
   * case labels.
   */
  public static final int BOTTOM_END = 0x7f080001;

  public static final int BOTTOM_START = 0x7f080002;

  /**
   * Distinct from the lowercase circle, which is 0x7f0800de. Java names are case-sensitive, so the
   * two fields exist side by side with different values, and code using one will not match the
   * other.
   */
  public static final int CIRCLE = 0x7f080003;

  public static final int CTRL = 0x7f080004;

  public static final int FUNCTION = 0x7f080005;

  /**
   * Comes after FUNCTION because the ordering compares character codes, not letters regardless of
   * case. The second characters decide it: 'U' (0x55) in FUNCTION is below 'i' (0x69) in
   * FixedBehind.
   */
  public static final int FixedBehind = 0x7f080006;

  public static final int FixedFront = 0x7f080007;

  public static final int META = 0x7f080008;

  public static final int MatchLayout = 0x7f080009;

  public static final int NO_DEBUG = 0x7f08000a;

  /**
   * Distinct from the lowercase rect, which is 0x7f080454. A comparison against RECT does not
   * match rect, because the two values differ by 0x449.
   */
  public static final int RECT = 0x7f08000b;

  public static final int SHIFT = 0x7f08000c;

  public static final int SHOW_ALL = 0x7f08000d;

  public static final int SHOW_PATH = 0x7f08000e;

  public static final int SHOW_PROGRESS = 0x7f08000f;

  public static final int SYM = 0x7f080010;

  /**
   * Distinct from the lowercase scale at 0x7f0804c1. Likewise, Translate (0x7f080014) is a
   * different constant from anything spelled in lowercase.
   */
  public static final int Scale = 0x7f080011;

  public static final int TOP_END = 0x7f080012;

  public static final int TOP_START = 0x7f080013;

  /**
   * Last name that starts with an uppercase letter, at position 0x14 (20). The next value,
   * 0x7f080015, goes to aac, the first lowercase name, because every uppercase letter has a lower
   * character code than any lowercase one.
   */
  public static final int Translate = 0x7f080014;

  public static final int aac = 0x7f080015;

  public static final int aacEld = 0x7f080016;

  public static final int accelerate = 0x7f080017;

  public static final int accessibility_action_clickable_span = 0x7f080018;

  /**
   * Starts a run of 32 fields with suffixes 0 through 31, holding 0x7f080019 to 0x7f080038. The
   * run is in text order, not numeric order: _0, _1, _10 to _19, _2, _20 and so on. So the value
   * of suffix n can't be found by adding n to _0. For example, _0 plus 2 is 0x7f08001b, which is
   * _10, while _2 is 0x7f080025.
   */
  public static final int accessibility_custom_action_0 = 0x7f080019;

  public static final int accessibility_custom_action_1 = 0x7f08001a;

  /**
   * _10 sits directly after _1 because "1" is a prefix of "10", and a prefix sorts before any
   * longer string that begins with it.
   */
  public static final int accessibility_custom_action_10 = 0x7f08001b;

  public static final int accessibility_custom_action_11 = 0x7f08001c;

  public static final int accessibility_custom_action_12 = 0x7f08001d;

  public static final int accessibility_custom_action_13 = 0x7f08001e;

  public static final int accessibility_custom_action_14 = 0x7f08001f;

  public static final int accessibility_custom_action_15 = 0x7f080020;

  public static final int accessibility_custom_action_16 = 0x7f080021;

  public static final int accessibility_custom_action_17 = 0x7f080022;

  public static final int accessibility_custom_action_18 = 0x7f080023;

  public static final int accessibility_custom_action_19 = 0x7f080024;

  /**
   * Suffix 2 comes only after all eleven names with suffixes 19 down to 10 and 1, so its offset
   * from _0 is 12 (0x25 - 0x19), not 2.
   */
  public static final int accessibility_custom_action_2 = 0x7f080025;

  public static final int accessibility_custom_action_20 = 0x7f080026;

  public static final int accessibility_custom_action_21 = 0x7f080027;

  public static final int accessibility_custom_action_22 = 0x7f080028;

  public static final int accessibility_custom_action_23 = 0x7f080029;

  public static final int accessibility_custom_action_24 = 0x7f08002a;

  public static final int accessibility_custom_action_25 = 0x7f08002b;

  public static final int accessibility_custom_action_26 = 0x7f08002c;

  public static final int accessibility_custom_action_27 = 0x7f08002d;

  public static final int accessibility_custom_action_28 = 0x7f08002e;

  public static final int accessibility_custom_action_29 = 0x7f08002f;

  public static final int accessibility_custom_action_3 = 0x7f080030;

  public static final int accessibility_custom_action_30 = 0x7f080031;

  public static final int accessibility_custom_action_31 = 0x7f080032;

  public static final int accessibility_custom_action_4 = 0x7f080033;

  public static final int accessibility_custom_action_5 = 0x7f080034;

  public static final int accessibility_custom_action_6 = 0x7f080035;

  public static final int accessibility_custom_action_7 = 0x7f080036;

  public static final int accessibility_custom_action_8 = 0x7f080037;

  /**
   * Last of the 32 suffixed fields. 0x38 - 0x19 + 1 = 32, which matches suffixes 0 through 31 with
   * none repeated.
   */
  public static final int accessibility_custom_action_9 = 0x7f080038;

  public static final int account_layout = 0x7f080039;

  /**
   * Ends with a digit and has no underscore. The character '0' (0x30) sorts below '_' (0x5f), so
   * action0 comes before action_bar.
   */
  public static final int action0 = 0x7f08003a;

  public static final int action_bar = 0x7f08003b;

  public static final int action_bar_activity_content = 0x7f08003c;

  public static final int action_bar_container = 0x7f08003d;

  public static final int action_bar_root = 0x7f08003e;

  public static final int action_bar_spinner = 0x7f08003f;

  public static final int action_bar_subtitle = 0x7f080040;

  public static final int action_bar_title = 0x7f080041;

  public static final int action_container = 0x7f080042;

  public static final int action_context_bar = 0x7f080043;

  public static final int action_divider = 0x7f080044;

  public static final int action_image = 0x7f080045;

  public static final int action_menu_divider = 0x7f080046;

  public static final int action_menu_presenter = 0x7f080047;

  public static final int action_mode_bar = 0x7f080048;

  public static final int action_mode_bar_stub = 0x7f080049;

  public static final int action_mode_close_button = 0x7f08004a;

  public static final int action_settings = 0x7f08004b;

  public static final int action_text = 0x7f08004c;

  public static final int actions = 0x7f08004d;

  public static final int activity_chooser_view_content = 0x7f08004e;

  public static final int add = 0x7f08004f;

  public static final int after_image_view_id = 0x7f080050;

  public static final int alertTitle = 0x7f080051;

  public static final int aligned = 0x7f080052;

  public static final int all = 0x7f080053;

  public static final int always = 0x7f080054;

  public static final int animateToEnd = 0x7f080055;

  public static final int animateToStart = 0x7f080056;

  public static final int asConfigured = 0x7f080057;

  public static final int async = 0x7f080058;

  public static final int auto = 0x7f080059;

  public static final int autoComplete = 0x7f08005a;

  public static final int autoCompleteToEnd = 0x7f08005b;

  public static final int autoCompleteToStart = 0x7f08005c;

  public static final int autoFocus = 0x7f08005d;

  public static final int autoScrollRecycleView = 0x7f08005e;

  public static final int automatic = 0x7f08005f;

  public static final int avatar_container = 0x7f080060;

  public static final int back = 0x7f080061;

  public static final int background = 0x7f080062;

  public static final int bannerIndicator = 0x7f080063;

  public static final int barrier = 0x7f080064;

  public static final int baseline = 0x7f080065;

  public static final int before_after_slider_id = 0x7f080066;

  public static final int before_image_view_id = 0x7f080067;

  public static final int beginOnFirstDraw = 0x7f080068;

  public static final int beginning = 0x7f080069;

  public static final int bg = 0x7f08006a;

  public static final int bgView = 0x7f08006b;

  public static final int bgViewBottom = 0x7f08006c;

  public static final int black = 0x7f08006d;

  public static final int blocking = 0x7f08006e;

  public static final int bottom = 0x7f08006f;

  public static final int bounce = 0x7f080070;

  /**
   * Names that continue with a capital letter come before names that continue with an underscore,
   * because 'A' to 'Z' (0x41 to 0x5a) sort below '_' (0x5f). That is why btnAction through
   * btnStartDownload all precede btn_add_team.
   */
  public static final int btnAction = 0x7f080071;

  public static final int btnAgreePixabay = 0x7f080072;

  /**
   * A separate constant from btn_cancel (0x7f08007b), cancel (0x7f080099), cancel_action
   * (0x7f08009a) and cancel_button (0x7f08009b). The five values are all different, so each name
   * is matched on its own.
   */
  public static final int btnCancel = 0x7f080073;

  public static final int btnIKnow = 0x7f080074;

  /**
   * btnOk (0x7f080075) and btn_ok (0x7f080084) differ by 15 despite their similar spelling. Code
   * holding one of these values compares equal only to the same field.
   */
  public static final int btnOk = 0x7f080075;

  public static final int btnOpenNotify = 0x7f080076;

  public static final int btnPhotoList = 0x7f080077;

  public static final int btnReceive = 0x7f080078;

  public static final int btnStartDownload = 0x7f080079;

  /**
   * First of the btn_ names. It follows btnStartDownload (0x7f080079) at 0x7f08007a because '_'
   * follows every capital letter in character order.
   */
  public static final int btn_add_team = 0x7f08007a;

  public static final int btn_cancel = 0x7f08007b;

  public static final int btn_canvas_resume_size = 0x7f08007c;

  public static final int btn_continue = 0x7f08007d;

  public static final int btn_copy = 0x7f08007e;

  public static final int btn_copy_link = 0x7f08007f;

  public static final int btn_delete = 0x7f080080;

  public static final int btn_detail = 0x7f080081;

  public static final int btn_first = 0x7f080082;

  public static final int btn_multi_photo_edit_make = 0x7f080083;

  public static final int btn_ok = 0x7f080084;

  public static final int btn_pay = 0x7f080085;

  public static final int btn_photo_import = 0x7f080086;

  public static final int btn_photo_item_import_state = 0x7f080087;

  public static final int btn_photo_selection_next = 0x7f080088;

  public static final int btn_policy_ok = 0x7f080089;

  public static final int btn_remove_watermark = 0x7f08008a;

  public static final int btn_rename = 0x7f08008b;

  public static final int btn_save_album = 0x7f08008c;

  public static final int btn_second = 0x7f08008d;

  public static final int btn_select_page = 0x7f08008e;

  public static final int btn_single_photo_edit_ok = 0x7f08008f;

  public static final int btn_undo_template_edit_continue = 0x7f080090;

  public static final int btn_upload = 0x7f080091;

  public static final int btn_user_agreement_ok = 0x7f080092;

  public static final int btn_view_message = 0x7f080093;

  public static final int buttonPanel = 0x7f080094;

  public static final int cache_measures = 0x7f080095;

  /**
   * camera1 and camera2 take consecutive values, 0x7f080096 and 0x7f080097. Single-digit suffixes
   * sort in numeric order, unlike the two-digit accessibility_custom_action suffixes.
   */
  public static final int camera1 = 0x7f080096;

  public static final int camera2 = 0x7f080097;

  public static final int camera_view = 0x7f080098;

  public static final int cancel = 0x7f080099;

  public static final int cancel_action = 0x7f08009a;

  public static final int cancel_button = 0x7f08009b;

  public static final int cardView = 0x7f08009c;

  public static final int cardv_ad = 0x7f08009d;

  public static final int cardv_ai_avatar = 0x7f08009e;

  public static final int cardv_ai_matting = 0x7f08009f;

  public static final int cardv_ai_painting = 0x7f0800a0;

  public static final int cardv_ai_writing = 0x7f0800a1;

  public static final int cardv_app_icon = 0x7f0800a2;

  public static final int cardv_camera = 0x7f0800a3;

  public static final int cardv_content = 0x7f0800a4;

  public static final int cardv_crop = 0x7f0800a5;

  public static final int cardv_customer_testimonial = 0x7f0800a6;

  public static final int cardv_daily_signin = 0x7f0800a7;

  public static final int cardv_discount_post = 0x7f0800a8;

  public static final int cardv_eliminate = 0x7f0800a9;

  public static final int cardv_expand_it = 0x7f0800aa;

  public static final int cardv_format_convert = 0x7f0800ab;

  public static final int cardv_frame = 0x7f0800ac;

  public static final int cardv_free_writing = 0x7f0800ad;

  public static final int cardv_good_recommend = 0x7f0800ae;

  public static final int cardv_hd = 0x7f0800af;

  public static final int cardv_idphoto = 0x7f0800b0;

  public static final int cardv_instagram_caption = 0x7f0800b1;

  public static final int cardv_literary_poetry = 0x7f0800b2;

  public static final int cardv_mark = 0x7f0800b3;

  public static final int cardv_material_collect = 0x7f0800b4;

  public static final int cardv_modify_dimension = 0x7f0800b5;

  public static final int cardv_moment_material = 0x7f0800b6;

  public static final int cardv_official_article = 0x7f0800b7;

  public static final int cardv_origin = 0x7f0800b8;

  public static final int cardv_paragraph_writer = 0x7f0800b9;

  public static final int cardv_personal_space = 0x7f0800ba;

  public static final int cardv_photo = 0x7f0800bb;

  public static final int cardv_photo2cartoon = 0x7f0800bc;

  public static final int cardv_photocopy = 0x7f0800bd;

  public static final int cardv_picture_puzzle = 0x7f0800be;

  public static final int cardv_placeholder = 0x7f0800bf;

  public static final int cardv_popular_title = 0x7f0800c0;

  public static final int cardv_product_promotion = 0x7f0800c1;

  public static final int cardv_product_title = 0x7f0800c2;

  public static final int cardv_ps_photo = 0x7f0800c3;

  public static final int cardv_reference_image_container = 0x7f0800c4;

  public static final int cardv_rewrite_it = 0x7f0800c5;

  public static final int cardv_shorten_it = 0x7f0800c6;

  public static final int cardv_store_promotion = 0x7f0800c7;

  public static final int cardv_team_design_share = 0x7f0800c8;

  public static final int cardv_team_info_panel = 0x7f0800c9;

  public static final int cardv_team_space = 0x7f0800ca;

  public static final int cardv_text = 0x7f0800cb;

  public static final int cardv_watermark = 0x7f0800cc;

  public static final int cb_ad_mute = 0x7f0800cd;

  public static final int cb_not_asking = 0x7f0800ce;

  public static final int cb_protocol = 0x7f0800cf;

  public static final int cb_smart_adaptation = 0x7f0800d0;

  public static final int center = 0x7f0800d1;

  public static final int center_horizontal = 0x7f0800d2;

  public static final int center_vertical = 0x7f0800d3;

  public static final int chain = 0x7f0800d4;

  public static final int chains = 0x7f0800d5;

  public static final int checkbox = 0x7f0800d6;

  public static final int checked = 0x7f0800d7;

  /**
   * chip, chip1, chip2 and chip3 run from 0x7f0800d8 to 0x7f0800db. The bare name comes first
   * because a prefix sorts before its extensions, and chip_group follows at 0x7f0800dc because '_'
   * is above every digit.
   */
  public static final int chip = 0x7f0800d8;

  public static final int chip1 = 0x7f0800d9;

  public static final int chip2 = 0x7f0800da;

  public static final int chip3 = 0x7f0800db;

  public static final int chip_group = 0x7f0800dc;

  public static final int chronometer = 0x7f0800dd;

  /**
   * Lowercase counterpart of CIRCLE. Its value, 0x7f0800de, is 0xdb above CIRCLE's 0x7f080003.
   */
  public static final int circle = 0x7f0800de;

  public static final int clayout_avatar_content = 0x7f0800df;

  public static final int clayout_background_content = 0x7f0800e0;

  public static final int clayout_bottom_content = 0x7f0800e1;

  public static final int clayout_bottombar = 0x7f0800e2;

  public static final int clayout_business = 0x7f0800e3;

  public static final int clayout_canvas_content_container = 0x7f0800e4;

  public static final int clayout_canvas_custom_topview_container = 0x7f0800e5;

  public static final int clayout_college = 0x7f0800e6;

  public static final int clayout_copywriting_content = 0x7f0800e7;

  public static final int clayout_custom_define = 0x7f0800e8;

  public static final int clayout_design_content = 0x7f0800e9;

  public static final int clayout_dim_value = 0x7f0800ea;

  public static final int clayout_encourage = 0x7f0800eb;

  public static final int clayout_enterprise_customization = 0x7f0800ec;

  public static final int clayout_enterprise_vip = 0x7f0800ed;

  public static final int clayout_followus = 0x7f0800ee;

  public static final int clayout_h5_preview = 0x7f0800ef;

  public static final int clayout_hd_pay = 0x7f0800f0;

  public static final int clayout_hd_vip = 0x7f0800f1;

  public static final int clayout_help_center = 0x7f0800f2;

  public static final int clayout_image_display = 0x7f0800f3;

  public static final int clayout_line_draft_coloring = 0x7f0800f4;

  public static final int clayout_material_content = 0x7f0800f5;

  public static final int clayout_media_selection_album_category = 0x7f0800f6;

  public static final int clayout_more = 0x7f0800f7;

  public static final int clayout_new_create = 0x7f0800f8;

  public static final int clayout_other_products = 0x7f0800f9;

  public static final int clayout_painting_content = 0x7f0800fa;

  public static final int clayout_pay = 0x7f0800fb;

  public static final int clayout_personal_vip = 0x7f0800fc;

  public static final int clayout_photo2cartoon_content = 0x7f0800fd;

  public static final int clayout_photo_edit_guide_content = 0x7f0800fe;

  public static final int clayout_photo_longclick_guide_content = 0x7f0800ff;

  public static final int clayout_pos_recognition = 0x7f080100;

  public static final int clayout_price_content = 0x7f080101;

  public static final int clayout_redraw = 0x7f080102;

  public static final int clayout_save_guide_content = 0x7f080103;

  public static final int clayout_search_wrapper = 0x7f080104;

  public static final int clayout_setting = 0x7f080105;

  public static final int clayout_sketch_coloring = 0x7f080106;

  public static final int clayout_start_convert = 0x7f080107;

  public static final int clayout_stroke_color = 0x7f080108;

  public static final int clayout_text_edit_guide_content = 0x7f080109;

  public static final int clayout_titlebar = 0x7f08010a;

  public static final int clayout_top_bar = 0x7f08010b;

  public static final int clayout_top_editbar = 0x7f08010c;

  public static final int clayout_topbar = 0x7f08010d;

  public static final int clayout_unlock = 0x7f08010e;

  public static final int clayout_userinfo = 0x7f08010f;

  public static final int clayout_video_display = 0x7f080110;

  public static final int clayout_video_generate_state = 0x7f080111;

  public static final int clayout_vip = 0x7f080112;

  public static final int clayout_vipinfo = 0x7f080113;

  public static final int clayout_wenan_display = 0x7f080114;

  /**
   * Not the same constant as imgv_clear_text (0x7f080275) or imgv_clear_keyword (0x7f080274). A
   * shared word in the names does not make the values related.
   */
  public static final int clear_text = 0x7f080115;

  public static final int clip_horizontal = 0x7f080116;

  public static final int clip_vertical = 0x7f080117;

  public static final int cloudy = 0x7f080118;

  public static final int collapseActionView = 0x7f080119;

  public static final int colorInner = 0x7f08011a;

  public static final int colorOutSide = 0x7f08011b;

  public static final int conAge = 0x7f08011c;

  public static final int conAvatar = 0x7f08011d;

  public static final int conBottom = 0x7f08011e;

  public static final int conGenerating = 0x7f08011f;

  public static final int conGoodFriendInviteCode = 0x7f080120;

  public static final int conIntroduce = 0x7f080121;

  public static final int conInviteCode = 0x7f080122;

  public static final int conNickName = 0x7f080123;

  public static final int conSelectBackgroundTitle = 0x7f080124;

  public static final int conSelectPhotoTitle = 0x7f080125;

  public static final int conSex = 0x7f080126;

  public static final int conTitleBar = 0x7f080127;

  public static final int confirm_button = 0x7f080128;

  /**
   * Separate from flayout_container (0x7f0801fe), input_container (0x7f08030e) and tip_container
   * (0x7f080567). Each is a distinct number.
   */
  public static final int container = 0x7f080129;

  public static final int content = 0x7f08012a;

  public static final int contentPanel = 0x7f08012b;

  public static final int coordinator = 0x7f08012c;

  /**
   * Its value is unrelated to that of sin (0x7f080500). Values follow name order only, so the
   * constants carry no grouping beyond their spelling.
   */
  public static final int cos = 0x7f08012d;

  public static final int cpv_arrow_right = 0x7f08012e;

  public static final int cpv_color_image_view = 0x7f08012f;

  public static final int cpv_color_panel_new = 0x7f080130;

  public static final int cpv_color_panel_old = 0x7f080131;

  public static final int cpv_color_panel_view = 0x7f080132;

  public static final int cpv_color_picker_view = 0x7f080133;

  public static final int cpv_hex = 0x7f080134;

  public static final int cpv_preference_preview_color_panel = 0x7f080135;

  public static final int cropView = 0x7f080136;

  public static final int csbTransparency = 0x7f080137;

  public static final int ctrl_canvas_background = 0x7f080138;

  public static final int ctrl_canvas_box_select_view = 0x7f080139;

  public static final int ctrl_canvas_crop_mask_view = 0x7f08013a;

  public static final int ctrl_canvas_mark_draw_view = 0x7f08013b;

  public static final int ctrl_canvas_repeat_group_container = 0x7f08013c;

  public static final int ctrl_common_matting = 0x7f08013d;

  public static final int ctrl_frame_opacity_seekbar = 0x7f08013e;

  public static final int ctrl_frame_width_seekbar = 0x7f08013f;

  public static final int ctrl_image_edit_content = 0x7f080140;

  public static final int ctrl_image_edit_mask = 0x7f080141;

  public static final int ctrl_photo_replace_media_pool = 0x7f080142;

  public static final int ctrl_photo_rotate_degree = 0x7f080143;

  public static final int ctrl_photo_selection_media_pool = 0x7f080144;

  public static final int ctrl_photo_transform_entry = 0x7f080145;

  public static final int ctrl_watermark_content_edit = 0x7f080146;

  public static final int ctrl_watermark_style_edit = 0x7f080147;

  public static final int ctrl_watermark_tile_edit = 0x7f080148;

  public static final int custom = 0x7f080149;

  public static final int customPanel = 0x7f08014a;

  public static final int custom_videov_preview = 0x7f08014b;

  public static final int customv_active_webview = 0x7f08014c;

  public static final int customv_adjust_preview = 0x7f08014d;

  public static final int customv_canvas_edit_layout = 0x7f08014e;

  public static final int customv_compare_view = 0x7f08014f;

  public static final int customv_copy_to_curr_page = 0x7f080150;

  public static final int customv_copy_to_other_page = 0x7f080151;

  public static final int customv_edit_bottombar = 0x7f080152;

  public static final int customv_edit_layout = 0x7f080153;

  public static final int customv_edit_markbar = 0x7f080154;

  public static final int customv_edit_splice_template_wndview = 0x7f080155;

  public static final int customv_edit_textbar = 0x7f080156;

  public static final int customv_edit_watermarkbar = 0x7f080157;

  public static final int customv_empty_page = 0x7f080158;

  public static final int customv_gesture_alpha_area = 0x7f080159;

  public static final int customv_inpaint_view = 0x7f08015a;

  public static final int customv_photo_round_corner = 0x7f08015b;

  public static final int customv_photo_stroke = 0x7f08015c;

  public static final int customv_photo_transform = 0x7f08015d;

  public static final int customv_privacy_alert = 0x7f08015e;

  public static final int customv_progress = 0x7f08015f;

  public static final int customv_rotate_degree = 0x7f080160;

  public static final int customv_round_corner = 0x7f080161;

  public static final int customv_save_and_design = 0x7f080162;

  public static final int customv_save_and_share_design = 0x7f080163;

  public static final int customv_stroke = 0x7f080164;

  public static final int customv_titlebar = 0x7f080165;

  public static final int cut = 0x7f080166;

  public static final int cvImage = 0x7f080167;

  public static final int date_picker_actions = 0x7f080168;

  public static final int datepicker = 0x7f080169;

  public static final int day = 0x7f08016a;

  public static final int daylight = 0x7f08016b;

  public static final int decelerate = 0x7f08016c;

  public static final int decelerateAndComplete = 0x7f08016d;

  public static final int decor_content_parent = 0x7f08016e;

  public static final int default_activity_button = 0x7f08016f;

  public static final int deltaRelative = 0x7f080170;

  public static final int dependency_ordering = 0x7f080171;

  public static final int desc = 0x7f080172;

  public static final int design_bottom_sheet = 0x7f080173;

  public static final int design_menu_item_action_area = 0x7f080174;

  public static final int design_menu_item_action_area_stub = 0x7f080175;

  public static final int design_menu_item_text = 0x7f080176;

  public static final int design_navigation_view = 0x7f080177;

  public static final int deviceDefault = 0x7f080178;

  public static final int dialog_button = 0x7f080179;

  public static final int dimensions = 0x7f08017a;

  public static final int direct = 0x7f08017b;

  public static final int disableHome = 0x7f08017c;

  public static final int disablePostScroll = 0x7f08017d;

  public static final int disableScroll = 0x7f08017e;

  public static final int divider = 0x7f08017f;

  public static final int dng = 0x7f080180;

  public static final int downloadProgressView = 0x7f080181;

  public static final int drag = 0x7f080182;

  public static final int dragDown = 0x7f080183;

  public static final int dragEnd = 0x7f080184;

  public static final int dragLeft = 0x7f080185;

  public static final int dragRight = 0x7f080186;

  public static final int dragStart = 0x7f080187;

  public static final int dragUp = 0x7f080188;

  /**
   * In draw3x3, draw4x4 and drawPhi, the digit names come first because digits (0x30 to 0x39) sort
   * below capital letters.
   */
  public static final int draw3x3 = 0x7f080189;

  public static final int draw4x4 = 0x7f08018a;

  public static final int drawPhi = 0x7f08018b;

  public static final int drawerLayout = 0x7f08018c;

  public static final int dropdown_menu = 0x7f08018d;

  public static final int dsv_edit_multi_page = 0x7f08018e;

  public static final int easeIn = 0x7f08018f;

  public static final int easeInOut = 0x7f080190;

  public static final int easeOut = 0x7f080191;

  /**
   * The eb prefix followed by a capital letter keeps this group together, from ebBackground at
   * 0x7f080192 to ebWaterMark at 0x7f0801a9. ebkeyBoard comes after that group, at 0x7f0801aa,
   * because its third character is a small letter.
   */
  public static final int ebBackground = 0x7f080192;

  public static final int ebBgColor = 0x7f080193;

  public static final int ebBgFrame = 0x7f080194;

  public static final int ebBgGallery = 0x7f080195;

  public static final int ebBgPhoto = 0x7f080196;

  public static final int ebColor = 0x7f080197;

  public static final int ebCrop = 0x7f080198;

  public static final int ebFilter = 0x7f080199;

  public static final int ebFrame = 0x7f08019a;

  public static final int ebLayerBottom = 0x7f08019b;

  public static final int ebLayerTop = 0x7f08019c;

  public static final int ebMark = 0x7f08019d;

  public static final int ebMatting = 0x7f08019e;

  public static final int ebPhoto = 0x7f08019f;

  public static final int ebReplace = 0x7f0801a0;

  public static final int ebReplacePhoto = 0x7f0801a1;

  public static final int ebReplaceSvg = 0x7f0801a2;

  public static final int ebShear = 0x7f0801a3;

  public static final int ebSticky = 0x7f0801a4;

  public static final int ebStyle = 0x7f0801a5;

  public static final int ebTemplate = 0x7f0801a6;

  public static final int ebText = 0x7f0801a7;

  public static final int ebTransparency = 0x7f0801a8;

  public static final int ebWaterMark = 0x7f0801a9;

  public static final int ebkeyBoard = 0x7f0801aa;

  public static final int editBend = 0x7f0801ab;

  public static final int editBoxSelect = 0x7f0801ac;

  public static final int editColor = 0x7f0801ad;

  public static final int editCopy = 0x7f0801ae;

  public static final int editCrop = 0x7f0801af;

  public static final int editDelete = 0x7f0801b0;

  public static final int editEffectColorSelectorView = 0x7f0801b1;

  public static final int editGroup = 0x7f0801b2;

  public static final int editInput = 0x7f0801b3;

  public static final int editLayer = 0x7f0801b4;

  public static final int editPaste = 0x7f0801b5;

  public static final int editRedo = 0x7f0801b6;

  public static final int editRemoveWmk = 0x7f0801b7;

  public static final int editResizeCanvas = 0x7f0801b8;

  public static final int editRevoke = 0x7f0801b9;

  public static final int editSpacing = 0x7f0801ba;

  public static final int editStyle = 0x7f0801bb;

  public static final int editTitleBar = 0x7f0801bc;

  public static final int editTypefaceList = 0x7f0801bd;

  public static final int edit_bgbar = 0x7f0801be;

  public static final int edit_imagebar = 0x7f0801bf;

  public static final int edit_query = 0x7f0801c0;

  public static final int edit_transparencybar = 0x7f0801c1;

  /**
   * A different value from customv_empty_page (0x7f080158) and wallpaperEmptyPageView
   * (0x7f080789).
   */
  public static final int emptyPageView = 0x7f0801c2;

  public static final int enable_service_text = 0x7f0801c3;

  public static final int end = 0x7f0801c4;

  public static final int end_padder = 0x7f0801c5;

  public static final int enterAlways = 0x7f0801c6;

  public static final int enterAlwaysCollapsed = 0x7f0801c7;

  public static final int etContent = 0x7f0801c8;

  public static final int etEdit = 0x7f0801c9;

  public static final int etFriendInviteCode = 0x7f0801ca;

  /**
   * etSearch (0x7f0801cb) and et_search (0x7f0801df) are two separate constants 20 apart. They
   * hold different values and compare unequal.
   */
  public static final int etSearch = 0x7f0801cb;

  public static final int etTextSize = 0x7f0801cc;

  public static final int et_area_code = 0x7f0801cd;

  public static final int et_contact_info = 0x7f0801ce;

  public static final int et_content_item_edit = 0x7f0801cf;

  public static final int et_copywriting_prompt = 0x7f0801d0;

  public static final int et_email_address = 0x7f0801d1;

  public static final int et_feedback_desc = 0x7f0801d2;

  public static final int et_input_height = 0x7f0801d3;

  public static final int et_input_width = 0x7f0801d4;

  public static final int et_keyword = 0x7f0801d5;

  public static final int et_material_url = 0x7f0801d6;

  public static final int et_multi_photo_edit_text_modify = 0x7f0801d7;

  public static final int et_name = 0x7f0801d8;

  public static final int et_negative_prompt = 0x7f0801d9;

  public static final int et_painting_prompt = 0x7f0801da;

  public static final int et_password = 0x7f0801db;

  public static final int et_phone_number = 0x7f0801dc;

  public static final int et_prompt = 0x7f0801dd;

  public static final int et_result_text = 0x7f0801de;

  public static final int et_search = 0x7f0801df;

  public static final int et_string = 0x7f0801e0;

  public static final int et_template_text_edit_content = 0x7f0801e1;

  public static final int et_text_num = 0x7f0801e2;

  public static final int et_verification_code = 0x7f0801e3;

  public static final int exitUntilCollapsed = 0x7f0801e4;

  public static final int expand_activities_button = 0x7f0801e5;

  public static final int expanded_menu = 0x7f0801e6;

  public static final int exposureCorrection = 0x7f0801e7;

  public static final int fade = 0x7f0801e8;

  public static final int fill = 0x7f0801e9;

  public static final int fill_horizontal = 0x7f0801ea;

  public static final int fill_vertical = 0x7f0801eb;

  public static final int filled = 0x7f0801ec;

  public static final int filterControl1 = 0x7f0801ed;

  public static final int filterControl2 = 0x7f0801ee;

  public static final int fitToContents = 0x7f0801ef;

  public static final int fixed = 0x7f0801f0;

  public static final int flayout_ad_container = 0x7f0801f1;

  public static final int flayout_ad_exit = 0x7f0801f2;

  public static final int flayout_addtext = 0x7f0801f3;

  public static final int flayout_addwmk = 0x7f0801f4;

  public static final int flayout_ai_creator = 0x7f0801f5;

  public static final int flayout_ai_matting = 0x7f0801f6;

  public static final int flayout_ai_matting0 = 0x7f0801f7;

  public static final int flayout_ai_model = 0x7f0801f8;

  public static final int flayout_algorithm_no = 0x7f0801f9;

  public static final int flayout_amazon_content = 0x7f0801fa;

  public static final int flayout_bottombar_mask = 0x7f0801fb;

  public static final int flayout_boy = 0x7f0801fc;

  public static final int flayout_brush = 0x7f0801fd;

  /**
   * One of many names containing "container". Its value follows from its own spelling alone:
   * flayout_container sorts after flayout_brush, which gives it 0x7f0801fe.
   */
  public static final int flayout_container = 0x7f0801fe;

  public static final int flayout_content = 0x7f0801ff;

  public static final int flayout_draft_corner = 0x7f080200;

  public static final int flayout_edit_container = 0x7f080201;

  public static final int flayout_eraser = 0x7f080202;

  public static final int flayout_expand = 0x7f080203;

  public static final int flayout_facebook_content = 0x7f080204;

  public static final int flayout_female = 0x7f080205;

  public static final int flayout_filing_no = 0x7f080206;

  public static final int flayout_free_corner = 0x7f080207;

  public static final int flayout_free_marker = 0x7f080208;

  public static final int flayout_gen_num_four = 0x7f080209;

  public static final int flayout_gen_num_one = 0x7f08020a;

  public static final int flayout_gen_num_two = 0x7f08020b;

  public static final int flayout_girl = 0x7f08020c;

  public static final int flayout_hd = 0x7f08020d;

  public static final int flayout_icon = 0x7f08020e;

  public static final int flayout_idphoto = 0x7f08020f;

  public static final int flayout_image_edit = 0x7f080210;

  public static final int flayout_instagram_content = 0x7f080211;

  public static final int flayout_mail_content = 0x7f080212;

  public static final int flayout_male = 0x7f080213;

  public static final int flayout_multi_photo_edit_image_container = 0x7f080214;

  public static final int flayout_phone_content = 0x7f080215;

  public static final int flayout_photo_content = 0x7f080216;

  public static final int flayout_photo_style_tag = 0x7f080217;

  public static final int flayout_placehold_content = 0x7f080218;

  public static final int flayout_preview = 0x7f080219;

  public static final int flayout_qq_content = 0x7f08021a;

  public static final int flayout_record_list_container = 0x7f08021b;

  public static final int flayout_referece_image_content = 0x7f08021c;

  public static final int flayout_remove_wmk = 0x7f08021d;

  public static final int flayout_single_photo_edit_container = 0x7f08021e;

  public static final int flayout_splice = 0x7f08021f;

  public static final int flayout_store_content = 0x7f080220;

  public static final int flayout_taobao_content = 0x7f080221;

  public static final int flayout_template_content = 0x7f080222;

  public static final int flayout_template_list_container = 0x7f080223;

  public static final int flayout_text_content = 0x7f080224;

  public static final int flayout_topbar_mask = 0x7f080225;

  public static final int flayout_twitter_content = 0x7f080226;

  public static final int flayout_unlock_or_pay = 0x7f080227;

  public static final int flayout_upload_referece_image = 0x7f080228;

  public static final int flayout_wechat_content = 0x7f080229;

  public static final int flayout_weibo_content = 0x7f08022a;

  public static final int flayout_weidian_content = 0x7f08022b;

  public static final int flip = 0x7f08022c;

  public static final int floating = 0x7f08022d;

  public static final int fluorescent = 0x7f08022e;

  public static final int focusMarkerContainer = 0x7f08022f;

  public static final int focusMarkerFill = 0x7f080230;

  public static final int foreground = 0x7f080231;

  public static final int forever = 0x7f080232;

  public static final int fragment_container_view_tag = 0x7f080233;

  public static final int frameAdd = 0x7f080234;

  public static final int frameColor1 = 0x7f080235;

  public static final int frameColor2 = 0x7f080236;

  public static final int frameColor3 = 0x7f080237;

  public static final int frameColorList = 0x7f080238;

  public static final int frameContainer = 0x7f080239;

  public static final int frameLayout = 0x7f08023a;

  public static final int framePhotoListLayout = 0x7f08023b;

  public static final int frameReduce = 0x7f08023c;

  public static final int frameRefreshLayout = 0x7f08023d;

  public static final int frameTexture = 0x7f08023e;

  public static final int frameWaterMarkRemove = 0x7f08023f;

  public static final int front = 0x7f080240;

  public static final int gallery = 0x7f080241;

  public static final int gallery_scrollView = 0x7f080242;

  public static final int gdt_ad_container = 0x7f080243;

  public static final int gdt_media_view = 0x7f080244;

  public static final int ghost_view = 0x7f080245;

  public static final int ghost_view_holder = 0x7f080246;

  public static final int glSurface = 0x7f080247;

  public static final int gl_surface_view = 0x7f080248;

  public static final int glide_custom_view_target_tag = 0x7f080249;

  public static final int gone = 0x7f08024a;

  public static final int graph = 0x7f08024b;

  public static final int graph_wrap = 0x7f08024c;

  public static final int gridView = 0x7f08024d;

  public static final int group_divider = 0x7f08024e;

  public static final int grouping = 0x7f08024f;

  public static final int groups = 0x7f080250;

  /**
   * h263 (0x7f080251) comes before h264 (0x7f080252) because the names differ only in the final
   * digit, and '3' sorts below '4'.
   */
  public static final int h263 = 0x7f080251;

  public static final int h264 = 0x7f080252;

  public static final int hardware = 0x7f080253;

  public static final int heAac = 0x7f080254;

  public static final int hideable = 0x7f080255;

  public static final int home = 0x7f080256;

  public static final int homeAsUp = 0x7f080257;

  public static final int honorRequest = 0x7f080258;

  public static final int horizontal = 0x7f080259;

  public static final int iTypefacePreview = 0x7f08025a;

  public static final int ib_close = 0x7f08025b;

  /**
   * A different constant from imgv_icon (0x7f08029e), ivIcon (0x7f08033f) and iv_icon
   * (0x7f080360), which all sort later.
   */
  public static final int icon = 0x7f08025c;

  public static final int icon_frame = 0x7f08025d;

  public static final int icon_group = 0x7f08025e;

  public static final int ifRoom = 0x7f08025f;

  public static final int ignore = 0x7f080260;

  public static final int ignoreRequest = 0x7f080261;

  public static final int image = 0x7f080262;

  /**
   * Sorts right after image (0x7f080262) because image is a prefix of imageView. Even so, the two
   * are unrelated numbers, one apart.
   */
  public static final int imageView = 0x7f080263;

  public static final int imgv_ad_logo = 0x7f080264;

  public static final int imgv_add_buyer_number = 0x7f080265;

  public static final int imgv_album_expand = 0x7f080266;

  public static final int imgv_album_item_cover = 0x7f080267;

  public static final int imgv_avatar = 0x7f080268;

  public static final int imgv_avatar_bg = 0x7f080269;

  /**
   * imgv_back (0x7f08026a), ivBack (0x7f080329) and iv_back (0x7f08035b) are three separate
   * values. The ivB form precedes iv_b because 'B' sorts below '_'.
   */
  public static final int imgv_back = 0x7f08026a;

  public static final int imgv_background_bg = 0x7f08026b;

  public static final int imgv_batch_delete = 0x7f08026c;

  public static final int imgv_batch_operate = 0x7f08026d;

  public static final int imgv_bgframe_close = 0x7f08026e;

  public static final int imgv_brush = 0x7f08026f;

  public static final int imgv_business = 0x7f080270;

  public static final int imgv_cancel = 0x7f080271;

  public static final int imgv_canny_preview = 0x7f080272;

  public static final int imgv_classify = 0x7f080273;

  public static final int imgv_clear_keyword = 0x7f080274;

  public static final int imgv_clear_text = 0x7f080275;

  /**
   * imgv_close (0x7f080276), ivClose (0x7f080334) and iv_close (0x7f08035f) are three distinct
   * constants with no shared value.
   */
  public static final int imgv_close = 0x7f080276;

  public static final int imgv_cloud = 0x7f080277;

  public static final int imgv_collect = 0x7f080278;

  public static final int imgv_college = 0x7f080279;

  public static final int imgv_compare = 0x7f08027a;

  public static final int imgv_confirm = 0x7f08027b;

  public static final int imgv_contact_us = 0x7f08027c;

  public static final int imgv_content_item_delete = 0x7f08027d;

  public static final int imgv_content_item_icon = 0x7f08027e;

  public static final int imgv_content_item_select = 0x7f08027f;

  public static final int imgv_copy = 0x7f080280;

  public static final int imgv_copywriting_bg = 0x7f080281;

  public static final int imgv_cover = 0x7f080282;

  public static final int imgv_create = 0x7f080283;

  public static final int imgv_create_design = 0x7f080284;

  public static final int imgv_custom_icon = 0x7f080285;

  public static final int imgv_delete = 0x7f080286;

  public static final int imgv_delete_reference_image = 0x7f080287;

  public static final int imgv_design_select = 0x7f080288;

  public static final int imgv_dimension = 0x7f080289;

  public static final int imgv_dismiss = 0x7f08028a;

  public static final int imgv_download = 0x7f08028b;

  public static final int imgv_edit_snapshot = 0x7f08028c;

  public static final int imgv_effect_vip_flag = 0x7f08028d;

  public static final int imgv_encourage = 0x7f08028e;

  public static final int imgv_enter = 0x7f08028f;

  public static final int imgv_enterprise_customization = 0x7f080290;

  public static final int imgv_eraser = 0x7f080291;

  public static final int imgv_expand = 0x7f080292;

  public static final int imgv_feedback = 0x7f080293;

  public static final int imgv_followus = 0x7f080294;

  public static final int imgv_function_shrink = 0x7f080295;

  public static final int imgv_guide_desc = 0x7f080296;

  public static final int imgv_guide_known = 0x7f080297;

  public static final int imgv_h5_message = 0x7f080298;

  public static final int imgv_h5_message_remind = 0x7f080299;

  public static final int imgv_hd_vip_icon = 0x7f08029a;

  public static final int imgv_hed_preview = 0x7f08029b;

  public static final int imgv_help_center = 0x7f08029c;

  public static final int imgv_hot = 0x7f08029d;

  public static final int imgv_icon = 0x7f08029e;

  public static final int imgv_image_edit = 0x7f08029f;

  public static final int imgv_image_edit_background = 0x7f0802a0;

  public static final int imgv_image_edit_replace = 0x7f0802a1;

  public static final int imgv_image_matting = 0x7f0802a2;

  public static final int imgv_image_removewmk = 0x7f0802a3;

  public static final int imgv_image_splice = 0x7f0802a4;

  public static final int imgv_inpaint = 0x7f0802a5;

  public static final int imgv_input_expand = 0x7f0802a6;

  public static final int imgv_loading = 0x7f0802a7;

  public static final int imgv_lock = 0x7f0802a8;

  public static final int imgv_logo = 0x7f0802a9;

  public static final int imgv_make_video_close = 0x7f0802aa;

  public static final int imgv_maked_records_remind = 0x7f0802ab;

  public static final int imgv_material_item = 0x7f0802ac;

  public static final int imgv_media_selection_album_category_expand = 0x7f0802ad;

  public static final int imgv_menu = 0x7f0802ae;

  public static final int imgv_mine = 0x7f0802af;

  public static final int imgv_more = 0x7f0802b0;

  public static final int imgv_more_operate = 0x7f0802b1;

  public static final int imgv_multi_photo_edit_close = 0x7f0802b2;

  public static final int imgv_multi_photo_edit_text_modify = 0x7f0802b3;

  public static final int imgv_multi_photo_edit_text_preview = 0x7f0802b4;

  public static final int imgv_open_vip_bg = 0x7f0802b5;

  public static final int imgv_origin = 0x7f0802b6;

  public static final int imgv_other_products = 0x7f0802b7;

  public static final int imgv_painting_bg = 0x7f0802b8;

  public static final int imgv_personal_space = 0x7f0802b9;

  public static final int imgv_photo = 0x7f0802ba;

  public static final int imgv_photo2cartoon_bg = 0x7f0802bb;

  public static final int imgv_photo_delete = 0x7f0802bc;

  public static final int imgv_photo_edit_guide_desc = 0x7f0802bd;

  public static final int imgv_photo_edit_guide_known = 0x7f0802be;

  public static final int imgv_photo_item = 0x7f0802bf;

  public static final int imgv_photo_item2_content = 0x7f0802c0;

  public static final int imgv_photo_item2_delete = 0x7f0802c1;

  public static final int imgv_photo_item3_edit_content = 0x7f0802c2;

  public static final int imgv_photo_item4_edit_image = 0x7f0802c3;

  public static final int imgv_photo_longclick_guide_desc = 0x7f0802c4;

  public static final int imgv_photo_longclick_guide_known = 0x7f0802c5;

  public static final int imgv_photo_replace_back = 0x7f0802c6;

  public static final int imgv_photo_rotate_90 = 0x7f0802c7;

  public static final int imgv_photo_selection_back = 0x7f0802c8;

  public static final int imgv_photo_style_adjust_frame = 0x7f0802c9;

  public static final int imgv_photo_style_icon = 0x7f0802ca;

  public static final int imgv_photo_style_none = 0x7f0802cb;

  public static final int imgv_photo_style_vip_flag = 0x7f0802cc;

  public static final int imgv_photo_transform_back = 0x7f0802cd;

  public static final int imgv_placehold = 0x7f0802ce;

  public static final int imgv_pos_preivew = 0x7f0802cf;

  public static final int imgv_poster = 0x7f0802d0;

  public static final int imgv_preview = 0x7f0802d1;

  public static final int imgv_qrcode = 0x7f0802d2;

  public static final int imgv_recommend = 0x7f0802d3;

  public static final int imgv_records = 0x7f0802d4;

  public static final int imgv_redraw_preivew = 0x7f0802d5;

  public static final int imgv_reduce_buyer_number = 0x7f0802d6;

  /**
   * The five sel fields hold consecutive values, 0x7f0802d7 through 0x7f0802db. Their suffixes are
   * the single digits 1 to 5, so text order and numeric order agree, and sel n equals sel1 plus n
   * - 1.
   */
  public static final int imgv_referece_similarity_sel1 = 0x7f0802d7;

  public static final int imgv_referece_similarity_sel2 = 0x7f0802d8;

  public static final int imgv_referece_similarity_sel3 = 0x7f0802d9;

  public static final int imgv_referece_similarity_sel4 = 0x7f0802da;

  public static final int imgv_referece_similarity_sel5 = 0x7f0802db;

  public static final int imgv_reference_image = 0x7f0802dc;

  public static final int imgv_remove_watermark = 0x7f0802dd;

  public static final int imgv_repair = 0x7f0802de;

  public static final int imgv_result = 0x7f0802df;

  public static final int imgv_rotate_90 = 0x7f0802e0;

  public static final int imgv_save_guide_desc = 0x7f0802e1;

  public static final int imgv_save_guide_known = 0x7f0802e2;

  public static final int imgv_search = 0x7f0802e3;

  public static final int imgv_select = 0x7f0802e4;

  public static final int imgv_selected = 0x7f0802e5;

  public static final int imgv_setting = 0x7f0802e6;

  public static final int imgv_share = 0x7f0802e7;

  public static final int imgv_shutter = 0x7f0802e8;

  public static final int imgv_single_photo_edit_back = 0x7f0802e9;

  public static final int imgv_spokesman_bg = 0x7f0802ea;

  public static final int imgv_spokesman_close = 0x7f0802eb;

  public static final int imgv_start_video = 0x7f0802ec;

  public static final int imgv_sticky_vip_flag = 0x7f0802ed;

  public static final int imgv_style_adjust_frame = 0x7f0802ee;

  public static final int imgv_style_icon = 0x7f0802ef;

  public static final int imgv_style_none = 0x7f0802f0;

  public static final int imgv_style_vip_flag = 0x7f0802f1;

  public static final int imgv_tag_icon = 0x7f0802f2;

  public static final int imgv_takeback = 0x7f0802f3;

  public static final int imgv_team_space = 0x7f0802f4;

  public static final int imgv_text_edit_guide_desc = 0x7f0802f5;

  public static final int imgv_text_edit_guide_known = 0x7f0802f6;

  public static final int imgv_toggle = 0x7f0802f7;

  public static final int imgv_top = 0x7f0802f8;

  public static final int imgv_undo_template_edit_close = 0x7f0802f9;

  public static final int imgv_video_marker = 0x7f0802fa;

  public static final int imgv_vip = 0x7f0802fb;

  public static final int imgv_vip_discount_bg = 0x7f0802fc;

  public static final int imgv_vip_discount_close = 0x7f0802fd;

  public static final int imgv_vip_flag = 0x7f0802fe;

  public static final int imgv_vip_icon = 0x7f0802ff;

  public static final int imgv_vip_mark = 0x7f080300;

  public static final int imgv_vip_open_bg = 0x7f080301;

  public static final int imgv_vip_open_close = 0x7f080302;

  public static final int imgv_vip_right_detail = 0x7f080303;

  public static final int imgv_watermark = 0x7f080304;

  public static final int imgv_watermark_edit_close = 0x7f080305;

  public static final int imgv_watermark_from_album = 0x7f080306;

  public static final int imgv_watermark_template_close = 0x7f080307;

  public static final int imgv_watermark_template_icon = 0x7f080308;

  public static final int imgv_watermark_vip_flag = 0x7f080309;

  public static final int imgv_word_template_vip_flag = 0x7f08030a;

  public static final int incandescent = 0x7f08030b;

  public static final int include_select_photo_top_bar = 0x7f08030c;

  public static final int info = 0x7f08030d;

  public static final int input_container = 0x7f08030e;

  public static final int invisible = 0x7f08030f;

  public static final int italic = 0x7f080310;

  public static final int itemAccountManage = 0x7f080311;

  public static final int itemInviteCode = 0x7f080312;

  public static final int item_about = 0x7f080313;

  public static final int item_bg = 0x7f080314;

  public static final int item_clear_cache = 0x7f080315;

  public static final int item_email = 0x7f080316;

  public static final int item_encourage = 0x7f080317;

  public static final int item_facebook = 0x7f080318;

  public static final int item_feedback = 0x7f080319;

  public static final int item_filing = 0x7f08031a;

  public static final int item_google = 0x7f08031b;

  public static final int item_multi_language = 0x7f08031c;

  public static final int item_phone = 0x7f08031d;

  public static final int item_qq = 0x7f08031e;

  public static final int item_qq_group = 0x7f08031f;

  public static final int item_question = 0x7f080320;

  public static final int item_sub = 0x7f080321;

  public static final int item_switch_server = 0x7f080322;

  public static final int item_touch_helper_previous_elevation = 0x7f080323;

  public static final int item_wechat = 0x7f080324;

  public static final int item_weibo = 0x7f080325;

  /**
   * Every iv name followed by a capital letter, from ivAlignType (0x7f080326) to ivWaterMarkRemove
   * (0x7f08035a), precedes every iv_ name, which starts with iv_back at 0x7f08035b.
   */
  public static final int ivAlignType = 0x7f080326;

  public static final int ivArrow = 0x7f080327;

  public static final int ivAvatar = 0x7f080328;

  public static final int ivBack = 0x7f080329;

  public static final int ivBend = 0x7f08032a;

  public static final int ivBg = 0x7f08032b;

  public static final int ivBgBarDismiss = 0x7f08032c;

  public static final int ivBgDismiss = 0x7f08032d;

  public static final int ivBgTop = 0x7f08032e;

  public static final int ivBlur = 0x7f08032f;

  public static final int ivBold = 0x7f080330;

  public static final int ivCancel = 0x7f080331;

  public static final int ivCircular = 0x7f080332;

  public static final int ivClassification = 0x7f080333;

  public static final int ivClose = 0x7f080334;

  public static final int ivCloud = 0x7f080335;

  public static final int ivConfirm = 0x7f080336;

  public static final int ivCurve = 0x7f080337;

  public static final int ivDeleteHistory = 0x7f080338;

  public static final int ivDismiss = 0x7f080339;

  public static final int ivExpandMenu = 0x7f08033a;

  public static final int ivFilterImage = 0x7f08033b;

  public static final int ivGalleryImage = 0x7f08033c;

  public static final int ivGallerySearch = 0x7f08033d;

  public static final int ivHistoryIcon = 0x7f08033e;

  public static final int ivIcon = 0x7f08033f;

  public static final int ivImage = 0x7f080340;

  public static final int ivImageBarDismiss = 0x7f080341;

  public static final int ivItalics = 0x7f080342;

  public static final int ivKeyBoard = 0x7f080343;

  public static final int ivMark = 0x7f080344;

  public static final int ivMarketIcon = 0x7f080345;

  public static final int ivMore = 0x7f080346;

  public static final int ivMosaic = 0x7f080347;

  public static final int ivPaint = 0x7f080348;

  public static final int ivPhotoConfirm = 0x7f080349;

  public static final int ivPreview = 0x7f08034a;

  public static final int ivRect = 0x7f08034b;

  public static final int ivSearch = 0x7f08034c;

  public static final int ivSpacing = 0x7f08034d;

  public static final int ivStickySearch = 0x7f08034e;

  public static final int ivStraightLine = 0x7f08034f;

  public static final int ivText = 0x7f080350;

  public static final int ivTransparencyDismiss = 0x7f080351;

  public static final int ivTypefaceDetail = 0x7f080352;

  public static final int ivTypefaceDownload = 0x7f080353;

  public static final int ivTypefacePreview = 0x7f080354;

  public static final int ivTypefaceSelected = 0x7f080355;

  public static final int ivUnderLine = 0x7f080356;

  public static final int ivVertical = 0x7f080357;

  public static final int ivVideo = 0x7f080358;

  public static final int ivVipImage = 0x7f080359;

  public static final int ivWaterMarkRemove = 0x7f08035a;

  public static final int iv_back = 0x7f08035b;

  public static final int iv_bottom_close = 0x7f08035c;

  public static final int iv_btn_first = 0x7f08035d;

  public static final int iv_btn_second = 0x7f08035e;

  public static final int iv_close = 0x7f08035f;

  public static final int iv_icon = 0x7f080360;

  public static final int iv_password_visibility = 0x7f080361;

  public static final int iv_photoLab = 0x7f080362;

  public static final int iv_pixabay_logo = 0x7f080363;

  public static final int iv_sub_icon = 0x7f080364;

  public static final int iv_top = 0x7f080365;

  /**
   * Distinct from txt_jpeg (0x7f080662).
   */
  public static final int jpeg = 0x7f080366;

  public static final int jumpToEnd = 0x7f080367;

  public static final int jumpToStart = 0x7f080368;

  public static final int keep = 0x7f080369;

  public static final int keep_discard = 0x7f08036a;

  public static final int labeled = 0x7f08036b;

  public static final int large = 0x7f08036c;

  public static final int largeLabel = 0x7f08036d;

  public static final int layout = 0x7f08036e;

  public static final int left = 0x7f08036f;

  /**
   * line (0x7f080370) precedes line1 and line3 because it is their prefix. line1 and line3 then
   * take the next two values, 0x7f080371 and 0x7f080372, since values follow the order of existing
   * names, not the digits in them.
   */
  public static final int line = 0x7f080370;

  public static final int line1 = 0x7f080371;

  public static final int line3 = 0x7f080372;

  public static final int lineEditSticky = 0x7f080373;

  public static final int linear = 0x7f080374;

  public static final int linearBar = 0x7f080375;

  public static final int linearEditTextBottomBar = 0x7f080376;

  public static final int linearMenu = 0x7f080377;

  public static final int linearSetting = 0x7f080378;

  public static final int linearStickyColor = 0x7f080379;

  public static final int linearThickness = 0x7f08037a;

  public static final int linearTop = 0x7f08037b;

  public static final int linearTopBar = 0x7f08037c;

  public static final int listMode = 0x7f08037d;

  public static final int list_item = 0x7f08037e;

  public static final int llContent = 0x7f08037f;

  public static final int llTitleBarParentLayout = 0x7f080380;

  public static final int ll_pop_container = 0x7f080381;

  public static final int ll_top = 0x7f080382;

  public static final int llayout_ai_content = 0x7f080383;

  public static final int llayout_batch_editbar = 0x7f080384;

  public static final int llayout_bottom_editbar = 0x7f080385;

  public static final int llayout_bottombar = 0x7f080386;

  public static final int llayout_brandname = 0x7f080387;

  public static final int llayout_brush_and_eraser = 0x7f080388;

  public static final int llayout_buyer_number = 0x7f080389;

  public static final int llayout_camera = 0x7f08038a;

  public static final int llayout_close_ad = 0x7f08038b;

  public static final int llayout_cloud_space = 0x7f08038c;

  public static final int llayout_common_questions = 0x7f08038d;

  public static final int llayout_contact_address = 0x7f08038e;

  public static final int llayout_contact_person = 0x7f08038f;

  public static final int llayout_content = 0x7f080390;

  public static final int llayout_content_wrapper = 0x7f080391;

  public static final int llayout_continue = 0x7f080392;

  public static final int llayout_continue_and_save = 0x7f080393;

  public static final int llayout_copy = 0x7f080394;

  public static final int llayout_copy_link = 0x7f080395;

  public static final int llayout_dim_dpi = 0x7f080396;

  public static final int llayout_dimension_content = 0x7f080397;

  public static final int llayout_edit_and_saveshare_design = 0x7f080398;

  public static final int llayout_email = 0x7f080399;

  public static final int llayout_extra_content = 0x7f08039a;

  public static final int llayout_facebook = 0x7f08039b;

  public static final int llayout_facebook_share = 0x7f08039c;

  public static final int llayout_facebook_wrap = 0x7f08039d;

  public static final int llayout_failed = 0x7f08039e;

  public static final int llayout_failed_content = 0x7f08039f;

  public static final int llayout_fixed_phone = 0x7f0803a0;

  public static final int llayout_format_quality = 0x7f0803a1;

  public static final int llayout_format_type = 0x7f0803a2;

  public static final int llayout_function_expand_content = 0x7f0803a3;

  public static final int llayout_function_tab = 0x7f0803a4;

  public static final int llayout_generate = 0x7f0803a5;

  public static final int llayout_generate_more = 0x7f0803a6;

  public static final int llayout_generate_painting = 0x7f0803a7;

  public static final int llayout_generate_writing = 0x7f0803a8;

  public static final int llayout_head = 0x7f0803a9;

  public static final int llayout_height = 0x7f0803aa;

  public static final int llayout_inpaint = 0x7f0803ab;

  public static final int llayout_input_unit = 0x7f0803ac;

  public static final int llayout_instagram = 0x7f0803ad;

  public static final int llayout_instagram_share = 0x7f0803ae;

  public static final int llayout_instagram_wrap = 0x7f0803af;

  public static final int llayout_introduce_part = 0x7f0803b0;

  public static final int llayout_left_bottom = 0x7f0803b1;

  public static final int llayout_left_top = 0x7f0803b2;

  public static final int llayout_logo = 0x7f0803b3;

  public static final int llayout_lr_adjust_guide = 0x7f0803b4;

  public static final int llayout_mask = 0x7f0803b5;

  public static final int llayout_material_tab = 0x7f0803b6;

  public static final int llayout_menu_content = 0x7f0803b7;

  public static final int llayout_merchantname = 0x7f0803b8;

  public static final int llayout_messenger_share = 0x7f0803b9;

  public static final int llayout_mini_program = 0x7f0803ba;

  public static final int llayout_miniprogram_wrap = 0x7f0803bb;

  public static final int llayout_mobile_phone = 0x7f0803bc;

  public static final int llayout_moment_share = 0x7f0803bd;

  public static final int llayout_more_share = 0x7f0803be;

  public static final int llayout_multi_photo_edit_selector = 0x7f0803bf;

  public static final int llayout_multi_photo_edit_text_content = 0x7f0803c0;

  public static final int llayout_no_record = 0x7f0803c1;

  public static final int llayout_object_found_and_select = 0x7f0803c2;

  public static final int llayout_official_account = 0x7f0803c3;

  public static final int llayout_official_account_wrap = 0x7f0803c4;

  public static final int llayout_open_vip = 0x7f0803c5;

  public static final int llayout_pc_web = 0x7f0803c6;

  public static final int llayout_pc_web_wrap = 0x7f0803c7;

  public static final int llayout_photo_content = 0x7f0803c8;

  public static final int llayout_photo_import = 0x7f0803c9;

  public static final int llayout_preview = 0x7f0803ca;

  public static final int llayout_price_desc = 0x7f0803cb;

  public static final int llayout_processing_content = 0x7f0803cc;

  public static final int llayout_protocol_content = 0x7f0803cd;

  public static final int llayout_qq = 0x7f0803ce;

  public static final int llayout_qq_share = 0x7f0803cf;

  public static final int llayout_qrcode = 0x7f0803d0;

  public static final int llayout_qzone_share = 0x7f0803d1;

  public static final int llayout_recommend = 0x7f0803d2;

  public static final int llayout_reference_mode = 0x7f0803d3;

  public static final int llayout_right_bottom = 0x7f0803d4;

  public static final int llayout_right_top = 0x7f0803d5;

  public static final int llayout_save = 0x7f0803d6;

  public static final int llayout_save_album = 0x7f0803d7;

  public static final int llayout_search_history = 0x7f0803d8;

  public static final int llayout_share = 0x7f0803d9;

  public static final int llayout_share_and_copy = 0x7f0803da;

  public static final int llayout_size_unit = 0x7f0803db;

  public static final int llayout_size_value = 0x7f0803dc;

  public static final int llayout_style = 0x7f0803dd;

  public static final int llayout_style_thickness_content = 0x7f0803de;

  public static final int llayout_style_title = 0x7f0803df;

  public static final int llayout_succeed_content = 0x7f0803e0;

  public static final int llayout_tab = 0x7f0803e1;

  public static final int llayout_team_dispatch = 0x7f0803e2;

  public static final int llayout_team_share = 0x7f0803e3;

  public static final int llayout_tiktok = 0x7f0803e4;

  public static final int llayout_tiktok_share = 0x7f0803e5;

  public static final int llayout_tiktok_wrap = 0x7f0803e6;

  public static final int llayout_total_person = 0x7f0803e7;

  public static final int llayout_ud_adjust_guide = 0x7f0803e8;

  public static final int llayout_vip_discount = 0x7f0803e9;

  public static final int llayout_vip_discount_content = 0x7f0803ea;

  public static final int llayout_vip_rights = 0x7f0803eb;

  public static final int llayout_watermark_typeface = 0x7f0803ec;

  public static final int llayout_website = 0x7f0803ed;

  public static final int llayout_wechat = 0x7f0803ee;

  public static final int llayout_wechat_share = 0x7f0803ef;

  public static final int llayout_width = 0x7f0803f0;

  public static final int lottie_layer_name = 0x7f0803f1;

  public static final int lottiev_anim_scan = 0x7f0803f2;

  public static final int lottiev_loading = 0x7f0803f3;

  public static final int mainFragment = 0x7f0803f4;

  public static final int maskView = 0x7f0803f5;

  public static final int masked = 0x7f0803f6;

  public static final int media_actions = 0x7f0803f7;

  public static final int message = 0x7f0803f8;

  public static final int middle = 0x7f0803f9;

  public static final int mini = 0x7f0803fa;

  public static final int mobile_navigation = 0x7f0803fb;

  public static final int mono = 0x7f0803fc;

  public static final int month = 0x7f0803fd;

  public static final int month_grid = 0x7f0803fe;

  public static final int month_navigation_bar = 0x7f0803ff;

  public static final int month_navigation_fragment_toggle = 0x7f080400;

  public static final int month_navigation_next = 0x7f080401;

  public static final int month_navigation_previous = 0x7f080402;

  public static final int month_title = 0x7f080403;

  public static final int motion_base = 0x7f080404;

  public static final int mtrl_calendar_day_selector_frame = 0x7f080405;

  public static final int mtrl_calendar_days_of_week = 0x7f080406;

  public static final int mtrl_calendar_frame = 0x7f080407;

  public static final int mtrl_calendar_main_pane = 0x7f080408;

  public static final int mtrl_calendar_months = 0x7f080409;

  public static final int mtrl_calendar_selection_frame = 0x7f08040a;

  public static final int mtrl_calendar_text_input_frame = 0x7f08040b;

  public static final int mtrl_calendar_year_selector_frame = 0x7f08040c;

  public static final int mtrl_card_checked_layer_id = 0x7f08040d;

  public static final int mtrl_child_content_container = 0x7f08040e;

  public static final int mtrl_internal_children_alpha_tag = 0x7f08040f;

  public static final int mtrl_motion_snapshot_view = 0x7f080410;

  public static final int mtrl_picker_fullscreen = 0x7f080411;

  public static final int mtrl_picker_header = 0x7f080412;

  public static final int mtrl_picker_header_selection_text = 0x7f080413;

  public static final int mtrl_picker_header_title_and_selection = 0x7f080414;

  public static final int mtrl_picker_header_toggle = 0x7f080415;

  public static final int mtrl_picker_text_input_date = 0x7f080416;

  public static final int mtrl_picker_text_input_range_end = 0x7f080417;

  public static final int mtrl_picker_text_input_range_start = 0x7f080418;

  public static final int mtrl_picker_title_text = 0x7f080419;

  public static final int multiply = 0x7f08041a;

  public static final int nav_controller_view_tag = 0x7f08041b;

  public static final int nav_home = 0x7f08041c;

  public static final int nav_host_fragment = 0x7f08041d;

  public static final int nav_host_fragment_container = 0x7f08041e;

  public static final int navigation_header_container = 0x7f08041f;

  public static final int never = 0x7f080420;

  public static final int noScroll = 0x7f080421;

  public static final int none = 0x7f080422;

  public static final int normal = 0x7f080423;

  public static final int notification_background = 0x7f080424;

  public static final int notification_bar_image = 0x7f080425;

  public static final int notification_large_icon1 = 0x7f080426;

  public static final int notification_large_icon2 = 0x7f080427;

  public static final int notification_main_column = 0x7f080428;

  public static final int notification_main_column_container = 0x7f080429;

  public static final int notification_text = 0x7f08042a;

  public static final int notification_title = 0x7f08042b;

  public static final int np__decrement = 0x7f08042c;

  public static final int np__increment = 0x7f08042d;

  public static final int np__numberpicker_input = 0x7f08042e;

  public static final int off = 0x7f08042f;

  public static final int on = 0x7f080430;

  public static final int open_header_view = 0x7f080431;

  public static final int open_loading_group = 0x7f080432;

  public static final int open_rl_container = 0x7f080433;

  public static final int outline = 0x7f080434;

  public static final int oval = 0x7f080435;

  public static final int packed = 0x7f080436;

  public static final int parallax = 0x7f080437;

  public static final int parent = 0x7f080438;

  public static final int parentPanel = 0x7f080439;

  public static final int parentRelative = 0x7f08043a;

  public static final int parent_matrix = 0x7f08043b;

  public static final int password_toggle = 0x7f08043c;

  public static final int path = 0x7f08043d;

  public static final int pathRelative = 0x7f08043e;

  public static final int peekHeight = 0x7f08043f;

  public static final int percent = 0x7f080440;

  public static final int pickers = 0x7f080441;

  public static final int picture = 0x7f080442;

  public static final int pin = 0x7f080443;

  public static final int pixabayLayout = 0x7f080444;

  public static final int popuplayout = 0x7f080445;

  public static final int position = 0x7f080446;

  public static final int postLayout = 0x7f080447;

  public static final int preset = 0x7f080448;

  public static final int prg_make_video_progress = 0x7f080449;

  public static final int prg_processing = 0x7f08044a;

  public static final int prg_ready_video = 0x7f08044b;

  /**
   * progressBar (0x7f08044c), progress_bar (0x7f08044d) and progressbar (0x7f080451) are three
   * separate constants. Only the first and second are adjacent; progress_bar_parent,
   * progress_circular and progress_horizontal fall between the second and the third.
   */
  public static final int progressBar = 0x7f08044c;

  public static final int progress_bar = 0x7f08044d;

  public static final int progress_bar_parent = 0x7f08044e;

  public static final int progress_circular = 0x7f08044f;

  public static final int progress_horizontal = 0x7f080450;

  public static final int progressbar = 0x7f080451;

  public static final int radio = 0x7f080452;

  public static final int ratio = 0x7f080453;

  public static final int rect = 0x7f080454;

  public static final int rectangles = 0x7f080455;

  public static final int recyclerFilterList = 0x7f080456;

  public static final int recyclerTabLayout = 0x7f080457;

  public static final int recyclerViewTypefaceList = 0x7f080458;

  public static final int recyclerWordTemplate = 0x7f080459;

  public static final int recycler_view = 0x7f08045a;

  public static final int recyclerviewAlbumList = 0x7f08045b;

  public static final int recyclerviewPhotoList = 0x7f08045c;

  public static final int recyv_album_list = 0x7f08045d;

  public static final int recyv_bgframe_content = 0x7f08045e;

  public static final int recyv_bgframe_tag = 0x7f08045f;

  public static final int recyv_category_list = 0x7f080460;

  public static final int recyv_collect_list = 0x7f080461;

  public static final int recyv_content_entry = 0x7f080462;

  public static final int recyv_content_list = 0x7f080463;

  public static final int recyv_draft_list = 0x7f080464;

  public static final int recyv_entry_list = 0x7f080465;

  public static final int recyv_feedback_photo_list = 0x7f080466;

  public static final int recyv_full_typeface_list = 0x7f080467;

  public static final int recyv_function_list = 0x7f080468;

  public static final int recyv_grid_splice_template_content = 0x7f080469;

  public static final int recyv_grid_splice_template_tag = 0x7f08046a;

  public static final int recyv_image_content_indicator = 0x7f08046b;

  public static final int recyv_make_list = 0x7f08046c;

  public static final int recyv_make_video_recommend_list = 0x7f08046d;

  public static final int recyv_media_album_list = 0x7f08046e;

  public static final int recyv_media_selection_media_list = 0x7f08046f;

  public static final int recyv_multi_photo_edit_image_list = 0x7f080470;

  public static final int recyv_multi_photo_edit_text_list = 0x7f080471;

  public static final int recyv_painting_ratio = 0x7f080472;

  public static final int recyv_painting_style = 0x7f080473;

  public static final int recyv_photo_and_sample_list = 0x7f080474;

  public static final int recyv_photo_import_list = 0x7f080475;

  public static final int recyv_photo_list = 0x7f080476;

  public static final int recyv_photo_selection_handle_content = 0x7f080477;

  public static final int recyv_photo_style_content = 0x7f080478;

  public static final int recyv_photo_style_tag = 0x7f080479;

  public static final int recyv_poster_splice_template_content = 0x7f08047a;

  public static final int recyv_preview_and_recommend = 0x7f08047b;

  public static final int recyv_preview_content_indicator = 0x7f08047c;

  public static final int recyv_preview_list = 0x7f08047d;

  public static final int recyv_price_list = 0x7f08047e;

  public static final int recyv_recent_typeface_list = 0x7f08047f;

  public static final int recyv_recommend_list = 0x7f080480;

  public static final int recyv_record_list = 0x7f080481;

  public static final int recyv_search_history_content = 0x7f080482;

  public static final int recyv_selected_color_list = 0x7f080483;

  public static final int recyv_size_list = 0x7f080484;

  public static final int recyv_style_color_list = 0x7f080485;

  public static final int recyv_style_content_list = 0x7f080486;

  public static final int recyv_style_list = 0x7f080487;

  public static final int recyv_template_category = 0x7f080488;

  public static final int recyv_template_content = 0x7f080489;

  public static final int recyv_template_list = 0x7f08048a;

  public static final int recyv_total_color_list = 0x7f08048b;

  public static final int recyv_video_content_indicator = 0x7f08048c;

  public static final int recyv_vip_price = 0x7f08048d;

  public static final int recyv_watermark_content_list = 0x7f08048e;

  public static final int recyv_watermark_style_color = 0x7f08048f;

  public static final int recyv_watermark_template_content = 0x7f080490;

  public static final int recyv_watermark_template_tag = 0x7f080491;

  public static final int recyv_works_list = 0x7f080492;

  public static final int refreshLayout = 0x7f080493;

  public static final int refreshTypefaceList = 0x7f080494;

  public static final int regular = 0x7f080495;

  public static final int restart = 0x7f080496;

  public static final int reverse = 0x7f080497;

  public static final int reverseSawtooth = 0x7f080498;

  public static final int right = 0x7f080499;

  public static final int right_icon = 0x7f08049a;

  public static final int right_side = 0x7f08049b;

  public static final int ring = 0x7f08049c;

  public static final int root = 0x7f08049d;

  public static final int rounded = 0x7f08049e;

  public static final int row_index_key = 0x7f08049f;

  public static final int rpb = 0x7f0804a0;

  public static final int rvColorList = 0x7f0804a1;

  public static final int rvColorListSelected = 0x7f0804a2;

  public static final int rvGalleryList = 0x7f0804a3;

  public static final int rvGallerySearchHistory = 0x7f0804a4;

  public static final int rvGalleryTagList = 0x7f0804a5;

  public static final int rvStickyList = 0x7f0804a6;

  public static final int rvStickySearchHistory = 0x7f0804a7;

  public static final int rvStickyTagList = 0x7f0804a8;

  public static final int rvTemplateList = 0x7f0804a9;

  public static final int rvTextEffect = 0x7f0804aa;

  public static final int rvTexture = 0x7f0804ab;

  public static final int rvWallpaperList = 0x7f0804ac;

  public static final int rvWallpaperTagList = 0x7f0804ad;

  public static final int rv_color_list = 0x7f0804ae;

  public static final int rv_price_list = 0x7f0804af;

  public static final int save_non_transition_alpha = 0x7f0804b0;

  public static final int save_overlay_view = 0x7f0804b1;

  public static final int sawtooth = 0x7f0804b2;

  public static final int sbFontSize = 0x7f0804b3;

  public static final int sb_alpha = 0x7f0804b4;

  public static final int sb_bend_level = 0x7f0804b5;

  public static final int sb_radius = 0x7f0804b6;

  public static final int sb_referece_similarity = 0x7f0804b7;

  public static final int sb_stroke_width = 0x7f0804b8;

  public static final int sb_style_thickness = 0x7f0804b9;

  public static final int sb_thickness = 0x7f0804ba;

  public static final int sb_watermark_crisscross = 0x7f0804bb;

  public static final int sb_watermark_opacity = 0x7f0804bc;

  public static final int sb_watermark_rotate = 0x7f0804bd;

  public static final int sb_watermark_scale = 0x7f0804be;

  public static final int sb_watermark_spacing = 0x7f0804bf;

  public static final int sc_item = 0x7f0804c0;

  public static final int scale = 0x7f0804c1;

  public static final int screen = 0x7f0804c2;

  public static final int scroll = 0x7f0804c3;

  public static final int scrollIndicatorDown = 0x7f0804c4;

  public static final int scrollIndicatorUp = 0x7f0804c5;

  public static final int scrollMenu = 0x7f0804c6;

  public static final int scrollView = 0x7f0804c7;

  public static final int scroll_watermark_tile_container = 0x7f0804c8;

  public static final int scrollable = 0x7f0804c9;

  public static final int scrollv_content = 0x7f0804ca;

  public static final int scrollv_function_part = 0x7f0804cb;

  public static final int scrollv_main_content = 0x7f0804cc;

  public static final int scrollv_photo_crop_ratio_content = 0x7f0804cd;

  public static final int sdbRowSpacing = 0x7f0804ce;

  public static final int sdbWordSpacing = 0x7f0804cf;

  public static final int searchHistory = 0x7f0804d0;

  public static final int search_badge = 0x7f0804d1;

  public static final int search_bar = 0x7f0804d2;

  public static final int search_button = 0x7f0804d3;

  public static final int search_close_btn = 0x7f0804d4;

  public static final int search_edit_frame = 0x7f0804d5;

  public static final int search_go_btn = 0x7f0804d6;

  public static final int search_mag_icon = 0x7f0804d7;

  public static final int search_plate = 0x7f0804d8;

  public static final int search_src_text = 0x7f0804d9;

  public static final int search_voice_btn = 0x7f0804da;

  /**
   * seekBar (0x7f0804db) and seekbar (0x7f0804dc) are adjacent but distinct. They differ only in
   * the case of one letter, and 'B' sorts before 'b'.
   */
  public static final int seekBar = 0x7f0804db;

  public static final int seekbar = 0x7f0804dc;

  public static final int seekbar_id = 0x7f0804dd;

  public static final int seekbar_value = 0x7f0804de;

  public static final int select_dialog_listview = 0x7f0804df;

  public static final int selected = 0x7f0804e0;

  public static final int selectorView = 0x7f0804e1;

  public static final int shades_divider = 0x7f0804e2;

  public static final int shades_layout = 0x7f0804e3;

  public static final int shadow = 0x7f0804e4;

  public static final int shanyan_view_authority_finish = 0x7f0804e5;

  public static final int shanyan_view_baseweb_webview = 0x7f0804e6;

  public static final int shanyan_view_bt_one_key_login = 0x7f0804e7;

  public static final int shanyan_view_identify_tv = 0x7f0804e8;

  public static final int shanyan_view_loading = 0x7f0804e9;

  public static final int shanyan_view_loading_parent = 0x7f0804ea;

  public static final int shanyan_view_log_image = 0x7f0804eb;

  public static final int shanyan_view_login_boby = 0x7f0804ec;

  public static final int shanyan_view_login_layout = 0x7f0804ed;

  public static final int shanyan_view_navigationbar_back = 0x7f0804ee;

  public static final int shanyan_view_navigationbar_back_root = 0x7f0804ef;

  public static final int shanyan_view_navigationbar_include = 0x7f0804f0;

  public static final int shanyan_view_navigationbar_title = 0x7f0804f1;

  public static final int shanyan_view_onkeylogin_loading = 0x7f0804f2;

  public static final int shanyan_view_privacy_checkbox = 0x7f0804f3;

  public static final int shanyan_view_privacy_checkbox_rootlayout = 0x7f0804f4;

  public static final int shanyan_view_privacy_include = 0x7f0804f5;

  public static final int shanyan_view_privacy_layout = 0x7f0804f6;

  public static final int shanyan_view_privacy_text = 0x7f0804f7;

  public static final int shanyan_view_shanyan_navigationbar_root = 0x7f0804f8;

  public static final int shanyan_view_shanyan_privacy_rootlayout = 0x7f0804f9;

  public static final int shanyan_view_slogan = 0x7f0804fa;

  public static final int shanyan_view_tv_per_code = 0x7f0804fb;

  public static final int shortcut = 0x7f0804fc;

  public static final int showCustom = 0x7f0804fd;

  public static final int showHome = 0x7f0804fe;

  public static final int showTitle = 0x7f0804ff;

  public static final int sin = 0x7f080500;

  public static final int siv = 0x7f080501;

  public static final int size = 0x7f080502;

  public static final int skipCollapsed = 0x7f080503;

  public static final int slide = 0x7f080504;

  public static final int smallLabel = 0x7f080505;

  public static final int smartRefreshLayout = 0x7f080506;

  public static final int snackbar_action = 0x7f080507;

  public static final int snackbar_text = 0x7f080508;

  public static final int snap = 0x7f080509;

  public static final int snapMargins = 0x7f08050a;

  public static final int socialize_image_view = 0x7f08050b;

  public static final int socialize_text_view = 0x7f08050c;

  public static final int software = 0x7f08050d;

  public static final int spacer = 0x7f08050e;

  public static final int special_effects_controller_view_tag = 0x7f08050f;

  public static final int spinner = 0x7f080510;

  public static final int spinner_adjust = 0x7f080511;

  public static final int spinner_dim_unit = 0x7f080512;

  public static final int spinner_quality = 0x7f080513;

  public static final int spline = 0x7f080514;

  public static final int split_action_bar = 0x7f080515;

  public static final int spread = 0x7f080516;

  public static final int spread_inside = 0x7f080517;

  public static final int square = 0x7f080518;

  public static final int srLayout_template_refresh = 0x7f080519;

  public static final int src_atop = 0x7f08051a;

  public static final int src_in = 0x7f08051b;

  public static final int src_over = 0x7f08051c;

  public static final int srl_classics_arrow = 0x7f08051d;

  public static final int srl_classics_center = 0x7f08051e;

  public static final int srl_classics_progress = 0x7f08051f;

  public static final int srl_classics_title = 0x7f080520;

  public static final int srl_classics_update = 0x7f080521;

  public static final int srlayout_collects_refresh = 0x7f080522;

  public static final int srlayout_content_refresh = 0x7f080523;

  public static final int srlayout_contents_refresh = 0x7f080524;

  public static final int srlayout_draft_refresh = 0x7f080525;

  public static final int srlayout_preview_and_recommend_refresh = 0x7f080526;

  public static final int srlayout_preview_refresh = 0x7f080527;

  public static final int srlayout_record_refresh = 0x7f080528;

  public static final int srlayout_refresh = 0x7f080529;

  public static final int srlayout_template_refresh = 0x7f08052a;

  public static final int srlayout_works_refresh = 0x7f08052b;

  public static final int standard = 0x7f08052c;

  public static final int start = 0x7f08052d;

  public static final int startHorizontal = 0x7f08052e;

  public static final int startVertical = 0x7f08052f;

  public static final int staticLayout = 0x7f080530;

  public static final int staticPostLayout = 0x7f080531;

  public static final int status_bar_latest_event_content = 0x7f080532;

  public static final int stereo = 0x7f080533;

  public static final int stickyColor1 = 0x7f080534;

  public static final int stickyColor2 = 0x7f080535;

  public static final int stickyColor3 = 0x7f080536;

  public static final int stop = 0x7f080537;

  public static final int stretch = 0x7f080538;

  public static final int submenuarrow = 0x7f080539;

  public static final int submit_area = 0x7f08053a;

  public static final int surface = 0x7f08053b;

  public static final int surface_view = 0x7f08053c;

  public static final int surface_view_root = 0x7f08053d;

  public static final int switchWidget = 0x7f08053e;

  public static final int tabLayout = 0x7f08053f;

  public static final int tabMode = 0x7f080540;

  public static final int tag_accessibility_actions = 0x7f080541;

  public static final int tag_accessibility_clickable_spans = 0x7f080542;

  public static final int tag_accessibility_heading = 0x7f080543;

  public static final int tag_accessibility_pane_title = 0x7f080544;

  public static final int tag_on_apply_window_listener = 0x7f080545;

  public static final int tag_on_receive_content_listener = 0x7f080546;

  public static final int tag_on_receive_content_mime_types = 0x7f080547;

  public static final int tag_screen_reader_focusable = 0x7f080548;

  public static final int tag_state_description = 0x7f080549;

  public static final int tag_transition_group = 0x7f08054a;

  public static final int tag_unhandled_key_event_manager = 0x7f08054b;

  public static final int tag_unhandled_key_listeners = 0x7f08054c;

  public static final int tag_window_insets_animation_callback = 0x7f08054d;

  public static final int takePicture = 0x7f08054e;

  public static final int takePictureSnapshot = 0x7f08054f;

  public static final int test_checkbox_android_button_tint = 0x7f080550;

  public static final int test_checkbox_app_button_tint = 0x7f080551;

  public static final int test_radiobutton_android_button_tint = 0x7f080552;

  public static final int test_radiobutton_app_button_tint = 0x7f080553;

  /**
   * text (0x7f080554) and text2 (0x7f080555) are adjacent because text is a prefix of text2.
   */
  public static final int text = 0x7f080554;

  public static final int text2 = 0x7f080555;

  public static final int textEnd = 0x7f080556;

  public static final int textSizeSelector = 0x7f080557;

  public static final int textSpacerNoButtons = 0x7f080558;

  public static final int textSpacerNoTitle = 0x7f080559;

  public static final int textStart = 0x7f08055a;

  public static final int text_input_end_icon = 0x7f08055b;

  public static final int text_input_start_icon = 0x7f08055c;

  public static final int textinput_counter = 0x7f08055d;

  public static final int textinput_error = 0x7f08055e;

  public static final int textinput_helper_text = 0x7f08055f;

  public static final int textinput_placeholder = 0x7f080560;

  public static final int textinput_prefix_text = 0x7f080561;

  public static final int textinput_suffix_text = 0x7f080562;

  public static final int texture = 0x7f080563;

  public static final int textureRefreshLayout = 0x7f080564;

  public static final int texture_view = 0x7f080565;

  public static final int time = 0x7f080566;

  public static final int tip_container = 0x7f080567;

  /**
   * title (0x7f080568), titleBar (0x7f080569), title_bar (0x7f08056b) and titlebar (0x7f08056d)
   * are four different numbers. The capital B comes first, then the underscore, then the small b,
   * following character codes 0x42, 0x5f and 0x62.
   */
  public static final int title = 0x7f080568;

  public static final int titleBar = 0x7f080569;

  public static final int titleDividerNoCustom = 0x7f08056a;

  public static final int title_bar = 0x7f08056b;

  public static final int title_template = 0x7f08056c;

  public static final int titlebar = 0x7f08056d;

  public static final int toggle = 0x7f08056e;

  public static final int top = 0x7f08056f;

  public static final int topPanel = 0x7f080570;

  public static final int torch = 0x7f080571;

  public static final int touch_outside = 0x7f080572;

  public static final int transitionToEnd = 0x7f080573;

  public static final int transitionToStart = 0x7f080574;

  public static final int transition_current_scene = 0x7f080575;

  public static final int transition_layout_save = 0x7f080576;

  public static final int transition_position = 0x7f080577;

  public static final int transition_scene_layoutid_cache = 0x7f080578;

  public static final int transition_transform = 0x7f080579;

  public static final int transparency = 0x7f08057a;

  public static final int transparency_layout = 0x7f08057b;

  public static final int transparency_seekbar = 0x7f08057c;

  public static final int transparency_text = 0x7f08057d;

  public static final int transparency_title = 0x7f08057e;

  public static final int triangle = 0x7f08057f;

  public static final int tvAge = 0x7f080580;

  public static final int tvAlbum = 0x7f080581;

  public static final int tvBind = 0x7f080582;

  public static final int tvBlur = 0x7f080583;

  public static final int tvCancel = 0x7f080584;

  public static final int tvCollectTemplate = 0x7f080585;

  public static final int tvColor = 0x7f080586;

  public static final int tvColorText = 0x7f080587;

  public static final int tvCommonSize = 0x7f080588;

  public static final int tvConfirm = 0x7f080589;

  public static final int tvConfirmCrop = 0x7f08058a;

  public static final int tvContent = 0x7f08058b;

  public static final int tvCopy = 0x7f08058c;

  public static final int tvCurve = 0x7f08058d;

  public static final int tvDefaultText = 0x7f08058e;

  public static final int tvDismiss = 0x7f08058f;

  public static final int tvEditTrip = 0x7f080590;

  public static final int tvEffectText = 0x7f080591;

  public static final int tvFilterName = 0x7f080592;

  public static final int tvGallery = 0x7f080593;

  public static final int tvGeneratingText = 0x7f080594;

  public static final int tvIntroduce = 0x7f080595;

  public static final int tvInviteCode = 0x7f080596;

  public static final int tvInviteCodeText = 0x7f080597;

  public static final int tvLogout = 0x7f080598;

  public static final int tvMatting = 0x7f080599;

  public static final int tvMosaic = 0x7f08059a;

  public static final int tvName = 0x7f08059b;

  public static final int tvNickName = 0x7f08059c;

  public static final int tvPhotoAlbum = 0x7f08059d;

  public static final int tvPhotoGallery = 0x7f08059e;

  public static final int tvProgress = 0x7f08059f;

  public static final int tvReceiveVipText = 0x7f0805a0;

  public static final int tvRight = 0x7f0805a1;

  public static final int tvRowSpacing = 0x7f0805a2;

  public static final int tvSearchHistory = 0x7f0805a3;

  public static final int tvSearchHistoryText = 0x7f0805a4;

  public static final int tvSeekBarValue = 0x7f0805a5;

  public static final int tvSex = 0x7f0805a6;

  public static final int tvSize = 0x7f0805a7;

  public static final int tvSizeName = 0x7f0805a8;

  public static final int tvStraightLine = 0x7f0805a9;

  public static final int tvTag = 0x7f0805aa;

  public static final int tvText1 = 0x7f0805ab;

  public static final int tvText2 = 0x7f0805ac;

  public static final int tvTextSizeText = 0x7f0805ad;

  public static final int tvTextTransparency = 0x7f0805ae;

  /**
   * tvTitle (0x7f0805af), tv_title (0x7f0805dd) and txt_title (0x7f0806f5) are unrelated values.
   * Comparing against one does not match the others.
   */
  public static final int tvTitle = 0x7f0805af;

  public static final int tvTransparency = 0x7f0805b0;

  public static final int tvUserId = 0x7f0805b1;

  public static final int tvVideoFinishTime = 0x7f0805b2;

  public static final int tvViewAll = 0x7f0805b3;

  public static final int tvWordSpacing = 0x7f0805b4;

  public static final int tv_ali_pay = 0x7f0805b5;

  public static final int tv_app_name = 0x7f0805b6;

  public static final int tv_app_new_version = 0x7f0805b7;

  public static final int tv_app_update = 0x7f0805b8;

  public static final int tv_app_version = 0x7f0805b9;

  public static final int tv_bind_account = 0x7f0805ba;

  public static final int tv_btn_first = 0x7f0805bb;

  public static final int tv_btn_second = 0x7f0805bc;

  public static final int tv_cancel = 0x7f0805bd;

  public static final int tv_checkout_login_type = 0x7f0805be;

  public static final int tv_close = 0x7f0805bf;

  public static final int tv_confirm = 0x7f0805c0;

  public static final int tv_contact = 0x7f0805c1;

  public static final int tv_content = 0x7f0805c2;

  public static final int tv_current_account = 0x7f0805c3;

  public static final int tv_current_account_text = 0x7f0805c4;

  public static final int tv_desc = 0x7f0805c5;

  public static final int tv_divider = 0x7f0805c6;

  public static final int tv_forget_password = 0x7f0805c7;

  public static final int tv_get_validate_code = 0x7f0805c8;

  public static final int tv_give_up = 0x7f0805c9;

  public static final int tv_item_name = 0x7f0805ca;

  public static final int tv_item_value = 0x7f0805cb;

  public static final int tv_last_used = 0x7f0805cc;

  public static final int tv_login = 0x7f0805cd;

  public static final int tv_material_name = 0x7f0805ce;

  public static final int tv_more_vip_privilege = 0x7f0805cf;

  public static final int tv_name = 0x7f0805d0;

  public static final int tv_not_now = 0x7f0805d1;

  public static final int tv_other_options = 0x7f0805d2;

  public static final int tv_pay = 0x7f0805d3;

  public static final int tv_pay_method = 0x7f0805d4;

  public static final int tv_photoLab = 0x7f0805d5;

  public static final int tv_pixabay = 0x7f0805d6;

  public static final int tv_price = 0x7f0805d7;

  public static final int tv_rate = 0x7f0805d8;

  public static final int tv_register = 0x7f0805d9;

  public static final int tv_report = 0x7f0805da;

  public static final int tv_save = 0x7f0805db;

  public static final int tv_tip = 0x7f0805dc;

  public static final int tv_title = 0x7f0805dd;

  public static final int tv_tourist = 0x7f0805de;

  public static final int tv_unregister_user = 0x7f0805df;

  public static final int tv_update_info = 0x7f0805e0;

  public static final int tv_uplock_prompt = 0x7f0805e1;

  public static final int tv_verification_code = 0x7f0805e2;

  public static final int tv_version_name = 0x7f0805e3;

  public static final int tv_wx_pay = 0x7f0805e4;

  /**
   * The dpi names sort as text, so 150 (0x7f0805e5), 300 (0x7f0805e6) and 72 (0x7f0805e7) come in
   * that order. The leading characters '1', '3' and '7' decide it, not the numbers they spell.
   */
  public static final int txt_150dpi = 0x7f0805e5;

  public static final int txt_300dpi = 0x7f0805e6;

  public static final int txt_72dpi = 0x7f0805e7;

  public static final int txt_add_frame = 0x7f0805e8;

  public static final int txt_add_text = 0x7f0805e9;

  public static final int txt_addwmk = 0x7f0805ea;

  public static final int txt_advanced_painting = 0x7f0805eb;

  public static final int txt_advanced_writing = 0x7f0805ec;

  public static final int txt_agree_and_use = 0x7f0805ed;

  public static final int txt_agreement_and_policy = 0x7f0805ee;

  public static final int txt_ai_avatar = 0x7f0805ef;

  public static final int txt_ai_creator_introduce = 0x7f0805f0;

  public static final int txt_ai_make_policy = 0x7f0805f1;

  public static final int txt_ai_matting_introduce = 0x7f0805f2;

  public static final int txt_ai_model = 0x7f0805f3;

  public static final int txt_ai_painting = 0x7f0805f4;

  public static final int txt_ai_title = 0x7f0805f5;

  public static final int txt_ai_writing = 0x7f0805f6;

  public static final int txt_album_item_title = 0x7f0805f7;

  public static final int txt_album_name = 0x7f0805f8;

  public static final int txt_algorithm_no = 0x7f0805f9;

  public static final int txt_apply_generate = 0x7f0805fa;

  public static final int txt_appname = 0x7f0805fb;

  public static final int txt_avatar_upload_photo = 0x7f0805fc;

  public static final int txt_avg_price = 0x7f0805fd;

  public static final int txt_back = 0x7f0805fe;

  public static final int txt_background = 0x7f0805ff;

  public static final int txt_backround_upload_photo = 0x7f080600;

  public static final int txt_batch_copy = 0x7f080601;

  public static final int txt_batch_delete = 0x7f080602;

  public static final int txt_batch_rename = 0x7f080603;

  public static final int txt_become_spokesman = 0x7f080604;

  public static final int txt_bend_switch = 0x7f080605;

  public static final int txt_bend_value = 0x7f080606;

  public static final int txt_brandname = 0x7f080607;

  public static final int txt_buyer_number = 0x7f080608;

  public static final int txt_cancel = 0x7f080609;

  public static final int txt_cancel2 = 0x7f08060a;

  public static final int txt_canvas_size = 0x7f08060b;

  public static final int txt_collects = 0x7f08060c;

  public static final int txt_commit_order = 0x7f08060d;

  public static final int txt_confirm = 0x7f08060e;

  public static final int txt_confirm_buyer_number = 0x7f08060f;

  public static final int txt_confirm_delete = 0x7f080610;

  public static final int txt_contact_address = 0x7f080611;

  public static final int txt_contact_name = 0x7f080612;

  public static final int txt_content = 0x7f080613;

  public static final int txt_continue = 0x7f080614;

  public static final int txt_converted_info = 0x7f080615;

  public static final int txt_converted_predict_size = 0x7f080616;

  public static final int txt_converted_resolution = 0x7f080617;

  public static final int txt_copy = 0x7f080618;

  public static final int txt_copywriting_clear_prompt = 0x7f080619;

  public static final int txt_copywriting_random_prompt = 0x7f08061a;

  public static final int txt_create = 0x7f08061b;

  public static final int txt_create_time = 0x7f08061c;

  public static final int txt_crop = 0x7f08061d;

  /**
   * The ratio suffixes also sort as text. 16x9 comes first because '1' is the lowest leading
   * character, then 2x3, 3x2, 3x4, 4x3 and 9x16, followed by the word suffixes boundfree, origin
   * and square.
   */
  public static final int txt_crop_ratio_16x9 = 0x7f08061e;

  public static final int txt_crop_ratio_2x3 = 0x7f08061f;

  public static final int txt_crop_ratio_3x2 = 0x7f080620;

  public static final int txt_crop_ratio_3x4 = 0x7f080621;

  public static final int txt_crop_ratio_4x3 = 0x7f080622;

  public static final int txt_crop_ratio_9x16 = 0x7f080623;

  public static final int txt_crop_ratio_boundfree = 0x7f080624;

  public static final int txt_crop_ratio_origin = 0x7f080625;

  public static final int txt_crop_ratio_square = 0x7f080626;

  public static final int txt_daily_signin = 0x7f080627;

  public static final int txt_desc = 0x7f080628;

  public static final int txt_desc1 = 0x7f080629;

  public static final int txt_desc2 = 0x7f08062a;

  public static final int txt_design = 0x7f08062b;

  public static final int txt_design_name = 0x7f08062c;

  public static final int txt_dimen_detail = 0x7f08062d;

  public static final int txt_dimension = 0x7f08062e;

  public static final int txt_drafts = 0x7f08062f;

  public static final int txt_edit = 0x7f080630;

  public static final int txt_edit_design = 0x7f080631;

  public static final int txt_effect_text = 0x7f080632;

  public static final int txt_email = 0x7f080633;

  public static final int txt_enterprise_vip = 0x7f080634;

  public static final int txt_erase = 0x7f080635;

  public static final int txt_exit = 0x7f080636;

  public static final int txt_experience = 0x7f080637;

  public static final int txt_extract = 0x7f080638;

  public static final int txt_facebook = 0x7f080639;

  public static final int txt_failed_desc = 0x7f08063a;

  public static final int txt_file_size = 0x7f08063b;

  public static final int txt_filing_no = 0x7f08063c;

  public static final int txt_fixed_phone = 0x7f08063d;

  public static final int txt_forgo = 0x7f08063e;

  public static final int txt_format_convert = 0x7f08063f;

  public static final int txt_found_objects_prompt = 0x7f080640;

  public static final int txt_frame = 0x7f080641;

  public static final int txt_frame_opacity_value = 0x7f080642;

  public static final int txt_frame_width_value = 0x7f080643;

  public static final int txt_free_desc = 0x7f080644;

  public static final int txt_function_background = 0x7f080645;

  public static final int txt_function_bgframe = 0x7f080646;

  public static final int txt_function_crop = 0x7f080647;

  public static final int txt_function_label = 0x7f080648;

  public static final int txt_function_mark = 0x7f080649;

  public static final int txt_function_photo = 0x7f08064a;

  public static final int txt_function_sticky = 0x7f08064b;

  public static final int txt_function_template = 0x7f08064c;

  public static final int txt_function_text = 0x7f08064d;

  public static final int txt_function_watermark = 0x7f08064e;

  public static final int txt_go_import = 0x7f08064f;

  public static final int txt_got_it = 0x7f080650;

  public static final int txt_grid_splice_tab = 0x7f080651;

  public static final int txt_h5 = 0x7f080652;

  public static final int txt_hd_pay_desc = 0x7f080653;

  public static final int txt_hd_vip_desc = 0x7f080654;

  public static final int txt_ht_vip_desc = 0x7f080655;

  public static final int txt_idphoto = 0x7f080656;

  public static final int txt_image = 0x7f080657;

  public static final int txt_image_edit_desc = 0x7f080658;

  public static final int txt_image_edit_introduce = 0x7f080659;

  public static final int txt_import = 0x7f08065a;

  public static final int txt_inpaint = 0x7f08065b;

  public static final int txt_inspiration = 0x7f08065c;

  public static final int txt_instagram = 0x7f08065d;

  public static final int txt_introduce = 0x7f08065e;

  public static final int txt_invite = 0x7f08065f;

  public static final int txt_invite_code = 0x7f080660;

  public static final int txt_item_mark = 0x7f080661;

  public static final int txt_jpeg = 0x7f080662;

  public static final int txt_keyword = 0x7f080663;

  public static final int txt_make = 0x7f080664;

  public static final int txt_make_ai_avatar = 0x7f080665;

  public static final int txt_make_video_text = 0x7f080666;

  public static final int txt_manual_matting = 0x7f080667;

  public static final int txt_mark = 0x7f080668;

  public static final int txt_material_collect = 0x7f080669;

  public static final int txt_matting = 0x7f08066a;

  public static final int txt_matting_discard = 0x7f08066b;

  public static final int txt_matting_eraser = 0x7f08066c;

  public static final int txt_matting_keep = 0x7f08066d;

  public static final int txt_matting_redo = 0x7f08066e;

  public static final int txt_matting_repair = 0x7f08066f;

  public static final int txt_matting_undo = 0x7f080670;

  public static final int txt_max_dim_prompt = 0x7f080671;

  public static final int txt_media_selection_album_category_name = 0x7f080672;

  public static final int txt_merchantname = 0x7f080673;

  public static final int txt_mine = 0x7f080674;

  public static final int txt_mini_program = 0x7f080675;

  public static final int txt_mm_unit = 0x7f080676;

  public static final int txt_mobile_phone = 0x7f080677;

  public static final int txt_modify_dimension = 0x7f080678;

  public static final int txt_modify_format = 0x7f080679;

  public static final int txt_moment_material = 0x7f08067a;

  public static final int txt_more = 0x7f08067b;

  public static final int txt_move_or_zoom = 0x7f08067c;

  public static final int txt_multi_page = 0x7f08067d;

  public static final int txt_multi_photo_edit_image = 0x7f08067e;

  public static final int txt_multi_photo_edit_text = 0x7f08067f;

  public static final int txt_name = 0x7f080680;

  public static final int txt_next = 0x7f080681;

  public static final int txt_num = 0x7f080682;

  public static final int txt_official_account = 0x7f080683;

  public static final int txt_ok = 0x7f080684;

  public static final int txt_open_vip = 0x7f080685;

  public static final int txt_origin_image = 0x7f080686;

  public static final int txt_page_num = 0x7f080687;

  public static final int txt_painting_clear_prompt = 0x7f080688;

  public static final int txt_painting_inspiration = 0x7f080689;

  public static final int txt_painting_quota = 0x7f08068a;

  public static final int txt_painting_random_prompt = 0x7f08068b;

  public static final int txt_pay = 0x7f08068c;

  public static final int txt_pay_desc = 0x7f08068d;

  public static final int txt_pay_price = 0x7f08068e;

  public static final int txt_pc_web = 0x7f08068f;

  public static final int txt_person_mark = 0x7f080690;

  public static final int txt_person_number = 0x7f080691;

  public static final int txt_person_use_only = 0x7f080692;

  public static final int txt_personal_vip = 0x7f080693;

  public static final int txt_photo2cartoon = 0x7f080694;

  public static final int txt_photo2cartoon_upload_photo = 0x7f080695;

  public static final int txt_photo_crop_ratio_16x9 = 0x7f080696;

  public static final int txt_photo_crop_ratio_2x3 = 0x7f080697;

  public static final int txt_photo_crop_ratio_3x2 = 0x7f080698;

  public static final int txt_photo_crop_ratio_3x4 = 0x7f080699;

  public static final int txt_photo_crop_ratio_4x3 = 0x7f08069a;

  public static final int txt_photo_crop_ratio_9x16 = 0x7f08069b;

  public static final int txt_photo_crop_ratio_boundfree = 0x7f08069c;

  public static final int txt_photo_crop_ratio_origin = 0x7f08069d;

  public static final int txt_photo_crop_ratio_square = 0x7f08069e;

  public static final int txt_photo_info = 0x7f08069f;

  public static final int txt_photo_item2_number = 0x7f0806a0;

  public static final int txt_photo_item4_edit_text = 0x7f0806a1;

  public static final int txt_photo_list = 0x7f0806a2;

  public static final int txt_photo_number = 0x7f0806a3;

  public static final int txt_photo_resolution = 0x7f0806a4;

  public static final int txt_photo_selection_desc = 0x7f0806a5;

  public static final int txt_photo_selection_upload_desc = 0x7f0806a6;

  public static final int txt_photo_size = 0x7f0806a7;

  public static final int txt_photo_transform_confirm = 0x7f0806a8;

  public static final int txt_png = 0x7f0806a9;

  public static final int txt_policy_cancel = 0x7f0806aa;

  public static final int txt_policy_content = 0x7f0806ab;

  public static final int txt_policy_title = 0x7f0806ac;

  public static final int txt_poster = 0x7f0806ad;

  public static final int txt_poster_splice_tab = 0x7f0806ae;

  public static final int txt_preview = 0x7f0806af;

  public static final int txt_price = 0x7f0806b0;

  public static final int txt_privacy_desc = 0x7f0806b1;

  public static final int txt_privacy_policy = 0x7f0806b2;

  /**
   * Sits one slot after txt_privacy_policy (0x7f0806b2) because 'r' sorts after 'c' at the fifth
   * character of the suffix. The two are separate constants.
   */
  public static final int txt_privary_policy = 0x7f0806b3;

  public static final int txt_process_desc = 0x7f0806b4;

  public static final int txt_processing = 0x7f0806b5;

  public static final int txt_product_desc = 0x7f0806b6;

  public static final int txt_product_desc2 = 0x7f0806b7;

  public static final int txt_profession_desc = 0x7f0806b8;

  public static final int txt_prompt = 0x7f0806b9;

  public static final int txt_px_unit = 0x7f0806ba;

  public static final int txt_qq = 0x7f0806bb;

  public static final int txt_question = 0x7f0806bc;

  public static final int txt_quota = 0x7f0806bd;

  public static final int txt_quota_desc = 0x7f0806be;

  public static final int txt_radius_value = 0x7f0806bf;

  public static final int txt_ratio_16x9 = 0x7f0806c0;

  public static final int txt_ratio_2x3 = 0x7f0806c1;

  public static final int txt_ratio_3x2 = 0x7f0806c2;

  public static final int txt_ratio_3x4 = 0x7f0806c3;

  public static final int txt_ratio_4x3 = 0x7f0806c4;

  public static final int txt_ratio_9x16 = 0x7f0806c5;

  public static final int txt_ratio_boundfree = 0x7f0806c6;

  public static final int txt_ratio_origin = 0x7f0806c7;

  public static final int txt_ratio_square = 0x7f0806c8;

  public static final int txt_recent = 0x7f0806c9;

  public static final int txt_redo = 0x7f0806ca;

  public static final int txt_referece_similarity_name = 0x7f0806cb;

  public static final int txt_reference_mode = 0x7f0806cc;

  public static final int txt_remaining_num = 0x7f0806cd;

  public static final int txt_remake = 0x7f0806ce;

  public static final int txt_repair = 0x7f0806cf;

  public static final int txt_reset = 0x7f0806d0;

  public static final int txt_restore = 0x7f0806d1;

  public static final int txt_round_corner = 0x7f0806d2;

  public static final int txt_save = 0x7f0806d3;

  public static final int txt_save_album = 0x7f0806d4;

  public static final int txt_save_all = 0x7f0806d5;

  public static final int txt_saveshare_design = 0x7f0806d6;

  public static final int txt_scribble_mark = 0x7f0806d7;

  public static final int txt_sd_desc = 0x7f0806d8;

  public static final int txt_sd_free_matting_desc = 0x7f0806d9;

  public static final int txt_search_history_title = 0x7f0806da;

  public static final int txt_select = 0x7f0806db;

  public static final int txt_select_all = 0x7f0806dc;

  public static final int txt_select_all_objects = 0x7f0806dd;

  public static final int txt_selector = 0x7f0806de;

  public static final int txt_send_feedback = 0x7f0806df;

  public static final int txt_skip = 0x7f0806e0;

  public static final int txt_space_already_used = 0x7f0806e1;

  public static final int txt_space_capacity = 0x7f0806e2;

  public static final int txt_space_upgrade = 0x7f0806e3;

  public static final int txt_spokesman_content = 0x7f0806e4;

  public static final int txt_start_convert = 0x7f0806e5;

  public static final int txt_start_design = 0x7f0806e6;

  public static final int txt_sticker = 0x7f0806e7;

  public static final int txt_stroke = 0x7f0806e8;

  public static final int txt_stroke_switch = 0x7f0806e9;

  public static final int txt_stroke_width_value = 0x7f0806ea;

  public static final int txt_style_name = 0x7f0806eb;

  public static final int txt_switch = 0x7f0806ec;

  public static final int txt_tag_name = 0x7f0806ed;

  public static final int txt_take_hour_desc = 0x7f0806ee;

  public static final int txt_template = 0x7f0806ef;

  public static final int txt_template_text_edit_confirm = 0x7f0806f0;

  public static final int txt_terms_of_use = 0x7f0806f1;

  public static final int txt_text_mark = 0x7f0806f2;

  public static final int txt_thickness_value = 0x7f0806f3;

  public static final int txt_tiktok = 0x7f0806f4;

  public static final int txt_title = 0x7f0806f5;

  public static final int txt_toolbox = 0x7f0806f6;

  public static final int txt_undo = 0x7f0806f7;

  public static final int txt_undo_template_edit_discard = 0x7f0806f8;

  public static final int txt_unit_name = 0x7f0806f9;

  public static final int txt_unlock = 0x7f0806fa;

  public static final int txt_upload = 0x7f0806fb;

  public static final int txt_use = 0x7f0806fc;

  public static final int txt_useful_date = 0x7f0806fd;

  public static final int txt_user_agreement = 0x7f0806fe;

  public static final int txt_user_agreement_cancel = 0x7f0806ff;

  public static final int txt_user_agreement_content = 0x7f080700;

  public static final int txt_user_agreement_title = 0x7f080701;

  public static final int txt_username = 0x7f080702;

  public static final int txt_video = 0x7f080703;

  public static final int txt_video_finish_time = 0x7f080704;

  public static final int txt_video_generate_desc = 0x7f080705;

  public static final int txt_view_all = 0x7f080706;

  public static final int txt_view_or_download = 0x7f080707;

  public static final int txt_vip = 0x7f080708;

  public static final int txt_vip_agreement = 0x7f080709;

  public static final int txt_vip_description = 0x7f08070a;

  public static final int txt_vip_discount_countdown = 0x7f08070b;

  public static final int txt_vip_discount_desc = 0x7f08070c;

  public static final int txt_vip_discount_more = 0x7f08070d;

  /**
   * The hour, minute and second fields take consecutive values, 0x7f08070e to 0x7f080710, since
   * their final words sort alphabetically as h, m, s.
   */
  public static final int txt_vip_discount_remaining_time_hour = 0x7f08070e;

  public static final int txt_vip_discount_remaining_time_minute = 0x7f08070f;

  public static final int txt_vip_discount_remaining_time_second = 0x7f080710;

  public static final int txt_vip_discount_use = 0x7f080711;

  public static final int txt_vip_discount_value = 0x7f080712;

  public static final int txt_vip_open_more = 0x7f080713;

  public static final int txt_vip_open_upgrade = 0x7f080714;

  public static final int txt_vip_price = 0x7f080715;

  public static final int txt_vip_rights = 0x7f080716;

  public static final int txt_vip_title = 0x7f080717;

  public static final int txt_watermark_content_addmore = 0x7f080718;

  public static final int txt_watermark_content_canceladd = 0x7f080719;

  public static final int txt_watermark_crisscross_value = 0x7f08071a;

  public static final int txt_watermark_edit_content = 0x7f08071b;

  public static final int txt_watermark_edit_style = 0x7f08071c;

  public static final int txt_watermark_edit_tile = 0x7f08071d;

  public static final int txt_watermark_opacity_value = 0x7f08071e;

  public static final int txt_watermark_rotate_value = 0x7f08071f;

  public static final int txt_watermark_scale_value = 0x7f080720;

  public static final int txt_watermark_spacing_value = 0x7f080721;

  public static final int txt_watermark_tile_switch = 0x7f080722;

  public static final int txt_website = 0x7f080723;

  public static final int txt_wechat = 0x7f080724;

  public static final int txt_wenan = 0x7f080725;

  public static final int txt_wenan_content = 0x7f080726;

  public static final int txt_works = 0x7f080727;

  public static final int txt_writing_quota = 0x7f080728;

  public static final int umeng_back = 0x7f080729;

  public static final int umeng_del = 0x7f08072a;

  public static final int umeng_image_edge = 0x7f08072b;

  public static final int umeng_share_btn = 0x7f08072c;

  public static final int umeng_share_icon = 0x7f08072d;

  public static final int umeng_socialize_follow = 0x7f08072e;

  public static final int umeng_socialize_follow_check = 0x7f08072f;

  public static final int umeng_socialize_share_bottom_area = 0x7f080730;

  public static final int umeng_socialize_share_edittext = 0x7f080731;

  public static final int umeng_socialize_share_titlebar = 0x7f080732;

  public static final int umeng_socialize_share_word_num = 0x7f080733;

  public static final int umeng_socialize_titlebar = 0x7f080734;

  public static final int umeng_title = 0x7f080735;

  public static final int umeng_web_title = 0x7f080736;

  public static final int unchecked = 0x7f080737;

  public static final int uniform = 0x7f080738;

  public static final int unlabeled = 0x7f080739;

  public static final int up = 0x7f08073a;

  public static final int upush_notification1 = 0x7f08073b;

  public static final int upush_notification2 = 0x7f08073c;

  public static final int upush_notification_app_name = 0x7f08073d;

  public static final int upush_notification_banner = 0x7f08073e;

  public static final int upush_notification_content = 0x7f08073f;

  public static final int upush_notification_content_layout = 0x7f080740;

  public static final int upush_notification_date = 0x7f080741;

  public static final int upush_notification_large_iv = 0x7f080742;

  public static final int upush_notification_shade_iv = 0x7f080743;

  public static final int upush_notification_small_icon = 0x7f080744;

  public static final int upush_notification_title = 0x7f080745;

  public static final int upush_notification_top_layout = 0x7f080746;

  public static final int useLogo = 0x7f080747;

  /**
   * Unrelated in value to horizontal (0x7f080259). The two are far apart only because of their
   * first letters.
   */
  public static final int vertical = 0x7f080748;

  public static final int video = 0x7f080749;

  public static final int viewColor = 0x7f08074a;

  public static final int viewPager = 0x7f08074b;

  public static final int viewSeat = 0x7f08074c;

  public static final int viewTexture = 0x7f08074d;

  public static final int view_ad_placeholder = 0x7f08074e;

  public static final int view_bend_disable = 0x7f08074f;

  public static final int view_bottom = 0x7f080750;

  public static final int view_canvas_empty = 0x7f080751;

  public static final int view_center_line = 0x7f080752;

  public static final int view_color_value = 0x7f080753;

  public static final int view_content_disable = 0x7f080754;

  public static final int view_divide1 = 0x7f080755;

  public static final int view_divide2 = 0x7f080756;

  public static final int view_divide3 = 0x7f080757;

  public static final int view_enterprise_underline = 0x7f080758;

  public static final int view_first_circle = 0x7f080759;

  public static final int view_fourth_circle = 0x7f08075a;

  public static final int view_highlight_anim = 0x7f08075b;

  public static final int view_image_edit_anim_mask = 0x7f08075c;

  public static final int view_image_edit_frame = 0x7f08075d;

  /**
   * view_line through view_line7 hold nine consecutive values, 0x7f08075e to 0x7f080766. The bare
   * name comes first and the single-digit suffixes 0 to 7 follow in numeric order.
   */
  public static final int view_line = 0x7f08075e;

  public static final int view_line0 = 0x7f08075f;

  public static final int view_line1 = 0x7f080760;

  public static final int view_line2 = 0x7f080761;

  public static final int view_line3 = 0x7f080762;

  public static final int view_line4 = 0x7f080763;

  public static final int view_line5 = 0x7f080764;

  public static final int view_line6 = 0x7f080765;

  public static final int view_line7 = 0x7f080766;

  public static final int view_multi_photo_edit_anim_mask = 0x7f080767;

  public static final int view_offset_helper = 0x7f080768;

  public static final int view_personal_underline = 0x7f080769;

  public static final int view_photo_item2_select_box = 0x7f08076a;

  public static final int view_photo_item3_select_box = 0x7f08076b;

  public static final int view_photo_item4_mask = 0x7f08076c;

  public static final int view_photo_item4_select_box = 0x7f08076d;

  public static final int view_photo_select_box = 0x7f08076e;

  public static final int view_photo_style_select_box = 0x7f08076f;

  public static final int view_placeholder = 0x7f080770;

  public static final int view_second_circle = 0x7f080771;

  public static final int view_select_box = 0x7f080772;

  public static final int view_selected = 0x7f080773;

  public static final int view_set_radio_disable = 0x7f080774;

  public static final int view_stroke_disable = 0x7f080775;

  public static final int view_style_select_box = 0x7f080776;

  public static final int view_tag_bg = 0x7f080777;

  public static final int view_third_circle = 0x7f080778;

  public static final int view_tile_edit_disable = 0x7f080779;

  public static final int view_tree_lifecycle_owner = 0x7f08077a;

  public static final int view_tree_saved_state_registry_owner = 0x7f08077b;

  public static final int view_tree_view_model_store_owner = 0x7f08077c;

  public static final int view_watermark_template_select_box = 0x7f08077d;

  public static final int viewpagerBanner = 0x7f08077e;

  public static final int visible = 0x7f08077f;

  public static final int visible_removing_fragment_view_tag = 0x7f080780;

  public static final int vp_image_content = 0x7f080781;

  public static final int vp_main_content = 0x7f080782;

  public static final int vp_painting_content = 0x7f080783;

  public static final int vp_preview_content = 0x7f080784;

  public static final int vp_record_content = 0x7f080785;

  public static final int vp_space_content = 0x7f080786;

  public static final int vp_video_content = 0x7f080787;

  public static final int vp_vip_detail = 0x7f080788;

  public static final int wallpaperEmptyPageView = 0x7f080789;

  public static final int wallpaperListLayout = 0x7f08078a;

  public static final int wallpaperSmartRefreshLayout = 0x7f08078b;

  public static final int webView = 0x7f08078c;

  public static final int webv_content = 0x7f08078d;

  public static final int webv_h5_preview = 0x7f08078e;

  public static final int white = 0x7f08078f;

  public static final int white_line = 0x7f080790;

  public static final int withText = 0x7f080791;

  public static final int withinBounds = 0x7f080792;

  public static final int wordTemplateRefreshLayout = 0x7f080793;

  public static final int wrap = 0x7f080794;

  public static final int wrap_content = 0x7f080795;

  public static final int year = 0x7f080796;

  public static final int zero_corner_chip = 0x7f080797;

  /**
   * Last and highest value. 0x798 is 1944, so with ALT at 0 the class holds 1945 constants in one
   * unbroken run, and no value in 0x7f080000 to 0x7f080798 is skipped or repeated.
   */
  public static final int zoom = 0x7f080798;

  /**
   * The only constructor. Because it is private, Java adds no public default constructor, so
   * nothing outside this class can create an instance.
   */
  private R$id() {}
}
