/*
 * Collects a page's parts and writes the whole HTML document to the form's response when execute
 * runs. Callers fill the header, toolbar, content and footer through the getters and create*
 * methods, which attach to content. They add styles, scripts and extra HTML with the add* and
 * append* methods, and all of this must be done before execute. execute writes the head with the
 * common and added assets, then the header, toolbar, message, content, appended HTML and footer,
 * and returns null.
 */
package site.obvoro.common.ui;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.grid.DataGrid;
import javax.servlet.http.HttpServletRequest;

import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIFormSearch;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * The standard page: a header with the title, a toolbar with help lines, the content with the
 * message, and a footer with buttons. It loads the common page script and style.
 */
public class UICustomPage implements IPage {
    private final IForm form;
    private final UIHeader header;
    /**
     * Toolbar, content and footer are created with no owner and written by execute directly, so
     * children added to them appear in those sections.
     */
    private final UIToolbar toolbar = new UIToolbar(null);
    private final UIComponent content = new UIComponent(null);
    private final UIFooter footer = new UIFooter(null);
    /**
     * Never null: setMessage maps null to "", and execute relies on that for its isEmpty check.
     */
    private String message = "";
    private final List<String> scriptFiles = new ArrayList<>();
    private final List<String> cssFiles = new ArrayList<>();
    /**
     * scriptCodes run inside a load listener, while scriptFunctions are written at the top level
     * of one script block.
     */
    private final List<Consumer<HtmlWriter>> scriptCodes = new ArrayList<>();
    private final List<Consumer<HtmlWriter>> scriptFunctions = new ArrayList<>();
    private final List<Consumer<HtmlWriter>> contents = new ArrayList<>();

    public UICustomPage(IForm form) {
        this.form = form;
        this.header = new UIHeader(form);
        Webform webform = form.getClass().getAnnotation(Webform.class);
        if (webform != null)
            header.setPageTitle(webform.name());
    }

    public UIHeader getHeader() {
        return header;
    }

    /**
     * The form argument is not used; it returns the same toolbar as getToolBar().
     */
    public UIToolbar getToolBar(IForm form) {
        return toolbar;
    }

    public UIToolbar getToolBar() {
        return toolbar;
    }

    public UIFooter getFooter() {
        return footer;
    }

    public UIComponent getContent() {
        return content;
    }

    /**
     * Each call adds a new form to content, so calling it twice gives two forms.
     */
    public UIFormVertical createForm() {
        return new UIFormVertical(content, form.getRequest());
    }

    /**
     * The grid is attached to the given owner, which need not be content.
     */
    public DataGrid createGrid(UIComponent owner, DataSet dataSet) {
        return new DataGrid(owner).setDataSet(dataSet);
    }

    /**
     * The request parameter of that key, which is then kept in the buffer; else the kept value.
     */
    public String getValue(MemoryBuffer buff, String key) {
        // The request wins. An empty parameter counts as present and overwrites the kept value;
        // only a missing parameter falls back to the buffer.
        String value = form.getRequest().getParameter(key);
        if (value != null) {
            buff.setValue(key, value);
            return value;
        }
        return buff.getString(key);
    }

    public void addCssFile(String file) {
        cssFiles.add(file);
    }

    public void addScriptFile(String file) {
        scriptFiles.add(file);
    }

    /** HTML written at the end of the content. */
    public void appendContent(Consumer<HtmlWriter> content) {
        contents.add(content);
    }

    /** Script functions of the page. */
    public void addScriptFunction(Consumer<HtmlWriter> function) {
        scriptFunctions.add(function);
    }

    public HttpServletRequest getRequest() {
        return form.getRequest();
    }

    public UIFormSearch createSearch() {
        return new UIFormSearch(content, form.getRequest());
    }

    /** A search form whose values are kept in the buffer. */
    public UIFormHorizontal createSearch(MemoryBuffer buff) {
        return new UIFormHorizontal(content, form.getRequest(), buff);
    }

    /** Script that runs once the page has loaded. */
    public void addScriptCode(Consumer<HtmlWriter> code) {
        scriptCodes.add(code);
    }

    public UICustomPage setMessage(String message) {
        // null is kept as "", so the message div is not printed.
        this.message = message == null ? "" : message;
        return this;
    }

    @Override
    public String execute() throws IOException {
        // This fallback runs only when no title was set from @Webform or by the caller.
        if (header.getPageTitle().isEmpty() && form instanceof AbstractForm && ((AbstractForm) form).getName() != null)
            header.setPageTitle(((AbstractForm) form).getName());
        HtmlWriter html = new HtmlWriter();
        html.println("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        html.println("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        html.println("<title>%s</title>", HtmlWriter.escape(header.getPageTitle()));
        html.println("<link rel=\"stylesheet\" href=\"/css/page.css\">");
        html.println("<script src=\"/webjars/jquery/3.7.1/jquery.min.js\"></script><script src=\"/js/page.js\"></script>");
        // A missing leading slash is added; for example "css/x.css" becomes "/css/x.css". Added
        // files load after the common page.css and page.js.
        for (String file : cssFiles)
            html.println("<link rel=\"stylesheet\" href=\"%s\">", HtmlWriter.escape(file.startsWith("/") ? file : "/" + file));
        for (String file : scriptFiles)
            html.println("<script src=\"%s\"></script>", HtmlWriter.escape(file.startsWith("/") ? file : "/" + file));
        // Each block is printed only when it has entries, so pages without scripts get no empty
        // script tags.
        if (!scriptFunctions.isEmpty()) {
            html.println("<script>");
            scriptFunctions.forEach(code -> code.accept(html));
            html.println("</script>");
        }
        if (!scriptCodes.isEmpty()) {
            html.println("<script>window.addEventListener('load', function () {");
            scriptCodes.forEach(code -> code.accept(html));
            html.println("});</script>");
        }
        html.println("</head><body>");
        header.output(html);
        html.println("<div class=\"main\">");
        toolbar.output(html);
        html.println("<section class=\"content\">");
        // The message is printed escaped, above the content.
        if (!message.isEmpty())
            html.println("<div class=\"message\">%s</div>", HtmlWriter.escape(message));
        content.output(html);
        // appendContent output follows the content component, in the order it was added.
        contents.forEach(item -> item.accept(html));
        html.println("</section></div>");
        footer.output(html);
        html.println("</body></html>");
        // The page is written straight to the response, and execute then returns null.
        PrintWriter writer = form.getResponse().getWriter();
        writer.print(html);
        return null;
    }
}
