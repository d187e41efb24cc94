/*
 * Accessor interface through which elements reach the grammar, handler, variable and property
 * scopes, the dialog, the enumerator, the documents, the interpreter and the platform they run
 * under.
 */
package com.ibm.speech.vxml;

interface Scope
{
    static final String sccsid = "@(#) com/ibm/speech/vxml/Scope.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:12:06 extracted 02/05/31 23:09:10";
    static final public String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001." ;

    GScope getGScope();
    HScope getHScope();
    VScope getVScope();
    PScope getPScope();
    Dialog getDialog();
    Enumerator getEnumerator();
    Document getDocument(); // get current fetched document
    Document getApplication();
    Interpreter getInterpreter();
    Platform getPlatform();
}
