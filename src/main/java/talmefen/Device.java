package talmefen;

/**
 * One target device: its address and the passwords used to reach it. A password left unset is
 * null.
 */
public class Device 
{
  private String ip         = null;
  private String pwdRemote  = null;
  private String pwdDevice  = null;
  
  public String getIp() 
  {
    return ip;
  }
  
  public void setIp(String ip) 
  {
    this.ip = ip;
  }
  
  public String getPwdRemote() 
  {
    return pwdRemote;
  }
  
  public void setPwdRemote(String pwdRemote) 
  {
    this.pwdRemote = pwdRemote;
  }
  
  public String getPwdDevice() 
  {
    return pwdDevice;
  }
  
  public void setPwdDevice(String pwdDevice) 
  {
    this.pwdDevice = pwdDevice;
  }
}
