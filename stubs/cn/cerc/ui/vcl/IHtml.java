// Stand-in for the framework's interface of a component that writes itself as HTML.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.HtmlWriter;

public interface IHtml {
    void output(HtmlWriter html);
}
