/*
 * Renders a time line as nested divs: a start line in green, then each added line in order, then
 * an end line in red. setStartDate, setEndDate and addLine only store text, and output writes it
 * all escaped. Each Line returned by addLine can carry a script that adds a link after its text.
 */
package site.obvoro.common.ui;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * A time line: the start (green), the lines of what happened, and the end (red).
 */
public class BlockKalendar extends UIComponent {
    /**
     * Start with an empty string, so an unset start or end prints an empty div instead of "null".
     */
    private String start = "";
    private String end = "";
    private final List<Line> lines = new ArrayList<>();

    public BlockKalendar(UIComponent owner) {
        super(owner);
    }

    public void setStartDate(String date, String text) {
        // Date and text are joined with one space; for example ("D1", "begin") gives "D1 begin".
        this.start = date + " " + text;
    }

    public void setEndDate(String date, String text) {
        this.end = date + " " + text;
    }

    public Line addLine(String time, String text) {
        // The Line is returned so the caller can set its click script after adding it.
        Line line = new Line(time + " " + text);
        lines.add(line);
        return line;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class=\"kalendar\"><div style=\"color:green\">%s</div>", HtmlWriter.escape(start));
        for (Line line : lines)
            html.print("<div>%s%s</div>", HtmlWriter.escape(line.text),
                    line.seeClick == null ? "" : " <a href=\"javascript:" + HtmlWriter.escape(line.seeClick) + "\">查看</a>");
        html.println("<div style=\"color:red\">%s</div></div>", HtmlWriter.escape(end));
    }

    public static class Line {
        private final String text;
        /**
         * Stays null unless set; null means the line has no link.
         */
        private String seeClick;

        Line(String text) {
            this.text = text;
        }

        /** The script the line's 查看 runs, such as callForm("FrmXxx"). */
        public void setSeeClick(String seeClick) {
            this.seeClick = seeClick;
        }
    }
}
