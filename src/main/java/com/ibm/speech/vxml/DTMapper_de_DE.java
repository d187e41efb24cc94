/*
 * German-for-Germany mapper that keeps DTMapper_de's currency words and paired-digit phone
 * reading, and always takes its currency symbols from Locale.GERMANY.
 */
package com.ibm.speech.vxml;

import java.util.Locale;

class DTMapper_de_DE extends DTMapper_de {

  public static final  String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_de_DE.java, Browser, Regent, updtIY31187 SID=1.7 modified 02/01/21 14:10:46 extracted 02/05/31 23:08:30";
  public static final String SHORT_STRING = "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor Inc. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  public DTMapper_de_DE()
  {
    super();
    this.MAJOR_CURRENCY_SINGULAR = "Mark";
    this.MAJOR_CURRENCY_PLURAL = "Mark";
    this.MINOR_CURRENCY_SINGULAR = "Pfennig";
    this.MINOR_CURRENCY_PLURAL = "Pfennig";
    this.NEGATIVE_PREFIX = "minus";

  }
   
  // do the german mapping
  protected synchronized CurrencySymbols getDecimalFormatSymbols(Locale loc){
    if(dfs == null){
        // The call into DTMapper_de also finds dfs null and, since this class is not DTMapper_de,
        // passes GERMANY on and caches those symbols in the shared field.
        dfs =  super.getDecimalFormatSymbols(Locale.GERMANY);
    }
    return dfs;
}

  
 }
