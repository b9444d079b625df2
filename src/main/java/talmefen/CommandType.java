package talmefen;

/**
 * What a command works on: an application, the device itself, or only local files.
 */
public enum CommandType 
{
  APP,
  DEVICE,
  LOCAL
}
