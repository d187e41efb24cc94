/*
 * US English mapper that sets the same dollar and cent words as DTMapper_en and inherits its phone
 * reading. It does not override getDecimalFormatSymbols, so DTMapper_en passes the caller's locale
 * through: the symbols come from the locale first given to mapToCurrency and then stay cached.
 */
package com.ibm.speech.vxml;

class DTMapper_en_US extends DTMapper_en {

  public static final  String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_en_US.java, Browser, Regent, updtIY31187 SID=1.7 modified 02/01/21 14:10:45 extracted 02/05/31 23:06:32";
  public static final String SHORT_STRING = "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor Inc. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  public DTMapper_en_US()
  {
    super();
    this.MAJOR_CURRENCY_SINGULAR = "dollar";
    this.MAJOR_CURRENCY_PLURAL = "dollars";
    this.MINOR_CURRENCY_SINGULAR = "cent";
    this.MINOR_CURRENCY_PLURAL = "cents";
    this.NEGATIVE_PREFIX = "minus";

  }
  
 }
