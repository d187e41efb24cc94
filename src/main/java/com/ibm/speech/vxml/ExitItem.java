/*
 * Form item whose visit requests a pending platform exit only when the config's exit flag is set.
 */
package com.ibm.speech.vxml;

class ExitItem extends Item 
{
    @Override
	void visit() throws Event
    {
	if (getPlatform().getConfig().exit)
	    this.getPlatform().requestPendingExit();
    }
    
    ExitItem(Form parent, Parser.Attrs attrs) throws Event 
    {
	super(parent, attrs, "exititem", false);
    }
}
