/*
 * Gathers public string constants with no methods or state: two key values at the top, then
 * snake-case event names whose text mostly follows the field name. The value phone_service_usage
 * appears three times under different field names. Each time it is immediately followed by a
 * different path_*_usage constant, which splits the event names into sections.
 */
package com.daltedex.pref;

public final class UsageEvents {

    /**
     * appKeyPrimary and appKeySecondary hold upper-case text, unlike the snake-case event names
     * below, and share no value with any other field here. Like every static final String set from
     * a literal, their values are copied into reading classes at compile time, so those classes
     * must be recompiled after a change.
     */
    public static final String appKeyPrimary = "APP_KEY_PRIMARY_PLACEHOLDER";
    public static final String appKeySecondary = "APP_KEY_SECONDARY_PLACEHOLDER";

    public static final String oemEffectiveActivate = "oem_effective_activate";
    public static final String yellowpage = "yellowpage";

    public static final String actionClickIndexItem ="action_click_index_item";
    public static final String actionShowIndexPage ="action_show_index_page";
    /**
     * phoneServiceUsage, phoneServiceUsageT and phoneServiceUsageW all hold phone_service_usage,
     * so equals cannot tell them apart. The constant that follows each one (pathApiUsage,
     * pathTouchlifeUsage, pathVoipUsage) is the only value that differs between the three
     * sections.
     */
    public static final String phoneServiceUsage = "phone_service_usage";
    public static final String pathApiUsage = "path_api_usage";
    public static final String title = "title";

    /**
     * The value joins phoneservice as one word, while phoneServiceUsage above keeps phone_service.
     * Code matching on these strings must use the exact text.
     */
    public static final String phoneServiceautoupdateFinish = "phoneservice_autoupdate_finish";
    public static final String actionSelectTab = "action_select_tab";
    public static final String actionSelectShortcut = "action_select_shortcut";
    public static final String actionLaunchYellowpage = "action_launch_yellowpage";
    public static final String actionLaunchYellowpageQuery = "action_launch_yellowpage_query";
    public static final String actionLaunchYellowpageDetail = "action_launch_yellowpage_detail";
    public static final String actionUgcSurveyResult = "action_ugc_survey_result";
    public static final String actionUnmarkCaller = "action_unmark_caller";
    public static final String actionMarkCallerClassify = "action_mark_caller_classify";
    public static final String actionMarkCallerName = "action_mark_caller_name";
    public static final String phoneServiceUsageT = "phone_service_usage";
    public static final String pathTouchlifeUsage = "path_touchlife_usage";
    public static final String actionEnterPersonalCenter = "action_enter_personal_center";
    public static final String actionClickHeaderLoginItem = "action_click_header_login_item";
    public static final String actionClickLoginButton = "action_click_login_button";
    public static final String actionClickHeaderVoip = "action_click_header_voip";
    public static final String actionClickVoipItem = "action_click_voip_item";
    public static final String actionClickWalletItem = "action_click_wallet_item";
    public static final String actionClickVoipHistory = "action_click_voip_history";
    public static final String actionClickVoipFeedback = "action_click_voip_feedback";
    public static final String actionClickVoipInvitation = "action_click_voip_invitation";
    public static final String actionClickVoipModeSwitch = "action_click_voip_mode_switch";
    /**
     * The value spells 3G4G in upper case, while the field name uses 3g4g. String comparison is
     * case-sensitive, so a lower-case form would not match.
     */
    public static final String actionClickVoip3g4gSwitch = "action_click_voip_3G4G_switch";
    public static final String actionClickVoipHdSwitch = "action_click_voip_hd_switch";
    public static final String actionClickVoipCommecialSwitch = "action_click_voip_commecial_switch";
    public static final String actionClickOrderItem = "action_click_order_item";
    public static final String actionClickHistoryItem = "action_click_history_item";
    public static final String actionClickGiftbagItem = "action_click_giftbag_item";
    public static final String actionClickFeedbackItem = "action_click_feedback_item";
    public static final String actionClickActivityItem = "action_click_activity_item";
    public static final String actionClickInvitationItem = "action_click_invitation_item";
    public static final String actionChooseInvitationSms = "action_choose_invitation_sms";
    public static final String actionChooseInvitationWechat = "action_choose_invitation_wechat";
    public static final String actionChooseInvitationCancel = "action_choose_invitation_cancel";
    public static final String actionClickAvatarItem = "action_click_avatar_item";
    public static final String actionChooseAvatar = "action_choose_avatar";
    public static final String actionClickLogoutItem = "action_click_logout_item";
    public static final String actionClickAnnouncement = "action_click_announcement";
    public static final String actionClickBanner = "action_click_banner";
    public static final String phoneServiceUsageW = "phone_service_usage";
    public static final String pathVoipUsage = "path_voip_usage";

    public static final String voipAutoupdateFinish = "voip_autoupdate_finish";
    public static final String voipSilentRegister = "voip_silent_register";
    public static final String voipFullRegister = "voip_full_register";
    public static final String voipShortNumberRegister = "voip_short_number_register";
    public static final String voipIncomingCall = "voip_incoming_call";
    public static final String voipInviteCall = "voip_invite_call";
    public static final String voipHangupCall = "voip_hangup_call";
    public static final String voipAnswerCall = "voip_answer_call";
    public static final String voipRecommendOnlineApk = "voip_recommend_online_apk";
    public static final String voipLibDownload = "voip_lib_download";
    public static final String voipLibUpdate = "voip_lib_update";
    public static final String voipDisconnect = "voip_disconnect";

    /**
     * commercialRequest has no action_ prefix, while the three constants after it do. A check for
     * the action_ prefix would pass over this one.
     */
    public static final String commercialRequest = "commercial_request";
    public static final String actionCommercialShow = "action_commercial_show";
    public static final String actionCommercialClick = "action_commercial_click";
    public static final String actionCommercialAppDownloaded = "action_commercial_app_downloaded";

    public static final String voipFirstInviteCall = "voip_first_invite_call";
    public static final String voipFirstRealCall = "voip_first_real_call";

    public static final String voipDissconnectInviteDialog = "voip_dissconnect_invite_dialog";
    public static final String voipDissconnectInviteDialogClick = "voip_dissconnect_invite_dialog_click";


    /**
     * The voip_silent_ values below share that prefix with voipSilentRegister above, so a prefix
     * test on voip_silent_ also matches voip_silent_register. voipNormalStartCall is the only
     * value in this run without the prefix.
     */
    public static final String voipSilentStart = "voip_silent_start";

    public static final String voipSilentErrorExit = "voip_silent_error_exit";

    public static final String voipSilentGetsimSuccess = "voip_silent_getsim_success";

    public static final String voipSilentDeleteLogSuccess = "voip_silent_delete_log_success";

    public static final String voipSilentStartCall = "voip_silent_start_call";

    public static final String voipNormalStartCall = "voip_normal_start_call";

    /**
     * Apart from the three phone_service_usage fields, every value in the class is distinct,
     * including this one. A lookup from string back to field is therefore unambiguous for all
     * other values.
     */
    public static final String voipSilentTryEndcall = "voip_silent_try_endcall";

}
