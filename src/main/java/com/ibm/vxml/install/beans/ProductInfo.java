package com.ibm.vxml.install.beans;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/**
 * The "ProductInfo" custom service that the welcome panels register. The product's name, version
 * and destination come from the product tree; what is already installed comes from the registry
 * key SOFTWARE\IBM\<product name> under HKEY_LOCAL_MACHINE (root 4), and the server's from that
 * key without " SDK".
 */
public class ProductInfo {

  private WizardServices services;

  public ProductInfo(WizardServices services)
  {
    this.services = services;
  }

  public String getProductDestination()
  {
    return services.resolveString("$P(absoluteInstallLocation)");
  }

  public String getProductName()
  {
    return services.resolveString("$P(displayName)");
  }

  public String getProductVersion()
  {
    return services.resolveString("$P(version)");
  }

  /** The version already installed, or "0" when there is none. */
  public String getInstalledVersion()
  {
    return registryValue(sdkKey(), "Version", "0");
  }

  public Boolean isServerInstalled()
  {
    return Boolean.valueOf(!registryValue(sdkKey().replace(" SDK", ""), "Version", "").equals(""));
  }

  /** The folder of the version already installed, or "" when there is none. */
  public String getPreviousProductInstallDir()
  {
    return registryValue(sdkKey(), "InstallDir", "");
  }

  private String sdkKey()
  {
    return "SOFTWARE\\IBM\\" + getProductName();
  }

  private String registryValue(String key, String value, String none)
  {
    try {
      Win32RegistryService reg = (Win32RegistryService)services.getService("win32RegistryService");
      return reg.getStringValue(4, key, value, false);
    }
    catch (ServiceException e) {
      return none;
    }
  }
}
