package site.obvoro.common.core;

/**
 * Addresses of the site's images.
 */
public class ImageConfig {

    public static String SEARCH_ICON() {
        return "/images/search.svg";
    }

    /** The icon of a report card's total of staff. */
    public static String CardGroup14() {
        return "/images/card-staff.svg";
    }

    /** The icon of a report card's staff in service. */
    public static String CardGroup5() {
        return "/images/card-in-service.svg";
    }

    /** The icon of a report card's staff on probation. */
    public static String CardGroup11() {
        return "/images/card-probation.svg";
    }

    public static String Icon_TemplateConfig() {
        return "/images/template-config.png";
    }
}
