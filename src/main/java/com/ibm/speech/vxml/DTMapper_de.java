/*
 * German mapper with German currency words and a phone reading that groups digits in pairs. Its
 * cached currency symbols come from generic German for this class itself and from the given locale
 * for a country subclass; other mapping is inherited from DTMapper.
 */
package com.ibm.speech.vxml;

import java.util.Locale;

class DTMapper_de extends DTMapper {

  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_de.java, Browser, Regent, updtIY31187 SID=1.2 modified 02/05/02 09:32:11 extracted 02/05/31 23:10:17";
  public static final String SHORT_STRING = "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor Inc. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

   protected  CurrencySymbols dfs = null;
   public DTMapper_de()
   {
       super();
       this.MAJOR_CURRENCY_SINGULAR = "Mark";
       this.MAJOR_CURRENCY_PLURAL = "Mark";
       this.MINOR_CURRENCY_SINGULAR = "Pfennig";
       this.MINOR_CURRENCY_PLURAL = "Pfennig";
       this.NEGATIVE_PREFIX = "minus";

   }
  // do the german mapping
  	public String mapToPhone(String s, boolean pronounce,Locale loc){
    StringBuffer digits = getPhoneDigits(s);
    // Numbers containing '+' are spelled one digit at a time; all others are read in pairs.
    if (s.indexOf('+') != -1) {
      return mapToDigits(digits.toString(),pronounce,loc);
    }
    StringBuffer output = new StringBuffer(digits.length()+4);
    // An odd count reads the first digit alone, so "12345" becomes "1, 23, 45"; a single digit
    // gives just "7", and no digits gives an empty string.
    if (digits.length() % 2 > 0) {
      output.append(digits.charAt(0));
      if (digits.length() > 1) {
        output.append(", ");
      }
      digits.delete(0, 1);
    }
    int x;
    // Stops while two digits remain so that the last pair gets no trailing comma; the pairs are
    // appended as they are, without mapToDigits spacing.
    for (x = 0; x < digits.length()-2; x+=2) {
      output.append(digits.substring(x, x+2));
      output.append(", ");
    }
    if (digits.length() > 0) {
      output.append(digits.substring(x, x+2));
    }
    return output.toString();
    }

   // create locale independent dfs
    protected synchronized CurrencySymbols getDecimalFormatSymbols(Locale loc){
       if(dfs == null){
           // a country mapper passes its own locale; this one always uses generic German
           dfs =  super.getDecimalFormatSymbols(getClass() == DTMapper_de.class ? Locale.GERMAN : loc);
       }
       return dfs;
    }
  
 }
