/*
 * Danish-for-Denmark mapper with capitalised currency words, whose currency symbols always come
 * from the da_DK locale whatever locale the caller passes.
 */
package com.ibm.speech.vxml;

import java.util.Locale;

class DTMapper_da_DK extends DTMapper_da {

  public static final  String sccsid = "%Z% %W% SID=%I% modified %E% %U% extracted %D% %T%";
  public static final String SHORT_STRING = "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor Inc. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  public DTMapper_da_DK()
  {
    super();
    this.MAJOR_CURRENCY_SINGULAR = "Krone";
    this.MAJOR_CURRENCY_PLURAL = "Kroner";
    this.MINOR_CURRENCY_SINGULAR = "Øre";
    this.MINOR_CURRENCY_PLURAL = "Øre";
    this.NEGATIVE_PREFIX = "minus";

  }
   
  // do the danish mapping
  protected synchronized CurrencySymbols getDecimalFormatSymbols(Locale loc){
    // The inherited method also finds dfs null and stores the da_DK symbols itself before
    // returning them; the monitor is reentrant, so this nested synchronized call does not block.
    if(dfs == null){
        dfs =  super.getDecimalFormatSymbols(new Locale("da", "DK"));
    }
    return dfs;
}

  
 }
