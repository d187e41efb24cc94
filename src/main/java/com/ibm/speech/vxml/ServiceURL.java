/*
 * URL stream handler that turns a path of the form /service/method?params into a Java method call.
 * On first use, the table mapping service names to class names is loaded from the properties file
 * named by Main.services. The named class must be a Service with a public method of that name
 * taking a Dictionary. One instance per class is created, given the interpreter, cached in
 * runningServices and reused by later connections through this handler. getInputStream invokes the
 * method once with the parsed parameters and exposes a String or InputStream result as the stream.
 */
package com.ibm.speech.vxml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Hashtable;
import java.util.Properties;

class ServiceURL extends URLStreamHandler
{
    static final public String sccsid = "@(#) com/ibm/speech/vxml/ServiceURL.java, Browser, Regent, updtIY31187 SID=1.4 modified 01/09/24 18:14:47 extracted 02/05/31 23:07:53";
    static final public String copyright = "Licensed Materials - Property of Example Corp 5648-A79 (C) Copyright Example Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp." ;
    
    //  package-private
    //{{{  fields
    Interpreter interpreter;
    /**
     * Null until the first connection loads it from Main.services; it is loaded once per handler.
     */
    Properties knownServices;
    /**
     * Service instances keyed by class name, shared by all connections made through this handler.
     */
    Hashtable runningServices = new Hashtable();
    //}}}
    //  static class ServiceURLConnection  extends URLConnection
    static class ServiceURLConnection  extends URLConnection
    {
        //{{{  fields
        private final ServiceURL serviceURL;
	Method method;
	Service service;
	Hashtable parameters;
	/**
	 * Copied into service.referrer just before the method is invoked.
	 */
	URL referrer;
	/**
	 * Set by the first getInputStream call so later calls return the same stream without invoking
	 * the method again.
	 */
	InputStream inputStream;
	/**
	 * Filled lazily by classForName on the first connection and shared by all connections.
	 */
	static Class serviceClass;
	static Class dictionaryClass;
        //}}}
        //  constructor
        ServiceURLConnection( ServiceURL url, URL location ) throws IOException {
            super( location );
            serviceURL = url;
            if (Log.dbg)Log.dbg("ServiceURLConnection(" + location + ")"); 
            // Example: path /weather/forecast?city=x gives loc weather/forecast?city=x, service
            // weather and method forecast; parseParameters receives the whole loc.
            String loc = location.getFile();
            if (loc.startsWith("/")) loc = loc.substring(1);
	    int p0 = loc.indexOf("/");
	    String service = loc.substring(0, p0);
            int p1 = loc.indexOf("?");
	    String method;
	    if (p1 >= 0) {
		method = loc.substring(p0 + 1, p1);
	    } else {
		method = loc.substring(p0 + 1);
	    }
	    parameters = com.ibm.speech.vxml.Util.parseParameters(loc);
	    if (null == url.knownServices) {
		url.knownServices = new Properties();
		InputStream is = new FileInputStream(Main.services);
		try {
		    url.knownServices.load(new BufferedInputStream(is));
		} finally {
		    is.close();
		}
	    }
	    String className = url.knownServices.getProperty(service);
	    if (null == className) {
		throw new IOException("unknown service " + service);
	    }
	    try {
		Class cls = Class.forName(className);
		// The mapped class must be a Service or a subclass of it; otherwise the connection fails
		// with IOException.
		if (!(serviceClass == null ? (serviceClass = classForName("com.ibm.speech.vxml.Service")) : serviceClass).isAssignableFrom(cls)) {
		    throw new IOException("class " + className + " is not a Service");
		}
		Class[] arg = new Class[1];
		arg[0] = (null == dictionaryClass ? (dictionaryClass = classForName("java.util.Dictionary")) : dictionaryClass);
		// Looks up a public method with exactly one Dictionary parameter; the Hashtable of
		// parameters is accepted because Hashtable extends Dictionary.
		this.method = cls.getMethod(method, arg);
		// running services are cached by class name
		this.service = (Service) url.runningServices.get(className);
		if (null == this.service) {
		    // Needs an accessible no-argument constructor; the interpreter is set once, at
		    // creation.
		    this.service = (Service) cls.newInstance();
                    this.service.interpreter = url.interpreter;
		    url.runningServices.put(className, this.service);
		}
		
	    } catch (Exception roar) {
		// Every reflection failure, including a missing class or method, is reported as an
		// IOException carrying the original message.
		throw new IOException(roar.toString());
	    }
        }
        //  public methods
        //{{{  connect
	public void connect() {
            // Only logs; all resolution happens in the constructor and all invocation in
            // getInputStream.
            if (Log.dbg)Log.dbg("connect()");
        }
        //}}}  
        //{{{  public InputStream getInputStream()
        public InputStream getInputStream()
	    //{{{  throws IOException
	    throws IOException
	    //}}}
	{ 
	    if (null != inputStream) {
		return inputStream;
	    }
	    if (Log.dbg)Log.dbg("ServiceURL.getInputStream() for " + url); 
	    Object result;
	    try {
		Object[] actual = new Object[1];
		actual[0] = parameters;
		// The referrer is written to the shared service instance, so it holds whichever connection
		// invoked last.
		service.referrer = referrer;
		result = method.invoke(service, actual);
	    } catch (Exception roar) {
		throw new IOException(roar.toString());
	    }
	    if (result instanceof String) {
		// String.getBytes() encodes with the platform default charset.
		byte[] bytes = ((String) result).getBytes(); // TODO get encoding from somewhere
		inputStream = new ByteArrayInputStream(bytes);
		
	    } else if (result instanceof InputStream) {
		inputStream = (InputStream) result;
	    } else if (null == result) {
		throw new IOException("Method returns null result");
	    } else {
		throw new IOException("Method returns invalid type " + result.getClass());
	    }
	    return inputStream;
	}
	//}}}
        static Class classForName(String cname){
	    try {
		return(Class.forName(cname));
	    } catch (ClassNotFoundException cnfe) {
		// Converts the checked exception into an Error so the lazy field initialisers stay
		// expression-only.
		throw new NoClassDefFoundError(cnfe.getMessage());
	    }
	}

    }
    //  protected methods
    //{{{  protected URLConnection openConnection(URL location)
    protected URLConnection openConnection( URL location ) throws IOException {
	// Each call builds a new connection whose constructor resolves the service, so an unknown
	// service or method fails here rather than on read.
	return new ServiceURLConnection( this, location );
    }
    //}}}
}
