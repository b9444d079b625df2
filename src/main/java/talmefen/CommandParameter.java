/*
 * Lists each placeholder name used in the command syntax strings, each with a one-line
 * explanation. toStringAll renders all of them in declaration order as the Parameters help
 * section.
 */
package talmefen;

public enum CommandParameter 
{
  ACL_FILE("ACL_FILE","access control list file."),
  APP_FILE("APP_FILE","application or application folder."),
  AP_VERSION("AP_VERSION","AP version."),
  AUTH_MSG_FILE("AUTH_MSG_FILE","Auth Dialog Message file."),
  CAC_CONF_FILE("CAC_CONF_FILE","CAC configuration file."),
  CONF_ID("CONF_ID","application's configuration id."),
  CONF_FILE("CONF_FILE","application's configuration file."),
  CVM_FILE("CVM_FILE","CVM file."),
  CVM_VERSION("CVM_VERSION","CVM version."),
  FW_FILE("FW_FILE","firmware file."),
  FW_PART_NUMBER("FW_PART_NUMBER","firmware part number."),
  HEAP_SIZE_MB("HEAP_SIZE_MB","heap size in MB."),
  HTTP("HTTP","true/false to enable/disable SDK/J's HTTP web service."),
  HTTPS("HTTPS","true/false to enable/disable SDK/J's HTTPS web service."),
  IP("IP","device's IP address or IP list file."),
  LICENSE_FILE("LICENSE_FILE","license file."),
  NEW_PASSWORD("NEW_PASSWORD","new password."),
  PASSWORD("PASSWORD","current password."),
  PRODUCT_ID("PRODUCT_ID","application product id."),
  /**
   * The displayed name holds a slash that an identifier cannot. This lets the help text read
   * SDK/J_VERSION, matching the placeholder in the update-cvm syntax.
   */
  SDKJ_VERSION("SDK/J_VERSION","SDK/J version."),
  SEARCH_STRING("SEARCH_STRING","search string."),
  SETTINGS_FILE("SETTINGS_FILE","settings file."),
  SP_NAME("SP_NAME","SP name."),
  SP_VALUE("SP_VALUE","SP value."),
  STACK_SIZE_KB("STACK_SIZE_KB","stack size in Kb.");
  
  protected final String name;
  protected final String description;
  
  CommandParameter(String name, String description) 
  {
    this.name = name;
    this.description = description;
  }
  
  public String toString() 
  {
    // Pads the name to 20 columns. The longest name, FW_PART_NUMBER, is 14 characters, so every
    // description starts in the same column.
    return String.format("%-20s%s",name,description);
  }
  
  /**
   * Emits the heading and underline, then one padded line per constant, each ending in a newline.
   */
  public static String toStringAll()
  {
    String result = "";
    result += "Parameters\n";
    result += "==========\n";
    for(CommandParameter cp:values())
    {
      result += cp.toString();
      result += "\n";
    }
    return result;
  }
}
