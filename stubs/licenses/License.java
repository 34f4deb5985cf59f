package licenses;

/**
 * Stand-in for Licenser's licence type (package licenses), which no registry serves: the name of
 * a licence, as the licence dialog shows it.
 */
public class License {
    private final String name;

    public License(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
