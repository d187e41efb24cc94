/*
 * Holds the country code, area code and local number of a phone number as separate strings, all
 * null until callers assign them.
 */
package com.ibm.speech.vxml;

class PhoneNumber {

    public static final String sccsid =
 "@(#) com/ibm/speech/vxml/PhoneNumber.java, Browser, Regent, updtIY31187 SID=1.1 modified 01/11/07 14:11:11 extracted 02/05/31 23:10:01";
    public static final String SHORT_STRING =
 "Licensed Materials - Property of Sample Labs 5648-A79 "+
 "(C) Copyright Sample Labs 1998, 2001 "+
 "All Rights Reserved. "+
 "US Government Users Restricted Rights - Use, duplication or disclosure "+
 "restricted by GSA ADP Schedule Contract with Sample Labs.";

    public String countryCode;
    public String areaCode;
    public String phoneNo;

    public PhoneNumber () {
	phoneNo = null;
	areaCode = countryCode = null;
    }
}
