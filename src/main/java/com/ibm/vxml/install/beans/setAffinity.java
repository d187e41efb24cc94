/*
 * Wizard action that loads a bundled native library and calls its CPU-affinity routine.
 */
package com.ibm.vxml.install.beans;

import com.installshield.util.LibraryLoader;

import java.io.IOException;

/**
 * Loads the wvssetaffinity native library and sets the CPU affinity through it.
 * com.ibm.vxml.install.beans.setAffinity
 */

public class  setAffinity
	extends com.installshield.wizard.WizardAction
{
	public setAffinity()
	{
	}


	public void execute (
		com.installshield.wizard.WizardBeanEvent event)
	{

		String cellName = "";

		try
		{

			// Must come before the native call. The DLL is packed in build under the same
			// bean-scoped key.
			LibraryLoader.loadLibrary( getResource( getBeanId() + "/" +  "wvssetaffinity.dll" ), "wvssetaffinity.dll");

			// A missing native symbol raises UnsatisfiedLinkError, an Error that the catch below
			// does not intercept.
			new com.ibm.vxml.install.beans.setAffinity().setCPUAffinity();


		}

		catch (Exception e)
		{
			logEvent( this, "err", e );
		}
	} // end execute


	public void build (
	com.installshield.wizard.WizardBuilderSupport support )
	{

		try
		{
			support.putResource("z:\\vs.sdk.inst\\sm\\install\\native\\wvssetaffinity.dll" , getBeanId() + "/" + "wvssetaffinity.dll");
		}
		catch (IOException ie)
		{
			support.logEvent( this, "err", ie );
		}

	} // end build


	private native void setCPUAffinity();

}
