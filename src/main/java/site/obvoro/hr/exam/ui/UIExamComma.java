/*
 * Renders one question that is answered by typing rather than ticking. It shows a header such as
 * 3/10、title（多选题）, then the options as label、text lines unless the type is 简答, and a red comma
 * hint for 多选. Below come a 4-row textarea named answer_ and a closing encouragement line. The
 * textarea is filled in from the row when the row already carries an answer.
 */
package site.obvoro.hr.exam.ui;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.IHtml;
import cn.cerc.ui.vcl.UIP;
import cn.cerc.ui.vcl.UITextarea;

import site.obvoro.hr.exam.entity.ExamTopicEntity;

public class UIExamComma extends UIComponent implements IHtml {
    private DataRow topicRow;

     public UIExamComma(UIComponent owner, DataRow dataTopic) {
        super(owner);
        this.topicRow = dataTopic;
        this.setRootLabel("div");

        int it = dataTopic.getInt("it_");
        String total = dataTopic.getString("total");
        String title = dataTopic.getString("title_");
        ExamTopicEntity.TopicTypeEnums type = dataTopic.getEnum("type_", ExamTopicEntity.TopicTypeEnums.class);
        // The type's enum constant name is printed as is, so a 多选 topic shows （多选题）.
        new UIP(owner).setText(String.format("%s/%s、%s（%s题）", it, total, title, type.name()));

        if (type != ExamTopicEntity.TopicTypeEnums.简答) {
            String[] options = dataTopic.getString("content_").split(",");
            for (int i = 0; i < options.length; i++) {
                // The index advances twice per pass, so content_ is read as label,text pairs:
                // "A,Yes,B,No" shows A、Yes and B、No.
                new UIP(owner).setText(options[i++] + "、" + options[i]);
            }

            if(type == ExamTopicEntity.TopicTypeEnums.多选) {
                new UIP(owner).setText("tips：输入请按逗号分隔哦").setCssStyle("color: red; font-size: 15px;");
            }
        }

        // A row that already holds answer_ has that text written back into the box; otherwise the
        // box starts empty.
        if (dataTopic.hasValue("answer_")) {
            new UITextarea(owner).setName("answer_").setText(dataTopic.getString("answer_")).setCols(30).setRows(4);
        } else {
            new UITextarea(owner).setName("answer_").setCols(30).setRows(4);
        }

        // The message is chosen by it minus one: it 2 gives case 1 and the first-question text,
        // while it 1 or any it above 5 falls to the default.
        switch (it - 1) {
            case 1:
                new UIP(owner).setText("不错叭，第一题回答完成");
                break;
            case 2:
                new UIP(owner).setText("不错叭，第二题回答完成");
                break;
            case 3:
                new UIP(owner).setText("不错叭，第三题回答完成");
                break;
            case 4:
                new UIP(owner).setText("不错叭，第四题回答完成");
                break;
            default:
                new UIP(owner).setText("加油！");
                break;
        }
    }

    public DataRow getTopicRow() {
        return topicRow;
    }

    public void setTopicRow(DataRow topicRow) {
        this.topicRow = topicRow;
    }
}
