package com.zaldalix.flimme;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class animator {
        public static final int enter_event=0x7f050000;
        public static final int enter_home=0x7f050001;
        public static final int exit_event=0x7f050002;
        public static final int exit_home=0x7f050003;
    }
    public static final class array {
        public static final int pref_abc_mode_name=0x7f090000;
        public static final int pref_abc_mode_value=0x7f090001;
        public static final int pref_bitrate_name=0x7f090002;
        public static final int pref_bitrate_value=0x7f090003;
    }
    public static final class attr {
        public static final int border=0x7f010000;
        public static final int border_color=0x7f010001;
        public static final int border_width=0x7f010002;
        public static final int circularImageViewStyle=0x7f010008;
        public static final int selector=0x7f010003;
        public static final int selector_color=0x7f010004;
        public static final int selector_stroke_color=0x7f010005;
        public static final int selector_stroke_width=0x7f010006;
        public static final int shadow=0x7f010007;
    }
    public static final class color {
        /**  In app colors 
         */
        public static final int black=0x7f0a0000;
        public static final int colorAccent=0x7f0a0001;
        public static final int colorPrimary=0x7f0a0002;
        public static final int colorPrimaryDark=0x7f0a0003;
        public static final int flimme=0x7f0a0004;
        public static final int light_green=0x7f0a0005;
        public static final int light_red=0x7f0a0006;
        public static final int transparent_black=0x7f0a0007;
    }
    public static final class dimen {
        /**  Default screen margins, per the Android Design guidelines. 
         */
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int ab_bottom_solid_flimme_theme=0x7f020000;
        public static final int ab_solid_flimme_theme=0x7f020001;
        public static final int ab_stacked_solid_flimme_theme=0x7f020002;
        public static final int ab_transparent_flimme_theme=0x7f020003;
        public static final int bildmarke_flimme=0x7f020004;
        public static final int btn_cab_done_default_flimme_theme=0x7f020005;
        public static final int btn_cab_done_flimme_theme=0x7f020006;
        public static final int btn_cab_done_focused_flimme_theme=0x7f020007;
        public static final int btn_cab_done_pressed_flimme_theme=0x7f020008;
        public static final int buttonshape_intro_login_selected=0x7f020009;
        public static final int buttonshape_intro_login_selector=0x7f02000a;
        public static final int buttonshape_intro_login_unselected=0x7f02000b;
        public static final int buttonshape_intro_sign_up_selected=0x7f02000c;
        public static final int buttonshape_intro_sign_up_selector=0x7f02000d;
        public static final int buttonshape_intro_sign_up_unselected=0x7f02000e;
        public static final int buttonshape_primary_bordered_negative_selected=0x7f02000f;
        public static final int buttonshape_primary_bordered_negative_selector=0x7f020010;
        public static final int buttonshape_primary_bordered_negative_unselected=0x7f020011;
        public static final int buttonshape_primary_bordered_selected=0x7f020012;
        public static final int buttonshape_primary_bordered_selector=0x7f020013;
        public static final int buttonshape_primary_bordered_unselected=0x7f020014;
        public static final int cab_background_bottom_flimme_theme=0x7f020015;
        public static final int cab_background_top_flimme_theme=0x7f020016;
        public static final int concert=0x7f020017;
        public static final int edit_text_blank=0x7f020018;
        public static final int event_default_bg=0x7f020019;
        public static final int event_info_box=0x7f02001a;
        public static final int ic_launcher=0x7f02001b;
        public static final int list_focused_flimme_theme=0x7f02001c;
        public static final int list_pressed_flimme_theme=0x7f02001d;
        public static final int menu_dropdown_panel_flimme_theme=0x7f02001e;
        public static final int progress_bg_flimme_theme=0x7f02001f;
        public static final int progress_horizontal_flimme_theme=0x7f020020;
        public static final int progress_primary_flimme_theme=0x7f020021;
        public static final int progress_secondary_flimme_theme=0x7f020022;
        public static final int roundedshape=0x7f020023;
        public static final int shape_viewer_count_left=0x7f020024;
        public static final int shape_viewer_count_right=0x7f020025;
        public static final int spinner_ab_default_flimme_theme=0x7f020026;
        public static final int spinner_ab_disabled_flimme_theme=0x7f020027;
        public static final int spinner_ab_focused_flimme_theme=0x7f020028;
        public static final int spinner_ab_pressed_flimme_theme=0x7f020029;
        public static final int spinner_background_ab_flimme_theme=0x7f02002a;
        public static final int tab_indicator_ab_flimme_theme=0x7f02002b;
        public static final int tab_selected_flimme_theme=0x7f02002c;
        public static final int tab_selected_focused_flimme_theme=0x7f02002d;
        public static final int tab_selected_pressed_flimme_theme=0x7f02002e;
        public static final int tab_unselected_flimme_theme=0x7f02002f;
        public static final int tab_unselected_focused_flimme_theme=0x7f020030;
        public static final int tab_unselected_pressed_flimme_theme=0x7f020031;
        public static final int theme_background_flimme=0x7f020032;
    }
    public static final class id {
        public static final int Reminder_form=0x7f0d004d;
        public static final int Reminder_status=0x7f0d004b;
        public static final int Reminder_status_message=0x7f0d004c;
        public static final int Reminder_status_message_set=0x7f0d0076;
        public static final int Reminder_status_set=0x7f0d0075;
        public static final int actionbar_title=0x7f0d0004;
        public static final int back_button_set=0x7f0d007c;
        public static final int btn_account=0x7f0d006a;
        public static final int btn_flim=0x7f0d001f;
        public static final int btn_licenses=0x7f0d006b;
        public static final int btn_logout_settings=0x7f0d0074;
        public static final int btn_reset_password=0x7f0d0072;
        public static final int btn_share=0x7f0d0020;
        public static final int buttonPanel=0x7f0d001e;
        public static final int cameraOptionsPanel=0x7f0d0022;
        public static final int check_autologin=0x7f0d0073;
        public static final int debugpanel_pin=0x7f0d0035;
        public static final int debugpanel_username=0x7f0d0034;
        public static final int detailView=0x7f0d0058;
        public static final int email=0x7f0d0013;
        public static final int email_set=0x7f0d0079;
        public static final int event_entry_image_template=0x7f0d0052;
        public static final int event_entry_text_template=0x7f0d0053;
        public static final int event_info_box=0x7f0d0037;
        public static final int event_info_box_close=0x7f0d003a;
        public static final int event_info_box_container=0x7f0d0036;
        public static final int event_info_box_name=0x7f0d0039;
        public static final int event_row_template=0x7f0d0051;
        public static final int events_background=0x7f0d0054;
        public static final int events_btn_join=0x7f0d0064;
        public static final int events_description_container=0x7f0d005b;
        public static final int events_description_name=0x7f0d0059;
        public static final int events_description_tag=0x7f0d005a;
        public static final int events_list=0x7f0d005d;
        public static final int events_my_events=0x7f0d0061;
        public static final int events_my_search=0x7f0d005f;
        public static final int events_nearby=0x7f0d0063;
        public static final int events_search_textview=0x7f0d0056;
        public static final int events_sv_description=0x7f0d0055;
        public static final int events_welcome=0x7f0d005c;
        public static final int flashEffectView=0x7f0d003b;
        public static final int flimme_intro_view=0x7f0d000c;
        public static final int flimme_intro_view_text=0x7f0d000e;
        public static final int forgot_link=0x7f0d0018;
        public static final int forgot_text=0x7f0d0017;
        public static final int form_set=0x7f0d0077;
        public static final int fragment_container=0x7f0d0001;
        public static final int fullscreen_content_controls=0x7f0d0009;
        public static final int hashtag_list=0x7f0d0038;
        public static final int headline_in_real_time=0x7f0d0008;
        public static final int headline_share_the_world=0x7f0d0007;
        public static final int home_root=0x7f0d001d;
        public static final int imageView=0x7f0d0006;
        public static final int include_sidepanel=0x7f0d0002;
        public static final int intro_btn_login=0x7f0d000a;
        public static final int intro_btn_sign_up=0x7f0d000b;
        public static final int intro_logo_view=0x7f0d000d;
        public static final int lic_text=0x7f0d007d;
        public static final int line=0x7f0d006c;
        public static final int login=0x7f0d0015;
        public static final int login_black_blend_view=0x7f0d001a;
        public static final int login_flashLayout=0x7f0d0019;
        public static final int login_form=0x7f0d0012;
        public static final int login_progressbar=0x7f0d0011;
        public static final int login_status=0x7f0d000f;
        public static final int login_status_message=0x7f0d0010;
        public static final int main_black_blend_view=0x7f0d002d;
        public static final int main_build_connection_dots=0x7f0d0030;
        public static final int main_build_connection_layout=0x7f0d002e;
        public static final int main_build_connection_text=0x7f0d002f;
        public static final int main_debugpanel=0x7f0d0033;
        public static final int main_flashlight=0x7f0d002c;
        public static final int main_logo_view=0x7f0d0025;
        public static final int main_micro=0x7f0d002b;
        public static final int main_network_state=0x7f0d0029;
        public static final int main_root=0x7f0d001b;
        public static final int main_rotate_device_layout=0x7f0d0031;
        public static final int main_rotate_device_text=0x7f0d0032;
        public static final int main_switchcam=0x7f0d002a;
        public static final int menu_blendview=0x7f0d0003;
        public static final int oops_forget_password=0x7f0d004e;
        public static final int oops_forget_password_set=0x7f0d0078;
        public static final int password=0x7f0d0014;
        public static final int progressBar_webview=0x7f0d0068;
        public static final int reg_email=0x7f0d0041;
        public static final int reg_password=0x7f0d0042;
        public static final int reg_user_name=0x7f0d0040;
        public static final int register_black_blend_view=0x7f0d004a;
        public static final int register_flashLayout=0x7f0d0049;
        public static final int register_form=0x7f0d003f;
        public static final int register_progressbar=0x7f0d003e;
        public static final int register_status=0x7f0d003c;
        public static final int register_status_message=0x7f0d003d;
        public static final int remind_button=0x7f0d0050;
        public static final int remind_button_set=0x7f0d007b;
        public static final int reminder_text=0x7f0d004f;
        public static final int reminder_text_set=0x7f0d007a;
        public static final int scrollView=0x7f0d0057;
        public static final int settings_container=0x7f0d006d;
        public static final int sidepanel=0x7f0d0023;
        public static final int sidepanel_container=0x7f0d007e;
        public static final int sidepanel_nipple=0x7f0d0083;
        public static final int sign_in_button=0x7f0d0016;
        public static final int signup_intro_link1=0x7f0d0046;
        public static final int signup_intro_link2=0x7f0d0044;
        public static final int signup_intro_text=0x7f0d0043;
        public static final int signup_intro_text2=0x7f0d0045;
        public static final int signup_intro_text3=0x7f0d0047;
        public static final int signup_newsletter=0x7f0d0048;
        public static final int swipe_container=0x7f0d0066;
        public static final int swipe_root=0x7f0d0000;
        public static final int table=0x7f0d0069;
        public static final int tf_category_my_events=0x7f0d0060;
        public static final int tf_category_my_location=0x7f0d0062;
        public static final int tf_category_my_search=0x7f0d005e;
        public static final int topmenu=0x7f0d0021;
        public static final int tv_sidepanel_events=0x7f0d0081;
        public static final int tv_sidepanel_home=0x7f0d007f;
        public static final int tv_sidepanel_mypage=0x7f0d0080;
        public static final int tv_sidepanel_settings=0x7f0d0082;
        public static final int txt_email=0x7f0d0070;
        public static final int txt_email_data=0x7f0d0071;
        public static final int txt_username=0x7f0d006e;
        public static final int txt_username_data=0x7f0d006f;
        public static final int videoSurface=0x7f0d001c;
        public static final int videoView=0x7f0d0005;
        public static final int viewerCount=0x7f0d0027;
        public static final int viewerDisplayContainer_left=0x7f0d0024;
        public static final int viewerDisplayContainer_right=0x7f0d0028;
        public static final int viewer_text=0x7f0d0026;
        public static final int webview_container=0x7f0d0065;
        public static final int webview_mypage=0x7f0d0067;
    }
    public static final class layout {
        public static final int a_main=0x7f040000;
        public static final int actionbar_layout=0x7f040001;
        public static final int activity_buffer=0x7f040002;
        public static final int activity_intro=0x7f040003;
        public static final int activity_launcher=0x7f040004;
        public static final int activity_login=0x7f040005;
        public static final int activity_main=0x7f040006;
        public static final int activity_register=0x7f040007;
        public static final int activity_reminder=0x7f040008;
        public static final int event_template=0x7f040009;
        public static final int f_main_events=0x7f04000a;
        public static final int f_main_mypage=0x7f04000b;
        public static final int f_main_settings=0x7f04000c;
        public static final int f_main_settings_account=0x7f04000d;
        public static final int f_main_settings_account_reset_password=0x7f04000e;
        public static final int f_main_settings_licenses=0x7f04000f;
        public static final int sidepanel=0x7f040010;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class raw {
        /**  licenses 
         */
        public static final int licenses=0x7f070000;
        public static final int video_start_720p=0x7f070001;
    }
    public static final class string {
        public static final int action_forgot_password=0x7f0b0000;
        public static final int action_settings=0x7f0b0001;
        public static final int action_sign_in_register=0x7f0b0002;
        public static final int action_sign_in_short=0x7f0b0003;
        public static final int agree_terms_stub_0=0x7f0b0004;
        public static final int agree_terms_stub_1=0x7f0b0005;
        public static final int agree_terms_stub_2=0x7f0b0006;
        public static final int agree_terms_stub_3=0x7f0b0007;
        public static final int app_name=0x7f0b0008;
        public static final int btn_cam=0x7f0b0009;
        public static final int btn_cam_switch=0x7f0b000a;
        public static final int btn_flashlight_off=0x7f0b000b;
        public static final int btn_flashlight_on=0x7f0b000c;
        public static final int btn_flim=0x7f0b000d;
        public static final int btn_microphone_off=0x7f0b000e;
        public static final int btn_microphone_on=0x7f0b000f;
        public static final int btn_share=0x7f0b0010;
        public static final int dialog_connection_lost_message=0x7f0b0011;
        public static final int dialog_connection_lost_positive=0x7f0b0012;
        public static final int dialog_connection_lost_title=0x7f0b0013;
        public static final int dialog_connection_negative=0x7f0b0014;
        public static final int dialog_doublecheck_negative=0x7f0b0015;
        public static final int dialog_doublecheck_positive=0x7f0b0016;
        public static final int dialog_doublecheck_title=0x7f0b0017;
        public static final int dialog_exit_app_negative=0x7f0b0018;
        public static final int dialog_exit_app_positive=0x7f0b0019;
        public static final int dialog_exit_app_question=0x7f0b001a;
        public static final int dialog_exit_app_title=0x7f0b001b;
        public static final int dialog_logout_message=0x7f0b001c;
        public static final int dialog_logout_negative=0x7f0b001d;
        public static final int dialog_logout_postitive=0x7f0b001e;
        public static final int dialog_logout_title=0x7f0b001f;
        public static final int dialog_no_network_message=0x7f0b0020;
        public static final int dialog_no_network_negative=0x7f0b0021;
        public static final int dialog_no_network_positive=0x7f0b0022;
        public static final int dialog_no_network_title=0x7f0b0023;
        public static final int dialog_no_such_user_message=0x7f0b0024;
        public static final int dialog_no_such_user_positive=0x7f0b0025;
        public static final int dialog_no_such_user_title=0x7f0b0026;
        public static final int dialog_resend_activation_message=0x7f0b0027;
        public static final int dialog_resend_activation_negative=0x7f0b0028;
        public static final int dialog_resend_activation_positive=0x7f0b0029;
        public static final int dialog_resend_activation_title=0x7f0b002a;
        public static final int dialog_stream_reported_message=0x7f0b002b;
        public static final int dialog_stream_reported_negative=0x7f0b002c;
        public static final int dialog_stream_reported_title=0x7f0b002d;
        public static final int error_email_empty=0x7f0b002e;
        public static final int error_email_registered=0x7f0b002f;
        public static final int error_invalid_email=0x7f0b0030;
        public static final int error_invalid_password=0x7f0b0031;
        public static final int error_password_empty=0x7f0b0032;
        public static final int error_register_already_registred=0x7f0b0033;
        public static final int error_register_email_empty=0x7f0b0034;
        public static final int error_register_email_invalid=0x7f0b0035;
        public static final int error_register_email_not_available=0x7f0b0036;
        public static final int error_register_name_invalid_length=0x7f0b0037;
        public static final int error_register_password_empty=0x7f0b0038;
        public static final int error_register_password_invalid=0x7f0b0039;
        public static final int error_register_password_too_short=0x7f0b003a;
        public static final int error_register_user_name_empty=0x7f0b003b;
        public static final int error_register_user_name_invalid=0x7f0b003c;
        public static final int error_register_user_name_not_available=0x7f0b003d;
        public static final int evt_desc_welcome_txt=0x7f0b003e;
        public static final int evt_join_btn=0x7f0b003f;
        public static final int evt_leave_btn=0x7f0b0040;
        public static final int evt_location_tab=0x7f0b0041;
        public static final int evt_myevents_tab=0x7f0b0042;
        public static final int evt_mysearch_tab=0x7f0b0043;
        public static final int flim_stop_button=0x7f0b0044;
        public static final int flimme_color=0x7f0b0045;
        public static final int headline_mobile_live_broadcasting=0x7f0b0046;
        public static final int headline_share_the_world=0x7f0b0047;
        public static final int hello_world=0x7f0b0048;
        public static final int login_progress_signing_in=0x7f0b0049;
        public static final int oops_forget_password=0x7f0b004a;
        public static final int pref_auth_name=0x7f0b004b;
        public static final int pref_auth_passwd=0x7f0b004c;
        public static final int pref_header_advanced=0x7f0b004d;
        public static final int pref_header_auth=0x7f0b004e;
        public static final int pref_header_connection=0x7f0b004f;
        public static final int pref_header_video=0x7f0b0050;
        public static final int pref_streaming_code=0x7f0b0051;
        public static final int pref_streaming_server=0x7f0b0052;
        public static final int pref_title_abc_mode=0x7f0b0053;
        public static final int pref_title_bitrate=0x7f0b0054;
        public static final int pref_title_fps=0x7f0b0055;
        public static final int pref_title_resolution=0x7f0b0056;
        public static final int pref_title_uv=0x7f0b0057;
        public static final int pref_value_server=0x7f0b0058;
        public static final int prompt_email=0x7f0b0059;
        public static final int prompt_password=0x7f0b005a;
        public static final int prompt_username_email=0x7f0b005b;
        public static final int promt_password_register=0x7f0b005c;
        public static final int promt_username_register=0x7f0b005d;
        public static final int receive_email_with_link=0x7f0b005e;
        public static final int register_button=0x7f0b005f;
        public static final int register_doublecheck_message=0x7f0b0060;
        public static final int remind_button=0x7f0b0061;
        public static final int reminder_email_sent=0x7f0b0062;
        public static final int reminder_sending=0x7f0b0063;
        public static final int resetting_password=0x7f0b0064;
        public static final int set_automatic_login_txt=0x7f0b0065;
        public static final int set_change_password_btn=0x7f0b0066;
        public static final int set_email_txt=0x7f0b0067;
        public static final int set_logout_btn=0x7f0b0068;
        public static final int set_username_txt=0x7f0b0069;
        public static final int signin_button=0x7f0b006a;
        public static final int stream_start=0x7f0b006b;
        public static final int stream_stop=0x7f0b006c;
        public static final int title_activity_intro=0x7f0b006d;
        public static final int title_activity_login=0x7f0b006e;
        public static final int title_activity_preference=0x7f0b006f;
        public static final int title_activity_register=0x7f0b0070;
        public static final int title_activity_reminder=0x7f0b0071;
        public static final int title_activity_settings_activtiy=0x7f0b0072;
        public static final int title_activity_test__button_scroll=0x7f0b0073;
        public static final int viewers=0x7f0b0074;
    }
    public static final class style {
        public static final int ActionBarTabStyle_Flimme_theme=0x7f0c0002;
        public static final int ActionBar_Solid_Flimme_theme=0x7f0c0000;
        public static final int ActionBar_Transparent_Flimme_theme=0x7f0c0001;
        public static final int ActionButton_CloseMode_Flimme_theme=0x7f0c0003;
        public static final int AppBaseTheme=0x7f0c0004;
        /**  Application theme. 
             All customizations that are NOT specific to a particular API-level can go here. 
         */
        public static final int AppTheme=0x7f0c0005;
        public static final int DialogWindowTitle_Holo=0x7f0c0006;
        public static final int DropDownListView_Flimme_theme=0x7f0c0007;
        public static final int DropDownNav_Flimme_theme=0x7f0c0008;
        public static final int PopupMenu_Flimme_theme=0x7f0c0009;
        public static final int ProgressBar_Flimme_theme=0x7f0c000a;
        public static final int Theme_Flimme_theme=0x7f0c000b;
        public static final int Theme_Flimme_theme_Widget=0x7f0c000c;
        public static final int Theme_Holo_Dialog_Alert=0x7f0c000d;
    }
    public static final class xml {
        public static final int authenticator=0x7f060000;
    }
    public static final class styleable {
        /**  Attributes of CircularImageView 
         */
        public static final int[] CircularImageView=new int[]{
            0x7f010000,    0x7f010001,    0x7f010002,    0x7f010003,    0x7f010004,    0x7f010005,    0x7f010006,    0x7f010007
        };
        public static final int CircularImageView_border=0;
        public static final int CircularImageView_border_color=1;
        public static final int CircularImageView_border_width=2;
        public static final int CircularImageView_selector=3;
        public static final int CircularImageView_selector_color=4;
        public static final int CircularImageView_selector_stroke_color=5;
        public static final int CircularImageView_selector_stroke_width=6;
        public static final int CircularImageView_shadow=7;
        public static final int[] CustomCircularImageViewTheme=new int[]{
            0x7f010008
        };
        public static final int CustomCircularImageViewTheme_circularImageViewStyle=0;
    }
}
