package site.obvoro.common.core;

/**
 * Addresses of the site's images.
 */
public class ImageConfig {

    public static String SEARCH_ICON() {
        return "/images/search.svg";
    }

    public static String Icon_TemplateConfig() {
        return "/images/template-config.png";
    }
}
