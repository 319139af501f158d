/*
 * Renders one multiple-choice question for answering: a numbered title paragraph, then one
 * paragraph per option holding an unchecked checkbox and the option text, then a horizontal rule.
 * The options come from the JSON array in the topic's content_ field, and each checkbox name joins
 * the option's it_ and the topic's it_, so a submitted form tells which option of which question
 * was ticked.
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

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class UIExam extends UIComponent implements IHtml {
    private DataRow topicRow;

    public UIExam(UIComponent owner) {
        super(owner);
    }

     public UIExam(UIComponent owner, DataRow dataTopic) {
        super(owner);
        topicRow = dataTopic;
        this.setRootLabel("div");

        new UIP(owner).setText(dataTopic.getString("it_") + "、" + dataTopic.getString("title_"));
        DataSet dataContent = new DataSet().setJson(dataTopic.getString("content_"));
        for (int j = 0; j < dataContent.size(); j++) {
            var uiSpan = new UIP(owner);
            // Option B of topic 3 gives the name answer_B_3.
            new UICheckBox(uiSpan).setName("answer_" + dataContent.records().get(j).getString("it_") + "_" + dataTopic.getString("it_"));
            new UIText(uiSpan).setText(dataContent.records().get(j).getString("content_"));
        }

        new UIHr(owner);
    }

    public DataRow getTopicRow() {
        return topicRow;
    }

    public void setTopicRow(DataRow topicRow) {
        this.topicRow = topicRow;
    }

    public static void main(String[] args) {
        List<String> list = Arrays.asList("1", "2", "3");
        List<String> options = Arrays.asList("1", "2", "4");

        // Keeps only the options also found in list, here 1 and 2, so checking 4 prints false.
        List<String> yes = options.stream().filter(item -> list.contains(item)).collect(Collectors.toList());
        String a = "4";
        System.out.println(yes.contains(a));
    }

}
