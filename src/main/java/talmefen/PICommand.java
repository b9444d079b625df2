/*
 * Defines the operations the installer's command line accepts and maps a command word onto one of
 * them. toString gives each constant's own name. getValueOf compares the input against those
 * names, ignoring case, and falls back to UNKNOWN_COMMAND for anything that does not match, so
 * callers get neither null nor an exception for a bad word.
 */
package talmefen;

public enum PICommand {
    INSTALL_RXSP,
    INSTALL_APPS,
    INSTALL_SETTINGS,
    INSTALL_SP_SETTINGS,
    UNINSTALL_APPS,
    UNINSTALL_SP_SETTINGS,
    UNINSTALL_RXSP,
    REBOOT,
    UNKNOWN_COMMAND;

    @Override
    public String toString() {
        // Each case returns the same text as the constant's name, and only UNKNOWN_COMMAND reaches
        // the default branch.
        switch (this) {
            case INSTALL_RXSP:
                return "INSTALL_RXSP";
            case INSTALL_APPS:
                return "INSTALL_APPS";
            case INSTALL_SETTINGS:
                return "INSTALL_SETTINGS";
            case INSTALL_SP_SETTINGS:
                return "INSTALL_SP_SETTINGS";
            case UNINSTALL_APPS:
                return "UNINSTALL_APPS";
            case UNINSTALL_SP_SETTINGS:
                return "UNINSTALL_SP_SETTINGS";
            case UNINSTALL_RXSP:
                return "UNINSTALL_RXSP";
            case REBOOT:
                return "REBOOT";
            default:
                return "UNKNOWN_COMMAND";
        }
    }

    /**
     * Each test matches the whole string, so the order of the tests does not change the result.
     * For example, "reboot" gives REBOOT, and a null value matches nothing because
     * equalsIgnoreCase is false for null, so it yields UNKNOWN_COMMAND.
     */
    public static PICommand getValueOf(String value) {
        if (INSTALL_RXSP.toString().equalsIgnoreCase(value)) {
            return INSTALL_RXSP;
        }
        if (INSTALL_APPS.toString().equalsIgnoreCase(value)) {
            return INSTALL_APPS;
        }
        if (INSTALL_SP_SETTINGS.toString().equalsIgnoreCase(value)) {
            return INSTALL_SP_SETTINGS;
        }
        if (INSTALL_SETTINGS.toString().equalsIgnoreCase(value)) {
            return INSTALL_SETTINGS;
        }
        if (UNINSTALL_APPS.toString().equalsIgnoreCase(value)) {
            return UNINSTALL_APPS;
        }
        if (UNINSTALL_SP_SETTINGS.toString().equalsIgnoreCase(value)) {
            return UNINSTALL_SP_SETTINGS;
        }
        if (UNINSTALL_RXSP.toString().equalsIgnoreCase(value)) {
            return UNINSTALL_RXSP;
        }
        if (REBOOT.toString().equalsIgnoreCase(value)) {
            return REBOOT;
        }
        return UNKNOWN_COMMAND;
    }
}
