package com.ibm.speech.vxml;

import java.util.Locale;

/**  French-specific strings for <data> formatting
 */
class DTMapper_fr extends DTMapper {
  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_fr.java, Browser, Regent, updtIY31187 SID=1.2 modified 02/05/02 09:32:13 extracted 02/05/31 23:10:17";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  /**
   * Holds the symbols built on the first getDecimalFormatSymbols call. DTMapper_fr_FR fills this
   * same field.
   */
  protected DTMapper.CurrencySymbols dfs = null;

  public DTMapper_fr() {
    MAJOR_CURRENCY_SINGULAR = "franc";
    MAJOR_CURRENCY_PLURAL = "francs";
    MINOR_CURRENCY_SINGULAR = "centime";
    MINOR_CURRENCY_PLURAL = "centimes";
    NEGATIVE_PREFIX = "moins";
  }

  /** Maps a phone number string into the proper phone syntax in French.
   * French people typically pronounce phone numbers as groups of two digits.
   */
  public String mapToPhone(String phoneStr, boolean digitsOnly, Locale locale) {
     // There is no area-code split here: every digit of the input ends up in one buffer.
     StringBuffer phoneNoSB = getPhoneDigits(phoneStr);

     // Tests the raw input, so a plus anywhere, not only at the start, skips the grouping.
     if (phoneStr.indexOf('+') != -1) {
        // an international number, will not format
        return mapToDigits(phoneNoSB.toString(), digitsOnly, locale);
     }

     if (phoneNoSB.length() < 2) return phoneNoSB.toString();
     // group the digits secuentially in 2
     StringBuffer sb = new StringBuffer(phoneNoSB.length() + 4);
     // With an odd count the first digit is read alone, e.g. 148369435 becomes 1, 48, 36, 94, 35.
     if (phoneNoSB.length() % 2 > 0) { // test if the digits wil group as 2
        // 1, 48 36 94 35
        sb.append(phoneNoSB.charAt(0));
        sb.append(", ");
        phoneNoSB.delete(0,1);
     }

     int i = 0;
     // Stops one pair early so the last pair gets no trailing separator. digitsOnly and locale are
     // used only on the international path.
     for (i = 0; i < (phoneNoSB.length()-2); i+=2) {
        sb.append(phoneNoSB.substring(i,i+2));
        sb.append(", ");
     }
     // substring the last two chars
     sb.append(phoneNoSB.substring(i,i+2));

     return sb.toString();
  }

  /** Get the CurrencySymbols. If not previously created, 
   * it will create and cache it. */
  protected synchronized DTMapper.CurrencySymbols getDecimalFormatSymbols(Locale locale) {
    if (dfs == null) { // useful only on first call
       // A country mapper passes its own locale; otherwise always generic French symbols, cached
       // on the first call regardless of the argument.
       dfs = super.getDecimalFormatSymbols(getClass() == DTMapper_fr.class ? Locale.FRENCH : locale);
    }
    return dfs;
  }  // getDecimalFormatSymbols()

}
