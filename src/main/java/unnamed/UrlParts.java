/*
 * Splits a URL into a secure flag, subdomain, domain and directory path on demand. Each getter
 * calls parse, which does the work once and sets parsed, so later calls return the cached fields.
 */
package unnamed;

public final class UrlParts {

    private String url;
    private boolean parsed;
    private boolean secure;
    private String domain;
    private String subdomain;
    private String path;

    public UrlParts(String url) {
        this.url = url;
        parsed = false;
    }

    private static String stripPrefix(String str, String prefix) {

        if (str.startsWith(prefix)) {
            str = str.substring(prefix.length());
        }

        return str;
    }

    private void parse() {

        if (parsed) {
            return;
        }

        secure = url.startsWith("https://");
        String rest = stripPrefix(url, "http://");
        rest = stripPrefix(rest, "https://");
        rest = stripPrefix(rest, "www");
        int index = rest.indexOf(".");
        subdomain = index <= 0 ? null : rest.substring(0, index);
        if (index > 0) {
            rest = rest.substring(index);
        }

        index = rest.indexOf("/");
        domain = index == -1 ? rest : rest.substring(0, index);
        if (index > 0) {
            rest = rest.substring(index);
        }

        // With no slash after the host, or a reported position of 0 or less, the path is "/";
        // otherwise it keeps rest up to and including the slash at the position
        // FilterBuilder.lastIndexOf reports.
        path = index == -1 ? "/" : ((index = FilterBuilder.lastIndexOf(rest, '/', 0, rest.length() - 1)) <= 0 ? "/" : rest.substring(0, index + 1));
        parsed = true;
    }


    public final boolean isSecure() {
        parse();
        return secure;
    }

    public final String getDomain() {
        parse();
        return domain;
    }

    public final String getSubdomain() {
        parse();
        return subdomain;
    }

    public final String getPath() {
        parse();
        return path;
    }
}
