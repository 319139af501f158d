/*
 * Renders an already answered multiple-choice question for review. It shows the numbered title,
 * then each option from the JSON in content_ with a disabled checkbox ticked when the user picked
 * it, then a rule. Options marked right get the suffix （正确答案）. The user's picks are the
 * comma-separated it_ values in userAnswer's answer_, and the right options are the rows of
 * answerRow whose answer_ is true.
 */
package site.obvoro.hr.exam.ui;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.IHtml;
import cn.cerc.ui.vcl.UIHr;
import cn.cerc.ui.vcl.UIP;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.ext.UICheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class UIExamSystem extends UIComponent implements IHtml {
    private DataRow topicRow;

    public UIExamSystem(UIComponent owner) {
        super(owner);
    }

    public UIExamSystem(UIComponent owner, DataRow dataTopic, DataSet answerRow,
                        DataRow userAnswer) {
        super(owner);
        topicRow = dataTopic;
        this.setRootLabel("div");

        new UIP(owner).setText(dataTopic.getString("it_") + "、" + dataTopic.getString("title_"));
        DataSet dataContent = new DataSet().setJson(dataTopic.getString("content_"));
        List<String> selects = new ArrayList<>();
        // With no userAnswer or an empty answer_, selects stays empty and every box is left
        // unticked.
        if (userAnswer != null) {
            if (userAnswer.hasValue("answer_")) {
                // "A,C" yields picks A and C; matching is exact, so "A, C" would give " C" and
                // leave C unticked.
                selects = Arrays.asList(userAnswer.getString("answer_").split(","));
            }
        }

        List<String> rights = answerRow.records().stream().filter(row -> row.getBoolean("answer_"))
                .map(row -> row.getString("it_")).collect(Collectors.toList());
        for (var option : dataContent.records()) {
            var uiSpan = new UIP(owner);
            String optionIt = option.getString("it_");
            String topicIt = dataTopic.getString("it_");
            // Same name pattern as the answering form; disabled so the recorded picks are shown
            // but cannot be toggled.
            new UICheckBox(uiSpan).setName("answer_" + optionIt + "_" + topicIt).setChecked(selects.contains(optionIt)).setDisabled(true);
            String content = option.getString("content_");
            // Correctness is marked independently of the pick, so a right option the user missed
            // still shows the suffix with an empty box.
            boolean isRight = rights.contains(optionIt);
            if (isRight)
                content = content + "（正确答案）";
            new UIText(uiSpan).setText(content);
        }

        new UIHr(owner);
    }

    public DataRow getTopicRow() {
        return topicRow;
    }

    public void setTopicRow(DataRow topicRow) {
        this.topicRow = topicRow;
    }
}
