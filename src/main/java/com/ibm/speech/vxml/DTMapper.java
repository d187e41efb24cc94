/*
 * Rewrites a run of text items into one string shaped for speech, according to a type such as
 * currency, digits or phone. The static map entry point finds or loads a locale subclass and joins
 * the items with spaces. It hands the joined string to mapToClass, which dispatches on the type to
 * one mapTo method, and wraps the result in a one-element vector. Locale subclasses override the
 * mapTo methods and getDecimalFormatSymbols, and they share the protected helpers for literal
 * spelling, phone digit extraction and currency symbol lookup.
 */
package com.ibm.speech.vxml;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

class DTMapper {

  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTMapper.java, Browser, Regent, updtIY31187 SID=1.10 modified 02/01/18 13:44:30 extracted 02/05/31 23:06:31";
  public static final String SHORT_STRING = "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor Inc. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * Spoken currency and sign words; each locale subclass constructor replaces them with its own
   * language's words.
   */
  String MAJOR_CURRENCY_SINGULAR = "dollar";
  String MAJOR_CURRENCY_PLURAL = "dollars";
  String MINOR_CURRENCY_SINGULAR = "cent";
  String MINOR_CURRENCY_PLURAL = "cents";
  String NEGATIVE_PREFIX = "minus";

  static final String CURRENCY = "currency";
  static final String DATE = "date";
  static final String DIGITS = "digits";
  static final String LITERAL = "literal";
  static final String NUMBER = "number";
  static final String PHONE = "phone";
  static final String TIME = "time";

  
  /**
   * Singleton instances
   */         
  static Hashtable mappers = new Hashtable();

  /**
   * Convert the text into a mapping object
   *
   * @param  text  A vector of bite objects and/or strings containing the text
   * @return       A vector holding the mapped text, or the input vector if no mapper is available
   */       
  static Vector map(Vector text, String type, boolean pronounce,Locale loc) throws Event {
    // Starts as the input so that, if no mapper class can be loaded, the caller gets its own
    // vector back unchanged.
    Vector answer = text;
    // Mappers are cached per Locale key, so en and en_AU each get their own instance even when
    // both resolve to DTMapper_en.
    DTMapper singleton = (DTMapper)mappers.get(loc);
    if (singleton == null) {
      try {
        // check if class for the language specific case exists, if not just use language
        try{
            // Tries the full locale name first, e.g. DTMapper_en_GB for en_GB; if DTMapper_en_AU
            // does not exist, the catch loads DTMapper_en instead.
            singleton = (DTMapper) Class.forName("com.ibm.speech.vxml.DTMapper_" + loc.toString()).newInstance();
        }catch(Exception e){
            singleton = (DTMapper) Class.forName("com.ibm.speech.vxml.DTMapper_" + loc.getLanguage()).newInstance();
        }
        mappers.put(loc, singleton);    
      } catch (Exception e) {
        // Nothing is cached on failure, so later calls with this locale retry the lookup and print
        // the message again; the base DTMapper is never used as a fallback.
        answer = text;
        System.out.println("DTMapper.java Unable to create text mapper class 'DTMapper_" + loc.toString() + "'");
        System.out.println("  encountered exception " + e);
      }
    }
    // do the mapping
    if (singleton != null) {
       Object obj;
       String t = "";
       String str;
       String newAnswer;
       boolean set = true;

       // Joins the items into one space-separated string, so two items "12" and "50" become "12
       // 50"; Bite items contribute their data for the current pronounce setting.
       for (Enumeration e = text.elements(); e.hasMoreElements();) {
           str = null;
           obj = e.nextElement();
           if (obj instanceof Bite) {
              str = (String)((Bite)obj).getBiteData(pronounce);
           } else if (obj instanceof String) {
              str = (String)obj;
           }
           // The first item is assigned rather than appended so that the joined text has no
           // leading space.
           if(set)
           {
              t=str;
              set = false;
           }
            else
            {
               t +=" "+str;
            }
          }

       // However many items came in, the result holds one element: the mapped string passed
       // through BiteList.encodeCharRef.
       answer = new Vector(1);
       newAnswer = singleton.mapToClass(t, type,pronounce,loc);
       answer.addElement(BiteList.encodeCharRef(newAnswer));
    }

    return answer;
  }
  

  /**
   * Dispatches on the type name case-insensitively, so "Currency" and "CURRENCY" both reach
   * mapToCurrency; a null or unrecognised type returns the text unchanged.
   */
  protected String mapToClass(String s, String sessionAttr, boolean pronounce, Locale loc){
    String answer;

    if (sessionAttr == null) {
      answer = s;
    } else if (sessionAttr.equalsIgnoreCase(CURRENCY)) {
      answer = mapToCurrency(s, pronounce,loc);
    } else if (sessionAttr.equalsIgnoreCase(DATE)) {
      answer = mapToDate(s, pronounce,loc);
    } else if (sessionAttr.equalsIgnoreCase(DIGITS)) {
      answer = mapToDigits(s, pronounce,loc);
    } else if (sessionAttr.equalsIgnoreCase(LITERAL)) {
      answer = mapToLiteral(s, pronounce,loc);
    } else if (sessionAttr.equalsIgnoreCase(NUMBER)) {
      answer = mapToNumber(s, pronounce,loc);
    } else if (sessionAttr.equalsIgnoreCase(PHONE)) {
      answer = mapToPhone(s, pronounce,loc);
    } else if (sessionAttr.equalsIgnoreCase(TIME)) {
      answer = mapToTime(s, pronounce,loc);
    } else {
      // no mapping
      answer = s;
    }
    return answer;
  }
  
  // NOTE: Mapping routines will usually be overridden by language specific routines.
  
	public String mapToCurrency(String s, boolean pronounce,Locale loc){
    
    // Null input yields an empty string rather than null.
    String answer = "";
    boolean definite = true;
    
    if (s != null) {
     	// Subclasses override this method to pin a particular locale and cache its symbols.
     	CurrencySymbols symbols = getDecimalFormatSymbols(loc);
      char[] c = s.toCharArray();
      // Accepts the text only if every character is a digit, the minus sign, or the locale's
      // decimal or grouping separator; a single other character, such as a letter, leaves the text
      // as it is. Empty text passes and becomes just the currency symbol.
      for (int x = 0; x<c.length; x++) {
      	if (! symbols.symbols.contains(new Character(c[x]))) {
          definite = false;
          break;
        }
      }
      if (definite) {
        // With US symbols, "1,234.50" becomes "$1,234.50"; only one of prefix and suffix is ever
        // non-empty.
        answer = symbols.currencyPrefix + s + symbols.currencySuffix;
      } else {
          answer = s;
      }
    }
    return answer;
  }
	
	public String mapToDate(String s, boolean pronounce,Locale loc){
    return s;
  }
	public String mapToDigits(String s, boolean pronounce,Locale loc){
    // The digits and literal types are both spelled character by character, with spaces between
    // the characters.
    return mapToLiteral(s, " ");
  }
	public String mapToNumber(String s, boolean pronounce,Locale loc){
    return s;
  }
	public String mapToLiteral(String s,boolean pronounce,Locale loc){
    return mapToLiteral(s, " ");
  }
	public String mapToPhone(String s, boolean pronounce,Locale loc){
    return s;
  }
	public String mapToTime(String s, boolean pronounce,Locale loc){
    return s;
  }
	
  // The following utility routines will be useful in overriding the above methods
  
  /**
   * Map string to literal string.
   *
   * @param   s    The string to map.
   * @param   sep  The string separator.
   * @return  The literal string
   */       
	protected String mapToLiteral(String s, String sep) {
    // Null or whitespace-only input gives an empty string.
    if (s == null)
      return "";
    // Capacity comes from the untrimmed length: room for each character plus a one-character
    // separator.
    StringBuffer output = new StringBuffer(s.length()*2);
    s = s.trim();
    s = s.toUpperCase();
    if (s.length() == 0)
      return "";
    int x;
    // Stops before the last character so that no separator trails it, and inner spaces are
    // dropped, so "ab 1" becomes "A B 1". After trim the last character is never a space, so it
    // needs no check.
    for (x = 0; x < s.length()-1; x++) {
      char c = s.charAt(x);
      if (!Character.isSpaceChar(c)) {
        output.append(c);
        output.append(sep);
      }
    }
    output.append(s.charAt(x));
    return output.toString();
  }
  
  /**
   * Splits a phone string into an area code and the remaining number. A leading '+' means no area
   * code is expected. Otherwise the area code ends at ')' if it opened with '(', or at the first
   * '-', space, '.' or '/' if it did not; digits are kept and other characters dropped. "(919)
   * 555-1234" gives area code "919" and phoneNo "5551234", while "+1 555" gives phoneNo "+1555"
   * and never sets the area code.
   */
  protected PhoneNumber getPhoneNumber(String s) {
    boolean isAreaCode = false; // expecting area code
    boolean parenthesis = false;
    s = s.trim();
    int length = s.length();
    StringBuffer data = new StringBuffer();
    PhoneNumber phoneNumber = new PhoneNumber(); 
    
    for (int x = 0; x < length; x++) {
      char c = s.charAt(x);
      if (x == 0) {
        if (c == '+') {
          isAreaCode = false;
          data.append('+');
        } else {
          // A first character other than '+', '(' or a digit is dropped, but an area code is still
          // expected.
          if (c == '(') {
            parenthesis = true;
          } else if (Character.isDigit(c)) {
            data.append(c);
          }
          isAreaCode = true;
        }
      } else {
        if (isAreaCode) {
          // Inside parentheses the separators are ignored, so "(0 30) 123" gives area code "030".
          if (parenthesis && (c == ')')) {
            phoneNumber.areaCode = data.toString();
            data.setLength(0);
            parenthesis = false;
            isAreaCode = false;

          } else if ((c == '-') || (c == ' ') || (c == '.') || (c == '/')) {
            if (!parenthesis) {
              phoneNumber.areaCode = data.toString();
              data.setLength(0);
              isAreaCode = false;
            }
          }
        }
        // Runs after the area-code checks, so a digit right after ')' or a separator starts the
        // freshly cleared buffer.
        if (Character.isDigit(c)) {
          data.append(c);
        }
      }
    }
    phoneNumber.phoneNo = data.toString();
    return phoneNumber;
  }
  
  /**
   * Keeps only digits and '+', so "(919) 555-1234" becomes "9195551234"; the phone mappers test
   * the original string for '+' separately.
   */
  protected StringBuffer getPhoneDigits(String s) {
    StringBuffer data = new StringBuffer(s.length());
    for (int x = 0; x < s.length(); x++) {
      char c = s.charAt(x);
      if (Character.isDigit(c) || (c == '+')) {
        data.append(c);
      }
    }
    return data;
  }
  
  protected CurrencySymbols getDecimalFormatSymbols(Locale loc) {
    // The cast assumes the currency format is a DecimalFormat, whose toPattern is needed below.
    DecimalFormat format = (DecimalFormat)NumberFormat.getCurrencyInstance(loc);
    DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
    CurrencySymbols currencySymbols = new CurrencySymbols();
    // Up to thirteen entries: the minus sign, the decimal and grouping separators and the ten
    // ASCII digits; fewer if two symbols coincide.
    currencySymbols.symbols = new HashSet(13);
    currencySymbols.symbols.add(new Character(symbols.getMinusSign()));
    currencySymbols.symbols.add(new Character(symbols.getDecimalSeparator()));
    currencySymbols.symbols.add(new Character(symbols.getGroupingSeparator()));
    for (char c = '0'; c<='9'; c++) {
      currencySymbols.symbols.add(new Character(c));
    }
    String pattern = format.toPattern();
    String symbol = symbols.getCurrencySymbol();
    if (pattern.startsWith("\u00A4")) {
      currencySymbols.currencyPrefix = symbol;
    } else if (pattern.endsWith("\u00A4")) {
      currencySymbols.currencySuffix = symbol;
    } else if (pattern.startsWith(symbol)) {
      currencySymbols.currencyPrefix = symbol;
    } else {
      currencySymbols.currencySuffix = symbol;
    }
    return currencySymbols;
  }
	/**
	 * Result of getDecimalFormatSymbols: the characters an amount may contain and where the symbol
	 * goes. Prefix and suffix default to empty so that mapToCurrency can concatenate both without
	 * null checks.
	 */
	protected class CurrencySymbols {
    HashSet symbols = null;
    String currencyPrefix = "";
    String currencySuffix = "";
  }
 }
