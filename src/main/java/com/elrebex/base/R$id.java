/*
 * Defines named int constants and nothing else: there are no methods, so no data moves between
 * members and no call order is needed. Some fields are set from hex literals, which makes them
 * compile-time constants that javac copies into any class that reads them. The rest are blank
 * finals assigned in static blocks; those blocks run in textual order the first time the class is
 * initialized, and the values are read from this class at run time. Both forms use one numbering,
 * and every value shown is a literal, so none is computed from another.
 */
package com.elrebex.base;

/**
 * Being final with only a private constructor, the class cannot be subclassed or instantiated;
 * every member is reached statically, for example R$id.zoom.
 */
public final class R$id {
    /**
     * This is the first field and holds the lowest value in its run: 0x7f080001 is 2131230721 in
     * decimal. A hex literal with a leading 0x7f byte stays below 0x80000000, so every value of
     * this shape is a positive int.
     */
    public static final int BOTTOM_END = 0x7f080001;

    public static final int BOTTOM_START = 0x7f080002;

    public static final int CIRCLE = 0x7f080003;

    public static final int FixedBehind = 0x7f080006;

    public static final int FixedFront = 0x7f080007;

    public static final int MatchLayout = 0x7f080009;

    public static final int NO_DEBUG = 0x7f08000a;

    public static final int RECT = 0x7f08000b;

    public static final int SHOW_ALL = 0x7f08000d;

    public static final int SHOW_PATH = 0x7f08000e;

    public static final int SHOW_PROGRESS = 0x7f08000f;

    public static final int Scale = 0x7f080011;

    public static final int TOP_END = 0x7f080012;

    public static final int TOP_START = 0x7f080013;

    public static final int Translate = 0x7f080014;

    public static final int aac = 0x7f080015;

    public static final int aacEld = 0x7f080016;

    public static final int accelerate = 0x7f080017;

    public static final int accessibility_action_clickable_span = 0x7f080018;

    /**
     * These numbered fields take values in the text order of their names, not their numeric order:
     * _0 is 0x7f080019, _1 is 0x7f08001a, and _10 follows at 0x7f08001b.
     */
    public static final int accessibility_custom_action_0 = 0x7f080019;

    public static final int accessibility_custom_action_1 = 0x7f08001a;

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
     * Because of that text ordering, _2 gets 0x7f080025, one step after _19 at 0x7f080024, instead
     * of sitting right after _1.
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

    public static final int accessibility_custom_action_9 = 0x7f080038;

    public static final int account_layout;
    static {
        // 2131230777 minus the base 2131230720 (0x7f080000) is 57, or 0x39, so this equals
        // 0x7f080039, between accessibility_custom_action_9 (0x7f080038) and action0 (0x7f08003a).
        // As a blank final, it is read at run time and cannot be a switch case label.
        account_layout = 2131230777;
    }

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

    public static final int after_image_view_id;
    static {
        // 2131230800 is 0x7f080050, one step after add (0x7f08004f) and one before alertTitle
        // (0x7f080051), so the decimal and hex forms here continue the same run.
        after_image_view_id = 2131230800;
    }

    public static final int alertTitle = 0x7f080051;

    public static final int aligned = 0x7f080052;

    public static final int animateToEnd = 0x7f080055;

    public static final int animateToStart = 0x7f080056;

    public static final int asConfigured = 0x7f080057;

    public static final int async = 0x7f080058;

    public static final int auto = 0x7f080059;

    public static final int autoComplete = 0x7f08005a;

    public static final int autoCompleteToEnd = 0x7f08005b;

    public static final int autoCompleteToStart = 0x7f08005c;

    public static final int autoFocus = 0x7f08005d;

    public static final int autoScrollRecycleView;
    static {
        // 2131230814 converts to 0x7f08005e, between autoFocus (0x7f08005d) and automatic
        // (0x7f08005f). Javac checks that this blank final is assigned exactly once in a static
        // initializer, so deleting or repeating this assignment stops compilation.
        autoScrollRecycleView = 2131230814;
    }

    public static final int automatic = 0x7f08005f;

    public static final int avatar_container = 0x7f080060;

    public static final int back = 0x7f080061;

    public static final int background = 0x7f080062;

    public static final int bannerIndicator;
    static {
        // 2131230819 is 0x7f080063 (99 above the base), which places it after background at
        // 0x7f080062 and before baseline at 0x7f080065.
        bannerIndicator = 2131230819;
    }

    public static final int baseline = 0x7f080065;

    public static final int before_after_slider_id;
    static {
        // 2131230822 works out to 0x7f080066, just after baseline (0x7f080065);
        // before_image_view_id below takes the next value.
        before_after_slider_id = 2131230822;
    }

    public static final int before_image_view_id;
    static {
        // 2131230823 is 0x7f080067, one above before_after_slider_id, so the two assignments form
        // a consecutive pair.
        before_image_view_id = 2131230823;
    }

    public static final int bg = 0x7f08006a;

    public static final int bgView;
    static {
        // 2131230827 is 0x7f08006b, sitting between the hex literals bg (0x7f08006a) and
        // bgViewBottom (0x7f08006c).
        bgView = 2131230827;
    }

    public static final int bgViewBottom = 0x7f08006c;

    public static final int black = 0x7f08006d;

    public static final int blocking = 0x7f08006e;

    public static final int bottom = 0x7f08006f;

    public static final int bounce = 0x7f080070;

    public static final int btnAction;
    static {
        // 2131230833 is 0x7f080071, right after bounce (0x7f080070). From here down to
        // btn_view_message, 35 fields are assigned in static blocks, and each decimal value is one
        // more than the one before it.
        btnAction = 2131230833;
    }

    public static final int btnAgreePixabay;
    static {
        btnAgreePixabay = 2131230834;
    }

    public static final int btnCancel;
    static {
        btnCancel = 2131230835;
    }

    public static final int btnIKnow;
    static {
        btnIKnow = 2131230836;
    }

    public static final int btnOk;
    static {
        btnOk = 2131230837;
    }

    public static final int btnOpenNotify;
    static {
        btnOpenNotify = 2131230838;
    }

    public static final int btnPhotoList;
    static {
        btnPhotoList = 2131230839;
    }

    public static final int btnReceive;
    static {
        btnReceive = 2131230840;
    }

    public static final int btnStartDownload;
    static {
        btnStartDownload = 2131230841;
    }

    public static final int btn_add_team;
    static {
        btn_add_team = 2131230842;
    }

    public static final int btn_cancel;
    static {
        btn_cancel = 2131230843;
    }

    public static final int btn_canvas_resume_size;
    static {
        btn_canvas_resume_size = 2131230844;
    }

    public static final int btn_continue;
    static {
        btn_continue = 2131230845;
    }

    public static final int btn_copy;
    static {
        btn_copy = 2131230846;
    }

    public static final int btn_copy_link;
    static {
        btn_copy_link = 2131230847;
    }

    public static final int btn_delete;
    static {
        btn_delete = 2131230848;
    }

    public static final int btn_detail;
    static {
        btn_detail = 2131230849;
    }

    public static final int btn_first;
    static {
        btn_first = 2131230850;
    }

    public static final int btn_multi_photo_edit_make;
    static {
        btn_multi_photo_edit_make = 2131230851;
    }

    public static final int btn_ok;
    static {
        btn_ok = 2131230852;
    }

    public static final int btn_pay;
    static {
        btn_pay = 2131230853;
    }

    public static final int btn_photo_import;
    static {
        btn_photo_import = 2131230854;
    }

    public static final int btn_photo_item_import_state;
    static {
        btn_photo_item_import_state = 2131230855;
    }

    public static final int btn_photo_selection_next;
    static {
        btn_photo_selection_next = 2131230856;
    }

    public static final int btn_policy_ok;
    static {
        btn_policy_ok = 2131230857;
    }

    public static final int btn_remove_watermark;
    static {
        btn_remove_watermark = 2131230858;
    }

    public static final int btn_rename;
    static {
        btn_rename = 2131230859;
    }

    public static final int btn_save_album;
    static {
        btn_save_album = 2131230860;
    }

    public static final int btn_second;
    static {
        btn_second = 2131230861;
    }

    public static final int btn_select_page;
    static {
        btn_select_page = 2131230862;
    }

    public static final int btn_single_photo_edit_ok;
    static {
        btn_single_photo_edit_ok = 2131230863;
    }

    public static final int btn_undo_template_edit_continue;
    static {
        btn_undo_template_edit_continue = 2131230864;
    }

    public static final int btn_upload;
    static {
        btn_upload = 2131230865;
    }

    public static final int btn_user_agreement_ok;
    static {
        btn_user_agreement_ok = 2131230866;
    }

    public static final int btn_view_message;
    static {
        // 2131230867 is 0x7f080093, closing the run that began at btnAction (0x7f080071): 0x93
        // minus 0x71 is 34, plus one gives the 35 fields. buttonPanel follows at 0x7f080094.
        btn_view_message = 2131230867;
    }

    public static final int buttonPanel = 0x7f080094;

    public static final int camera1 = 0x7f080096;

    public static final int camera2 = 0x7f080097;

    public static final int camera_view;
    static {
        // 2131230872 is 0x7f080098, between camera2 (0x7f080097) and cancel_action (0x7f08009a).
        camera_view = 2131230872;
    }

    public static final int cancel_action = 0x7f08009a;

    public static final int cancel_button = 0x7f08009b;

    public static final int cardView;
    static {
        // 2131230876 converts to 0x7f08009c, one above cancel_button (0x7f08009b); cardv_ad below
        // continues at 2131230877, which is 0x7f08009d.
        cardView = 2131230876;
    }

    public static final int cardv_ad;
    static {
        cardv_ad = 2131230877;
    }

    public static final int cardv_ai_avatar;
    static {
        cardv_ai_avatar = 2131230878;
    }

    public static final int cardv_ai_matting;
    static {
        cardv_ai_matting = 2131230879;
    }

    public static final int cardv_ai_painting;
    static {
        cardv_ai_painting = 2131230880;
    }

    public static final int cardv_ai_writing;
    static {
        cardv_ai_writing = 2131230881;
    }

    /**
     * This hex literal sits inside a run of static-block values: cardv_ai_writing above is
     * 2131230881 (0x7f0800a1) and cardv_camera below is 2131230883 (0x7f0800a3). Written in
     * decimal, this one would be 2131230882.
     */
    public static final int cardv_app_icon = 0x7f0800a2;

    public static final int cardv_camera;
    static {
        cardv_camera = 2131230883;
    }

    public static final int cardv_crop;
    static {
        cardv_crop = 2131230885;
    }

    public static final int cardv_customer_testimonial;
    static {
        cardv_customer_testimonial = 2131230886;
    }

    public static final int cardv_daily_signin;
    static {
        cardv_daily_signin = 2131230887;
    }

    public static final int cardv_discount_post;
    static {
        cardv_discount_post = 2131230888;
    }

    public static final int cardv_eliminate;
    static {
        cardv_eliminate = 2131230889;
    }

    public static final int cardv_expand_it;
    static {
        cardv_expand_it = 2131230890;
    }

    public static final int cardv_format_convert;
    static {
        cardv_format_convert = 2131230891;
    }

    public static final int cardv_frame;
    static {
        cardv_frame = 2131230892;
    }

    public static final int cardv_free_writing;
    static {
        cardv_free_writing = 2131230893;
    }

    public static final int cardv_good_recommend;
    static {
        cardv_good_recommend = 2131230894;
    }

    public static final int cardv_hd;
    static {
        cardv_hd = 2131230895;
    }

    public static final int cardv_idphoto;
    static {
        cardv_idphoto = 2131230896;
    }

    public static final int cardv_instagram_caption;
    static {
        cardv_instagram_caption = 2131230897;
    }

    public static final int cardv_literary_poetry;
    static {
        cardv_literary_poetry = 2131230898;
    }

    public static final int cardv_mark;
    static {
        cardv_mark = 2131230899;
    }

    public static final int cardv_material_collect;
    static {
        cardv_material_collect = 2131230900;
    }

    public static final int cardv_modify_dimension;
    static {
        cardv_modify_dimension = 2131230901;
    }

    public static final int cardv_moment_material;
    static {
        cardv_moment_material = 2131230902;
    }

    public static final int cardv_official_article;
    static {
        cardv_official_article = 2131230903;
    }

    public static final int cardv_origin;
    static {
        cardv_origin = 2131230904;
    }

    public static final int cardv_paragraph_writer;
    static {
        cardv_paragraph_writer = 2131230905;
    }

    public static final int cardv_personal_space;
    static {
        cardv_personal_space = 2131230906;
    }

    public static final int cardv_photo;
    static {
        cardv_photo = 2131230907;
    }

    public static final int cardv_photo2cartoon;
    static {
        cardv_photo2cartoon = 2131230908;
    }

    public static final int cardv_photocopy;
    static {
        cardv_photocopy = 2131230909;
    }

    public static final int cardv_picture_puzzle;
    static {
        cardv_picture_puzzle = 2131230910;
    }

    public static final int cardv_placeholder;
    static {
        cardv_placeholder = 2131230911;
    }

    public static final int cardv_popular_title;
    static {
        cardv_popular_title = 2131230912;
    }

    public static final int cardv_product_promotion;
    static {
        cardv_product_promotion = 2131230913;
    }

    public static final int cardv_product_title;
    static {
        cardv_product_title = 2131230914;
    }

    public static final int cardv_ps_photo;
    static {
        cardv_ps_photo = 2131230915;
    }

    public static final int cardv_reference_image_container;
    static {
        cardv_reference_image_container = 2131230916;
    }

    public static final int cardv_rewrite_it;
    static {
        cardv_rewrite_it = 2131230917;
    }

    public static final int cardv_shorten_it;
    static {
        cardv_shorten_it = 2131230918;
    }

    public static final int cardv_store_promotion;
    static {
        cardv_store_promotion = 2131230919;
    }

    public static final int cardv_team_design_share;
    static {
        cardv_team_design_share = 2131230920;
    }

    public static final int cardv_team_info_panel;
    static {
        cardv_team_info_panel = 2131230921;
    }

    public static final int cardv_team_space;
    static {
        cardv_team_space = 2131230922;
    }

    public static final int cardv_text;
    static {
        cardv_text = 2131230923;
    }

    public static final int cardv_watermark;
    static {
        // 2131230924 is 0x7f0800cc (204 above the base); the next field, cb_not_asking, is
        // 2131230926, which is 0x7f0800ce.
        cardv_watermark = 2131230924;
    }

    public static final int cb_not_asking;
    static {
        cb_not_asking = 2131230926;
    }

    public static final int cb_protocol;
    static {
        cb_protocol = 2131230927;
    }

    public static final int cb_smart_adaptation;
    static {
        // 2131230928 is 0x7f0800d0, directly before the literal center at 0x7f0800d1.
        cb_smart_adaptation = 2131230928;
    }

    public static final int center = 0x7f0800d1;

    public static final int chain = 0x7f0800d4;

    public static final int checkbox = 0x7f0800d6;

    public static final int checked = 0x7f0800d7;

    public static final int chip = 0x7f0800d8;

    public static final int chip1 = 0x7f0800d9;

    public static final int chip2 = 0x7f0800da;

    public static final int chip3 = 0x7f0800db;

    public static final int chip_group = 0x7f0800dc;

    public static final int chronometer = 0x7f0800dd;

    public static final int circle = 0x7f0800de;

    public static final int clayout_avatar_content;
    static {
        // 2131230943 is 0x7f0800df, one above circle (0x7f0800de). It starts a run of clayout_
        // fields where static-block values and hex literals alternate without breaking the
        // sequence.
        clayout_avatar_content = 2131230943;
    }

    public static final int clayout_background_content;
    static {
        clayout_background_content = 2131230944;
    }

    /**
     * This literal, 0x7f0800e1, equals 2131230945 and lies between clayout_background_content
     * (2131230944) and clayout_bottombar (2131230946). Other classes get a copy of this value when
     * they compile, while those two neighbors are read from this class when the program runs.
     */
    public static final int clayout_bottom_content = 0x7f0800e1;

    public static final int clayout_bottombar;
    static {
        clayout_bottombar = 2131230946;
    }

    public static final int clayout_business;
    static {
        clayout_business = 2131230947;
    }

    public static final int clayout_canvas_content_container;
    static {
        clayout_canvas_content_container = 2131230948;
    }

    public static final int clayout_canvas_custom_topview_container;
    static {
        clayout_canvas_custom_topview_container = 2131230949;
    }

    public static final int clayout_college;
    static {
        clayout_college = 2131230950;
    }

    public static final int clayout_copywriting_content;
    static {
        clayout_copywriting_content = 2131230951;
    }

    public static final int clayout_custom_define;
    static {
        clayout_custom_define = 2131230952;
    }

    public static final int clayout_design_content;
    static {
        clayout_design_content = 2131230953;
    }

    /**
     * 0x7f0800ea is decimal 2131230954, between clayout_design_content (2131230953) and
     * clayout_encourage (2131230955) in the surrounding static blocks.
     */
    public static final int clayout_dim_value = 0x7f0800ea;

    public static final int clayout_encourage;
    static {
        clayout_encourage = 2131230955;
    }

    public static final int clayout_enterprise_customization;
    static {
        clayout_enterprise_customization = 2131230956;
    }

    public static final int clayout_enterprise_vip;
    static {
        clayout_enterprise_vip = 2131230957;
    }

    public static final int clayout_followus;
    static {
        clayout_followus = 2131230958;
    }

    public static final int clayout_h5_preview;
    static {
        clayout_h5_preview = 2131230959;
    }

    public static final int clayout_hd_pay;
    static {
        clayout_hd_pay = 2131230960;
    }

    public static final int clayout_hd_vip;
    static {
        clayout_hd_vip = 2131230961;
    }

    public static final int clayout_help_center;
    static {
        clayout_help_center = 2131230962;
    }

    public static final int clayout_image_display;
    static {
        clayout_image_display = 2131230963;
    }

    public static final int clayout_line_draft_coloring;
    static {
        clayout_line_draft_coloring = 2131230964;
    }

    public static final int clayout_material_content;
    static {
        clayout_material_content = 2131230965;
    }

    public static final int clayout_media_selection_album_category;
    static {
        clayout_media_selection_album_category = 2131230966;
    }

    public static final int clayout_more;
    static {
        clayout_more = 2131230967;
    }

    public static final int clayout_new_create;
    static {
        clayout_new_create = 2131230968;
    }

    public static final int clayout_other_products;
    static {
        clayout_other_products = 2131230969;
    }

    public static final int clayout_painting_content;
    static {
        clayout_painting_content = 2131230970;
    }

    public static final int clayout_pay;
    static {
        clayout_pay = 2131230971;
    }

    public static final int clayout_personal_vip;
    static {
        clayout_personal_vip = 2131230972;
    }

    public static final int clayout_photo2cartoon_content;
    static {
        clayout_photo2cartoon_content = 2131230973;
    }

    public static final int clayout_photo_edit_guide_content;
    static {
        clayout_photo_edit_guide_content = 2131230974;
    }

    public static final int clayout_photo_longclick_guide_content;
    static {
        clayout_photo_longclick_guide_content = 2131230975;
    }

    public static final int clayout_pos_recognition;
    static {
        clayout_pos_recognition = 2131230976;
    }

    public static final int clayout_price_content;
    static {
        clayout_price_content = 2131230977;
    }

    public static final int clayout_redraw;
    static {
        clayout_redraw = 2131230978;
    }

    public static final int clayout_save_guide_content;
    static {
        clayout_save_guide_content = 2131230979;
    }

    public static final int clayout_search_wrapper;
    static {
        clayout_search_wrapper = 2131230980;
    }

    public static final int clayout_setting;
    static {
        clayout_setting = 2131230981;
    }

    public static final int clayout_sketch_coloring;
    static {
        clayout_sketch_coloring = 2131230982;
    }

    public static final int clayout_start_convert;
    static {
        clayout_start_convert = 2131230983;
    }

    public static final int clayout_stroke_color;
    static {
        clayout_stroke_color = 2131230984;
    }

    public static final int clayout_text_edit_guide_content;
    static {
        clayout_text_edit_guide_content = 2131230985;
    }

    public static final int clayout_titlebar;
    static {
        clayout_titlebar = 2131230986;
    }

    public static final int clayout_top_bar;
    static {
        clayout_top_bar = 2131230987;
    }

    /**
     * 0x7f08010c is 2131230988 in decimal, so it sits between clayout_top_bar (2131230987) and
     * clayout_topbar (2131230989), even though those two names differ only by an underscore.
     */
    public static final int clayout_top_editbar = 0x7f08010c;

    public static final int clayout_topbar;
    static {
        clayout_topbar = 2131230989;
    }

    public static final int clayout_unlock;
    static {
        clayout_unlock = 2131230990;
    }

    public static final int clayout_userinfo;
    static {
        clayout_userinfo = 2131230991;
    }

    public static final int clayout_video_display;
    static {
        clayout_video_display = 2131230992;
    }

    public static final int clayout_video_generate_state;
    static {
        clayout_video_generate_state = 2131230993;
    }

    public static final int clayout_vip;
    static {
        clayout_vip = 2131230994;
    }

    /**
     * 0x7f080113 equals 2131230995, one step after clayout_vip (2131230994) and one before
     * clayout_wenan_display (2131230996).
     */
    public static final int clayout_vipinfo = 0x7f080113;

    public static final int clayout_wenan_display;
    static {
        clayout_wenan_display = 2131230996;
    }

    public static final int clear_text = 0x7f080115;

    public static final int cloudy = 0x7f080118;

    public static final int colorInner;
    static {
        // 2131231002 is 0x7f08011a (282 above the base). With colorOutSide, conAge and conAvatar,
        // it fills 0x7f08011a to 0x7f08011d before the literal conBottom at 0x7f08011e.
        colorInner = 2131231002;
    }

    public static final int colorOutSide;
    static {
        colorOutSide = 2131231003;
    }

    public static final int conAge;
    static {
        conAge = 2131231004;
    }

    public static final int conAvatar;
    static {
        conAvatar = 2131231005;
    }

    public static final int conBottom = 0x7f08011e;

    public static final int conGenerating = 0x7f08011f;

    public static final int conGoodFriendInviteCode = 0x7f080120;

    public static final int conIntroduce;
    static {
        // 2131231009 is 0x7f080121, following conGoodFriendInviteCode (0x7f080120). The con fields
        // that follow run up to conTitleBar at 2131231015, which is 0x7f080127, just before
        // confirm_button (0x7f080128).
        conIntroduce = 2131231009;
    }

    public static final int conInviteCode;
    static {
        conInviteCode = 2131231010;
    }

    public static final int conNickName;
    static {
        conNickName = 2131231011;
    }

    public static final int conSelectBackgroundTitle;
    static {
        conSelectBackgroundTitle = 2131231012;
    }

    public static final int conSelectPhotoTitle;
    static {
        conSelectPhotoTitle = 2131231013;
    }

    public static final int conSex;
    static {
        conSex = 2131231014;
    }

    public static final int conTitleBar;
    static {
        conTitleBar = 2131231015;
    }

    public static final int confirm_button = 0x7f080128;

    public static final int container;
    static {
        // 2131231017 is 0x7f080129, between confirm_button (0x7f080128) and content (0x7f08012a).
        container = 2131231017;
    }

    public static final int content = 0x7f08012a;

    public static final int contentPanel = 0x7f08012b;

    public static final int coordinator = 0x7f08012c;

    public static final int cos = 0x7f08012d;

    public static final int cpv_arrow_right = 0x7f08012e;

    public static final int cpv_color_image_view = 0x7f08012f;

    public static final int cpv_color_panel_new = 0x7f080130;

    public static final int cpv_color_panel_old = 0x7f080131;

    public static final int cpv_color_panel_view = 0x7f080132;

    public static final int cpv_color_picker_view;
    static {
        // 2131231027 is 0x7f080133, between cpv_color_panel_view (0x7f080132) and cpv_hex
        // (0x7f080134), so this one member of the cpv_ group is in block form.
        cpv_color_picker_view = 2131231027;
    }

    public static final int cpv_hex = 0x7f080134;

    public static final int cpv_preference_preview_color_panel = 0x7f080135;

    public static final int cropView;
    static {
        // 2131231030 is 0x7f080136, one above cpv_preference_preview_color_panel (0x7f080135).
        cropView = 2131231030;
    }

    public static final int csbTransparency;
    static {
        csbTransparency = 2131231031;
    }

    public static final int ctrl_canvas_background;
    static {
        ctrl_canvas_background = 2131231032;
    }

    public static final int ctrl_canvas_box_select_view;
    static {
        ctrl_canvas_box_select_view = 2131231033;
    }

    public static final int ctrl_canvas_crop_mask_view;
    static {
        ctrl_canvas_crop_mask_view = 2131231034;
    }

    public static final int ctrl_canvas_mark_draw_view;
    static {
        ctrl_canvas_mark_draw_view = 2131231035;
    }

    public static final int ctrl_canvas_repeat_group_container;
    static {
        ctrl_canvas_repeat_group_container = 2131231036;
    }

    public static final int ctrl_common_matting;
    static {
        ctrl_common_matting = 2131231037;
    }

    public static final int ctrl_frame_opacity_seekbar;
    static {
        ctrl_frame_opacity_seekbar = 2131231038;
    }

    public static final int ctrl_frame_width_seekbar;
    static {
        ctrl_frame_width_seekbar = 2131231039;
    }

    public static final int ctrl_image_edit_content;
    static {
        ctrl_image_edit_content = 2131231040;
    }

    public static final int ctrl_image_edit_mask;
    static {
        ctrl_image_edit_mask = 2131231041;
    }

    public static final int ctrl_photo_replace_media_pool;
    static {
        ctrl_photo_replace_media_pool = 2131231042;
    }

    public static final int ctrl_photo_rotate_degree;
    static {
        ctrl_photo_rotate_degree = 2131231043;
    }

    public static final int ctrl_photo_selection_media_pool;
    static {
        ctrl_photo_selection_media_pool = 2131231044;
    }

    public static final int ctrl_photo_transform_entry;
    static {
        ctrl_photo_transform_entry = 2131231045;
    }

    public static final int ctrl_watermark_content_edit;
    static {
        ctrl_watermark_content_edit = 2131231046;
    }

    public static final int ctrl_watermark_style_edit;
    static {
        ctrl_watermark_style_edit = 2131231047;
    }

    public static final int ctrl_watermark_tile_edit;
    static {
        // 2131231048 is 0x7f080148, the last of the ctrl_ run and right before the literal custom
        // at 0x7f080149.
        ctrl_watermark_tile_edit = 2131231048;
    }

    public static final int custom = 0x7f080149;

    public static final int customPanel = 0x7f08014a;

    public static final int custom_videov_preview;
    static {
        custom_videov_preview = 2131231051;
    }

    public static final int customv_active_webview;
    static {
        customv_active_webview = 2131231052;
    }

    public static final int customv_adjust_preview;
    static {
        customv_adjust_preview = 2131231053;
    }

    public static final int customv_canvas_edit_layout;
    static {
        customv_canvas_edit_layout = 2131231054;
    }

    public static final int customv_compare_view;
    static {
        customv_compare_view = 2131231055;
    }

    public static final int customv_copy_to_curr_page;
    static {
        customv_copy_to_curr_page = 2131231056;
    }

    public static final int customv_copy_to_other_page;
    static {
        customv_copy_to_other_page = 2131231057;
    }

    public static final int customv_edit_bottombar;
    static {
        customv_edit_bottombar = 2131231058;
    }

    public static final int customv_edit_layout;
    static {
        customv_edit_layout = 2131231059;
    }

    public static final int customv_edit_markbar;
    static {
        customv_edit_markbar = 2131231060;
    }

    public static final int customv_edit_splice_template_wndview;
    static {
        customv_edit_splice_template_wndview = 2131231061;
    }

    public static final int customv_edit_textbar;
    static {
        customv_edit_textbar = 2131231062;
    }

    public static final int customv_edit_watermarkbar;
    static {
        customv_edit_watermarkbar = 2131231063;
    }

    public static final int customv_empty_page;
    static {
        customv_empty_page = 2131231064;
    }

    public static final int customv_gesture_alpha_area;
    static {
        customv_gesture_alpha_area = 2131231065;
    }

    public static final int customv_inpaint_view;
    static {
        customv_inpaint_view = 2131231066;
    }

    public static final int customv_photo_round_corner;
    static {
        customv_photo_round_corner = 2131231067;
    }

    public static final int customv_photo_stroke;
    static {
        customv_photo_stroke = 2131231068;
    }

    public static final int customv_photo_transform;
    static {
        customv_photo_transform = 2131231069;
    }

    public static final int customv_privacy_alert;
    static {
        customv_privacy_alert = 2131231070;
    }

    public static final int customv_progress;
    static {
        customv_progress = 2131231071;
    }

    public static final int customv_rotate_degree;
    static {
        customv_rotate_degree = 2131231072;
    }

    public static final int customv_round_corner;
    static {
        customv_round_corner = 2131231073;
    }

    public static final int customv_save_and_design;
    static {
        customv_save_and_design = 2131231074;
    }

    public static final int customv_save_and_share_design;
    static {
        customv_save_and_share_design = 2131231075;
    }

    public static final int customv_stroke;
    static {
        customv_stroke = 2131231076;
    }

    public static final int customv_titlebar;
    static {
        // 2131231077 is 0x7f080165, followed by cut at 0x7f080166.
        customv_titlebar = 2131231077;
    }

    public static final int cut = 0x7f080166;

    public static final int cvImage;
    static {
        cvImage = 2131231079;
    }

    public static final int date_picker_actions = 0x7f080168;

    public static final int datepicker;
    static {
        datepicker = 2131231081;
    }

    public static final int day;
    static {
        day = 2131231082;
    }

    public static final int daylight = 0x7f08016b;

    public static final int decelerate = 0x7f08016c;

    public static final int decelerateAndComplete = 0x7f08016d;

    public static final int decor_content_parent = 0x7f08016e;

    public static final int default_activity_button = 0x7f08016f;

    public static final int deltaRelative = 0x7f080170;

    public static final int desc;
    static {
        // 2131231090 is 0x7f080172 (370 above the base), between deltaRelative (0x7f080170) and
        // design_bottom_sheet (0x7f080173).
        desc = 2131231090;
    }

    public static final int design_bottom_sheet = 0x7f080173;

    public static final int design_menu_item_action_area = 0x7f080174;

    public static final int design_menu_item_action_area_stub = 0x7f080175;

    public static final int design_menu_item_text = 0x7f080176;

    public static final int design_navigation_view = 0x7f080177;

    public static final int deviceDefault = 0x7f080178;

    public static final int dialog_button = 0x7f080179;

    public static final int divider;
    static {
        // 2131231103 is 0x7f08017f, so it precedes dng (0x7f080180) even though it is declared
        // earlier in the text than dng only by coincidence of naming; the value alone sets its
        // place.
        divider = 2131231103;
    }

    public static final int dng = 0x7f080180;

    public static final int downloadProgressView;
    static {
        downloadProgressView = 2131231105;
    }

    public static final int drag;
    static {
        drag = 2131231106;
    }

    public static final int dragDown = 0x7f080183;

    public static final int dragEnd = 0x7f080184;

    public static final int dragLeft = 0x7f080185;

    public static final int dragRight = 0x7f080186;

    public static final int dragStart = 0x7f080187;

    public static final int dragUp = 0x7f080188;

    public static final int draw3x3 = 0x7f080189;

    public static final int draw4x4 = 0x7f08018a;

    public static final int drawPhi = 0x7f08018b;

    public static final int drawerLayout;
    static {
        // 2131231116 is 0x7f08018c, between drawPhi (0x7f08018b) and dropdown_menu (0x7f08018d).
        drawerLayout = 2131231116;
    }

    public static final int dropdown_menu = 0x7f08018d;

    public static final int dsv_edit_multi_page;
    static {
        dsv_edit_multi_page = 2131231118;
    }

    public static final int easeIn = 0x7f08018f;

    public static final int easeInOut = 0x7f080190;

    public static final int easeOut = 0x7f080191;

    public static final int ebBackground = 0x7f080192;

    public static final int ebBgColor;
    static {
        // 2131231123 is 0x7f080193, between ebBackground (0x7f080192) and ebBgFrame (0x7f080194);
        // the eb fields below keep alternating between the two forms.
        ebBgColor = 2131231123;
    }

    public static final int ebBgFrame = 0x7f080194;

    public static final int ebBgGallery;
    static {
        ebBgGallery = 2131231125;
    }

    public static final int ebBgPhoto;
    static {
        ebBgPhoto = 2131231126;
    }

    public static final int ebColor;
    static {
        ebColor = 2131231127;
    }

    public static final int ebCrop = 0x7f080198;

    public static final int ebFilter;
    static {
        ebFilter = 2131231129;
    }

    public static final int ebFrame;
    static {
        ebFrame = 2131231130;
    }

    public static final int ebLayerBottom;
    static {
        ebLayerBottom = 2131231131;
    }

    public static final int ebLayerTop;
    static {
        ebLayerTop = 2131231132;
    }

    public static final int ebMark = 0x7f08019d;

    public static final int ebMatting;
    static {
        ebMatting = 2131231134;
    }

    public static final int ebPhoto = 0x7f08019f;

    public static final int ebReplace;
    static {
        ebReplace = 2131231136;
    }

    public static final int ebReplacePhoto;
    static {
        ebReplacePhoto = 2131231137;
    }

    public static final int ebReplaceSvg = 0x7f0801a2;

    public static final int ebShear;
    static {
        ebShear = 2131231139;
    }

    public static final int ebSticky = 0x7f0801a4;

    public static final int ebStyle;
    static {
        ebStyle = 2131231141;
    }

    public static final int ebTemplate = 0x7f0801a6;

    public static final int ebText = 0x7f0801a7;

    public static final int ebTransparency;
    static {
        ebTransparency = 2131231144;
    }

    public static final int ebWaterMark = 0x7f0801a9;

    public static final int ebkeyBoard;
    static {
        // 2131231146 is 0x7f0801aa, one above ebWaterMark (0x7f0801a9). Java names are
        // case-sensitive, so this field and an ebKeyBoard spelling would be two different
        // identifiers.
        ebkeyBoard = 2131231146;
    }

    public static final int editBend;
    static {
        editBend = 2131231147;
    }

    public static final int editBoxSelect;
    static {
        editBoxSelect = 2131231148;
    }

    public static final int editColor;
    static {
        editColor = 2131231149;
    }

    public static final int editCopy;
    static {
        editCopy = 2131231150;
    }

    public static final int editCrop;
    static {
        editCrop = 2131231151;
    }

    public static final int editDelete;
    static {
        editDelete = 2131231152;
    }

    public static final int editEffectColorSelectorView;
    static {
        editEffectColorSelectorView = 2131231153;
    }

    public static final int editGroup;
    static {
        editGroup = 2131231154;
    }

    public static final int editInput;
    static {
        editInput = 2131231155;
    }

    public static final int editLayer;
    static {
        editLayer = 2131231156;
    }

    public static final int editPaste;
    static {
        editPaste = 2131231157;
    }

    public static final int editRedo;
    static {
        editRedo = 2131231158;
    }

    public static final int editRemoveWmk;
    static {
        editRemoveWmk = 2131231159;
    }

    public static final int editResizeCanvas;
    static {
        editResizeCanvas = 2131231160;
    }

    public static final int editRevoke;
    static {
        editRevoke = 2131231161;
    }

    public static final int editSpacing;
    static {
        editSpacing = 2131231162;
    }

    public static final int editStyle;
    static {
        editStyle = 2131231163;
    }

    public static final int editTitleBar;
    static {
        editTitleBar = 2131231164;
    }

    public static final int editTypefaceList;
    static {
        editTypefaceList = 2131231165;
    }

    public static final int edit_bgbar;
    static {
        edit_bgbar = 2131231166;
    }

    public static final int edit_imagebar;
    static {
        edit_imagebar = 2131231167;
    }

    public static final int edit_query = 0x7f0801c0;

    public static final int edit_transparencybar;
    static {
        // 2131231169 is 0x7f0801c1, one after edit_query (0x7f0801c0).
        edit_transparencybar = 2131231169;
    }

    public static final int emptyPageView;
    static {
        emptyPageView = 2131231170;
    }

    public static final int end = 0x7f0801c4;

    public static final int end_padder = 0x7f0801c5;

    public static final int etContent;
    static {
        // 2131231176 is 0x7f0801c8. The et fields from here run in steps of one up to
        // et_verification_code at 2131231203 (0x7f0801e3).
        etContent = 2131231176;
    }

    public static final int etEdit;
    static {
        etEdit = 2131231177;
    }

    public static final int etFriendInviteCode;
    static {
        etFriendInviteCode = 2131231178;
    }

    public static final int etSearch;
    static {
        etSearch = 2131231179;
    }

    public static final int etTextSize;
    static {
        etTextSize = 2131231180;
    }

    public static final int et_area_code;
    static {
        et_area_code = 2131231181;
    }

    public static final int et_contact_info;
    static {
        et_contact_info = 2131231182;
    }

    public static final int et_content_item_edit;
    static {
        et_content_item_edit = 2131231183;
    }

    public static final int et_copywriting_prompt;
    static {
        et_copywriting_prompt = 2131231184;
    }

    public static final int et_email_address;
    static {
        et_email_address = 2131231185;
    }

    public static final int et_feedback_desc;
    static {
        et_feedback_desc = 2131231186;
    }

    public static final int et_input_height;
    static {
        et_input_height = 2131231187;
    }

    public static final int et_input_width;
    static {
        et_input_width = 2131231188;
    }

    public static final int et_keyword;
    static {
        et_keyword = 2131231189;
    }

    public static final int et_material_url;
    static {
        et_material_url = 2131231190;
    }

    public static final int et_multi_photo_edit_text_modify;
    static {
        et_multi_photo_edit_text_modify = 2131231191;
    }

    public static final int et_name;
    static {
        et_name = 2131231192;
    }

    public static final int et_negative_prompt;
    static {
        et_negative_prompt = 2131231193;
    }

    public static final int et_painting_prompt;
    static {
        et_painting_prompt = 2131231194;
    }

    public static final int et_password;
    static {
        et_password = 2131231195;
    }

    public static final int et_phone_number;
    static {
        et_phone_number = 2131231196;
    }

    public static final int et_prompt;
    static {
        et_prompt = 2131231197;
    }

    public static final int et_result_text;
    static {
        et_result_text = 2131231198;
    }

    public static final int et_search;
    static {
        et_search = 2131231199;
    }

    public static final int et_string;
    static {
        et_string = 2131231200;
    }

    public static final int et_template_text_edit_content;
    static {
        et_template_text_edit_content = 2131231201;
    }

    public static final int et_text_num;
    static {
        et_text_num = 2131231202;
    }

    public static final int et_verification_code;
    static {
        et_verification_code = 2131231203;
    }

    public static final int expand_activities_button = 0x7f0801e5;

    public static final int expanded_menu = 0x7f0801e6;

    public static final int exposureCorrection = 0x7f0801e7;

    public static final int fade = 0x7f0801e8;

    public static final int fill = 0x7f0801e9;

    public static final int filled = 0x7f0801ec;

    public static final int filterControl1 = 0x7f0801ed;

    public static final int filterControl2 = 0x7f0801ee;

    public static final int fixed = 0x7f0801f0;

    public static final int flayout_ad_container;
    static {
        // 2131231217 is 0x7f0801f1, one above fixed (0x7f0801f0). The next field, flayout_addtext,
        // is 2131231219, two steps higher, so neighbors in the text are not always one apart in
        // value.
        flayout_ad_container = 2131231217;
    }

    public static final int flayout_addtext;
    static {
        flayout_addtext = 2131231219;
    }

    public static final int flayout_addwmk;
    static {
        flayout_addwmk = 2131231220;
    }

    public static final int flayout_ai_creator;
    static {
        flayout_ai_creator = 2131231221;
    }

    public static final int flayout_ai_matting;
    static {
        flayout_ai_matting = 2131231222;
    }

    public static final int flayout_ai_matting0;
    static {
        flayout_ai_matting0 = 2131231223;
    }

    public static final int flayout_ai_model;
    static {
        flayout_ai_model = 2131231224;
    }

    public static final int flayout_algorithm_no;
    static {
        flayout_algorithm_no = 2131231225;
    }

    public static final int flayout_amazon_content;
    static {
        flayout_amazon_content = 2131231226;
    }

    public static final int flayout_bottombar_mask;
    static {
        flayout_bottombar_mask = 2131231227;
    }

    public static final int flayout_boy;
    static {
        flayout_boy = 2131231228;
    }

    public static final int flayout_brush;
    static {
        flayout_brush = 2131231229;
    }

    public static final int flayout_container;
    static {
        flayout_container = 2131231230;
    }

    public static final int flayout_content;
    static {
        flayout_content = 2131231231;
    }

    public static final int flayout_draft_corner;
    static {
        flayout_draft_corner = 2131231232;
    }

    public static final int flayout_edit_container;
    static {
        flayout_edit_container = 2131231233;
    }

    public static final int flayout_eraser;
    static {
        flayout_eraser = 2131231234;
    }

    public static final int flayout_expand;
    static {
        flayout_expand = 2131231235;
    }

    public static final int flayout_facebook_content;
    static {
        flayout_facebook_content = 2131231236;
    }

    public static final int flayout_female;
    static {
        flayout_female = 2131231237;
    }

    public static final int flayout_filing_no;
    static {
        flayout_filing_no = 2131231238;
    }

    public static final int flayout_free_corner;
    static {
        flayout_free_corner = 2131231239;
    }

    public static final int flayout_free_marker;
    static {
        flayout_free_marker = 2131231240;
    }

    public static final int flayout_gen_num_four;
    static {
        flayout_gen_num_four = 2131231241;
    }

    public static final int flayout_gen_num_one;
    static {
        flayout_gen_num_one = 2131231242;
    }

    public static final int flayout_gen_num_two;
    static {
        flayout_gen_num_two = 2131231243;
    }

    public static final int flayout_girl;
    static {
        flayout_girl = 2131231244;
    }

    public static final int flayout_hd;
    static {
        flayout_hd = 2131231245;
    }

    public static final int flayout_icon;
    static {
        flayout_icon = 2131231246;
    }

    public static final int flayout_idphoto;
    static {
        flayout_idphoto = 2131231247;
    }

    public static final int flayout_image_edit;
    static {
        flayout_image_edit = 2131231248;
    }

    public static final int flayout_instagram_content;
    static {
        flayout_instagram_content = 2131231249;
    }

    public static final int flayout_mail_content;
    static {
        flayout_mail_content = 2131231250;
    }

    public static final int flayout_male;
    static {
        flayout_male = 2131231251;
    }

    public static final int flayout_multi_photo_edit_image_container;
    static {
        flayout_multi_photo_edit_image_container = 2131231252;
    }

    public static final int flayout_phone_content;
    static {
        flayout_phone_content = 2131231253;
    }

    public static final int flayout_photo_content;
    static {
        flayout_photo_content = 2131231254;
    }

    /**
     * 0x7f080217 is 2131231255, between flayout_photo_content (2131231254) and
     * flayout_placehold_content (2131231256).
     */
    public static final int flayout_photo_style_tag = 0x7f080217;

    public static final int flayout_placehold_content;
    static {
        flayout_placehold_content = 2131231256;
    }

    public static final int flayout_preview;
    static {
        flayout_preview = 2131231257;
    }

    public static final int flayout_qq_content;
    static {
        flayout_qq_content = 2131231258;
    }

    public static final int flayout_record_list_container;
    static {
        flayout_record_list_container = 2131231259;
    }

    public static final int flayout_referece_image_content = 0x7f08021c;

    public static final int flayout_remove_wmk;
    static {
        flayout_remove_wmk = 2131231261;
    }

    public static final int flayout_single_photo_edit_container;
    static {
        flayout_single_photo_edit_container = 2131231262;
    }

    public static final int flayout_splice;
    static {
        flayout_splice = 2131231263;
    }

    public static final int flayout_store_content;
    static {
        flayout_store_content = 2131231264;
    }

    public static final int flayout_taobao_content;
    static {
        flayout_taobao_content = 2131231265;
    }

    public static final int flayout_template_content;
    static {
        flayout_template_content = 2131231266;
    }

    public static final int flayout_template_list_container;
    static {
        flayout_template_list_container = 2131231267;
    }

    public static final int flayout_text_content;
    static {
        flayout_text_content = 2131231268;
    }

    public static final int flayout_topbar_mask;
    static {
        flayout_topbar_mask = 2131231269;
    }

    public static final int flayout_twitter_content;
    static {
        flayout_twitter_content = 2131231270;
    }

    /**
     * 0x7f080227 equals 2131231271, between flayout_twitter_content (2131231270) and
     * flayout_upload_referece_image (2131231272).
     */
    public static final int flayout_unlock_or_pay = 0x7f080227;

    public static final int flayout_upload_referece_image;
    static {
        flayout_upload_referece_image = 2131231272;
    }

    public static final int flayout_wechat_content;
    static {
        flayout_wechat_content = 2131231273;
    }

    public static final int flayout_weibo_content;
    static {
        flayout_weibo_content = 2131231274;
    }

    public static final int flayout_weidian_content;
    static {
        flayout_weidian_content = 2131231275;
    }

    public static final int flip = 0x7f08022c;

    public static final int floating = 0x7f08022d;

    public static final int fluorescent = 0x7f08022e;

    public static final int focusMarkerContainer = 0x7f08022f;

    public static final int focusMarkerFill = 0x7f080230;

    public static final int foreground = 0x7f080231;

    public static final int forever = 0x7f080232;

    public static final int fragment_container_view_tag = 0x7f080233;

    public static final int frameAdd;
    static {
        // 2131231284 is 0x7f080234, after fragment_container_view_tag (0x7f080233) and before the
        // literal frameColor1 (0x7f080235); frameColor2 and frameColor3 then continue at
        // 0x7f080236 and 0x7f080237.
        frameAdd = 2131231284;
    }

    public static final int frameColor1 = 0x7f080235;

    public static final int frameColor2;
    static {
        frameColor2 = 2131231286;
    }

    public static final int frameColor3;
    static {
        frameColor3 = 2131231287;
    }

    public static final int frameColorList;
    static {
        frameColorList = 2131231288;
    }

    public static final int frameContainer;
    static {
        frameContainer = 2131231289;
    }

    public static final int frameLayout = 0x7f08023a;

    public static final int framePhotoListLayout;
    static {
        framePhotoListLayout = 2131231291;
    }

    /**
     * Declaration order and value order differ here: this literal is 0x7f08023d, but the field
     * after it, frameReduce, is 2131231292, which is 0x7f08023c. No member reads another, so the
     * order in the text has no effect on any value.
     */
    public static final int frameRefreshLayout = 0x7f08023d;

    public static final int frameReduce;
    static {
        // 2131231292 is 0x7f08023c, one below frameRefreshLayout declared above it and one above
        // framePhotoListLayout (2131231291, 0x7f08023b). frameTexture below is 2131231294,
        // 0x7f08023e.
        frameReduce = 2131231292;
    }

    public static final int frameTexture;
    static {
        frameTexture = 2131231294;
    }

    public static final int frameWaterMarkRemove = 0x7f08023f;

    public static final int front = 0x7f080240;

    public static final int gallery = 0x7f080241;

    public static final int gallery_scrollView = 0x7f080242;

    public static final int ghost_view = 0x7f080245;

    public static final int ghost_view_holder = 0x7f080246;

    public static final int glSurface = 0x7f080247;

    public static final int gl_surface_view = 0x7f080248;

    public static final int glide_custom_view_target_tag = 0x7f080249;

    public static final int gone = 0x7f08024a;

    public static final int gridView = 0x7f08024d;

    public static final int group_divider = 0x7f08024e;

    public static final int h263 = 0x7f080251;

    public static final int h264 = 0x7f080252;

    public static final int hardware = 0x7f080253;

    public static final int heAac = 0x7f080254;

    public static final int home = 0x7f080256;

    public static final int honorRequest = 0x7f080258;

    public static final int horizontal = 0x7f080259;

    public static final int iTypefacePreview = 0x7f08025a;

    public static final int ib_close;
    static {
        // 2131231323 is 0x7f08025b, between iTypefacePreview (0x7f08025a) and icon (0x7f08025c).
        // That iTypefacePreview and ivTypefacePreview further down are separate fields with
        // different values.
        ib_close = 2131231323;
    }

    public static final int icon = 0x7f08025c;

    public static final int icon_frame = 0x7f08025d;

    public static final int icon_group = 0x7f08025e;

    public static final int ignore = 0x7f080260;

    public static final int ignoreRequest = 0x7f080261;

    public static final int image;
    static {
        // 2131231330 is 0x7f080262, one above ignoreRequest (0x7f080261); imageView below is
        // 0x7f080263.
        image = 2131231330;
    }

    public static final int imageView;
    static {
        imageView = 2131231331;
    }

    public static final int imgv_add_buyer_number;
    static {
        imgv_add_buyer_number = 2131231333;
    }

    public static final int imgv_album_expand;
    static {
        imgv_album_expand = 2131231334;
    }

    public static final int imgv_album_item_cover;
    static {
        imgv_album_item_cover = 2131231335;
    }

    public static final int imgv_avatar;
    static {
        imgv_avatar = 2131231336;
    }

    /**
     * 0x7f080269 is 2131231337 in decimal, placed between imgv_avatar (2131231336) and imgv_back
     * (2131231338).
     */
    public static final int imgv_avatar_bg = 0x7f080269;

    public static final int imgv_back;
    static {
        imgv_back = 2131231338;
    }

    public static final int imgv_background_bg = 0x7f08026b;

    public static final int imgv_batch_delete;
    static {
        imgv_batch_delete = 2131231340;
    }

    public static final int imgv_batch_operate;
    static {
        imgv_batch_operate = 2131231341;
    }

    public static final int imgv_bgframe_close;
    static {
        imgv_bgframe_close = 2131231342;
    }

    public static final int imgv_brush;
    static {
        imgv_brush = 2131231343;
    }

    public static final int imgv_business = 0x7f080270;

    public static final int imgv_cancel;
    static {
        imgv_cancel = 2131231345;
    }

    public static final int imgv_canny_preview = 0x7f080272;

    public static final int imgv_classify;
    static {
        imgv_classify = 2131231347;
    }

    public static final int imgv_clear_keyword;
    static {
        imgv_clear_keyword = 2131231348;
    }

    public static final int imgv_clear_text;
    static {
        imgv_clear_text = 2131231349;
    }

    public static final int imgv_close;
    static {
        imgv_close = 2131231350;
    }

    public static final int imgv_cloud;
    static {
        imgv_cloud = 2131231351;
    }

    public static final int imgv_collect;
    static {
        imgv_collect = 2131231352;
    }

    public static final int imgv_college = 0x7f080279;

    public static final int imgv_compare;
    static {
        imgv_compare = 2131231354;
    }

    public static final int imgv_confirm;
    static {
        imgv_confirm = 2131231355;
    }

    public static final int imgv_contact_us;
    static {
        imgv_contact_us = 2131231356;
    }

    public static final int imgv_content_item_delete;
    static {
        imgv_content_item_delete = 2131231357;
    }

    public static final int imgv_content_item_icon;
    static {
        imgv_content_item_icon = 2131231358;
    }

    public static final int imgv_content_item_select;
    static {
        imgv_content_item_select = 2131231359;
    }

    public static final int imgv_copy;
    static {
        imgv_copy = 2131231360;
    }

    public static final int imgv_copywriting_bg = 0x7f080281;

    public static final int imgv_cover;
    static {
        imgv_cover = 2131231362;
    }

    public static final int imgv_create;
    static {
        imgv_create = 2131231363;
    }

    public static final int imgv_create_design;
    static {
        imgv_create_design = 2131231364;
    }

    public static final int imgv_custom_icon = 0x7f080285;

    public static final int imgv_delete;
    static {
        imgv_delete = 2131231366;
    }

    public static final int imgv_delete_reference_image;
    static {
        imgv_delete_reference_image = 2131231367;
    }

    public static final int imgv_design_select;
    static {
        imgv_design_select = 2131231368;
    }

    public static final int imgv_dimension;
    static {
        imgv_dimension = 2131231369;
    }

    public static final int imgv_dismiss;
    static {
        imgv_dismiss = 2131231370;
    }

    public static final int imgv_download;
    static {
        imgv_download = 2131231371;
    }

    public static final int imgv_edit_snapshot;
    static {
        imgv_edit_snapshot = 2131231372;
    }

    public static final int imgv_effect_vip_flag;
    static {
        imgv_effect_vip_flag = 2131231373;
    }

    public static final int imgv_encourage = 0x7f08028e;

    public static final int imgv_enter;
    static {
        imgv_enter = 2131231375;
    }

    public static final int imgv_enterprise_customization = 0x7f080290;

    public static final int imgv_eraser;
    static {
        imgv_eraser = 2131231377;
    }

    public static final int imgv_expand;
    static {
        imgv_expand = 2131231378;
    }

    public static final int imgv_feedback;
    static {
        imgv_feedback = 2131231379;
    }

    public static final int imgv_followus = 0x7f080294;

    public static final int imgv_function_shrink;
    static {
        imgv_function_shrink = 2131231381;
    }

    public static final int imgv_guide_desc = 0x7f080296;

    public static final int imgv_guide_known;
    static {
        imgv_guide_known = 2131231383;
    }

    public static final int imgv_h5_message;
    static {
        imgv_h5_message = 2131231384;
    }

    public static final int imgv_h5_message_remind;
    static {
        imgv_h5_message_remind = 2131231385;
    }

    public static final int imgv_hd_vip_icon;
    static {
        imgv_hd_vip_icon = 2131231386;
    }

    public static final int imgv_hed_preview = 0x7f08029b;

    public static final int imgv_help_center = 0x7f08029c;

    public static final int imgv_hot;
    static {
        imgv_hot = 2131231389;
    }

    public static final int imgv_icon;
    static {
        imgv_icon = 2131231390;
    }

    public static final int imgv_image_edit;
    static {
        imgv_image_edit = 2131231391;
    }

    public static final int imgv_image_edit_background;
    static {
        imgv_image_edit_background = 2131231392;
    }

    public static final int imgv_image_edit_replace;
    static {
        imgv_image_edit_replace = 2131231393;
    }

    public static final int imgv_image_matting;
    static {
        imgv_image_matting = 2131231394;
    }

    public static final int imgv_image_removewmk;
    static {
        imgv_image_removewmk = 2131231395;
    }

    public static final int imgv_image_splice;
    static {
        imgv_image_splice = 2131231396;
    }

    public static final int imgv_inpaint;
    static {
        imgv_inpaint = 2131231397;
    }

    public static final int imgv_input_expand;
    static {
        imgv_input_expand = 2131231398;
    }

    public static final int imgv_loading;
    static {
        imgv_loading = 2131231399;
    }

    public static final int imgv_lock;
    static {
        imgv_lock = 2131231400;
    }

    public static final int imgv_logo;
    static {
        imgv_logo = 2131231401;
    }

    public static final int imgv_make_video_close;
    static {
        imgv_make_video_close = 2131231402;
    }

    public static final int imgv_maked_records_remind;
    static {
        imgv_maked_records_remind = 2131231403;
    }

    public static final int imgv_material_item;
    static {
        imgv_material_item = 2131231404;
    }

    public static final int imgv_media_selection_album_category_expand;
    static {
        imgv_media_selection_album_category_expand = 2131231405;
    }

    public static final int imgv_menu;
    static {
        imgv_menu = 2131231406;
    }

    public static final int imgv_mine;
    static {
        imgv_mine = 2131231407;
    }

    public static final int imgv_more;
    static {
        imgv_more = 2131231408;
    }

    public static final int imgv_more_operate;
    static {
        imgv_more_operate = 2131231409;
    }

    public static final int imgv_multi_photo_edit_close;
    static {
        imgv_multi_photo_edit_close = 2131231410;
    }

    public static final int imgv_multi_photo_edit_text_modify;
    static {
        imgv_multi_photo_edit_text_modify = 2131231411;
    }

    public static final int imgv_multi_photo_edit_text_preview;
    static {
        imgv_multi_photo_edit_text_preview = 2131231412;
    }

    public static final int imgv_open_vip_bg;
    static {
        imgv_open_vip_bg = 2131231413;
    }

    public static final int imgv_origin;
    static {
        imgv_origin = 2131231414;
    }

    public static final int imgv_other_products = 0x7f0802b7;

    public static final int imgv_painting_bg = 0x7f0802b8;

    public static final int imgv_personal_space = 0x7f0802b9;

    public static final int imgv_photo;
    static {
        imgv_photo = 2131231418;
    }

    public static final int imgv_photo2cartoon_bg = 0x7f0802bb;

    public static final int imgv_photo_delete;
    static {
        imgv_photo_delete = 2131231420;
    }

    public static final int imgv_photo_edit_guide_desc = 0x7f0802bd;

    public static final int imgv_photo_edit_guide_known = 0x7f0802be;

    public static final int imgv_photo_item;
    static {
        imgv_photo_item = 2131231423;
    }

    public static final int imgv_photo_item2_content;
    static {
        imgv_photo_item2_content = 2131231424;
    }

    public static final int imgv_photo_item2_delete;
    static {
        imgv_photo_item2_delete = 2131231425;
    }

    public static final int imgv_photo_item3_edit_content;
    static {
        imgv_photo_item3_edit_content = 2131231426;
    }

    public static final int imgv_photo_item4_edit_image;
    static {
        imgv_photo_item4_edit_image = 2131231427;
    }

    public static final int imgv_photo_longclick_guide_desc = 0x7f0802c4;

    public static final int imgv_photo_longclick_guide_known = 0x7f0802c5;

    public static final int imgv_photo_replace_back;
    static {
        imgv_photo_replace_back = 2131231430;
    }

    public static final int imgv_photo_rotate_90;
    static {
        imgv_photo_rotate_90 = 2131231431;
    }

    public static final int imgv_photo_selection_back;
    static {
        imgv_photo_selection_back = 2131231432;
    }

    public static final int imgv_photo_style_adjust_frame;
    static {
        imgv_photo_style_adjust_frame = 2131231433;
    }

    public static final int imgv_photo_style_icon;
    static {
        imgv_photo_style_icon = 2131231434;
    }

    public static final int imgv_photo_style_none;
    static {
        imgv_photo_style_none = 2131231435;
    }

    public static final int imgv_photo_style_vip_flag;
    static {
        imgv_photo_style_vip_flag = 2131231436;
    }

    public static final int imgv_photo_transform_back;
    static {
        imgv_photo_transform_back = 2131231437;
    }

    public static final int imgv_placehold;
    static {
        imgv_placehold = 2131231438;
    }

    public static final int imgv_preview;
    static {
        // 2131231441 is 0x7f0802d1. It is declared before imgv_pos_preivew, whose literal
        // 0x7f0802cf is lower; imgv_placehold above is 0x7f0802ce and imgv_qrcode below is
        // 0x7f0802d2.
        imgv_preview = 2131231441;
    }

    /**
     * 0x7f0802cf is 2131231439, two below imgv_preview declared just above it, which shows again
     * that value order need not follow the text.
     */
    public static final int imgv_pos_preivew = 0x7f0802cf;

    public static final int imgv_qrcode;
    static {
        imgv_qrcode = 2131231442;
    }

    public static final int imgv_recommend;
    static {
        imgv_recommend = 2131231443;
    }

    public static final int imgv_records;
    static {
        imgv_records = 2131231444;
    }

    /**
     * 0x7f0802d5 equals 2131231445, between imgv_records (2131231444) and imgv_reduce_buyer_number
     * (2131231446).
     */
    public static final int imgv_redraw_preivew = 0x7f0802d5;

    public static final int imgv_reduce_buyer_number;
    static {
        imgv_reduce_buyer_number = 2131231446;
    }

    public static final int imgv_referece_similarity_sel1;
    static {
        imgv_referece_similarity_sel1 = 2131231447;
    }

    public static final int imgv_referece_similarity_sel2;
    static {
        imgv_referece_similarity_sel2 = 2131231448;
    }

    public static final int imgv_referece_similarity_sel3;
    static {
        imgv_referece_similarity_sel3 = 2131231449;
    }

    public static final int imgv_referece_similarity_sel4;
    static {
        imgv_referece_similarity_sel4 = 2131231450;
    }

    public static final int imgv_referece_similarity_sel5;
    static {
        imgv_referece_similarity_sel5 = 2131231451;
    }

    public static final int imgv_reference_image;
    static {
        imgv_reference_image = 2131231452;
    }

    public static final int imgv_remove_watermark;
    static {
        imgv_remove_watermark = 2131231453;
    }

    public static final int imgv_repair;
    static {
        imgv_repair = 2131231454;
    }

    public static final int imgv_result;
    static {
        imgv_result = 2131231455;
    }

    public static final int imgv_rotate_90;
    static {
        imgv_rotate_90 = 2131231456;
    }

    public static final int imgv_save_guide_desc = 0x7f0802e1;

    public static final int imgv_save_guide_known = 0x7f0802e2;

    public static final int imgv_search;
    static {
        imgv_search = 2131231459;
    }

    public static final int imgv_select;
    static {
        imgv_select = 2131231460;
    }

    public static final int imgv_selected;
    static {
        imgv_selected = 2131231461;
    }

    public static final int imgv_setting = 0x7f0802e6;

    public static final int imgv_share;
    static {
        imgv_share = 2131231463;
    }

    public static final int imgv_shutter;
    static {
        imgv_shutter = 2131231464;
    }

    public static final int imgv_single_photo_edit_back;
    static {
        imgv_single_photo_edit_back = 2131231465;
    }

    public static final int imgv_spokesman_bg = 0x7f0802ea;

    public static final int imgv_spokesman_close;
    static {
        imgv_spokesman_close = 2131231467;
    }

    public static final int imgv_start_video;
    static {
        imgv_start_video = 2131231468;
    }

    public static final int imgv_sticky_vip_flag;
    static {
        imgv_sticky_vip_flag = 2131231469;
    }

    public static final int imgv_style_adjust_frame;
    static {
        imgv_style_adjust_frame = 2131231470;
    }

    public static final int imgv_style_icon;
    static {
        imgv_style_icon = 2131231471;
    }

    public static final int imgv_style_none;
    static {
        imgv_style_none = 2131231472;
    }

    public static final int imgv_style_vip_flag;
    static {
        imgv_style_vip_flag = 2131231473;
    }

    public static final int imgv_tag_icon;
    static {
        imgv_tag_icon = 2131231474;
    }

    public static final int imgv_takeback;
    static {
        imgv_takeback = 2131231475;
    }

    public static final int imgv_team_space = 0x7f0802f4;

    public static final int imgv_text_edit_guide_desc = 0x7f0802f5;

    public static final int imgv_text_edit_guide_known = 0x7f0802f6;

    public static final int imgv_toggle;
    static {
        imgv_toggle = 2131231479;
    }

    public static final int imgv_top = 0x7f0802f8;

    public static final int imgv_undo_template_edit_close;
    static {
        imgv_undo_template_edit_close = 2131231481;
    }

    public static final int imgv_video_marker;
    static {
        imgv_video_marker = 2131231482;
    }

    public static final int imgv_vip;
    static {
        imgv_vip = 2131231483;
    }

    public static final int imgv_vip_discount_bg;
    static {
        imgv_vip_discount_bg = 2131231484;
    }

    public static final int imgv_vip_discount_close;
    static {
        imgv_vip_discount_close = 2131231485;
    }

    public static final int imgv_vip_flag;
    static {
        imgv_vip_flag = 2131231486;
    }

    public static final int imgv_vip_icon;
    static {
        imgv_vip_icon = 2131231487;
    }

    public static final int imgv_vip_mark = 0x7f080300;

    public static final int imgv_vip_open_bg = 0x7f080301;

    public static final int imgv_vip_open_close;
    static {
        imgv_vip_open_close = 2131231490;
    }

    public static final int imgv_vip_right_detail;
    static {
        imgv_vip_right_detail = 2131231491;
    }

    public static final int imgv_watermark;
    static {
        imgv_watermark = 2131231492;
    }

    public static final int imgv_watermark_edit_close;
    static {
        imgv_watermark_edit_close = 2131231493;
    }

    public static final int imgv_watermark_from_album;
    static {
        imgv_watermark_from_album = 2131231494;
    }

    public static final int imgv_watermark_template_close;
    static {
        imgv_watermark_template_close = 2131231495;
    }

    public static final int imgv_watermark_template_icon;
    static {
        imgv_watermark_template_icon = 2131231496;
    }

    public static final int imgv_watermark_vip_flag;
    static {
        imgv_watermark_vip_flag = 2131231497;
    }

    public static final int imgv_word_template_vip_flag;
    static {
        imgv_word_template_vip_flag = 2131231498;
    }

    public static final int include_select_photo_top_bar;
    static {
        // 2131231500 is 0x7f08030c, yet the literal incandescent declared next is 0x7f08030b, one
        // lower; imgv_word_template_vip_flag above is 2131231498, 0x7f08030a.
        include_select_photo_top_bar = 2131231500;
    }

    /**
     * 0x7f08030b is 2131231499, which falls between the two static-block values declared just
     * before it.
     */
    public static final int incandescent = 0x7f08030b;

    public static final int info = 0x7f08030d;

    public static final int input_container = 0x7f08030e;

    public static final int invisible = 0x7f08030f;

    public static final int italic = 0x7f080310;

    public static final int itemAccountManage;
    static {
        itemAccountManage = 2131231505;
    }

    public static final int itemInviteCode;
    static {
        itemInviteCode = 2131231506;
    }

    public static final int item_about;
    static {
        item_about = 2131231507;
    }

    public static final int item_bg;
    static {
        item_bg = 2131231508;
    }

    public static final int item_clear_cache;
    static {
        item_clear_cache = 2131231509;
    }

    public static final int item_email;
    static {
        item_email = 2131231510;
    }

    public static final int item_encourage;
    static {
        item_encourage = 2131231511;
    }

    public static final int item_facebook;
    static {
        item_facebook = 2131231512;
    }

    public static final int item_feedback;
    static {
        item_feedback = 2131231513;
    }

    public static final int item_filing;
    static {
        item_filing = 2131231514;
    }

    public static final int item_google;
    static {
        item_google = 2131231515;
    }

    public static final int item_multi_language;
    static {
        item_multi_language = 2131231516;
    }

    public static final int item_phone;
    static {
        item_phone = 2131231517;
    }

    public static final int item_qq;
    static {
        item_qq = 2131231518;
    }

    public static final int item_qq_group;
    static {
        item_qq_group = 2131231519;
    }

    public static final int item_question;
    static {
        item_question = 2131231520;
    }

    public static final int item_sub;
    static {
        item_sub = 2131231521;
    }

    public static final int item_switch_server;
    static {
        item_switch_server = 2131231522;
    }

    /**
     * 0x7f080323 is 2131231523, between item_switch_server (2131231522) and item_wechat
     * (2131231524).
     */
    public static final int item_touch_helper_previous_elevation = 0x7f080323;

    public static final int item_wechat;
    static {
        item_wechat = 2131231524;
    }

    public static final int item_weibo;
    static {
        item_weibo = 2131231525;
    }

    public static final int ivAlignType;
    static {
        ivAlignType = 2131231526;
    }

    public static final int ivArrow;
    static {
        ivArrow = 2131231527;
    }

    public static final int ivAvatar;
    static {
        ivAvatar = 2131231528;
    }

    public static final int ivBack;
    static {
        ivBack = 2131231529;
    }

    public static final int ivBend;
    static {
        ivBend = 2131231530;
    }

    /**
     * 0x7f08032b equals 2131231531, between ivBend (2131231530) and ivBgBarDismiss (2131231532).
     */
    public static final int ivBg = 0x7f08032b;

    public static final int ivBgBarDismiss;
    static {
        ivBgBarDismiss = 2131231532;
    }

    public static final int ivBgDismiss;
    static {
        ivBgDismiss = 2131231533;
    }

    public static final int ivBgTop = 0x7f08032e;

    public static final int ivBlur;
    static {
        ivBlur = 2131231535;
    }

    public static final int ivBold;
    static {
        ivBold = 2131231536;
    }

    public static final int ivCancel;
    static {
        ivCancel = 2131231537;
    }

    public static final int ivCircular;
    static {
        ivCircular = 2131231538;
    }

    public static final int ivClassification;
    static {
        ivClassification = 2131231539;
    }

    public static final int ivClose;
    static {
        ivClose = 2131231540;
    }

    public static final int ivCloud = 0x7f080335;

    public static final int ivConfirm;
    static {
        ivConfirm = 2131231542;
    }

    public static final int ivCurve;
    static {
        ivCurve = 2131231543;
    }

    public static final int ivDeleteHistory;
    static {
        ivDeleteHistory = 2131231544;
    }

    public static final int ivDismiss;
    static {
        ivDismiss = 2131231545;
    }

    public static final int ivExpandMenu = 0x7f08033a;

    public static final int ivFilterImage;
    static {
        ivFilterImage = 2131231547;
    }

    public static final int ivGalleryImage = 0x7f08033c;

    public static final int ivGallerySearch;
    static {
        ivGallerySearch = 2131231549;
    }

    public static final int ivHistoryIcon;
    static {
        ivHistoryIcon = 2131231550;
    }

    public static final int ivIcon;
    static {
        ivIcon = 2131231551;
    }

    public static final int ivImage;
    static {
        ivImage = 2131231552;
    }

    public static final int ivImageBarDismiss;
    static {
        ivImageBarDismiss = 2131231553;
    }

    public static final int ivItalics;
    static {
        ivItalics = 2131231554;
    }

    public static final int ivKeyBoard;
    static {
        ivKeyBoard = 2131231555;
    }

    public static final int ivMark;
    static {
        ivMark = 2131231556;
    }

    public static final int ivMarketIcon = 0x7f080345;

    public static final int ivMore = 0x7f080346;

    public static final int ivMosaic;
    static {
        ivMosaic = 2131231559;
    }

    public static final int ivPaint;
    static {
        ivPaint = 2131231560;
    }

    public static final int ivPhotoConfirm;
    static {
        ivPhotoConfirm = 2131231561;
    }

    public static final int ivPreview;
    static {
        ivPreview = 2131231562;
    }

    public static final int ivRect;
    static {
        ivRect = 2131231563;
    }

    public static final int ivSearch;
    static {
        ivSearch = 2131231564;
    }

    public static final int ivSpacing;
    static {
        ivSpacing = 2131231565;
    }

    public static final int ivStickySearch;
    static {
        ivStickySearch = 2131231566;
    }

    public static final int ivStraightLine;
    static {
        ivStraightLine = 2131231567;
    }

    public static final int ivText;
    static {
        ivText = 2131231568;
    }

    public static final int ivTransparencyDismiss;
    static {
        ivTransparencyDismiss = 2131231569;
    }

    public static final int ivTypefaceDetail;
    static {
        ivTypefaceDetail = 2131231570;
    }

    public static final int ivTypefaceDownload = 0x7f080353;

    public static final int ivTypefacePreview;
    static {
        ivTypefacePreview = 2131231572;
    }

    public static final int ivTypefaceSelected = 0x7f080355;

    public static final int ivUnderLine;
    static {
        ivUnderLine = 2131231574;
    }

    public static final int ivVertical;
    static {
        ivVertical = 2131231575;
    }

    public static final int ivVideo = 0x7f080358;

    public static final int ivVipImage = 0x7f080359;

    public static final int ivWaterMarkRemove = 0x7f08035a;

    public static final int iv_back;
    static {
        // 2131231579 is 0x7f08035b, one above ivWaterMarkRemove (0x7f08035a).
        iv_back = 2131231579;
    }

    public static final int iv_bottom_close;
    static {
        iv_bottom_close = 2131231580;
    }

    public static final int iv_btn_first;
    static {
        iv_btn_first = 2131231581;
    }

    public static final int iv_btn_second;
    static {
        iv_btn_second = 2131231582;
    }

    public static final int iv_close;
    static {
        iv_close = 2131231583;
    }

    public static final int iv_icon;
    static {
        iv_icon = 2131231584;
    }

    public static final int iv_password_visibility;
    static {
        iv_password_visibility = 2131231585;
    }

    public static final int iv_photoLab = 0x7f080362;

    public static final int iv_pixabay_logo = 0x7f080363;

    public static final int iv_sub_icon;
    static {
        iv_sub_icon = 2131231588;
    }

    public static final int iv_top;
    static {
        iv_top = 2131231589;
    }

    public static final int jpeg = 0x7f080366;

    public static final int jumpToEnd = 0x7f080367;

    public static final int jumpToStart = 0x7f080368;

    public static final int keep;
    static {
        // 2131231593 is 0x7f080369, after jumpToStart (0x7f080368); keep_discard then takes
        // 0x7f08036a, just before labeled at 0x7f08036b.
        keep = 2131231593;
    }

    public static final int keep_discard;
    static {
        keep_discard = 2131231594;
    }

    public static final int labeled = 0x7f08036b;

    public static final int large = 0x7f08036c;

    public static final int largeLabel = 0x7f08036d;

    public static final int layout = 0x7f08036e;

    public static final int left = 0x7f08036f;

    public static final int line;
    static {
        // 2131231600 is 0x7f080370, between left (0x7f08036f) and line1 (0x7f080371).
        line = 2131231600;
    }

    public static final int line1 = 0x7f080371;

    public static final int line3 = 0x7f080372;

    public static final int lineEditSticky = 0x7f080373;

    public static final int linear;
    static {
        linear = 2131231604;
    }

    public static final int linearBar = 0x7f080375;

    public static final int linearEditTextBottomBar;
    static {
        linearEditTextBottomBar = 2131231606;
    }

    public static final int linearMenu;
    static {
        linearMenu = 2131231607;
    }

    public static final int linearSetting = 0x7f080378;

    public static final int linearStickyColor;
    static {
        linearStickyColor = 2131231609;
    }

    public static final int linearThickness = 0x7f08037a;

    public static final int linearTop;
    static {
        linearTop = 2131231611;
    }

    public static final int linearTopBar;
    static {
        linearTopBar = 2131231612;
    }

    public static final int listMode = 0x7f08037d;

    public static final int list_item = 0x7f08037e;

    public static final int llContent;
    static {
        llContent = 2131231615;
    }

    public static final int llTitleBarParentLayout;
    static {
        llTitleBarParentLayout = 2131231616;
    }

    public static final int ll_pop_container;
    static {
        ll_pop_container = 2131231617;
    }

    public static final int ll_top = 0x7f080382;

    public static final int llayout_ai_content;
    static {
        llayout_ai_content = 2131231619;
    }

    public static final int llayout_batch_editbar;
    static {
        llayout_batch_editbar = 2131231620;
    }

    public static final int llayout_bottom_editbar;
    static {
        llayout_bottom_editbar = 2131231621;
    }

    public static final int llayout_bottombar;
    static {
        llayout_bottombar = 2131231622;
    }

    public static final int llayout_brandname;
    static {
        llayout_brandname = 2131231623;
    }

    public static final int llayout_brush_and_eraser;
    static {
        llayout_brush_and_eraser = 2131231624;
    }

    public static final int llayout_buyer_number;
    static {
        llayout_buyer_number = 2131231625;
    }

    public static final int llayout_camera;
    static {
        llayout_camera = 2131231626;
    }

    public static final int llayout_cloud_space;
    static {
        llayout_cloud_space = 2131231628;
    }

    public static final int llayout_common_questions;
    static {
        llayout_common_questions = 2131231629;
    }

    public static final int llayout_contact_address;
    static {
        llayout_contact_address = 2131231630;
    }

    public static final int llayout_contact_person;
    static {
        llayout_contact_person = 2131231631;
    }

    public static final int llayout_content;
    static {
        llayout_content = 2131231632;
    }

    public static final int llayout_content_wrapper;
    static {
        llayout_content_wrapper = 2131231633;
    }

    public static final int llayout_continue;
    static {
        llayout_continue = 2131231634;
    }

    public static final int llayout_continue_and_save;
    static {
        llayout_continue_and_save = 2131231635;
    }

    public static final int llayout_copy;
    static {
        llayout_copy = 2131231636;
    }

    public static final int llayout_copy_link;
    static {
        llayout_copy_link = 2131231637;
    }

    public static final int llayout_dim_dpi;
    static {
        llayout_dim_dpi = 2131231638;
    }

    public static final int llayout_dimension_content;
    static {
        llayout_dimension_content = 2131231639;
    }

    public static final int llayout_edit_and_saveshare_design;
    static {
        llayout_edit_and_saveshare_design = 2131231640;
    }

    public static final int llayout_email;
    static {
        llayout_email = 2131231641;
    }

    public static final int llayout_extra_content;
    static {
        llayout_extra_content = 2131231642;
    }

    public static final int llayout_facebook;
    static {
        llayout_facebook = 2131231643;
    }

    public static final int llayout_facebook_share;
    static {
        llayout_facebook_share = 2131231644;
    }

    public static final int llayout_facebook_wrap;
    static {
        llayout_facebook_wrap = 2131231645;
    }

    public static final int llayout_failed;
    static {
        llayout_failed = 2131231646;
    }

    public static final int llayout_failed_content;
    static {
        llayout_failed_content = 2131231647;
    }

    public static final int llayout_fixed_phone;
    static {
        llayout_fixed_phone = 2131231648;
    }

    public static final int llayout_format_quality;
    static {
        llayout_format_quality = 2131231649;
    }

    /**
     * 0x7f0803a2 is 2131231650, between llayout_format_quality (2131231649) and
     * llayout_function_expand_content (2131231651).
     */
    public static final int llayout_format_type = 0x7f0803a2;

    public static final int llayout_function_expand_content;
    static {
        llayout_function_expand_content = 2131231651;
    }

    public static final int llayout_function_tab;
    static {
        llayout_function_tab = 2131231652;
    }

    public static final int llayout_generate;
    static {
        llayout_generate = 2131231653;
    }

    public static final int llayout_generate_more;
    static {
        llayout_generate_more = 2131231654;
    }

    public static final int llayout_generate_painting;
    static {
        llayout_generate_painting = 2131231655;
    }

    public static final int llayout_generate_writing;
    static {
        llayout_generate_writing = 2131231656;
    }

    public static final int llayout_head;
    static {
        llayout_head = 2131231657;
    }

    public static final int llayout_height;
    static {
        llayout_height = 2131231658;
    }

    public static final int llayout_inpaint;
    static {
        llayout_inpaint = 2131231659;
    }

    public static final int llayout_input_unit;
    static {
        llayout_input_unit = 2131231660;
    }

    public static final int llayout_instagram;
    static {
        llayout_instagram = 2131231661;
    }

    public static final int llayout_instagram_share;
    static {
        llayout_instagram_share = 2131231662;
    }

    public static final int llayout_instagram_wrap;
    static {
        llayout_instagram_wrap = 2131231663;
    }

    public static final int llayout_introduce_part;
    static {
        llayout_introduce_part = 2131231664;
    }

    public static final int llayout_left_bottom;
    static {
        llayout_left_bottom = 2131231665;
    }

    public static final int llayout_left_top;
    static {
        llayout_left_top = 2131231666;
    }

    public static final int llayout_logo;
    static {
        llayout_logo = 2131231667;
    }

    public static final int llayout_lr_adjust_guide;
    static {
        llayout_lr_adjust_guide = 2131231668;
    }

    public static final int llayout_mask;
    static {
        llayout_mask = 2131231669;
    }

    public static final int llayout_material_tab;
    static {
        llayout_material_tab = 2131231670;
    }

    /**
     * 0x7f0803b7 is 2131231671, between llayout_material_tab (2131231670) and llayout_merchantname
     * (2131231672).
     */
    public static final int llayout_menu_content = 0x7f0803b7;

    public static final int llayout_merchantname;
    static {
        llayout_merchantname = 2131231672;
    }

    public static final int llayout_messenger_share;
    static {
        llayout_messenger_share = 2131231673;
    }

    public static final int llayout_mini_program;
    static {
        llayout_mini_program = 2131231674;
    }

    public static final int llayout_miniprogram_wrap;
    static {
        llayout_miniprogram_wrap = 2131231675;
    }

    public static final int llayout_mobile_phone;
    static {
        llayout_mobile_phone = 2131231676;
    }

    public static final int llayout_moment_share;
    static {
        llayout_moment_share = 2131231677;
    }

    public static final int llayout_more_share;
    static {
        llayout_more_share = 2131231678;
    }

    public static final int llayout_multi_photo_edit_selector;
    static {
        llayout_multi_photo_edit_selector = 2131231679;
    }

    public static final int llayout_multi_photo_edit_text_content;
    static {
        llayout_multi_photo_edit_text_content = 2131231680;
    }

    public static final int llayout_no_record;
    static {
        llayout_no_record = 2131231681;
    }

    public static final int llayout_object_found_and_select;
    static {
        llayout_object_found_and_select = 2131231682;
    }

    public static final int llayout_official_account;
    static {
        llayout_official_account = 2131231683;
    }

    public static final int llayout_official_account_wrap;
    static {
        llayout_official_account_wrap = 2131231684;
    }

    public static final int llayout_open_vip;
    static {
        llayout_open_vip = 2131231685;
    }

    public static final int llayout_pc_web;
    static {
        llayout_pc_web = 2131231686;
    }

    public static final int llayout_pc_web_wrap;
    static {
        llayout_pc_web_wrap = 2131231687;
    }

    public static final int llayout_photo_content;
    static {
        llayout_photo_content = 2131231688;
    }

    /**
     * 0x7f0803c9 is 2131231689, one after llayout_photo_content (2131231688) and one before
     * llayout_preview (2131231690).
     */
    public static final int llayout_photo_import = 0x7f0803c9;

    public static final int llayout_preview;
    static {
        llayout_preview = 2131231690;
    }

    public static final int llayout_price_desc;
    static {
        llayout_price_desc = 2131231691;
    }

    public static final int llayout_processing_content;
    static {
        llayout_processing_content = 2131231692;
    }

    public static final int llayout_protocol_content;
    static {
        llayout_protocol_content = 2131231693;
    }

    public static final int llayout_qq;
    static {
        llayout_qq = 2131231694;
    }

    public static final int llayout_qq_share;
    static {
        llayout_qq_share = 2131231695;
    }

    public static final int llayout_qrcode;
    static {
        llayout_qrcode = 2131231696;
    }

    public static final int llayout_qzone_share;
    static {
        llayout_qzone_share = 2131231697;
    }

    public static final int llayout_recommend;
    static {
        llayout_recommend = 2131231698;
    }

    public static final int llayout_reference_mode;
    static {
        llayout_reference_mode = 2131231699;
    }

    public static final int llayout_right_bottom;
    static {
        llayout_right_bottom = 2131231700;
    }

    public static final int llayout_right_top;
    static {
        llayout_right_top = 2131231701;
    }

    public static final int llayout_save;
    static {
        llayout_save = 2131231702;
    }

    public static final int llayout_save_album;
    static {
        llayout_save_album = 2131231703;
    }

    public static final int llayout_search_history;
    static {
        llayout_search_history = 2131231704;
    }

    public static final int llayout_share;
    static {
        llayout_share = 2131231705;
    }

    public static final int llayout_share_and_copy;
    static {
        llayout_share_and_copy = 2131231706;
    }

    public static final int llayout_size_unit;
    static {
        llayout_size_unit = 2131231707;
    }

    public static final int llayout_size_value;
    static {
        llayout_size_value = 2131231708;
    }

    public static final int llayout_style;
    static {
        llayout_style = 2131231709;
    }

    public static final int llayout_style_thickness_content;
    static {
        llayout_style_thickness_content = 2131231710;
    }

    public static final int llayout_style_title;
    static {
        llayout_style_title = 2131231711;
    }

    public static final int llayout_succeed_content;
    static {
        llayout_succeed_content = 2131231712;
    }

    public static final int llayout_tab;
    static {
        llayout_tab = 2131231713;
    }

    public static final int llayout_team_dispatch;
    static {
        llayout_team_dispatch = 2131231714;
    }

    public static final int llayout_team_share;
    static {
        llayout_team_share = 2131231715;
    }

    public static final int llayout_tiktok;
    static {
        llayout_tiktok = 2131231716;
    }

    public static final int llayout_tiktok_share;
    static {
        llayout_tiktok_share = 2131231717;
    }

    public static final int llayout_tiktok_wrap;
    static {
        llayout_tiktok_wrap = 2131231718;
    }

    public static final int llayout_total_person;
    static {
        llayout_total_person = 2131231719;
    }

    public static final int llayout_ud_adjust_guide;
    static {
        llayout_ud_adjust_guide = 2131231720;
    }

    public static final int llayout_vip_discount;
    static {
        llayout_vip_discount = 2131231721;
    }

    public static final int llayout_vip_discount_content;
    static {
        llayout_vip_discount_content = 2131231722;
    }

    /**
     * 0x7f0803eb equals 2131231723, between llayout_vip_discount_content (2131231722) and
     * llayout_watermark_typeface (2131231724).
     */
    public static final int llayout_vip_rights = 0x7f0803eb;

    public static final int llayout_watermark_typeface;
    static {
        llayout_watermark_typeface = 2131231724;
    }

    public static final int llayout_website;
    static {
        llayout_website = 2131231725;
    }

    public static final int llayout_wechat;
    static {
        llayout_wechat = 2131231726;
    }

    public static final int llayout_wechat_share;
    static {
        llayout_wechat_share = 2131231727;
    }

    public static final int llayout_width;
    static {
        llayout_width = 2131231728;
    }

    public static final int lottie_layer_name = 0x7f0803f1;

    public static final int lottiev_anim_scan;
    static {
        lottiev_anim_scan = 2131231730;
    }

    public static final int lottiev_loading;
    static {
        lottiev_loading = 2131231731;
    }

    public static final int mainFragment = 0x7f0803f4;

    public static final int maskView;
    static {
        // 2131231733 is 0x7f0803f5, between mainFragment (0x7f0803f4) and masked (0x7f0803f6).
        maskView = 2131231733;
    }

    public static final int masked = 0x7f0803f6;

    public static final int media_actions = 0x7f0803f7;

    public static final int message = 0x7f0803f8;

    public static final int middle = 0x7f0803f9;

    public static final int mini = 0x7f0803fa;

    public static final int mobile_navigation = 0x7f0803fb;

    public static final int mono = 0x7f0803fc;

    public static final int month;
    static {
        // 2131231741 is 0x7f0803fd, between mono (0x7f0803fc) and month_grid (0x7f0803fe).
        month = 2131231741;
    }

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

    public static final int nav_home;
    static {
        // 2131231772 is 0x7f08041c, between nav_controller_view_tag (0x7f08041b) and
        // nav_host_fragment (0x7f08041d).
        nav_home = 2131231772;
    }

    public static final int nav_host_fragment = 0x7f08041d;

    public static final int nav_host_fragment_container = 0x7f08041e;

    public static final int navigation_header_container = 0x7f08041f;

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

    public static final int np__decrement;
    static {
        // 2131231788 is 0x7f08042c, right after notification_title (0x7f08042b); the two np__
        // fields below take 0x7f08042d and 0x7f08042e, ahead of off at 0x7f08042f.
        np__decrement = 2131231788;
    }

    public static final int np__increment;
    static {
        np__increment = 2131231789;
    }

    public static final int np__numberpicker_input;
    static {
        np__numberpicker_input = 2131231790;
    }

    public static final int off = 0x7f08042f;

    public static final int on = 0x7f080430;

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

    public static final int percent = 0x7f080440;

    public static final int pickers;
    static {
        // 2131231809 is 0x7f080441, between percent (0x7f080440) and picture (0x7f080442).
        pickers = 2131231809;
    }

    public static final int picture = 0x7f080442;

    public static final int pin = 0x7f080443;

    public static final int pixabayLayout;
    static {
        // 2131231812 is 0x7f080444, between pin (0x7f080443) and popuplayout (0x7f080445).
        pixabayLayout = 2131231812;
    }

    public static final int popuplayout = 0x7f080445;

    public static final int position = 0x7f080446;

    public static final int postLayout = 0x7f080447;

    public static final int preset = 0x7f080448;

    public static final int prg_make_video_progress;
    static {
        prg_make_video_progress = 2131231817;
    }

    public static final int prg_processing;
    static {
        prg_processing = 2131231818;
    }

    public static final int prg_ready_video;
    static {
        prg_ready_video = 2131231819;
    }

    /**
     * This literal, 0x7f08044c, belongs to one of three names that differ only in case or an
     * underscore: progressBar, progress_bar (0x7f08044d) and progressbar (0x7f080451). Each is its
     * own field with its own value.
     */
    public static final int progressBar = 0x7f08044c;

    public static final int progress_bar;
    static {
        // 2131231821 is 0x7f08044d, one above progressBar. Swapping this name for progressBar in
        // calling code would silently give a different value.
        progress_bar = 2131231821;
    }

    public static final int progress_circular = 0x7f08044f;

    public static final int progress_horizontal = 0x7f080450;

    public static final int progressbar;
    static {
        // 2131231825 is 0x7f080451, four above progress_bar, and directly before radio at
        // 0x7f080452.
        progressbar = 2131231825;
    }

    public static final int radio = 0x7f080452;

    public static final int rect = 0x7f080454;

    public static final int rectangles = 0x7f080455;

    public static final int recyclerFilterList;
    static {
        // 2131231830 is 0x7f080456, one above rectangles (0x7f080455).
        recyclerFilterList = 2131231830;
    }

    public static final int recyclerTabLayout;
    static {
        recyclerTabLayout = 2131231831;
    }

    /**
     * 0x7f080458 equals 2131231832, between recyclerTabLayout (2131231831) and
     * recyclerWordTemplate (2131231833).
     */
    public static final int recyclerViewTypefaceList = 0x7f080458;

    public static final int recyclerWordTemplate;
    static {
        recyclerWordTemplate = 2131231833;
    }

    public static final int recycler_view = 0x7f08045a;

    public static final int recyclerviewAlbumList;
    static {
        recyclerviewAlbumList = 2131231835;
    }

    public static final int recyclerviewPhotoList;
    static {
        recyclerviewPhotoList = 2131231836;
    }

    public static final int recyv_album_list;
    static {
        recyv_album_list = 2131231837;
    }

    public static final int recyv_bgframe_content;
    static {
        recyv_bgframe_content = 2131231838;
    }

    public static final int recyv_bgframe_tag;
    static {
        recyv_bgframe_tag = 2131231839;
    }

    public static final int recyv_category_list;
    static {
        recyv_category_list = 2131231840;
    }

    public static final int recyv_collect_list;
    static {
        recyv_collect_list = 2131231841;
    }

    public static final int recyv_content_entry;
    static {
        recyv_content_entry = 2131231842;
    }

    public static final int recyv_content_list;
    static {
        recyv_content_list = 2131231843;
    }

    public static final int recyv_draft_list;
    static {
        recyv_draft_list = 2131231844;
    }

    public static final int recyv_entry_list;
    static {
        recyv_entry_list = 2131231845;
    }

    public static final int recyv_feedback_photo_list;
    static {
        recyv_feedback_photo_list = 2131231846;
    }

    public static final int recyv_full_typeface_list;
    static {
        recyv_full_typeface_list = 2131231847;
    }

    public static final int recyv_function_list;
    static {
        recyv_function_list = 2131231848;
    }

    public static final int recyv_grid_splice_template_content;
    static {
        recyv_grid_splice_template_content = 2131231849;
    }

    public static final int recyv_grid_splice_template_tag;
    static {
        recyv_grid_splice_template_tag = 2131231850;
    }

    public static final int recyv_image_content_indicator;
    static {
        recyv_image_content_indicator = 2131231851;
    }

    public static final int recyv_make_list;
    static {
        recyv_make_list = 2131231852;
    }

    public static final int recyv_make_video_recommend_list;
    static {
        recyv_make_video_recommend_list = 2131231853;
    }

    public static final int recyv_media_album_list;
    static {
        recyv_media_album_list = 2131231854;
    }

    public static final int recyv_media_selection_media_list;
    static {
        recyv_media_selection_media_list = 2131231855;
    }

    public static final int recyv_multi_photo_edit_image_list;
    static {
        recyv_multi_photo_edit_image_list = 2131231856;
    }

    public static final int recyv_multi_photo_edit_text_list;
    static {
        recyv_multi_photo_edit_text_list = 2131231857;
    }

    public static final int recyv_painting_ratio;
    static {
        recyv_painting_ratio = 2131231858;
    }

    public static final int recyv_painting_style;
    static {
        recyv_painting_style = 2131231859;
    }

    public static final int recyv_photo_and_sample_list;
    static {
        recyv_photo_and_sample_list = 2131231860;
    }

    public static final int recyv_photo_import_list;
    static {
        recyv_photo_import_list = 2131231861;
    }

    public static final int recyv_photo_list;
    static {
        recyv_photo_list = 2131231862;
    }

    public static final int recyv_photo_selection_handle_content;
    static {
        recyv_photo_selection_handle_content = 2131231863;
    }

    public static final int recyv_photo_style_content;
    static {
        recyv_photo_style_content = 2131231864;
    }

    public static final int recyv_photo_style_tag;
    static {
        recyv_photo_style_tag = 2131231865;
    }

    public static final int recyv_poster_splice_template_content;
    static {
        recyv_poster_splice_template_content = 2131231866;
    }

    public static final int recyv_preview_and_recommend;
    static {
        recyv_preview_and_recommend = 2131231867;
    }

    public static final int recyv_preview_content_indicator;
    static {
        recyv_preview_content_indicator = 2131231868;
    }

    public static final int recyv_preview_list;
    static {
        recyv_preview_list = 2131231869;
    }

    public static final int recyv_price_list;
    static {
        recyv_price_list = 2131231870;
    }

    public static final int recyv_recent_typeface_list;
    static {
        recyv_recent_typeface_list = 2131231871;
    }

    public static final int recyv_recommend_list;
    static {
        recyv_recommend_list = 2131231872;
    }

    public static final int recyv_record_list;
    static {
        recyv_record_list = 2131231873;
    }

    public static final int recyv_search_history_content;
    static {
        recyv_search_history_content = 2131231874;
    }

    public static final int recyv_selected_color_list;
    static {
        recyv_selected_color_list = 2131231875;
    }

    public static final int recyv_size_list;
    static {
        recyv_size_list = 2131231876;
    }

    public static final int recyv_style_color_list;
    static {
        recyv_style_color_list = 2131231877;
    }

    public static final int recyv_style_content_list;
    static {
        recyv_style_content_list = 2131231878;
    }

    public static final int recyv_style_list;
    static {
        recyv_style_list = 2131231879;
    }

    public static final int recyv_template_category;
    static {
        recyv_template_category = 2131231880;
    }

    public static final int recyv_template_content;
    static {
        recyv_template_content = 2131231881;
    }

    public static final int recyv_template_list;
    static {
        recyv_template_list = 2131231882;
    }

    public static final int recyv_total_color_list;
    static {
        recyv_total_color_list = 2131231883;
    }

    public static final int recyv_video_content_indicator;
    static {
        recyv_video_content_indicator = 2131231884;
    }

    public static final int recyv_vip_price;
    static {
        recyv_vip_price = 2131231885;
    }

    public static final int recyv_watermark_content_list;
    static {
        recyv_watermark_content_list = 2131231886;
    }

    public static final int recyv_watermark_style_color;
    static {
        recyv_watermark_style_color = 2131231887;
    }

    public static final int recyv_watermark_template_content;
    static {
        recyv_watermark_template_content = 2131231888;
    }

    public static final int recyv_watermark_template_tag;
    static {
        recyv_watermark_template_tag = 2131231889;
    }

    public static final int recyv_works_list;
    static {
        recyv_works_list = 2131231890;
    }

    public static final int refreshLayout;
    static {
        // 2131231891 is 0x7f080493, one after recyv_works_list (2131231890) and one before
        // refreshTypefaceList (0x7f080494).
        refreshLayout = 2131231891;
    }

    public static final int refreshTypefaceList = 0x7f080494;

    public static final int regular = 0x7f080495;

    public static final int restart = 0x7f080496;

    public static final int reverse = 0x7f080497;

    public static final int reverseSawtooth = 0x7f080498;

    public static final int right = 0x7f080499;

    public static final int right_icon = 0x7f08049a;

    public static final int right_side = 0x7f08049b;

    public static final int ring = 0x7f08049c;

    public static final int rounded = 0x7f08049e;

    public static final int row_index_key = 0x7f08049f;

    public static final int rpb = 0x7f0804a0;

    public static final int rvColorList;
    static {
        rvColorList = 2131231905;
    }

    public static final int rvColorListSelected;
    static {
        rvColorListSelected = 2131231906;
    }

    public static final int rvGalleryList;
    static {
        rvGalleryList = 2131231907;
    }

    public static final int rvGallerySearchHistory;
    static {
        rvGallerySearchHistory = 2131231908;
    }

    public static final int rvGalleryTagList;
    static {
        rvGalleryTagList = 2131231909;
    }

    public static final int rvStickyList;
    static {
        rvStickyList = 2131231910;
    }

    public static final int rvStickySearchHistory;
    static {
        rvStickySearchHistory = 2131231911;
    }

    public static final int rvStickyTagList;
    static {
        rvStickyTagList = 2131231912;
    }

    /**
     * 0x7f0804a9 is 2131231913, between rvStickyTagList (2131231912) and rvTextEffect
     * (2131231914).
     */
    public static final int rvTemplateList = 0x7f0804a9;

    public static final int rvTextEffect;
    static {
        rvTextEffect = 2131231914;
    }

    public static final int rvTexture;
    static {
        rvTexture = 2131231915;
    }

    public static final int rvWallpaperList;
    static {
        rvWallpaperList = 2131231916;
    }

    public static final int rvWallpaperTagList;
    static {
        rvWallpaperTagList = 2131231917;
    }

    public static final int rv_color_list;
    static {
        rv_color_list = 2131231918;
    }

    public static final int rv_price_list;
    static {
        rv_price_list = 2131231919;
    }

    public static final int save_non_transition_alpha = 0x7f0804b0;

    public static final int save_overlay_view = 0x7f0804b1;

    public static final int sawtooth = 0x7f0804b2;

    public static final int sbFontSize;
    static {
        // 2131231923 is 0x7f0804b3, one above sawtooth (0x7f0804b2). The sb_ fields below continue
        // one at a time up to sb_watermark_spacing at 2131231935 (0x7f0804bf).
        sbFontSize = 2131231923;
    }

    public static final int sb_alpha;
    static {
        sb_alpha = 2131231924;
    }

    public static final int sb_bend_level;
    static {
        sb_bend_level = 2131231925;
    }

    public static final int sb_radius;
    static {
        sb_radius = 2131231926;
    }

    public static final int sb_referece_similarity;
    static {
        sb_referece_similarity = 2131231927;
    }

    public static final int sb_stroke_width;
    static {
        sb_stroke_width = 2131231928;
    }

    public static final int sb_style_thickness;
    static {
        sb_style_thickness = 2131231929;
    }

    public static final int sb_thickness;
    static {
        sb_thickness = 2131231930;
    }

    public static final int sb_watermark_crisscross;
    static {
        sb_watermark_crisscross = 2131231931;
    }

    public static final int sb_watermark_opacity;
    static {
        sb_watermark_opacity = 2131231932;
    }

    public static final int sb_watermark_rotate;
    static {
        sb_watermark_rotate = 2131231933;
    }

    public static final int sb_watermark_scale;
    static {
        sb_watermark_scale = 2131231934;
    }

    public static final int sb_watermark_spacing;
    static {
        sb_watermark_spacing = 2131231935;
    }

    public static final int sc_item;
    static {
        sc_item = 2131231936;
    }

    public static final int scale;
    static {
        scale = 2131231937;
    }

    public static final int screen = 0x7f0804c2;

    public static final int scroll_watermark_tile_container;
    static {
        // 2131231944 is 0x7f0804c8, but the four literals declared right after it run from
        // 0x7f0804c4 to 0x7f0804c7, so this value is higher than all four.
        scroll_watermark_tile_container = 2131231944;
    }

    public static final int scrollIndicatorDown = 0x7f0804c4;

    public static final int scrollIndicatorUp = 0x7f0804c5;

    public static final int scrollMenu = 0x7f0804c6;

    public static final int scrollView = 0x7f0804c7;

    public static final int scrollable = 0x7f0804c9;

    public static final int scrollv_content;
    static {
        scrollv_content = 2131231946;
    }

    public static final int scrollv_function_part;
    static {
        scrollv_function_part = 2131231947;
    }

    public static final int scrollv_main_content;
    static {
        scrollv_main_content = 2131231948;
    }

    public static final int scrollv_photo_crop_ratio_content;
    static {
        scrollv_photo_crop_ratio_content = 2131231949;
    }

    public static final int sdbRowSpacing;
    static {
        sdbRowSpacing = 2131231950;
    }

    public static final int sdbWordSpacing;
    static {
        sdbWordSpacing = 2131231951;
    }

    public static final int searchHistory;
    static {
        searchHistory = 2131231952;
    }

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

    public static final int seekBar;
    static {
        // 2131231963 is 0x7f0804db. seekbar on the next field differs only in the case of one
        // letter, yet is a separate field with 0x7f0804dc.
        seekBar = 2131231963;
    }

    /**
     * This literal is one above seekBar; seekbar_id below follows at 2131231965, which is
     * 0x7f0804dd.
     */
    public static final int seekbar = 0x7f0804dc;

    public static final int seekbar_id;
    static {
        seekbar_id = 2131231965;
    }

    public static final int seekbar_value = 0x7f0804de;

    public static final int select_dialog_listview = 0x7f0804df;

    public static final int selected = 0x7f0804e0;

    public static final int selectorView;
    static {
        selectorView = 2131231969;
    }

    public static final int shades_divider = 0x7f0804e2;

    public static final int shades_layout = 0x7f0804e3;

    public static final int shadow;
    static {
        shadow = 2131231972;
    }

    public static final int shortcut = 0x7f0804fc;

    public static final int sin = 0x7f080500;

    public static final int siv;
    static {
        // 2131232001 is 0x7f080501, between sin (0x7f080500) and size (0x7f080502).
        siv = 2131232001;
    }

    public static final int size = 0x7f080502;

    public static final int slide = 0x7f080504;

    public static final int smallLabel = 0x7f080505;

    public static final int smartRefreshLayout;
    static {
        smartRefreshLayout = 2131232006;
    }

    public static final int snackbar_action = 0x7f080507;

    public static final int snackbar_text = 0x7f080508;

    public static final int software = 0x7f08050d;

    public static final int spacer = 0x7f08050e;

    public static final int special_effects_controller_view_tag = 0x7f08050f;

    public static final int spinner = 0x7f080510;

    public static final int spinner_adjust;
    static {
        spinner_adjust = 2131232017;
    }

    public static final int spinner_dim_unit;
    static {
        spinner_dim_unit = 2131232018;
    }

    public static final int spinner_quality;
    static {
        spinner_quality = 2131232019;
    }

    public static final int spline = 0x7f080514;

    public static final int split_action_bar = 0x7f080515;

    public static final int spread = 0x7f080516;

    public static final int spread_inside = 0x7f080517;

    public static final int square = 0x7f080518;

    public static final int srLayout_template_refresh;
    static {
        // 2131232025 is 0x7f080519, between square (0x7f080518) and src_atop (0x7f08051a).
        // srlayout_template_refresh further down differs only in the case of one letter and holds
        // 0x7f08052a.
        srLayout_template_refresh = 2131232025;
    }

    public static final int src_atop = 0x7f08051a;

    public static final int src_in = 0x7f08051b;

    public static final int src_over = 0x7f08051c;

    public static final int srl_classics_arrow = 0x7f08051d;

    public static final int srl_classics_center = 0x7f08051e;

    public static final int srl_classics_progress = 0x7f08051f;

    public static final int srl_classics_title = 0x7f080520;

    public static final int srl_classics_update = 0x7f080521;

    public static final int srlayout_collects_refresh;
    static {
        srlayout_collects_refresh = 2131232034;
    }

    public static final int srlayout_content_refresh;
    static {
        srlayout_content_refresh = 2131232035;
    }

    public static final int srlayout_contents_refresh;
    static {
        srlayout_contents_refresh = 2131232036;
    }

    public static final int srlayout_draft_refresh;
    static {
        srlayout_draft_refresh = 2131232037;
    }

    public static final int srlayout_preview_and_recommend_refresh;
    static {
        srlayout_preview_and_recommend_refresh = 2131232038;
    }

    public static final int srlayout_preview_refresh;
    static {
        srlayout_preview_refresh = 2131232039;
    }

    public static final int srlayout_record_refresh;
    static {
        srlayout_record_refresh = 2131232040;
    }

    public static final int srlayout_refresh;
    static {
        srlayout_refresh = 2131232041;
    }

    public static final int srlayout_template_refresh;
    static {
        // 2131232042 is 0x7f08052a, seventeen above srLayout_template_refresh (0x7f080519);
        // calling code must use the exact spelling to get this value.
        srlayout_template_refresh = 2131232042;
    }

    public static final int srlayout_works_refresh;
    static {
        srlayout_works_refresh = 2131232043;
    }

    public static final int standard = 0x7f08052c;

    public static final int start = 0x7f08052d;

    public static final int startHorizontal = 0x7f08052e;

    public static final int startVertical = 0x7f08052f;

    public static final int staticLayout = 0x7f080530;

    public static final int staticPostLayout = 0x7f080531;

    public static final int status_bar_latest_event_content = 0x7f080532;

    public static final int stereo = 0x7f080533;

    public static final int stickyColor1;
    static {
        // 2131232052 is 0x7f080534, after stereo (0x7f080533); stickyColor2 and stickyColor3
        // follow at 0x7f080535 and 0x7f080536, just before stop at 0x7f080537.
        stickyColor1 = 2131232052;
    }

    public static final int stickyColor2;
    static {
        stickyColor2 = 2131232053;
    }

    public static final int stickyColor3;
    static {
        stickyColor3 = 2131232054;
    }

    public static final int stop = 0x7f080537;

    public static final int stretch = 0x7f080538;

    public static final int submenuarrow = 0x7f080539;

    public static final int submit_area = 0x7f08053a;

    public static final int surface = 0x7f08053b;

    public static final int surface_view = 0x7f08053c;

    public static final int surface_view_root = 0x7f08053d;

    public static final int switchWidget = 0x7f08053e;

    public static final int tabLayout;
    static {
        // 2131232063 is 0x7f08053f, between switchWidget (0x7f08053e) and tabMode (0x7f080540).
        tabLayout = 2131232063;
    }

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

    public static final int text = 0x7f080554;

    public static final int text2 = 0x7f080555;

    public static final int textSizeSelector;
    static {
        // 2131232087 is 0x7f080557, after text2 (0x7f080555) and before textSpacerNoButtons
        // (0x7f080558).
        textSizeSelector = 2131232087;
    }

    public static final int textSpacerNoButtons = 0x7f080558;

    public static final int textSpacerNoTitle = 0x7f080559;

    public static final int text_input_end_icon = 0x7f08055b;

    public static final int text_input_start_icon = 0x7f08055c;

    public static final int textinput_counter = 0x7f08055d;

    public static final int textinput_error = 0x7f08055e;

    public static final int textinput_helper_text = 0x7f08055f;

    public static final int textinput_placeholder = 0x7f080560;

    public static final int textinput_prefix_text = 0x7f080561;

    public static final int textinput_suffix_text = 0x7f080562;

    public static final int texture = 0x7f080563;

    public static final int textureRefreshLayout;
    static {
        textureRefreshLayout = 2131232100;
    }

    public static final int texture_view = 0x7f080565;

    public static final int time = 0x7f080566;

    public static final int tip_container;
    static {
        tip_container = 2131232103;
    }

    public static final int title = 0x7f080568;

    public static final int titleBar;
    static {
        // 2131232105 is 0x7f080569. titleBar, title_bar and titlebar are three distinct fields
        // with 0x7f080569, 0x7f08056b and 0x7f08056d.
        titleBar = 2131232105;
    }

    public static final int titleDividerNoCustom = 0x7f08056a;

    public static final int title_bar;
    static {
        // 2131232107 is 0x7f08056b, between titleDividerNoCustom (0x7f08056a) and title_template
        // (0x7f08056c).
        title_bar = 2131232107;
    }

    public static final int title_template = 0x7f08056c;

    public static final int titlebar;
    static {
        // 2131232109 is 0x7f08056d, two below top at 0x7f08056f.
        titlebar = 2131232109;
    }

    public static final int top = 0x7f08056f;

    public static final int topPanel = 0x7f080570;

    public static final int torch = 0x7f080571;

    public static final int touch_outside = 0x7f080572;

    public static final int transition_current_scene = 0x7f080575;

    public static final int transition_layout_save = 0x7f080576;

    public static final int transition_position = 0x7f080577;

    public static final int transition_scene_layoutid_cache = 0x7f080578;

    public static final int transition_transform = 0x7f080579;

    public static final int transparency;
    static {
        // 2131232122 is 0x7f08057a, between transition_transform (0x7f080579) and
        // transparency_layout (0x7f08057b).
        transparency = 2131232122;
    }

    public static final int transparency_layout = 0x7f08057b;

    public static final int transparency_seekbar = 0x7f08057c;

    public static final int transparency_text = 0x7f08057d;

    public static final int transparency_title = 0x7f08057e;

    public static final int triangle = 0x7f08057f;

    public static final int tvAge;
    static {
        // 2131232128 is 0x7f080580, one after triangle (0x7f08057f); the tv fields that follow run
        // up to tvWordSpacing at 2131232180 (0x7f0805b4), with literals such as tvViewAll
        // (0x7f0805b3) in between.
        tvAge = 2131232128;
    }

    public static final int tvAlbum;
    static {
        tvAlbum = 2131232129;
    }

    public static final int tvBind;
    static {
        tvBind = 2131232130;
    }

    public static final int tvBlur;
    static {
        tvBlur = 2131232131;
    }

    public static final int tvCancel;
    static {
        tvCancel = 2131232132;
    }

    public static final int tvCollectTemplate = 0x7f080585;

    public static final int tvColor;
    static {
        tvColor = 2131232134;
    }

    public static final int tvColorText = 0x7f080587;

    public static final int tvCommonSize = 0x7f080588;

    public static final int tvConfirm = 0x7f080589;

    public static final int tvConfirmCrop;
    static {
        tvConfirmCrop = 2131232138;
    }

    public static final int tvContent;
    static {
        tvContent = 2131232139;
    }

    public static final int tvCopy;
    static {
        tvCopy = 2131232140;
    }

    public static final int tvCurve;
    static {
        tvCurve = 2131232141;
    }

    public static final int tvDefaultText;
    static {
        tvDefaultText = 2131232142;
    }

    public static final int tvDismiss;
    static {
        tvDismiss = 2131232143;
    }

    public static final int tvEditTrip = 0x7f080590;

    public static final int tvEffectText = 0x7f080591;

    public static final int tvFilterName;
    static {
        tvFilterName = 2131232146;
    }

    public static final int tvGallery;
    static {
        tvGallery = 2131232147;
    }

    public static final int tvGeneratingText = 0x7f080594;

    public static final int tvIntroduce;
    static {
        tvIntroduce = 2131232149;
    }

    public static final int tvInviteCode;
    static {
        tvInviteCode = 2131232150;
    }

    public static final int tvInviteCodeText = 0x7f080597;

    public static final int tvLogout;
    static {
        tvLogout = 2131232152;
    }

    public static final int tvMatting;
    static {
        tvMatting = 2131232153;
    }

    public static final int tvMosaic;
    static {
        tvMosaic = 2131232154;
    }

    public static final int tvName;
    static {
        tvName = 2131232155;
    }

    public static final int tvNickName;
    static {
        tvNickName = 2131232156;
    }

    public static final int tvPhotoAlbum;
    static {
        tvPhotoAlbum = 2131232157;
    }

    public static final int tvPhotoGallery;
    static {
        tvPhotoGallery = 2131232158;
    }

    public static final int tvProgress;
    static {
        tvProgress = 2131232159;
    }

    public static final int tvReceiveVipText = 0x7f0805a0;

    public static final int tvRight;
    static {
        tvRight = 2131232161;
    }

    public static final int tvRowSpacing;
    static {
        tvRowSpacing = 2131232162;
    }

    public static final int tvSearchHistory;
    static {
        tvSearchHistory = 2131232163;
    }

    public static final int tvSearchHistoryText = 0x7f0805a4;

    public static final int tvSeekBarValue;
    static {
        tvSeekBarValue = 2131232165;
    }

    public static final int tvSex;
    static {
        tvSex = 2131232166;
    }

    public static final int tvSize = 0x7f0805a7;

    public static final int tvSizeName;
    static {
        tvSizeName = 2131232168;
    }

    public static final int tvStraightLine;
    static {
        tvStraightLine = 2131232169;
    }

    public static final int tvTag;
    static {
        tvTag = 2131232170;
    }

    public static final int tvText1 = 0x7f0805ab;

    public static final int tvText2 = 0x7f0805ac;

    public static final int tvTextSizeText;
    static {
        tvTextSizeText = 2131232173;
    }

    public static final int tvTextTransparency = 0x7f0805ae;

    public static final int tvTitle;
    static {
        tvTitle = 2131232175;
    }

    public static final int tvTransparency;
    static {
        tvTransparency = 2131232176;
    }

    public static final int tvUserId;
    static {
        tvUserId = 2131232177;
    }

    public static final int tvVideoFinishTime = 0x7f0805b2;

    public static final int tvViewAll = 0x7f0805b3;

    public static final int tvWordSpacing;
    static {
        tvWordSpacing = 2131232180;
    }

    public static final int tv_ali_pay;
    static {
        tv_ali_pay = 2131232181;
    }

    public static final int tv_app_name = 0x7f0805b6;

    public static final int tv_app_new_version;
    static {
        tv_app_new_version = 2131232183;
    }

    public static final int tv_app_update;
    static {
        tv_app_update = 2131232184;
    }

    public static final int tv_app_version;
    static {
        tv_app_version = 2131232185;
    }

    public static final int tv_bind_account = 0x7f0805ba;

    public static final int tv_btn_first;
    static {
        tv_btn_first = 2131232187;
    }

    public static final int tv_btn_second;
    static {
        tv_btn_second = 2131232188;
    }

    public static final int tv_cancel;
    static {
        tv_cancel = 2131232189;
    }

    public static final int tv_checkout_login_type;
    static {
        tv_checkout_login_type = 2131232190;
    }

    public static final int tv_close;
    static {
        tv_close = 2131232191;
    }

    public static final int tv_confirm;
    static {
        tv_confirm = 2131232192;
    }

    public static final int tv_contact = 0x7f0805c1;

    public static final int tv_content;
    static {
        tv_content = 2131232194;
    }

    public static final int tv_current_account;
    static {
        tv_current_account = 2131232195;
    }

    public static final int tv_current_account_text = 0x7f0805c4;

    public static final int tv_desc;
    static {
        tv_desc = 2131232197;
    }

    public static final int tv_divider = 0x7f0805c6;

    public static final int tv_forget_password;
    static {
        tv_forget_password = 2131232199;
    }

    public static final int tv_get_validate_code;
    static {
        tv_get_validate_code = 2131232200;
    }

    public static final int tv_give_up;
    static {
        tv_give_up = 2131232201;
    }

    public static final int tv_item_name;
    static {
        tv_item_name = 2131232202;
    }

    public static final int tv_item_value;
    static {
        tv_item_value = 2131232203;
    }

    public static final int tv_last_used;
    static {
        tv_last_used = 2131232204;
    }

    public static final int tv_login;
    static {
        tv_login = 2131232205;
    }

    public static final int tv_material_name;
    static {
        tv_material_name = 2131232206;
    }

    public static final int tv_more_vip_privilege;
    static {
        tv_more_vip_privilege = 2131232207;
    }

    public static final int tv_name;
    static {
        tv_name = 2131232208;
    }

    public static final int tv_not_now;
    static {
        tv_not_now = 2131232209;
    }

    public static final int tv_other_options;
    static {
        tv_other_options = 2131232210;
    }

    public static final int tv_pay;
    static {
        tv_pay = 2131232211;
    }

    public static final int tv_pay_method = 0x7f0805d4;

    public static final int tv_photoLab = 0x7f0805d5;

    public static final int tv_pixabay;
    static {
        tv_pixabay = 2131232214;
    }

    public static final int tv_price;
    static {
        tv_price = 2131232215;
    }

    public static final int tv_rate;
    static {
        tv_rate = 2131232216;
    }

    public static final int tv_register;
    static {
        tv_register = 2131232217;
    }

    public static final int tv_report;
    static {
        tv_report = 2131232218;
    }

    public static final int tv_save;
    static {
        tv_save = 2131232219;
    }

    public static final int tv_tip;
    static {
        tv_tip = 2131232220;
    }

    public static final int tv_title;
    static {
        tv_title = 2131232221;
    }

    public static final int tv_tourist;
    static {
        tv_tourist = 2131232222;
    }

    public static final int tv_unregister_user;
    static {
        tv_unregister_user = 2131232223;
    }

    public static final int tv_update_info;
    static {
        tv_update_info = 2131232224;
    }

    /**
     * 0x7f0805e1 is 2131232225, between tv_update_info (2131232224) and tv_verification_code
     * (2131232226).
     */
    public static final int tv_uplock_prompt = 0x7f0805e1;

    public static final int tv_verification_code;
    static {
        tv_verification_code = 2131232226;
    }

    public static final int tv_version_name;
    static {
        tv_version_name = 2131232227;
    }

    public static final int tv_wx_pay;
    static {
        tv_wx_pay = 2131232228;
    }

    public static final int txt_150dpi;
    static {
        // 2131232229 is 0x7f0805e5, one above tv_wx_pay (2131232228); the txt_ run starts here and
        // keeps both forms interleaved.
        txt_150dpi = 2131232229;
    }

    public static final int txt_300dpi;
    static {
        txt_300dpi = 2131232230;
    }

    public static final int txt_72dpi;
    static {
        txt_72dpi = 2131232231;
    }

    public static final int txt_add_frame;
    static {
        txt_add_frame = 2131232232;
    }

    public static final int txt_add_text;
    static {
        txt_add_text = 2131232233;
    }

    public static final int txt_addwmk;
    static {
        txt_addwmk = 2131232234;
    }

    public static final int txt_advanced_painting;
    static {
        txt_advanced_painting = 2131232235;
    }

    public static final int txt_advanced_writing;
    static {
        txt_advanced_writing = 2131232236;
    }

    public static final int txt_agree_and_use;
    static {
        txt_agree_and_use = 2131232237;
    }

    public static final int txt_agreement_and_policy;
    static {
        txt_agreement_and_policy = 2131232238;
    }

    public static final int txt_ai_avatar;
    static {
        txt_ai_avatar = 2131232239;
    }

    /**
     * 0x7f0805f0 equals 2131232240, between txt_ai_avatar (2131232239) and txt_ai_make_policy
     * (2131232241).
     */
    public static final int txt_ai_creator_introduce = 0x7f0805f0;

    public static final int txt_ai_make_policy;
    static {
        txt_ai_make_policy = 2131232241;
    }

    public static final int txt_ai_matting_introduce = 0x7f0805f2;

    public static final int txt_ai_model;
    static {
        txt_ai_model = 2131232243;
    }

    public static final int txt_ai_painting;
    static {
        txt_ai_painting = 2131232244;
    }

    public static final int txt_ai_title;
    static {
        txt_ai_title = 2131232245;
    }

    public static final int txt_ai_writing;
    static {
        txt_ai_writing = 2131232246;
    }

    public static final int txt_album_item_title;
    static {
        txt_album_item_title = 2131232247;
    }

    public static final int txt_album_name;
    static {
        txt_album_name = 2131232248;
    }

    public static final int txt_algorithm_no;
    static {
        txt_algorithm_no = 2131232249;
    }

    public static final int txt_apply_generate;
    static {
        txt_apply_generate = 2131232250;
    }

    public static final int txt_appname;
    static {
        txt_appname = 2131232251;
    }

    public static final int txt_avatar_upload_photo;
    static {
        txt_avatar_upload_photo = 2131232252;
    }

    public static final int txt_avg_price;
    static {
        txt_avg_price = 2131232253;
    }

    public static final int txt_background;
    static {
        txt_background = 2131232255;
    }

    public static final int txt_backround_upload_photo;
    static {
        txt_backround_upload_photo = 2131232256;
    }

    public static final int txt_batch_copy;
    static {
        txt_batch_copy = 2131232257;
    }

    public static final int txt_batch_delete;
    static {
        txt_batch_delete = 2131232258;
    }

    public static final int txt_batch_rename;
    static {
        txt_batch_rename = 2131232259;
    }

    public static final int txt_become_spokesman;
    static {
        txt_become_spokesman = 2131232260;
    }

    public static final int txt_bend_switch;
    static {
        txt_bend_switch = 2131232261;
    }

    public static final int txt_bend_value;
    static {
        txt_bend_value = 2131232262;
    }

    public static final int txt_brandname;
    static {
        txt_brandname = 2131232263;
    }

    public static final int txt_buyer_number;
    static {
        txt_buyer_number = 2131232264;
    }

    public static final int txt_cancel;
    static {
        txt_cancel = 2131232265;
    }

    public static final int txt_cancel2;
    static {
        txt_cancel2 = 2131232266;
    }

    public static final int txt_canvas_size;
    static {
        txt_canvas_size = 2131232267;
    }

    public static final int txt_collects;
    static {
        txt_collects = 2131232268;
    }

    public static final int txt_commit_order;
    static {
        txt_commit_order = 2131232269;
    }

    public static final int txt_confirm;
    static {
        txt_confirm = 2131232270;
    }

    public static final int txt_confirm_buyer_number;
    static {
        txt_confirm_buyer_number = 2131232271;
    }

    public static final int txt_confirm_delete;
    static {
        txt_confirm_delete = 2131232272;
    }

    public static final int txt_contact_address;
    static {
        txt_contact_address = 2131232273;
    }

    public static final int txt_contact_name;
    static {
        txt_contact_name = 2131232274;
    }

    public static final int txt_content;
    static {
        txt_content = 2131232275;
    }

    public static final int txt_continue;
    static {
        txt_continue = 2131232276;
    }

    /**
     * 0x7f080615 is 2131232277, between txt_continue (2131232276) and txt_converted_predict_size
     * (2131232278).
     */
    public static final int txt_converted_info = 0x7f080615;

    public static final int txt_converted_predict_size;
    static {
        txt_converted_predict_size = 2131232278;
    }

    public static final int txt_converted_resolution;
    static {
        txt_converted_resolution = 2131232279;
    }

    public static final int txt_copy;
    static {
        txt_copy = 2131232280;
    }

    public static final int txt_copywriting_clear_prompt;
    static {
        txt_copywriting_clear_prompt = 2131232281;
    }

    public static final int txt_copywriting_random_prompt;
    static {
        txt_copywriting_random_prompt = 2131232282;
    }

    public static final int txt_create;
    static {
        txt_create = 2131232283;
    }

    public static final int txt_create_time;
    static {
        txt_create_time = 2131232284;
    }

    public static final int txt_crop;
    static {
        txt_crop = 2131232285;
    }

    public static final int txt_crop_ratio_16x9;
    static {
        txt_crop_ratio_16x9 = 2131232286;
    }

    public static final int txt_crop_ratio_2x3;
    static {
        txt_crop_ratio_2x3 = 2131232287;
    }

    public static final int txt_crop_ratio_3x2;
    static {
        txt_crop_ratio_3x2 = 2131232288;
    }

    public static final int txt_crop_ratio_3x4;
    static {
        txt_crop_ratio_3x4 = 2131232289;
    }

    public static final int txt_crop_ratio_4x3;
    static {
        txt_crop_ratio_4x3 = 2131232290;
    }

    public static final int txt_crop_ratio_9x16;
    static {
        txt_crop_ratio_9x16 = 2131232291;
    }

    public static final int txt_crop_ratio_boundfree;
    static {
        txt_crop_ratio_boundfree = 2131232292;
    }

    public static final int txt_crop_ratio_origin;
    static {
        txt_crop_ratio_origin = 2131232293;
    }

    public static final int txt_crop_ratio_square;
    static {
        txt_crop_ratio_square = 2131232294;
    }

    public static final int txt_daily_signin;
    static {
        txt_daily_signin = 2131232295;
    }

    public static final int txt_desc;
    static {
        txt_desc = 2131232296;
    }

    public static final int txt_desc1;
    static {
        txt_desc1 = 2131232297;
    }

    public static final int txt_desc2;
    static {
        txt_desc2 = 2131232298;
    }

    public static final int txt_design;
    static {
        txt_design = 2131232299;
    }

    public static final int txt_design_name;
    static {
        txt_design_name = 2131232300;
    }

    public static final int txt_dimen_detail;
    static {
        txt_dimen_detail = 2131232301;
    }

    public static final int txt_dimension;
    static {
        txt_dimension = 2131232302;
    }

    public static final int txt_drafts;
    static {
        txt_drafts = 2131232303;
    }

    public static final int txt_edit;
    static {
        txt_edit = 2131232304;
    }

    public static final int txt_edit_design;
    static {
        txt_edit_design = 2131232305;
    }

    public static final int txt_effect_text;
    static {
        txt_effect_text = 2131232306;
    }

    public static final int txt_email;
    static {
        txt_email = 2131232307;
    }

    public static final int txt_enterprise_vip;
    static {
        txt_enterprise_vip = 2131232308;
    }

    public static final int txt_erase;
    static {
        txt_erase = 2131232309;
    }

    public static final int txt_experience;
    static {
        txt_experience = 2131232311;
    }

    public static final int txt_extract;
    static {
        txt_extract = 2131232312;
    }

    /**
     * 0x7f080639 is 2131232313, between txt_extract (2131232312) and txt_failed_desc (2131232314).
     */
    public static final int txt_facebook = 0x7f080639;

    public static final int txt_failed_desc;
    static {
        txt_failed_desc = 2131232314;
    }

    public static final int txt_file_size;
    static {
        txt_file_size = 2131232315;
    }

    public static final int txt_filing_no;
    static {
        txt_filing_no = 2131232316;
    }

    public static final int txt_fixed_phone;
    static {
        txt_fixed_phone = 2131232317;
    }

    public static final int txt_forgo;
    static {
        txt_forgo = 2131232318;
    }

    public static final int txt_format_convert;
    static {
        txt_format_convert = 2131232319;
    }

    public static final int txt_found_objects_prompt;
    static {
        txt_found_objects_prompt = 2131232320;
    }

    public static final int txt_frame;
    static {
        txt_frame = 2131232321;
    }

    public static final int txt_frame_opacity_value;
    static {
        txt_frame_opacity_value = 2131232322;
    }

    public static final int txt_frame_width_value;
    static {
        txt_frame_width_value = 2131232323;
    }

    public static final int txt_free_desc;
    static {
        txt_free_desc = 2131232324;
    }

    public static final int txt_function_background;
    static {
        txt_function_background = 2131232325;
    }

    public static final int txt_function_bgframe;
    static {
        txt_function_bgframe = 2131232326;
    }

    public static final int txt_function_crop;
    static {
        txt_function_crop = 2131232327;
    }

    public static final int txt_function_label;
    static {
        txt_function_label = 2131232328;
    }

    public static final int txt_function_mark;
    static {
        txt_function_mark = 2131232329;
    }

    public static final int txt_function_photo;
    static {
        txt_function_photo = 2131232330;
    }

    public static final int txt_function_sticky;
    static {
        txt_function_sticky = 2131232331;
    }

    public static final int txt_function_template;
    static {
        txt_function_template = 2131232332;
    }

    public static final int txt_function_text;
    static {
        txt_function_text = 2131232333;
    }

    public static final int txt_function_watermark;
    static {
        txt_function_watermark = 2131232334;
    }

    public static final int txt_go_import;
    static {
        txt_go_import = 2131232335;
    }

    public static final int txt_got_it;
    static {
        txt_got_it = 2131232336;
    }

    public static final int txt_grid_splice_tab;
    static {
        txt_grid_splice_tab = 2131232337;
    }

    public static final int txt_h5;
    static {
        txt_h5 = 2131232338;
    }

    /**
     * 0x7f080653 is 2131232339, between txt_h5 (2131232338) and txt_hd_vip_desc (2131232340);
     * txt_ht_vip_desc below is 0x7f080655, which is 2131232341.
     */
    public static final int txt_hd_pay_desc = 0x7f080653;

    public static final int txt_hd_vip_desc;
    static {
        txt_hd_vip_desc = 2131232340;
    }

    public static final int txt_ht_vip_desc = 0x7f080655;

    public static final int txt_idphoto;
    static {
        txt_idphoto = 2131232342;
    }

    public static final int txt_image;
    static {
        txt_image = 2131232343;
    }

    public static final int txt_image_edit_desc;
    static {
        txt_image_edit_desc = 2131232344;
    }

    public static final int txt_image_edit_introduce = 0x7f080659;

    public static final int txt_import;
    static {
        txt_import = 2131232346;
    }

    public static final int txt_inpaint;
    static {
        txt_inpaint = 2131232347;
    }

    public static final int txt_inspiration;
    static {
        txt_inspiration = 2131232348;
    }

    public static final int txt_instagram = 0x7f08065d;

    public static final int txt_introduce;
    static {
        txt_introduce = 2131232350;
    }

    public static final int txt_invite;
    static {
        txt_invite = 2131232351;
    }

    public static final int txt_invite_code;
    static {
        txt_invite_code = 2131232352;
    }

    public static final int txt_item_mark;
    static {
        txt_item_mark = 2131232353;
    }

    public static final int txt_jpeg;
    static {
        txt_jpeg = 2131232354;
    }

    public static final int txt_keyword;
    static {
        txt_keyword = 2131232355;
    }

    public static final int txt_make;
    static {
        txt_make = 2131232356;
    }

    public static final int txt_make_ai_avatar;
    static {
        txt_make_ai_avatar = 2131232357;
    }

    public static final int txt_make_video_text;
    static {
        txt_make_video_text = 2131232358;
    }

    public static final int txt_manual_matting;
    static {
        txt_manual_matting = 2131232359;
    }

    public static final int txt_mark;
    static {
        txt_mark = 2131232360;
    }

    public static final int txt_material_collect;
    static {
        txt_material_collect = 2131232361;
    }

    public static final int txt_matting;
    static {
        txt_matting = 2131232362;
    }

    public static final int txt_matting_discard;
    static {
        txt_matting_discard = 2131232363;
    }

    public static final int txt_matting_eraser;
    static {
        txt_matting_eraser = 2131232364;
    }

    public static final int txt_matting_keep;
    static {
        txt_matting_keep = 2131232365;
    }

    public static final int txt_matting_redo;
    static {
        txt_matting_redo = 2131232366;
    }

    public static final int txt_matting_repair;
    static {
        txt_matting_repair = 2131232367;
    }

    public static final int txt_matting_undo;
    static {
        txt_matting_undo = 2131232368;
    }

    public static final int txt_max_dim_prompt;
    static {
        txt_max_dim_prompt = 2131232369;
    }

    public static final int txt_media_selection_album_category_name;
    static {
        txt_media_selection_album_category_name = 2131232370;
    }

    public static final int txt_merchantname;
    static {
        txt_merchantname = 2131232371;
    }

    public static final int txt_mine;
    static {
        txt_mine = 2131232372;
    }

    public static final int txt_mini_program;
    static {
        txt_mini_program = 2131232373;
    }

    public static final int txt_mm_unit;
    static {
        txt_mm_unit = 2131232374;
    }

    public static final int txt_mobile_phone;
    static {
        txt_mobile_phone = 2131232375;
    }

    public static final int txt_modify_dimension;
    static {
        txt_modify_dimension = 2131232376;
    }

    /**
     * 0x7f080679 equals 2131232377, between txt_modify_dimension (2131232376) and
     * txt_moment_material (2131232378).
     */
    public static final int txt_modify_format = 0x7f080679;

    public static final int txt_moment_material;
    static {
        txt_moment_material = 2131232378;
    }

    public static final int txt_more;
    static {
        txt_more = 2131232379;
    }

    public static final int txt_move_or_zoom;
    static {
        txt_move_or_zoom = 2131232380;
    }

    public static final int txt_multi_page;
    static {
        txt_multi_page = 2131232381;
    }

    public static final int txt_multi_photo_edit_image;
    static {
        txt_multi_photo_edit_image = 2131232382;
    }

    public static final int txt_multi_photo_edit_text;
    static {
        txt_multi_photo_edit_text = 2131232383;
    }

    public static final int txt_name;
    static {
        txt_name = 2131232384;
    }

    public static final int txt_next;
    static {
        txt_next = 2131232385;
    }

    public static final int txt_num;
    static {
        txt_num = 2131232386;
    }

    public static final int txt_official_account;
    static {
        txt_official_account = 2131232387;
    }

    public static final int txt_ok;
    static {
        txt_ok = 2131232388;
    }

    public static final int txt_open_vip;
    static {
        txt_open_vip = 2131232389;
    }

    public static final int txt_origin_image;
    static {
        txt_origin_image = 2131232390;
    }

    public static final int txt_page_num;
    static {
        txt_page_num = 2131232391;
    }

    public static final int txt_painting_clear_prompt;
    static {
        txt_painting_clear_prompt = 2131232392;
    }

    public static final int txt_painting_inspiration;
    static {
        txt_painting_inspiration = 2131232393;
    }

    public static final int txt_painting_quota;
    static {
        txt_painting_quota = 2131232394;
    }

    public static final int txt_painting_random_prompt;
    static {
        txt_painting_random_prompt = 2131232395;
    }

    public static final int txt_pay;
    static {
        txt_pay = 2131232396;
    }

    public static final int txt_pay_desc;
    static {
        txt_pay_desc = 2131232397;
    }

    public static final int txt_pay_price;
    static {
        txt_pay_price = 2131232398;
    }

    public static final int txt_pc_web;
    static {
        txt_pc_web = 2131232399;
    }

    public static final int txt_person_mark;
    static {
        txt_person_mark = 2131232400;
    }

    public static final int txt_person_number;
    static {
        txt_person_number = 2131232401;
    }

    public static final int txt_person_use_only;
    static {
        txt_person_use_only = 2131232402;
    }

    public static final int txt_personal_vip;
    static {
        txt_personal_vip = 2131232403;
    }

    public static final int txt_photo2cartoon;
    static {
        txt_photo2cartoon = 2131232404;
    }

    public static final int txt_photo2cartoon_upload_photo;
    static {
        txt_photo2cartoon_upload_photo = 2131232405;
    }

    public static final int txt_photo_crop_ratio_16x9;
    static {
        txt_photo_crop_ratio_16x9 = 2131232406;
    }

    public static final int txt_photo_crop_ratio_2x3;
    static {
        txt_photo_crop_ratio_2x3 = 2131232407;
    }

    public static final int txt_photo_crop_ratio_3x2;
    static {
        txt_photo_crop_ratio_3x2 = 2131232408;
    }

    public static final int txt_photo_crop_ratio_3x4;
    static {
        txt_photo_crop_ratio_3x4 = 2131232409;
    }

    public static final int txt_photo_crop_ratio_4x3;
    static {
        txt_photo_crop_ratio_4x3 = 2131232410;
    }

    public static final int txt_photo_crop_ratio_9x16;
    static {
        txt_photo_crop_ratio_9x16 = 2131232411;
    }

    public static final int txt_photo_crop_ratio_boundfree;
    static {
        txt_photo_crop_ratio_boundfree = 2131232412;
    }

    public static final int txt_photo_crop_ratio_origin;
    static {
        txt_photo_crop_ratio_origin = 2131232413;
    }

    public static final int txt_photo_crop_ratio_square;
    static {
        txt_photo_crop_ratio_square = 2131232414;
    }

    /**
     * 0x7f08069f is 2131232415, between txt_photo_crop_ratio_square (2131232414) and
     * txt_photo_item2_number (2131232416).
     */
    public static final int txt_photo_info = 0x7f08069f;

    public static final int txt_photo_item2_number;
    static {
        txt_photo_item2_number = 2131232416;
    }

    public static final int txt_photo_item4_edit_text;
    static {
        txt_photo_item4_edit_text = 2131232417;
    }

    public static final int txt_photo_list;
    static {
        txt_photo_list = 2131232418;
    }

    public static final int txt_photo_number;
    static {
        txt_photo_number = 2131232419;
    }

    public static final int txt_photo_resolution;
    static {
        txt_photo_resolution = 2131232420;
    }

    public static final int txt_photo_selection_desc;
    static {
        txt_photo_selection_desc = 2131232421;
    }

    public static final int txt_photo_selection_upload_desc;
    static {
        txt_photo_selection_upload_desc = 2131232422;
    }

    public static final int txt_photo_size;
    static {
        txt_photo_size = 2131232423;
    }

    public static final int txt_photo_transform_confirm;
    static {
        txt_photo_transform_confirm = 2131232424;
    }

    public static final int txt_png;
    static {
        txt_png = 2131232425;
    }

    public static final int txt_policy_cancel;
    static {
        txt_policy_cancel = 2131232426;
    }

    public static final int txt_policy_content;
    static {
        txt_policy_content = 2131232427;
    }

    public static final int txt_policy_title;
    static {
        txt_policy_title = 2131232428;
    }

    public static final int txt_poster;
    static {
        txt_poster = 2131232429;
    }

    public static final int txt_poster_splice_tab;
    static {
        txt_poster_splice_tab = 2131232430;
    }

    public static final int txt_preview;
    static {
        txt_preview = 2131232431;
    }

    public static final int txt_price;
    static {
        txt_price = 2131232432;
    }

    public static final int txt_privacy_desc;
    static {
        txt_privacy_desc = 2131232433;
    }

    public static final int txt_privacy_policy;
    static {
        txt_privacy_policy = 2131232434;
    }

    public static final int txt_privary_policy;
    static {
        txt_privary_policy = 2131232435;
    }

    public static final int txt_process_desc;
    static {
        txt_process_desc = 2131232436;
    }

    public static final int txt_processing;
    static {
        txt_processing = 2131232437;
    }

    public static final int txt_product_desc;
    static {
        txt_product_desc = 2131232438;
    }

    public static final int txt_product_desc2;
    static {
        txt_product_desc2 = 2131232439;
    }

    public static final int txt_profession_desc;
    static {
        txt_profession_desc = 2131232440;
    }

    public static final int txt_prompt;
    static {
        txt_prompt = 2131232441;
    }

    public static final int txt_px_unit;
    static {
        txt_px_unit = 2131232442;
    }

    public static final int txt_qq;
    static {
        txt_qq = 2131232443;
    }

    public static final int txt_question;
    static {
        txt_question = 2131232444;
    }

    public static final int txt_quota;
    static {
        txt_quota = 2131232445;
    }

    public static final int txt_quota_desc;
    static {
        txt_quota_desc = 2131232446;
    }

    public static final int txt_radius_value;
    static {
        txt_radius_value = 2131232447;
    }

    public static final int txt_ratio_16x9;
    static {
        txt_ratio_16x9 = 2131232448;
    }

    public static final int txt_ratio_2x3;
    static {
        txt_ratio_2x3 = 2131232449;
    }

    public static final int txt_ratio_3x2;
    static {
        txt_ratio_3x2 = 2131232450;
    }

    public static final int txt_ratio_3x4;
    static {
        txt_ratio_3x4 = 2131232451;
    }

    public static final int txt_ratio_4x3;
    static {
        txt_ratio_4x3 = 2131232452;
    }

    public static final int txt_ratio_9x16;
    static {
        txt_ratio_9x16 = 2131232453;
    }

    public static final int txt_ratio_boundfree;
    static {
        txt_ratio_boundfree = 2131232454;
    }

    public static final int txt_ratio_origin;
    static {
        txt_ratio_origin = 2131232455;
    }

    public static final int txt_ratio_square;
    static {
        txt_ratio_square = 2131232456;
    }

    public static final int txt_recent;
    static {
        txt_recent = 2131232457;
    }

    public static final int txt_redo;
    static {
        txt_redo = 2131232458;
    }

    public static final int txt_referece_similarity_name;
    static {
        txt_referece_similarity_name = 2131232459;
    }

    public static final int txt_reference_mode;
    static {
        txt_reference_mode = 2131232460;
    }

    public static final int txt_remaining_num;
    static {
        txt_remaining_num = 2131232461;
    }

    public static final int txt_remake;
    static {
        txt_remake = 2131232462;
    }

    public static final int txt_repair;
    static {
        txt_repair = 2131232463;
    }

    public static final int txt_reset;
    static {
        txt_reset = 2131232464;
    }

    public static final int txt_restore;
    static {
        txt_restore = 2131232465;
    }

    public static final int txt_round_corner;
    static {
        txt_round_corner = 2131232466;
    }

    public static final int txt_save;
    static {
        txt_save = 2131232467;
    }

    public static final int txt_save_album;
    static {
        txt_save_album = 2131232468;
    }

    public static final int txt_save_all;
    static {
        txt_save_all = 2131232469;
    }

    public static final int txt_saveshare_design;
    static {
        txt_saveshare_design = 2131232470;
    }

    public static final int txt_scribble_mark;
    static {
        txt_scribble_mark = 2131232471;
    }

    public static final int txt_sd_desc;
    static {
        txt_sd_desc = 2131232472;
    }

    public static final int txt_sd_free_matting_desc;
    static {
        txt_sd_free_matting_desc = 2131232473;
    }

    public static final int txt_search_history_title;
    static {
        txt_search_history_title = 2131232474;
    }

    /**
     * 0x7f0806db is 2131232475, between txt_search_history_title (2131232474) and txt_select_all
     * (2131232476).
     */
    public static final int txt_select = 0x7f0806db;

    public static final int txt_select_all;
    static {
        txt_select_all = 2131232476;
    }

    public static final int txt_select_all_objects;
    static {
        txt_select_all_objects = 2131232477;
    }

    public static final int txt_selector;
    static {
        txt_selector = 2131232478;
    }

    public static final int txt_send_feedback;
    static {
        txt_send_feedback = 2131232479;
    }

    public static final int txt_skip;
    static {
        txt_skip = 2131232480;
    }

    public static final int txt_space_already_used;
    static {
        txt_space_already_used = 2131232481;
    }

    public static final int txt_space_capacity;
    static {
        txt_space_capacity = 2131232482;
    }

    public static final int txt_space_upgrade;
    static {
        txt_space_upgrade = 2131232483;
    }

    public static final int txt_spokesman_content;
    static {
        txt_spokesman_content = 2131232484;
    }

    /**
     * 0x7f0806e5 is 2131232485, between txt_spokesman_content (2131232484) and txt_start_design
     * (2131232486).
     */
    public static final int txt_start_convert = 0x7f0806e5;

    public static final int txt_start_design;
    static {
        txt_start_design = 2131232486;
    }

    public static final int txt_sticker;
    static {
        txt_sticker = 2131232487;
    }

    public static final int txt_stroke;
    static {
        txt_stroke = 2131232488;
    }

    public static final int txt_stroke_switch;
    static {
        txt_stroke_switch = 2131232489;
    }

    public static final int txt_stroke_width_value;
    static {
        txt_stroke_width_value = 2131232490;
    }

    public static final int txt_style_name;
    static {
        txt_style_name = 2131232491;
    }

    public static final int txt_switch;
    static {
        txt_switch = 2131232492;
    }

    public static final int txt_tag_name;
    static {
        txt_tag_name = 2131232493;
    }

    public static final int txt_take_hour_desc;
    static {
        txt_take_hour_desc = 2131232494;
    }

    public static final int txt_template;
    static {
        txt_template = 2131232495;
    }

    public static final int txt_template_text_edit_confirm;
    static {
        txt_template_text_edit_confirm = 2131232496;
    }

    public static final int txt_terms_of_use;
    static {
        txt_terms_of_use = 2131232497;
    }

    public static final int txt_text_mark;
    static {
        txt_text_mark = 2131232498;
    }

    public static final int txt_thickness_value;
    static {
        txt_thickness_value = 2131232499;
    }

    /**
     * 0x7f0806f4 equals 2131232500, between txt_thickness_value (2131232499) and txt_title
     * (2131232501).
     */
    public static final int txt_tiktok = 0x7f0806f4;

    public static final int txt_title;
    static {
        txt_title = 2131232501;
    }

    public static final int txt_toolbox;
    static {
        txt_toolbox = 2131232502;
    }

    public static final int txt_undo;
    static {
        txt_undo = 2131232503;
    }

    public static final int txt_undo_template_edit_discard;
    static {
        txt_undo_template_edit_discard = 2131232504;
    }

    public static final int txt_unit_name;
    static {
        txt_unit_name = 2131232505;
    }

    public static final int txt_unlock;
    static {
        txt_unlock = 2131232506;
    }

    public static final int txt_upload;
    static {
        txt_upload = 2131232507;
    }

    public static final int txt_use;
    static {
        txt_use = 2131232508;
    }

    public static final int txt_useful_date;
    static {
        txt_useful_date = 2131232509;
    }

    public static final int txt_user_agreement;
    static {
        txt_user_agreement = 2131232510;
    }

    public static final int txt_user_agreement_cancel;
    static {
        txt_user_agreement_cancel = 2131232511;
    }

    public static final int txt_user_agreement_content;
    static {
        txt_user_agreement_content = 2131232512;
    }

    public static final int txt_user_agreement_title;
    static {
        txt_user_agreement_title = 2131232513;
    }

    public static final int txt_username;
    static {
        txt_username = 2131232514;
    }

    public static final int txt_video;
    static {
        txt_video = 2131232515;
    }

    public static final int txt_video_finish_time;
    static {
        txt_video_finish_time = 2131232516;
    }

    public static final int txt_video_generate_desc;
    static {
        txt_video_generate_desc = 2131232517;
    }

    public static final int txt_view_all;
    static {
        txt_view_all = 2131232518;
    }

    public static final int txt_vip;
    static {
        txt_vip = 2131232520;
    }

    public static final int txt_vip_agreement;
    static {
        txt_vip_agreement = 2131232521;
    }

    public static final int txt_vip_description;
    static {
        txt_vip_description = 2131232522;
    }

    public static final int txt_vip_discount_countdown;
    static {
        txt_vip_discount_countdown = 2131232523;
    }

    public static final int txt_vip_discount_desc;
    static {
        txt_vip_discount_desc = 2131232524;
    }

    public static final int txt_vip_discount_more;
    static {
        txt_vip_discount_more = 2131232525;
    }

    public static final int txt_vip_discount_remaining_time_hour;
    static {
        txt_vip_discount_remaining_time_hour = 2131232526;
    }

    public static final int txt_vip_discount_remaining_time_minute;
    static {
        txt_vip_discount_remaining_time_minute = 2131232527;
    }

    public static final int txt_vip_discount_remaining_time_second;
    static {
        txt_vip_discount_remaining_time_second = 2131232528;
    }

    public static final int txt_vip_discount_use;
    static {
        txt_vip_discount_use = 2131232529;
    }

    public static final int txt_vip_discount_value;
    static {
        txt_vip_discount_value = 2131232530;
    }

    public static final int txt_vip_open_more;
    static {
        txt_vip_open_more = 2131232531;
    }

    public static final int txt_vip_open_upgrade;
    static {
        txt_vip_open_upgrade = 2131232532;
    }

    public static final int txt_vip_price;
    static {
        txt_vip_price = 2131232533;
    }

    public static final int txt_vip_rights;
    static {
        txt_vip_rights = 2131232534;
    }

    public static final int txt_vip_title;
    static {
        txt_vip_title = 2131232535;
    }

    public static final int txt_watermark_content_addmore;
    static {
        txt_watermark_content_addmore = 2131232536;
    }

    public static final int txt_watermark_content_canceladd;
    static {
        txt_watermark_content_canceladd = 2131232537;
    }

    public static final int txt_watermark_crisscross_value;
    static {
        txt_watermark_crisscross_value = 2131232538;
    }

    public static final int txt_watermark_edit_content;
    static {
        txt_watermark_edit_content = 2131232539;
    }

    public static final int txt_watermark_edit_style;
    static {
        txt_watermark_edit_style = 2131232540;
    }

    public static final int txt_watermark_edit_tile;
    static {
        txt_watermark_edit_tile = 2131232541;
    }

    public static final int txt_watermark_opacity_value;
    static {
        txt_watermark_opacity_value = 2131232542;
    }

    public static final int txt_watermark_rotate_value;
    static {
        txt_watermark_rotate_value = 2131232543;
    }

    public static final int txt_watermark_scale_value;
    static {
        txt_watermark_scale_value = 2131232544;
    }

    public static final int txt_watermark_spacing_value;
    static {
        txt_watermark_spacing_value = 2131232545;
    }

    public static final int txt_watermark_tile_switch;
    static {
        txt_watermark_tile_switch = 2131232546;
    }

    public static final int txt_website;
    static {
        txt_website = 2131232547;
    }

    public static final int txt_wechat;
    static {
        txt_wechat = 2131232548;
    }

    public static final int txt_wenan;
    static {
        txt_wenan = 2131232549;
    }

    public static final int txt_wenan_content;
    static {
        txt_wenan_content = 2131232550;
    }

    public static final int txt_works;
    static {
        txt_works = 2131232551;
    }

    public static final int txt_writing_quota;
    static {
        // 2131232552 is 0x7f080728, the last txt_ value. The next field, unchecked, is the literal
        // 0x7f080737, so consecutive fields here are fifteen apart in value.
        txt_writing_quota = 2131232552;
    }

    public static final int unchecked = 0x7f080737;

    public static final int uniform = 0x7f080738;

    public static final int unlabeled = 0x7f080739;

    public static final int up = 0x7f08073a;

    public static final int upush_notification1 = 0x7f08073b;

    public static final int upush_notification2 = 0x7f08073c;

    public static final int vertical = 0x7f080748;

    public static final int video = 0x7f080749;

    public static final int viewColor;
    static {
        // 2131232586 is 0x7f08074a, one above video (0x7f080749); the view fields below run
        // through 0x7f08074d.
        viewColor = 2131232586;
    }

    public static final int viewPager;
    static {
        viewPager = 2131232587;
    }

    public static final int viewSeat;
    static {
        viewSeat = 2131232588;
    }

    public static final int viewTexture;
    static {
        viewTexture = 2131232589;
    }

    public static final int view_bend_disable;
    static {
        // 2131232591 is 0x7f08074f, one below the literal view_bottom (0x7f080750).
        view_bend_disable = 2131232591;
    }

    public static final int view_bottom = 0x7f080750;

    public static final int view_canvas_empty;
    static {
        view_canvas_empty = 2131232593;
    }

    public static final int view_center_line = 0x7f080752;

    public static final int view_color_value;
    static {
        view_color_value = 2131232595;
    }

    public static final int view_content_disable;
    static {
        view_content_disable = 2131232596;
    }

    public static final int view_divide1;
    static {
        view_divide1 = 2131232597;
    }

    public static final int view_divide2;
    static {
        view_divide2 = 2131232598;
    }

    public static final int view_divide3;
    static {
        view_divide3 = 2131232599;
    }

    public static final int view_enterprise_underline;
    static {
        view_enterprise_underline = 2131232600;
    }

    public static final int view_first_circle;
    static {
        view_first_circle = 2131232601;
    }

    public static final int view_fourth_circle;
    static {
        view_fourth_circle = 2131232602;
    }

    public static final int view_highlight_anim;
    static {
        view_highlight_anim = 2131232603;
    }

    public static final int view_image_edit_anim_mask;
    static {
        view_image_edit_anim_mask = 2131232604;
    }

    public static final int view_image_edit_frame;
    static {
        view_image_edit_frame = 2131232605;
    }

    public static final int view_line;
    static {
        view_line = 2131232606;
    }

    public static final int view_line0;
    static {
        view_line0 = 2131232607;
    }

    public static final int view_line1;
    static {
        view_line1 = 2131232608;
    }

    public static final int view_line2;
    static {
        view_line2 = 2131232609;
    }

    public static final int view_line3;
    static {
        view_line3 = 2131232610;
    }

    public static final int view_line4;
    static {
        view_line4 = 2131232611;
    }

    public static final int view_line5;
    static {
        view_line5 = 2131232612;
    }

    public static final int view_line6;
    static {
        view_line6 = 2131232613;
    }

    public static final int view_line7;
    static {
        view_line7 = 2131232614;
    }

    public static final int view_multi_photo_edit_anim_mask;
    static {
        view_multi_photo_edit_anim_mask = 2131232615;
    }

    public static final int view_offset_helper = 0x7f080768;

    public static final int view_personal_underline;
    static {
        view_personal_underline = 2131232617;
    }

    public static final int view_photo_item2_select_box;
    static {
        view_photo_item2_select_box = 2131232618;
    }

    public static final int view_photo_item3_select_box;
    static {
        view_photo_item3_select_box = 2131232619;
    }

    /**
     * 0x7f08076c is 2131232620, between view_photo_item3_select_box (2131232619) and
     * view_photo_item4_select_box (2131232621).
     */
    public static final int view_photo_item4_mask = 0x7f08076c;

    public static final int view_photo_item4_select_box;
    static {
        view_photo_item4_select_box = 2131232621;
    }

    public static final int view_photo_select_box;
    static {
        view_photo_select_box = 2131232622;
    }

    public static final int view_photo_style_select_box;
    static {
        view_photo_style_select_box = 2131232623;
    }

    public static final int view_placeholder;
    static {
        view_placeholder = 2131232624;
    }

    public static final int view_second_circle;
    static {
        view_second_circle = 2131232625;
    }

    public static final int view_select_box;
    static {
        view_select_box = 2131232626;
    }

    public static final int view_selected;
    static {
        view_selected = 2131232627;
    }

    public static final int view_set_radio_disable;
    static {
        view_set_radio_disable = 2131232628;
    }

    public static final int view_stroke_disable;
    static {
        view_stroke_disable = 2131232629;
    }

    public static final int view_style_select_box;
    static {
        view_style_select_box = 2131232630;
    }

    public static final int view_tag_bg;
    static {
        view_tag_bg = 2131232631;
    }

    public static final int view_third_circle;
    static {
        view_third_circle = 2131232632;
    }

    public static final int view_tile_edit_disable;
    static {
        view_tile_edit_disable = 2131232633;
    }

    public static final int view_tree_lifecycle_owner = 0x7f08077a;

    public static final int view_tree_saved_state_registry_owner = 0x7f08077b;

    public static final int view_tree_view_model_store_owner = 0x7f08077c;

    public static final int view_watermark_template_select_box;
    static {
        // 2131232637 is 0x7f08077d, after view_tree_view_model_store_owner (0x7f08077c);
        // viewpagerBanner then takes 0x7f08077e, before visible at 0x7f08077f.
        view_watermark_template_select_box = 2131232637;
    }

    public static final int viewpagerBanner;
    static {
        viewpagerBanner = 2131232638;
    }

    public static final int visible = 0x7f08077f;

    public static final int visible_removing_fragment_view_tag = 0x7f080780;

    public static final int vp_image_content;
    static {
        // 2131232641 is 0x7f080781, after visible_removing_fragment_view_tag (0x7f080780). The vp_
        // fields run one at a time to vp_vip_detail at 2131232648 (0x7f080788), just before
        // wallpaperEmptyPageView at 0x7f080789.
        vp_image_content = 2131232641;
    }

    public static final int vp_main_content;
    static {
        vp_main_content = 2131232642;
    }

    public static final int vp_painting_content;
    static {
        vp_painting_content = 2131232643;
    }

    public static final int vp_preview_content;
    static {
        vp_preview_content = 2131232644;
    }

    public static final int vp_record_content;
    static {
        vp_record_content = 2131232645;
    }

    public static final int vp_space_content;
    static {
        vp_space_content = 2131232646;
    }

    public static final int vp_video_content;
    static {
        vp_video_content = 2131232647;
    }

    public static final int vp_vip_detail;
    static {
        vp_vip_detail = 2131232648;
    }

    public static final int wallpaperEmptyPageView = 0x7f080789;

    public static final int wallpaperListLayout;
    static {
        wallpaperListLayout = 2131232650;
    }

    public static final int wallpaperSmartRefreshLayout;
    static {
        wallpaperSmartRefreshLayout = 2131232651;
    }

    public static final int webv_content;
    static {
        // 2131232653 is 0x7f08078d; webv_h5_preview below is 0x7f08078e, followed by the literal
        // white at 0x7f08078f.
        webv_content = 2131232653;
    }

    public static final int webv_h5_preview;
    static {
        webv_h5_preview = 2131232654;
    }

    public static final int white = 0x7f08078f;

    public static final int white_line;
    static {
        white_line = 2131232656;
    }

    public static final int withinBounds = 0x7f080792;

    public static final int wordTemplateRefreshLayout;
    static {
        // 2131232659 is 0x7f080793, between withinBounds (0x7f080792) and wrap (0x7f080794).
        wordTemplateRefreshLayout = 2131232659;
    }

    public static final int wrap = 0x7f080794;

    public static final int wrap_content = 0x7f080795;

    public static final int year;
    static {
        // 2131232662 is 0x7f080796, the last value assigned in a static block, between
        // wrap_content (0x7f080795) and zero_corner_chip (0x7f080797). Reading this field from
        // another class triggers initialization of R$id, which runs every static block above it
        // first.
        year = 2131232662;
    }

    public static final int zero_corner_chip = 0x7f080797;

    /**
     * This last field holds 0x7f080798, or 2131232664 in decimal. Reading it from another class
     * does not trigger class initialization, because a constant variable is copied into the reader
     * at compile time.
     */
    public static final int zoom = 0x7f080798;

    /**
     * Private and empty, this constructor stops code outside the class from creating instances,
     * which would carry no per-instance state anyway.
     */
    private R$id() {
    }
}
