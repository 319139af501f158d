package site.obvoro.common.core;

/**
 * Names of the page script functions that open a picker for an input; each is called with the id of
 * the input to fill.
 */
public class DialogConfig {

    public static String showstaffSupDialog() {
        return "showStaffSupDialog";
    }

    public static String showUserDialog() {
        return "showUserDialog";
    }

    public static String showCusDialog() {
        return "showCusDialog";
    }

    public static String showDateDialog() {
        return "showDateDialog";
    }

    public static String showYMDialog() {
        return "showYMDialog";
    }

    /** The script that opens the dialog for the input. */
    public static String getDialog(String dialogName, String targetInputId) {
        return String.format("%s('%s')", dialogName, targetInputId);
    }

    public static String showDepartmentDialog() {
        return "showDepartmentDialog";
    }
}
