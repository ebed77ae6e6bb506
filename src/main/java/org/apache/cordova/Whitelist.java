/*
 * Turns allowed origins into anchored, case-insensitive regexes and accepts a URL when any of them
 * matches.
 */
package org.apache.cordova;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 允许加载的 URL 列表（config.xml 的 access）。origin 中的 * 匹配任意字符，
 * subdomains 为 true 时也允许其子域名。
 */
public class Whitelist {

    private ArrayList<Pattern> whiteList = new ArrayList<Pattern>();

    public void addWhiteListEntry(String origin, boolean subdomains) {
        // A bare * becomes an unanchored .* that matches every URL.
        if ("*".equals(origin)) {
            whiteList.add(Pattern.compile(".*"));
            return;
        }
        String regex = Pattern.quote(origin).replace("*", "\\E.*\\Q");
        if (subdomains) {
            int sep = origin.indexOf("://");
            if (sep >= 0) {
                regex = Pattern.quote(origin.substring(0, sep + 3)).replace("*", "\\E.*\\Q")
                        + "([^/]*\\.)?"
                        + Pattern.quote(origin.substring(sep + 3)).replace("*", "\\E.*\\Q");
            } else {
                // With no scheme in the origin, the prefix goes at the very start.
                regex = "([^/]*\\.)?" + regex;
            }
        }
        // 只给出主机时，允许其下的任何路径
        whiteList.add(Pattern.compile("^" + regex + "(/.*)?$", Pattern.CASE_INSENSITIVE));
    }

    public boolean isUrlWhiteListed(String url) {
        for (Pattern p : whiteList) {
            // The first match wins, and an empty list allows nothing.
            if (p.matcher(url).find()) {
                return true;
            }
        }
        return false;
    }
}
