/*
 * Holds integer identifiers for strings as public static int fields; every value has the upper
 * half 0x7f10, distinct from the drawable and view identifier classes, and values rise strictly as
 * the field names go up in character-code order.
 */
package app.res2;

/**
 * Abstract with no abstract members, so only its static fields are used; as they are not final,
 * each read happens at run time and the fields cannot serve as switch case labels.
 */
public abstract class StringIds {
  /**
   * The abc_ fields run without gaps from here, 0x7f1001f7, to abc_toolbar_collapse_description at
   * 0x7f100211, 27 values in all.
   */
  public static int abc_action_bar_home_description = 0x7f1001f7;

  public static int abc_action_bar_up_description = 0x7f1001f8;

  public static int abc_action_menu_overflow_description = 0x7f1001f9;

  public static int abc_action_mode_done = 0x7f1001fa;

  public static int abc_activity_chooser_view_see_all = 0x7f1001fb;

  public static int abc_activitychooserview_choose_application = 0x7f1001fc;

  public static int abc_capital_off = 0x7f1001fd;

  public static int abc_capital_on = 0x7f1001fe;

  public static int abc_menu_alt_shortcut_label = 0x7f1001ff;

  public static int abc_menu_ctrl_shortcut_label = 0x7f100200;

  public static int abc_menu_delete_shortcut_label = 0x7f100201;

  public static int abc_menu_enter_shortcut_label = 0x7f100202;

  public static int abc_menu_function_shortcut_label = 0x7f100203;

  public static int abc_menu_meta_shortcut_label = 0x7f100204;

  public static int abc_menu_shift_shortcut_label = 0x7f100205;

  public static int abc_menu_space_shortcut_label = 0x7f100206;

  public static int abc_menu_sym_shortcut_label = 0x7f100207;

  public static int abc_prepend_shortcut_label = 0x7f100208;

  public static int abc_search_hint = 0x7f100209;

  public static int abc_searchview_description_clear = 0x7f10020a;

  public static int abc_searchview_description_query = 0x7f10020b;

  public static int abc_searchview_description_search = 0x7f10020c;

  public static int abc_searchview_description_submit = 0x7f10020d;

  public static int abc_searchview_description_voice = 0x7f10020e;

  public static int abc_shareactionprovider_share_with = 0x7f10020f;

  public static int abc_shareactionprovider_share_with_application = 0x7f100210;

  public static int abc_toolbar_collapse_description = 0x7f100211;

  public static int app_name = 0x7f10021d;

  /**
   * The call_notification_ fields are consecutive from 0x7f100228 to 0x7f10022e.
   * camera_permission_required follows at 0x7f100230 because 'call' sorts before 'came', and no
   * field here holds 0x7f10022f.
   */
  public static int call_notification_answer_action = 0x7f100228;

  public static int call_notification_answer_video_action = 0x7f100229;

  public static int call_notification_decline_action = 0x7f10022a;

  public static int call_notification_hang_up_action = 0x7f10022b;

  public static int call_notification_incoming_text = 0x7f10022c;

  public static int call_notification_ongoing_text = 0x7f10022d;

  public static int call_notification_screening_text = 0x7f10022e;

  public static int camera_permission_required = 0x7f100230;

  public static int search_menu_title = 0x7f1002f6;

  /**
   * Largest value in the class, 0x7f100300.
   */
  public static int status_bar_notification_info_overflow = 0x7f100300;
}
