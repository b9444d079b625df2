package talmefen;

/**
 * The device library module that runs a command; it picks the help section and the device class
 * that CommandExecutor creates.
 */
public enum RxopModule 
{
  RXCONF,
  RXFW,
  RXINST,
  RXSP,
  RXCOMMON
}
