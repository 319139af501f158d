/*
 * Builds an HTML form of labelled input lines: each add method places a div of class hintLine
 * holding a hint span and its control, except hidden inputs, which go straight into the form. The
 * methods return the new control so that callers can set more on it.
 */
package site.obvoro.common.ui.other;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIInput;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UITextarea;

/**
 * A form of input lines, each with its hint label before it.
 */
public class UIHintInputBox extends UIComponent {
    private final UIForm form;

    public UIHintInputBox(UIComponent owner) {
        super(owner);
        setRootLabel("div");
        form = new UIForm(this);
    }

    public UIForm getForm() {
        return form;
    }

    private UIDiv addHint(String hint) {
        UIDiv line = new UIDiv(form).setCssClass("hintLine");
        new UISpan(line).setText(hint);
        return line;
    }

    /**
     * The type is passed as given, so the same method makes text, password or other kinds of input
     * line.
     */
    public UIInput addLine(String hint, String type, String name, String placeholder) {
        return new UIInput(addHint(hint)).setType(type).setName(name).setPlaceholder(placeholder);
    }

    public UIInput addHideLine(String name, String value) {
        return new UIInput(form).setName(name).setValue(value).setHidden(true);
    }

    /** An input line with a button that sends a verify code. */
    public UIInput addSendCodeLine(String hint, String name, String value, String placeholder, String buttonText,
            String onclick) {
        UIDiv line = addHint(hint);
        UIInput result = new UIInput(line).setName(name).setValue(value == null ? "" : value)
                .setPlaceholder(placeholder);
        // Type button keeps a click from submitting the form; it only runs the onclick script.
        new UIButton(line).setType("button").setText(buttonText).setOnclick(onclick);
        return result;
    }

    public UITextarea addTextArea(String hint, String name) {
        return new UITextarea(addHint(hint)).setName(name);
    }
}
