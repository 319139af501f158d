package site.obvoro.common.core;

/**
 * Addresses of the site's script views.
 */
public class AuiConfig {
    /** The chart view of the staff achievements. */
    public static final String FrmStaffAchievementsStt = "/js/hr/FrmStaffAchievementsStt.js";
}
