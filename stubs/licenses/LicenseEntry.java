package licenses;

/**
 * Stand-in for Licenser's library entry (package licenses), which no registry serves: a library's
 * name, its project page and its licence.
 */
public class LicenseEntry {
    private final String name;
    private final String url;
    private final License license;

    public LicenseEntry(String name, String url, License license) {
        this.name = name;
        this.url = url;
        this.license = license;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public License getLicense() {
        return license;
    }
}
