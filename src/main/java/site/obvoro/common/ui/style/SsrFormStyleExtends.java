package site.obvoro.common.ui.style;

import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.ssr.form.SsrFormField;

/**
 * Search-panel blocks of the site.
 */
public class SsrFormStyleExtends {

    /**
     * The block followed by the search button.
     */
    public SsrFormField getCustomSearchButton(SsrFormField block) {
        return new SsrFormField(block.title(), null, SsrFormField.Kind.text) {
            @Override
            public List<String> fields() {
                return block.fields();
            }

            @Override
            public void output(HtmlWriter html, DataRow row) {
                block.output(html, row);
                html.println("<button type=\"submit\" class=\"search\">查询</button>");
            }
        };
    }
}
