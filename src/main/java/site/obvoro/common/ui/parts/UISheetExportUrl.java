package site.obvoro.common.ui.parts;

/**
 * The export links section of a toolbar.
 */
public class UISheetExportUrl extends UISheetUrl {

    public UISheetExportUrl(UIToolbar owner) {
        super(owner);
    }

    @Override
    protected String getTitle() {
        return "数据导出";
    }
}
