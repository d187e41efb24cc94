/*
 * Collects one option of a field while parsing. On finish it hands the option's text, dtmf key and
 * value to the field.
 */
package com.ibm.speech.vxml;

class Option
    implements Parser.AddString, Parser.Finish
{

    public static final String sccsid = "@(#) com/ibm/speech/vxml/Option.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:52 extracted 02/05/31 23:09:10";
    public static final String SHORT_STRING = "(c) Copyright Example Systems 1998, 2000, 2001.";
    private Field field;
    private String value;
    private String dtmf;
    private String content;

    Option(Field aField, Parser.Attrs aAttrs)
        throws Event
    {
        field = aField;
        value = aAttrs.getOptional("value", null);
        dtmf = aAttrs.getOptional("dtmf", null);
    }

    public void addString(String aString)
    {
        // If the text arrives in several pieces, value keeps the first piece while content keeps
        // the last. For example, with no value attribute, 'red' then 'rouge' gives value 'red' and
        // content 'rouge'.
        aString = aString.trim();
        // Element text doubles as the value when no 'value' attribute was given
        if(value == null)
        {
            value = aString;
        }
        content = aString;
    }

    public void finish()
        throws Event
    {
        field.addOption(content, dtmf, value);
    }

    static Parser.Factory factory = new Parser.Factory() {

        public Object make(Object object, Parser.Attrs attrs)
            throws Event
        {
            return new Option((Field)object, attrs);
        }

    }
;

}
