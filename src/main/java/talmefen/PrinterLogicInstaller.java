/*
 * Command-line tool that installs, configures, uninstalls or reboots software on a networked
 * device reached by IP address. main reads the command, IP, device password and cacert, maps the
 * command through PICommand, and dispatches to one instance method. Most operations first read the
 * device's app list through the device library to decide what to do, then hand the work to
 * TalmeFen through executeCommand. Every operation returns a message that is empty on success, and
 * main prints SUCCESS or that message. The optional log file is opened before dispatch and held in
 * static state shared by println and each TalmeFen run.
 */
package talmefen;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Level;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxinst.RicohJavaDevice;
import ricoh.rxop.rxinst.RicohJavaDeviceApp;
import ricoh.rxop.rxinst.RicohJavaDeviceAppPriority;

public class PrinterLogicInstaller implements Observer {

    /**
     * Chooses the DEBUG log level for each device object built in getApps, setApplicationPriority
     * and reboot; when it is false, null is passed instead.
     */
    private boolean debug = true;
    /**
     * These product IDs are compared with getProductID() in the device's app list and are passed
     * as targets to the uninstall and auto-start commands.
     */
    private static final String APP_ID = "34104064";
    private static final String SERVLET_ID = "34104065";
    private static final String RXSP_SERVLET = "33817044";
    /**
     * Set from the fourth argument and handed to every TalmeFen run.
     */
    private static String m_cacert = "";
    private String m_password = "";
    /**
     * Nothing in this class assigns it, so CreateDevice always receives null in this position.
     */
    private String m_remotePassword = null;
    /**
     * Stays null until setLogFile opens a file; while it is null, println writes to the console
     * only.
     */
    private static PrintWriter logger = null;

    public static void main(String[] someArgs) {
        // The command, IP, password and cacert are required. With fewer arguments the method
        // prints a message and returns without running anything or printing a result.
        if (someArgs.length < 4) {
            println("Arguments are not correct, expecting at least 4 but only got:" + someArgs.length);
            return;
        }
        String command = someArgs[0];
        String ipAddress = someArgs[1];
        String password = someArgs[2];
        String cacert = someArgs[3];
        String results = "NONE";
        println("First 3 args command:" + command + " ip:" + ipAddress + " pass:****");
        long start = System.currentTimeMillis();
        PICommand piCommand = PICommand.getValueOf(command);
        PrinterLogicInstaller pli = new PrinterLogicInstaller();
        pli.setPassword(password);
        pli.setCacert(cacert);
        // Each case checks its own extra arguments, and the argument after the command's last one
        // is taken as an optional log-file path. For example, INSTALL_APPS takes the app and
        // servlet from args 4 and 5, so args 6 is the log. When a length check fails, no log file
        // is opened.
        switch (piCommand) {
            case INSTALL_RXSP:
                if (someArgs.length < 5) {
                    results = "Arguments are not correct need AppName to add, expecting at least 5 but only got:" + someArgs.length;
                    break;
                }
                setLogFile(someArgs, 5);
                results = pli.installRxsp(ipAddress, someArgs[4]);
                break;
            case INSTALL_APPS:
                if (someArgs.length < 6) {
                    results = "Arguments are not correct need App & Servlet to add, expecting at least 6 but only got:" + someArgs.length;
                    break;
                }
                setLogFile(someArgs, 6);
                results = pli.installApps(ipAddress, someArgs[4], someArgs[5]);
                break;
            case INSTALL_SETTINGS:
                // This command needs no extra argument, so index 4 is already the log path.
                setLogFile(someArgs, 4);
                results = pli.SetSettings(ipAddress);
                break;
            case INSTALL_SP_SETTINGS:
                if (someArgs.length < 5) {
                    results = "Arguments are not correct need acl file, expecting at least 5 but only got:" + someArgs.length;
                    break;
                }
                setLogFile(someArgs, 5);
                results = pli.setSpSettings(ipAddress, someArgs[4], true);
                break;
            case UNINSTALL_APPS:
                if (someArgs.length < 4) {
                    results = "Arguments are not correct need AppId to remove, expecting at least 5 but only got:" + someArgs.length;
                    break;
                }
                setLogFile(someArgs, 4);
                // Both uninstalls run even if the first fails, and their messages are joined, so
                // the result is empty only when both succeed.
                results = pli.unInstallApp(ipAddress, APP_ID);
                results += pli.unInstallApp(ipAddress, SERVLET_ID);
                break;
            case UNINSTALL_SP_SETTINGS:
                if (someArgs.length < 6) {
                    results = "Arguments are not correct need RXSP Servlet & acl file, expecting at least 6 but only got:" + someArgs.length;
                    break;
                }
                setLogFile(someArgs, 6);
                // Makes sure the RXSP servlet is present, installing it from args 4 if it is
                // missing, and only then turns the SP setting off with the acl file in args 5.
                results = pli.installRxsp(ipAddress, someArgs[4]);
                if (results.equals("")) {
                    results += pli.setSpSettings(ipAddress, someArgs[5], false);
                }
                break;
            case UNINSTALL_RXSP:
                if (someArgs.length < 4) {
                    results = "Arguments are not correct need AppId to remove, expecting at least 5 but only got:" + someArgs.length;
                    break;
                }
                setLogFile(someArgs, 4);
                results = pli.unInstallApp(ipAddress, RXSP_SERVLET);
                break;
            case REBOOT:
                setLogFile(someArgs, 4);
                results = pli.reboot(ipAddress);
                println("Results " + results);
                break;
            default:
                results = "UNKNOWN Command " + command;
                break;
        }
        println("Total time to run " + someArgs[0]);
        printDuration(System.currentTimeMillis() - start);
        // An empty result is the success convention used by every operation.
        if ("".equals(results)) {
            results = "SUCCESS";
        }
        println(results);
    }

    private String Testing() {
        println("Testing Stuff");
        int i = 0;
        try {
            for (; i < 30; i++) {
                Thread.sleep(3000L);
                println("Still testing " + i);
            }
            Thread.sleep(3000L);
            return "Success";
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "Success";
    }

    /**
     * Opens the file in append mode with auto-flush so each println reaches disk at once. A
     * missing index or an empty path leaves logger unchanged, and a failure to open is reported on
     * stdout while output continues to the console only.
     */
    private static void setLogFile(String[] someArgs, int index) {
        String logFile = null;
        try {
            if (someArgs.length > index) {
                logFile = someArgs[index];
            }
            if (logFile != null && logFile.length() > 0) {
                logger = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)), true);
            }
        }
        catch (Exception ex) {
            System.out.println("Error setting up logfile " + logFile + " " + ex.getMessage());
        }
    }

    private void setPassword(String password) {
        m_password = password;
    }

    private void setCacert(String cacert) {
        m_cacert = cacert;
    }

    /**
     * Installs the given rxsp package only when no listed app has the RXSP_SERVLET product ID. It
     * returns an empty string when the servlet was already present or the install succeeded. If
     * the app list cannot be read, nothing is installed.
     */
    public String installRxsp(String ipAddress, String rxsp) {
        boolean hasRxspServlet = false;
        String errorString = "";
        try {
            RicohJavaDeviceApp[] apps = getApps(ipAddress);
            for (int i = 0; i < apps.length; i++) {
                String productId = apps[i].getProductID();
                if (RXSP_SERVLET.equals(productId)) {
                    hasRxspServlet = true;
                }
            }
        }
        catch (RxopException e) {
            println("ERROR " + e.getMessage());
            e.printStackTrace();
            return "ERROR getting servlet list " + e.getMessage();
        }
        if (!hasRxspServlet) {
            println("installing RXSP Servlet");
            errorString = executeCommand("install", ipAddress, rxsp);
        }
        else {
            println("RXSP Servlet is already installed");
        }
        return errorString;
    }

    /**
     * The servlet is installed only after the app installs without error, so the result is the
     * first failure or an empty string.
     */
    public String installApps(String ipAddress, String app, String servlet) {
        String results = executeCommand("install", ipAddress, app);
        if ("".equals(results)) {
            results = executeCommand("install", ipAddress, servlet);
        }
        return results;
    }

    /**
     * The RXSP servlet must be on the device before the SP setting can be written. The app's
     * current priority is read during the same pass over the app list.
     */
    public String setSpSettings(String ipAddress, String aclFile, boolean setOn) {
        boolean hasRxspServlet = false;
        boolean hasApp = false;
        // A true setOn writes "1" and a false one writes "0" to the external optional counter
        // setting.
        String spValue = "0";
        if (setOn) {
            spValue = "1";
        }
        // Starting at DISABLE means that, if the app is absent, the priority is never treated as
        // already enabled.
        RicohJavaDeviceAppPriority appPriority = RicohJavaDeviceAppPriority.DISABLE;
        String errorString = "";
        //Validate that the device has an rxsp app then turn on the settings.
        try {
            RicohJavaDeviceApp[] apps = getApps(ipAddress);
            for (int i = 0; i < apps.length; i++) {
                String productId = apps[i].getProductID();
                if (RXSP_SERVLET.equals(productId)) {
                    hasRxspServlet = true;
                }
                else if (APP_ID.equals(productId)) {
                    appPriority = apps[i].getPriority();
                    hasApp = true;
                }
            }
        }
        catch (RxopException e) {
            e.printStackTrace();
            return "ERROR getting servlet list " + e.getMessage();
        }
        if (hasRxspServlet == false) {
            return "ERROR Missing RXSP Servlet " + RXSP_SERVLET + " Cannot set SP settings";
        }
        errorString = executeCommand("set-sp", ipAddress, aclFile, "OPTIONAL_COUNTER_TYPE__EXTERNAL_OPTIONAL_COUNTER_TYPE", spValue);
        if ("".equals(errorString) == false) {
            return errorString;
        }
        // Only switching on touches priority: the app must exist, and priority is set only when it
        // is not already ENABLE, so a repeated run issues no second change. Switching off leaves
        // priority as it is.
        if (setOn) {
            if (hasApp == false) {
                return "ERROR Missing application " + APP_ID + " Cannot set application or function priority";
            }
            //update priority settings
            if (RicohJavaDeviceAppPriority.ENABLE.equals(appPriority) == false) {
                errorString = setApplicationPriority(ipAddress, APP_ID, true);
            }
        }
        return errorString;
    }

    /**
     * Turns on auto-start for the app and the servlet when they are present but not set to
     * auto-run. An index of -1 means the item was not found, and that item is skipped without
     * error. The servlet is not attempted once the app step has failed.
     */
    public String SetSettings(String ipAddress) {
        String errorString = "";
        boolean servletIsAuto = false;
        boolean appIsAuto = false;
        int appIndex = -1;
        int servletIndex = -1;
        //Find the app and servlet and read their autorun state.
        try {
            RicohJavaDeviceApp[] apps = getApps(ipAddress);
            for (int i = 0; i < apps.length; i++) {
                if (APP_ID.equals(apps[i].getProductID())) {
                    appIsAuto = apps[i].isAutoRun();
                    appIndex = i;
                }
                else if (SERVLET_ID.equals(apps[i].getProductID())) {
                    servletIsAuto = apps[i].isAutoRun();
                    servletIndex = i;
                }
            }
        }
        catch (RxopException e) {
            e.printStackTrace();
            return "ERROR getting servlet list " + e.getMessage();
        }
        //Set Autorun settings
        if (appIndex >= 0 && appIsAuto == false) {
            errorString += executeCommand("auto-start", ipAddress, APP_ID, "set");
        }
        if ("".equals(errorString) == false) {
            return errorString;
        }
        if (servletIndex >= 0 && servletIsAuto == false) {
            errorString += executeCommand("auto-start", ipAddress, SERVLET_ID, "set");
        }
        return errorString;
    }

    /**
     * Sends the uninstall command with the product ID as its option.
     */
    public String unInstallApp(String ipAddress, String appId) {
        return executeCommand("uninstall", ipAddress, appId);
    }

    /**
     * Builds a fresh device object, lets the library lock the device, and applies the priority.
     * Library failures come back as an error string instead of being thrown.
     */
    private String setApplicationPriority(String ip, String appId, boolean on) {
        try {
            println("setting application priority to " + on);
            RicohJavaDevice rDevice = getDevice(ip);
            rDevice.setLogLevel(debug ? Level.DEBUG : null);
            rDevice.setAllowDeviceLock(true);
            println("setting application priority to " + appId + " to " + on);
            rDevice.setApplicationPriority(appId, on);
            println("set it and I am now DONE");
            return "";
        }
        catch (RxopException e) {
            e.printStackTrace();
            return "ERROR setting application priority " + e.getMessage();
        }
    }

    private String setFunctionPriority(String ipAddress, String aclFile, String value) {
        println("setting function priority to " + value);
        return executeCommand("set-sp", ipAddress, aclFile, "FUNCTION_PRIORITY", value);
    }


    /**
     * Uses the same device setup as setApplicationPriority, and any library failure is returned as
     * a message.
     */
    private String reboot(String ip) {
        try {
            println("START REBOOT");
            RicohJavaDevice rDevice = getDevice(ip);
            rDevice.setLogLevel(debug ? Level.DEBUG : null);
            rDevice.setAllowDeviceLock(true);
            rDevice.reboot();
            println("REBOOT DONE");
            return "";
        }
        catch (RxopException e) {
            println("ERROR in REBOOT " + e.getMessage());
            e.printStackTrace();
            return "Error Rebooting " + e.getMessage();
        }
    }

    /**
     * Each call creates a new device object and allows device locking before reading the app
     * information.
     */
    private RicohJavaDeviceApp[] getApps(String ip) throws RxopException {
        RicohJavaDevice rDevice = getDevice(ip);
        rDevice.setLogLevel(debug ? Level.DEBUG : null);
        rDevice.setAllowDeviceLock(true);
        return rDevice.getAppInfo();
    }

    /**
     * Registering this instance as an observer sends every notification from the device to update,
     * which logs it.
     */
    private RicohJavaDevice getDevice(String ip) throws RxopException {
        RicohJavaDevice rDevice = RicohJavaDevice.CreateDevice(ip, m_remotePassword, m_password, null, null);
        rDevice.addObserver(this);
        return rDevice;
    }

    /**
     * The shorter overloads fill the missing options with empty strings.
     */
    private String executeCommand(String cmd, String ip, String option) {
        return executeCommand(cmd, ip, option, "");
    }

    private String executeCommand(String cmd, String ip, String option, String option2) {
        return executeCommand(cmd, ip, option, option2, "");
    }

    /**
     * Builds a fixed array of 7 slots: the command, the IP and three options, with slots 5 and 6
     * holding the password flag and value when the password check passes and null otherwise. For
     * example, an auto-start call gives ["auto-start", ip, APP_ID, "set", "", "--password-device",
     * password]. The outcome is read from errorState and errorMessage right after the TalmeFen
     * object is constructed, and exceptions are turned into error strings.
     */
    private String executeCommand(String cmd, String ip, String option, String option2, String option3) {
        try {
            println(cmd + " For " + ip + " " + option);
            String[] args = new String[7];
            args[0] = cmd;
            args[1] = ip;
            args[2] = option;
            args[3] = option2;
            args[4] = option3;
            if (m_password != "") {
                args[5] = "--password-device";
                args[6] = m_password;
            }
            long start = System.currentTimeMillis();
            TalmeFen rc = new TalmeFen(args, m_cacert, logger);
            printDuration(System.currentTimeMillis() - start);
            if (rc.errorState == false) {
                return "";
            }
            return "ERROR: " + rc.errorMessage;
        }
        catch (Exception e) {
            println(e.getMessage());
            e.printStackTrace();
            return "ERROR: " + e.getMessage();
        }
    }

    /**
     * Pads the millisecond remainder to three digits. For example, 2045 gives "2" + "." + "045",
     * which prints as 2.045s, and 7 gives 0.007s.
     */
    private static void printDuration(long duration) {
        String durationInSeconds = "";
        String fractionOfSecond = duration % 1000 + "";
        while (fractionOfSecond.length() < 3) {
            fractionOfSecond = "0" + fractionOfSecond;
        }
        durationInSeconds += (duration / 1000) + "." + fractionOfSecond + "s";
        println("Duration: " + durationInSeconds);
    }

    /**
     * Every message gets the class prefix, goes to the log file when one is open, and always goes
     * to stdout.
     */
    private static void println(String msg) {
        String message = "[PrinterLogicInstaller]" + msg;
        if (logger != null) {
            try {
                logger.println(message);
            }
            catch (Exception ex) {
                System.out.println("Error in logger");
            }
        }
        System.out.println(message);
    }

    @Override
    public void update(Observable o, Object arg) {
        println(o.toString() + " observed " + arg.toString());
    }
}
