/*
 * Renders a module's index page. It puts the escaped readme in the toolbar help, then lists every
 * bean class whose @Webform module equals this subclass's simple name, leaving out the subclass
 * itself. The forms are sorted by their place in the list from loadMenuOrder and then by name. A
 * form marked @Submenu whose parent is among the listed forms appears only as a link after that
 * parent. Submenus whose parent is not in the list appear as top-level entries.
 */
package site.obvoro.common.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.Submenu;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import site.obvoro.common.ui.parts.UISheetHelp;

/**
 * The page of a module: its readme and its forms (those whose @Webform names this module), in the
 * order loadMenuOrder gives, each followed by its submenus.
 */
public abstract class ModuleForm extends CustomForm {

    /**
     * The default is empty, which leaves a blank help line.
     */
    public String getModuleReadme() {
        return "";
    }

    /** Adds the codes of the module's forms in the order they are shown. */
    public void loadMenuOrder(List<String> table) {
    }

    @Override
    public IPage execute() {
        UICustomPage page = new UICustomPage(this);
        new UISheetHelp(page.getToolBar(this)).addLine(HtmlWriter.escape(getModuleReadme()));
        List<String> order = new ArrayList<>();
        loadMenuOrder(order);
        // The module name is the subclass's simple name, so the module value in @Webform must
        // match the class name exactly.
        String module = getClass().getSimpleName();
        List<Class<?>> forms = new ArrayList<>();
        for (Class<?> clazz : Application.getBeanClasses()) {
            Webform webform = clazz.getAnnotation(Webform.class);
            if (webform != null && module.equals(webform.module()) && clazz != getClass())
                forms.add(clazz);
        }
        // Forms not in the order list rank as order.size() and so come after all listed ones, with
        // ties broken by name. Example: order [B, A] and forms A, B, C give B, A, C.
        forms.sort(Comparator.comparingInt((Class<?> clazz) -> {
            int index = order.indexOf(clazz.getSimpleName());
            return index < 0 ? order.size() : index;
        }).thenComparing(Class::getSimpleName));
        new UIComponent(page.getContent()) {
            @Override
            public void output(HtmlWriter html) {
                html.print("<ul class=\"menus\">");
                for (Class<?> clazz : forms) {
                    // Skipped here because it is printed after its parent below;
                    // getAnnotation(Submenu.class) is read again for each item the stream checks.
                    if (clazz.getAnnotation(Submenu.class) != null
                            && forms.stream().anyMatch(item -> item.getSimpleName().equals(clazz.getAnnotation(Submenu.class).parent())))
                        continue;
                    // The link is the bare simple class name, relative to the current path.
                    html.print("<li><a href=\"%s\">%s</a>", clazz.getSimpleName(),
                            HtmlWriter.escape(clazz.getAnnotation(Webform.class).name()));
                    forms.stream().filter(item -> item.getAnnotation(Submenu.class) != null
                            && item.getAnnotation(Submenu.class).parent().equals(clazz.getSimpleName()))
                            .sorted(Comparator.comparingInt(item -> item.getAnnotation(Submenu.class).order()))
                            .forEach(item -> html.print(" · <a href=\"%s\">%s</a>", item.getSimpleName(),
                                    HtmlWriter.escape(item.getAnnotation(Submenu.class).subname())));
                    html.print("</li>");
                }
                html.println("</ul>");
            }
        };
        return page;
    }
}
