/*
 * Danish mapper that sets Danish currency words and caches one set of currency symbols per
 * instance. It takes those symbols from generic Danish for this class itself and from the given
 * locale for a country subclass; all mapping methods come from DTMapper.
 */
package com.ibm.speech.vxml;

import java.util.Locale;

class DTMapper_da extends DTMapper {

  public static final  String sccsid = "%Z% %W% SID=%I% modified %E% %U% extracted %D% %T%";
  public static final String SHORT_STRING = "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor Inc. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

   /**
    * Cached symbols shared with subclasses; filled on the first currency call and never refreshed,
    * so locale arguments on later calls have no effect.
    */
   protected  CurrencySymbols dfs = null;
   public DTMapper_da()
   {
       super();
       this.MAJOR_CURRENCY_SINGULAR = "krone";
       this.MAJOR_CURRENCY_PLURAL = "kroner";
       this.MINOR_CURRENCY_SINGULAR = "øre";
       this.MINOR_CURRENCY_PLURAL = "øre";
       this.NEGATIVE_PREFIX = "minus";

   }
 // create locale independent dfs
    protected synchronized CurrencySymbols getDecimalFormatSymbols(Locale loc){
       if(dfs == null){
           // a country mapper passes its own locale; this one always uses generic Danish
           dfs =  super.getDecimalFormatSymbols(getClass() == DTMapper_da.class ? new Locale("da","") : loc);
       }
       return dfs;
    }
  
 }
