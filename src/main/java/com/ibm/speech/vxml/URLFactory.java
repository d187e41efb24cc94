/*
 * Installs a process-wide URL stream handler factory that adds the service and builtin schemes and
 * loads an https handler by class name. set is synchronized and installs the factory at most once,
 * because the JVM accepts only one such factory.
 */
package com.ibm.speech.vxml;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

class URLFactory implements URLStreamHandlerFactory
{
	static URLFactory theFactory;
	
	static synchronized void set()
	{
		if(theFactory == null)
		{
            theFactory = new URLFactory();
            URL.setURLStreamHandlerFactory(theFactory);
        }
    }
						   
	public URLStreamHandler createURLStreamHandler(String p)
	{
		if(p.equals("service"))
			return new ServiceURL();
		else if(p.equals("builtin"))
			return new BuiltinURL();
        else if(p.equals("https"))
		{
	        URLStreamHandler handler = null;
			final String STR_HTTPS_URLSTREAMHANDLER =
				"com.ibm.speech.net.www.protocol.https.HttpsURLStreamHandler";
			try {
				// A failed load returns null, which lets URL use its default https handler.
				handler = (URLStreamHandler)Class.forName(STR_HTTPS_URLSTREAMHANDLER).newInstance();
			} catch(Exception e) { }
			return handler;
		}
		else
			return null;
	}
	
	private URLFactory()
	{
	}
}
