/*
 * Builds search-panel fields by wrapping a block in an anonymous SsrFormField that keeps the
 * block's title and field list and adds its own output. The one-argument getCustomSearchButton
 * writes the block, then a submit button; the two-argument one writes a record-count choice first
 * and then that same pair.
 */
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
    /** A year-month input (yyyyMM) with its picker. */
    public SsrFormField getYearMonth(String title, String field) {
        // The placeholder shows the yyyyMM form, and the dialog named showYMDialog offers a
        // picker.
        return new SsrFormField(title, field, SsrFormField.Kind.text).placeholder("yyyyMM").dialog("showYMDialog");
    }

    /** The block, a choice of how many records to list (maxRecordField), and the search button. */
    public SsrFormField getCustomSearchButton(SsrFormField block, String maxRecordField) {
        SsrFormField max = new SsrFormField("最大笔数", maxRecordField, SsrFormField.Kind.text).toMap("100", "100")
                .toMap("500", "500").toMap("1000", "1000");
        SsrFormField search = getCustomSearchButton(block);
        return new SsrFormField(block.title(), null, SsrFormField.Kind.text) {
            @Override
            public List<String> fields() {
                // A copy, so adding the count field does not change the block's own list; the form
                // then also reads maxRecordField.
                List<String> fields = new java.util.ArrayList<>(block.fields());
                fields.add(maxRecordField);
                return fields;
            }

            @Override
            public void output(HtmlWriter html, DataRow row) {
                max.output(html, row);
                search.output(html, row);
            }
        };
    }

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
