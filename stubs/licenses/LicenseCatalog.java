package licenses;

/**
 * Stand-in for Licenser's catalogue of common licences (package licenses), which no registry
 * serves. Called as LicenseCatalog.Companion.apache2() and so on.
 */
public final class LicenseCatalog {

    private LicenseCatalog() {
    }

    public static final class Companion {

        private Companion() {
        }

        public static License apache2() {
            return new License("Apache License 2.0");
        }

        public static License mit() {
            return new License("MIT License");
        }

        public static License lgpl3() {
            return new License("GNU Lesser General Public License v3.0");
        }
    }
}
