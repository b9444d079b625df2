/*
 * Defines every command the tool accepts as a constant holding its keyword, usage syntax, help
 * text, the module that runs it, a remote flag and a category. findCommand turns a typed keyword
 * back into its constant by scanning values() in order. minArgs derives the required argument
 * count from the syntax string alone. toStringAll builds the Commands help section by asking the
 * private toString overload for each module and category pair, and that overload formats each
 * entry with the instance toString. All fields are final and set once per constant, so methods can
 * be called in any order.
 */
package talmefen;

import java.util.StringTokenizer;

public enum Command
{
  /*rxConfCommands*/
  /********** APPLICATION **********/
  ADD_WEB_BROWSER_NX_SHORTCUT("add-wbnx-shortcut","add-wbnx-shortcut IP SETTINGS_FILE","add WebBrowserNX shortcut; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  /**
   * Declaration order matters: the help overload walks values() in this order, so the sequence of
   * constants here is the sequence printed under each help heading.
   */
  GET_CAC_CONF("get-cac-conf","get-cac-conf IP","get CAC configuration; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  GET_CONF("get-conf","get-conf IP CONF_ID","gets an SDK/J application's configuration properties; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  GET_WEB_BROWSER_NX_SETTINGS_SPECS("get-wbnx-settings-specs","get-wbnx-settings-specs IP","get WebBrowserNX settings specifications; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  GET_WEB_BROWSER_NX_SHORTCUT_SPECS("get-wbnx-shortcut-specs","get-wbnx-shortcut-specs IP","get WebBrowserNX shortcut specifications; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  PUT_CAC_CONF("put-cac-conf","put-cac-conf IP CAC_CONF_FILE","put CAC configuration; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  READ_CONF_FILE("read-conf-file","read-conf-file IP CONF_ID CONF_FILE","reads an SDK/J application's configuration file; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  REMOVE_WEB_BROWSER_NX_SHORTCUT("remove-wbnx-shortcut","remove-wbnx-shortcut IP SETTINGS_FILE","remove WebBrowserNX shortcut; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  SET_CONF("set-conf","set-conf IP CONF_ID CONF_FILE","sets an SDK/J application's configuration properties; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  SET_WEB_BROWSER_NX_SETTINGS("set-wbnx-settings","set-wbnx-settings IP SETTINGS_FILE","set WebBrowserNX settings; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  WRITE_CONF_FILE("write-conf-file","write-conf-file IP CONF_ID CONF_FILE","writes an SDK/J application's configuration file; password option required.",RxopModule.RXCONF,true,CommandType.APP),
  
  /********** DEVICE **********/
  DELETE_AUTH_MSG("delete-auth-msg","delete-auth-msg IP","delete Auth Dialog Message file; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  GET_ADMIN_SETTINGS("get-admin-settings","get-admin-settings IP SETTINGS_FILE","gets Admin Account Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  GET_ADMIN_AUTH_SETTINGS("get-admin-auth-settings","get-admin-auth-settings IP SETTINGS_FILE","gets Admin Auth Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  GET_AP("get-ap","get-ap IP","get AP properties; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  GET_AUTH_MSG("get-auth-msg","get-auth-msg IP","get Auth Dialog Message file; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  GET_DATE_TIME_SETTINGS("get-date-time-settings","get-date-time-settings IP SETTINGS_FILE","gets Date and Time Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  GET_INTERFACE_SETTINGS("get-interface-settings","get-interface-settings IP SETTINGS_FILE","gets Interface Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  GET_IPV4_SETTINGS("get-ipv4-settings","get-ipv4-settings IP SETTINGS_FILE","gets IPv4 Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  GET_SNMP_SETTINGS("get-snmp-settings","get-snmp-settings IP SETTINGS_FILE","gets SNMP Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  GET_STATUS_SETTINGS("get-status-settings","get-status-settings IP SETTINGS_FILE","gets Status Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  PUT_AUTH_MSG("put-auth-msg","put-auth-msg IP AUTH_MSG_FILE","put Auth Dialog Message file; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  SET_ADMIN_AUTH_SETTINGS("set-admin-auth-settings","set-admin-auth-settings IP SETTINGS_FILE","sets Admin Auth Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  /**
   * The mode token starts with "[n" rather than "[|", so minArgs counts it as required and returns
   * 3 (set-ap, IP, the mode).
   */
  SET_AP("set-ap","set-ap IP [none|panel|pcscd|both]","enables/disables AP properties; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  SET_IPV4_SETTINGS("set-ipv4-settings","set-ipv4-settings IP SETTINGS_FILE","sets IPv4 Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  SET_SNMP_SETTINGS("set-snmp-settings","set-snmp-settings IP SETTINGS_FILE","sets SNMP Settings; password option required.",RxopModule.RXCONF,true,CommandType.DEVICE),
  
  /*rxFwCommands*/
  /********** DEVICE **********/
  GET_FW("get-fw","get-fw IP [|http|ftp|sftp]","get firmwares' info from device; (HTTP|FTP|SFTP ONLY optional).",RxopModule.RXFW,true,CommandType.DEVICE),
  UPDATE_FW("update-fw","update-fw IP FW_PART_NUMBER [|http|ftp|sftp]","update a device's firmware; (HTTP|FTP|SFTP ONLY optional).",RxopModule.RXFW,true,CommandType.DEVICE),
  
  /********** LOCAL **********/
  LIST_FW("list-fw","list-fw [|SEARCH_STRING|FW_FILE]","list firmwares available (search_string optional).",RxopModule.RXFW,false,CommandType.LOCAL),
  
  /*rxInstallCommands*/
  /********** APPLICATION **********/
  ACTIVATE("activate","activate IP LICENSE_FILE","activates an SDK/J application using eDC activation.",RxopModule.RXINST,true,CommandType.APP),
  AUTO_START("auto-start","auto-start IP PRODUCT_ID [set|unset]","set/unset SDK/J application to autostart.",RxopModule.RXINST,true,CommandType.APP),
  CANCEL("cancel","cancel IP","cancel failed command.",RxopModule.RXINST,true,CommandType.APP),
  DEACTIVATE("deactivate","deactivate IP PRODUCT_ID","deactivates an SDK/J application using eDC activation.",RxopModule.RXINST,true,CommandType.APP),
  GET_APPS("get-apps","get-apps IP","get applications installed on device.",RxopModule.RXINST,true,CommandType.APP),
  GET_APPS_MORE("get-apps-more","get-apps-more IP","get applications installed on device with more details.",RxopModule.RXINST,true,CommandType.APP),
  GET_APPS_LESS("get-apps-less","get-apps-less IP","get applications installed on device with less details.",RxopModule.RXINST,true,CommandType.APP),
  GET_SERVLETS("get-servlets","get-servlets IP","get servlets installed on device.",RxopModule.RXINST,true,CommandType.APP),
  GET_XLETS("get-xlets","get-xlets IP","get xlets installed on device.",RxopModule.RXINST,true,CommandType.APP),
  INSTALL("install","install IP APP_FILE [|no_reboot]","install SDK/J application(s) (reboot can be disabled).",RxopModule.RXINST,true,CommandType.APP),
  INSTALL_START("install-start","install-start IP APP_FILE [|no_reboot]","install then start SDK/J application(s) (reboot can be disabled).",RxopModule.RXINST,true,CommandType.APP),
  PRIORITY("priority","priority IP PRODUCT_ID [set|unset]","enable/disable SDK/J application's priority.",RxopModule.RXINST,true,CommandType.APP),
  START("start","start IP PRODUCT_ID","start a SDK/J application.",RxopModule.RXINST,true,CommandType.APP),
  START_ALL("start-all","start-all IP","start all SDK/J applications.",RxopModule.RXINST,true,CommandType.APP),
  STOP("stop","stop IP PRODUCT_ID","stop a SDK/J application.",RxopModule.RXINST,true,CommandType.APP),
  STOP_ALL("stop-all","stop-all IP","stop all SDK/J applications.",RxopModule.RXINST,true,CommandType.APP),
  STOP_INSTALL("stop-install","stop-install IP APP_FILE [|no_reboot]","stop then install a SDK/J application.",RxopModule.RXINST,true,CommandType.APP),
  STOP_UNINSTALL("stop-uninstall","stop-uninstall IP PRODUCT_ID [|force]","stop then uninstall a SDK/J application (force optional - removes from /dist folder).",RxopModule.RXINST,true,CommandType.APP),
  STOP_UNINSTALL_ALL("stop-uninstall-all","stop-uninstall-all IP [|force]","stop then uninstall all SDK/J applications.",RxopModule.RXINST,true,CommandType.APP),
  UNINSTALL("uninstall","uninstall IP PRODUCT_ID [|force]","uninstall SDK/J application (force optional - removes from /dist folder).",RxopModule.RXINST,true,CommandType.APP),
  UNINSTALL_ALL("uninstall-all","uninstall-all IP [|force]","uninstall all SDK/J applications (force optional - removes from /dist folder).",RxopModule.RXINST,true,CommandType.APP),
  UPDATE_APP("update-app","update-app IP APP_FILE [|no_reboot]","update SDK/J application(s) (reboot can be disabled).",RxopModule.RXINST,true,CommandType.APP),
  
  /********** DEVICE **********/
  GET_CVMS("get-cvms","get-cvms IP","get CVM versions supported by this device.",RxopModule.RXINST,true,CommandType.DEVICE),
  GET_DEVICE("get-device","get-device IP","get device information.",RxopModule.RXINST,true,CommandType.DEVICE),
  GET_EXTENDED_FEATURE_FUNCTIONS("get-extended-feature-functions","get-extended-feature-functions IP","get SDK/J platform's extended feature functions.",RxopModule.RXINST,true,CommandType.DEVICE),
  GET_MEMORY("get-memory","get-memory IP","get SDK/J platform's memory settings.",RxopModule.RXINST,true,CommandType.DEVICE),
  INSTALL_AP("install-ap","install-ap IP AP_VERSION [|pcscd]","install AP (pcsc daemon optional).",RxopModule.RXINST,true,CommandType.DEVICE),
  PASSWD("passwd","passwd IP NEW_PASSWORD","update the device's password.",RxopModule.RXINST,true,CommandType.DEVICE),
  REBOOT("reboot","reboot IP","reboot device.",RxopModule.RXINST,true,CommandType.DEVICE),
  SET_EXTENDED_FEATURE_FUNCTIONS("set-extended-feature-functions","set-extended-feature-functions IP SETTINGS_FILE","set SDK/J platform's extended feature functions.",RxopModule.RXINST,true,CommandType.DEVICE),
  SET_MEMORY("set-memory","set-memory IP HEAP_SIZE_MB STACK_SIZE_KB","update SDK/J platform's memory settings; heap - MB, stack - Kb.",RxopModule.RXINST,true,CommandType.DEVICE),
  UNINSTALL_AP("uninstall-ap","uninstall-ap IP","uninstall AP.",RxopModule.RXINST,true,CommandType.DEVICE),
  /**
   * Both trailing flags begin with "[|", so minArgs is 3: the keyword, IP and SDK/J_VERSION.
   */
  UPDATE_CVM("update-cvm","update-cvm IP SDK/J_VERSION [|save] [|overwrite]","update SDK/J platform (save settings, overwrite optional).",RxopModule.RXINST,true,CommandType.DEVICE),
  UPDATE_WEB_SETTINGS("update-web-settings","update-web-settings IP HTTP HTTPS","update SDK/J platform web settings.",RxopModule.RXINST,true,CommandType.DEVICE),
  
  /********** LOCAL **********/
  LIST_APPS("list-apps","list-apps APP_FILE","list application information.",RxopModule.RXINST,false,CommandType.LOCAL),
  /**
   * The syntax is just the keyword, so minArgs returns 1 and the command needs nothing after its
   * name.
   */
  LIST_AP("list-ap","list-ap","list available AP versions for AP installation.",RxopModule.RXINST,false,CommandType.LOCAL),
  LIST_AP_DEVICES("list-ap-devices","list-ap-devices AP_VERSION","list supported devices for this AP version.",RxopModule.RXINST,false,CommandType.LOCAL),
  LIST_CVM("list-cvm","list-cvm [|SEARCH_STRING|CVM_FILE]","list available CVM versions for CVM updates (search_string optional).",RxopModule.RXINST,false,CommandType.LOCAL),
  /**
   * CVM_VERSION|CVM_FILE has no spaces and is one token, so the two alternatives count as a single
   * required argument and minArgs gives 2.
   */
  LIST_CVM_DEVICES("list-cvm-devices","list-cvm-devices CVM_VERSION|CVM_FILE","list supported devices for this CVM version.",RxopModule.RXINST,false,CommandType.LOCAL),
  
  /*rxSpCommands*/
  /********** DEVICE **********/
  GET_SP("get-sp","get-sp IP ACL_FILE SP_NAME","get SP value from device.",RxopModule.RXSP,true,CommandType.DEVICE),
  SET_SP("set-sp","set-sp IP ACL_FILE SP_NAME SP_VALUE","set SP value on device.",RxopModule.RXSP,true,CommandType.DEVICE),
  
  /********** LOCAL **********/
  LIST_SP("list-sp","list-sp [|SEARCH_STRING]","list ServicePrograms available (search_string optional).",RxopModule.RXSP,false,CommandType.LOCAL),
  
  /*rxCommonCommands*/
  UPDATE("update", "update","update device support information.",RxopModule.RXCOMMON,true,CommandType.DEVICE);
  
  /**
   * Exact keyword the user types; findCommand compares it with equals, so matching is
   * case-sensitive. Keep keywords unique, because the scan stops at the first match and a later
   * duplicate could never be found.
   */
  protected final String name;
  /**
   * Space-separated usage line whose first token repeats the keyword; it drives both minArgs and
   * the left column of the help text, so changing its tokens changes the argument count.
   */
  protected final String syntax;
  protected final String description;
  /**
   * Together with type, selects which help section in toStringAll lists this command.
   */
  protected final RxopModule module;
  /**
   * In this table it is true for every APP and DEVICE constant and false for every LOCAL one.
   */
  protected final boolean remote;
  protected final CommandType type;
  
  Command(String name, String syntax, String description, RxopModule module, boolean remote, CommandType type) 
  {
    this.name = name;
    this.syntax = syntax;
    this.description = description;
    this.module = module;
    this.remote = remote;
    this.type = type;
  }
  
  /**
   * Splits syntax on whitespace and counts every token except those starting with "[|". The
   * keyword token is included in the count. Example: "install IP APP_FILE [|no_reboot]" gives
   * install, IP and APP_FILE, so the result is 3.
   */
  protected int minArgs() 
  {
    int result = 0;
    StringTokenizer strTok = new StringTokenizer(syntax);
    while (strTok.hasMoreTokens()) 
    {
      String tok = strTok.nextToken();
    // Only the "[|" prefix, meaning an empty first choice, makes a token optional. A token such as
    // "[set|unset]" is counted as required.
    if (!tok.startsWith("[|")) 
    {
      result++;
    }
    }
    return result;
  }
  
  /**
   * Returns the first constant whose keyword equals name. It returns null for null, for an empty
   * string and for any unknown keyword, so callers must check the result before using it.
   */
  public static Command findCommand(String name) 
  {
    Command cmd = null;
    // This guard only short-circuits the scan. Null would not throw in equals, and no keyword is
    // empty, so the loop would also end in null.
    if ((name == null) || ("".equals(name))) 
    {
      return cmd;
    }
    for (Command c : values()) 
    {
      if (c.name.equals(name)) 
      {
        cmd = c;
        return cmd;
      }
    }
    return cmd;
  }
  
  /**
   * Left-aligns syntax in a 50-character column so the descriptions line up. The widest current
   * syntax is 48 characters. A syntax longer than 50 is not cut and pushes its description right
   * with no space between them.
   */
  public String toString()
  {
    return String.format("%-50s%s",syntax,description);
  }
  
  /**
   * Appends a heading and the matching entries for nine fixed module and type pairs in a set
   * order. A constant appears in help only if its pair is one of these nine. A pair with no
   * constants would print its heading with nothing under it.
   */
  public static String toStringAll()
  {
    String result = "";
    result += "Commands\n";
    result += "========\n";
    result += "rxconf - Application";
    result += "\n";
    result += toString(RxopModule.RXCONF,CommandType.APP);
    result += "\nrxconf - Device";
    result += "\n";
    result += toString(RxopModule.RXCONF,CommandType.DEVICE);
    result += "\nrxfw - Device";
    result += "\n";
    result += toString(RxopModule.RXFW,CommandType.DEVICE);
    result += "\nrxfw - Local";
    result += "\n";
    result += toString(RxopModule.RXFW,CommandType.LOCAL);
    result += "\nrxinst - Application";
    result += "\n";
    result += toString(RxopModule.RXINST,CommandType.APP);
    result += "\nrxinst - Device";
    result += "\n";
    result += toString(RxopModule.RXINST,CommandType.DEVICE);
    result += "\nrxinst - Local";
    result += "\n";
    result += toString(RxopModule.RXINST,CommandType.LOCAL);
    result += "\nrxsp - Device";
    result += "\n";
    result += toString(RxopModule.RXSP,CommandType.DEVICE);
    result += "\nrxsp - Local";
    result += "\n";
    result += toString(RxopModule.RXSP,CommandType.LOCAL);
    return result;
  }
  
  /**
   * Walks all constants in declaration order and keeps those whose module and type both match.
   * Plain == is correct here because enum constants are singletons. Each kept line is indented
   * three spaces and ends with a newline; for example, RXFW with LOCAL yields the single list-fw
   * line.
   */
  private static String toString(RxopModule module, CommandType type)
  {
    String result = "";
    for(Command c:values())
    {
      if(c.module==module && c.type==type)
      {
        result += "   ";
        result += c.toString();
        result += "\n";
      }
    }
    return result;
  }
}
