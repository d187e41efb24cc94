package com.ibm.vxml.install.beans;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the per-language install tables. getValue reads a key from the table of the language
 * that the install runs for: the "lang" system property (a child install is started with
 * -Dlang=xx_YY), else the default locale.
 */
public abstract class InstallResourcesBase extends ListResourceBundle {
  public String getValue(String key)
  {
    Locale locale = Locale.getDefault();
    String lang = System.getProperty("lang", "");
    int sep = lang.indexOf('_');
    if (sep > 0)
      locale = new Locale(lang.substring(0, sep), lang.substring(sep + 1));
    else if (!lang.equals(""))
      locale = new Locale(lang);
    return ResourceBundle.getBundle("com.ibm.vxml.install.beans.InstallResources", locale).getString(key);
  }
}
