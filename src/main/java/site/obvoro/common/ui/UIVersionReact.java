package site.obvoro.common.ui;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * A box in which a script view draws itself: the view's script is loaded after the box and finds
 * it through document.currentScript, with the given values as JSON in the box's data-props.
 */
public class UIVersionReact extends UIComponent {
    private final String cssClass;
    private String view;
    private DataRow props = new DataRow();

    public UIVersionReact(UIComponent owner, String cssClass) {
        super(owner);
        this.cssClass = cssClass;
    }

    public void addReact(String view, DataRow props) {
        this.view = view;
        this.props = props;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"%s\" data-props=\"%s\"></div>", HtmlWriter.escape(cssClass),
                HtmlWriter.escape(props.json()));
        html.println("<script src=\"%s\"></script>", HtmlWriter.escape(view));
    }
}
