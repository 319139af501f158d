// Stand-in for the framework's link: a site plus query parameters.
package cn.cerc.ui.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlRecord {
    private String site = "";
    private String name = "";
    private final Map<String, String> params = new LinkedHashMap<>();

    public static Builder builder(String site) {
        return new Builder(site);
    }

    /** Builds a link of a site and parameters. */
    public static class Builder {
        private final UrlRecord url = new UrlRecord();

        Builder(String site) {
            url.setSite(site);
        }

        public Builder put(String key, String value) {
            url.putParam(key, value);
            return this;
        }

        public UrlRecord build() {
            return url;
        }
    }

    public UrlRecord() {
    }

    public UrlRecord(String site, String name) {
        this.site = site;
        this.name = name;
    }

    public UrlRecord setSite(String site) {
        this.site = site;
        return this;
    }

    /**
     * This stub ignores the target argument and returns the link unchanged, whereas the
     * framework's link keeps the target for the anchor it writes.
     */
    public UrlRecord setTarget(String target) {
        return this;
    }

    /** The site formatted with the arguments. */
    public UrlRecord setSite(String format, Object... args) {
        return setSite(String.format(format, args));
    }

    public UrlRecord setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public UrlRecord putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String getUrl() {
        StringBuilder url = new StringBuilder(site);
        for (Map.Entry<String, String> item : params.entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(item.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(item.getValue() == null ? "" : item.getValue(), StandardCharsets.UTF_8));
        }
        return url.toString();
    }
}
