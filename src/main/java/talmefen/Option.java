/*
 * Defines the command-line switches, each with its literal spelling and help text. getOption maps
 * a typed switch back to its constant, and toStringAll lists all of them as the Options help
 * section.
 */
package talmefen;

public enum Option 
{
  DEBUG("--debug","enable debugging."),
  CVM_CACHE("--cvm-cache","enable CVM caching."),
  HELP("--help","prints a synopsis of standard options."),
  LOCK_OFF("--lock-off","disables device locking."),
  MAX_THREADS("--max-threads","specifies the maximum number of active threads."),
  NO_FALL_BACK("--no-fall-back","prohibit HTTP usage when HTTPS fails."),
  PASSWORD_DEVICE("--password-device","device's password."),
  PASSWORD_REMOTE("--password-remote","device's remote password."),
  SSL("--ssl","use HTTPS."),
  SSL_CERTLESS("--ssl-certless","use HTTPS without certificate checking."),
  VERSION("--version","version information.");
  
  protected final String syntax;
  protected final String description;

  Option(String syntax, String description) 
  {
    this.syntax = syntax;
    this.description = description;
  }
  
  public String toString()
  {
    // The 20-column pad fits the longest switches, --password-device and --password-remote at 17
    // characters.
    return String.format("%-20s%s",syntax,description);
  }
  
  public static String toStringAll()
  {
    String result = "";
    result += "Options\n";
    result += "=======\n";
    for(Option c:values())
    {
      result += c.toString();
      result += "\n";
    }
    return result;
  }

  /**
   * Does an exact, case-sensitive match on the whole text, dashes included. Unlike
   * Command.findCommand, it never returns null. Null throws NullPointerException, and an unknown
   * switch throws IllegalArgumentException naming it. For example, "-debug" fails because only
   * "--debug" is listed.
   */
  public static Option getOption(final String syntax) 
  {
    if (syntax == null) 
    {
      throw new NullPointerException("syntax is null");
    }
    Option result = null;
    for (Option o : values()) 
    {
      if (o.syntax.equals(syntax)) 
      {
        result = o;
        break;
      }
    }
    if (result == null) 
    {
      throw new IllegalArgumentException("Illegal option: " + syntax);
    }
    return result;
  }
}
