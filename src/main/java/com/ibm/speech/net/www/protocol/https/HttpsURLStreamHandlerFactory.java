/*
 * Supplies a new HttpsURLStreamHandler for the protocol name "https", matched case-sensitively,
 * and returns null for any other name so URL falls back to its default handlers.
 */
package com.ibm.speech.net.www.protocol.https;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class HttpsURLStreamHandlerFactory implements URLStreamHandlerFactory
{
        public URLStreamHandler createURLStreamHandler(String protocol)
        {
                if (protocol.equals("https"))
                {
                        System.out.println("HttpsURLStreamHandlerFactory protocol = " + protocol);
                        return new HttpsURLStreamHandler();
                }
                return null;

        }

}
