/*
 * Contract for a call manager: a Listener registered through setManagerListener receives stop with
 * a hangup flag, and enterTimer and leaveTimer each take a reason string.
 */
package com.ibm.speech.vxml;

interface Manager {
    String sccsid = "@(#) com/ibm/speech/vxml/Manager.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:44 extracted 02/05/31 23:09:08";

    String SHORT_STRING =
	"(c) Copyright Example Vendor 1998, 2000, 2001.";

    interface Listener {
	void stop(boolean hangup);
    }

    String STARTING =
	"starting";
    String STOPPING =
	"stopping";
    void setManagerListener(Manager.Listener stopper);

    void enterTimer(String reason);
    void leaveTimer(String reason);
};
