package unnamed;

/**
 * Splits a URL lazily, and only once, into a secure flag, subdomain, domain and path.
 */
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

        String url2 = url;
        secure = url2.startsWith("https://");
        String s3 = stripPrefix(url2, "http://");
        s3 = stripPrefix(s3, "https://");
        s3 = stripPrefix(s3, "www");
        int y1 = s3.indexOf(".");
        subdomain = y1 <= 0 ? null : s3.substring(0, y1);
        if (y1 > 0) {
            s3 = s3.substring(y1);
        }

        y1 = s3.indexOf("/");
        domain = y1 == -1 ? s3 : s3.substring(0, y1);
        if (y1 > 0) {
            s3 = s3.substring(y1);
        }

        // With no slash the path is "/". Otherwise it runs up to and including the last slash
        // found.
        path = y1 == -1 ? "/" : ((y1 = FilterBuilder.lastIndexOf(s3, '/', 0, s3.length() - 1)) <= 0 ? "/" : s3.substring(0, y1 + 1));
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
