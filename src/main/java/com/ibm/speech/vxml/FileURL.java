/*
 * Handles URLs by reading the URL's file part as a local path. Each openConnection returns a new
 * connection, which opens a FileInputStream only when connect or getInputStream is first called.
 */
package com.ibm.speech.vxml;

class FileURL extends java.net.URLStreamHandler {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/FileURL.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:14:29 extracted 02/05/31 23:08:47";
    public static final String copyright = "Licensed Materials - Property of Examplesoft "
            + "5648-A79 (C) Copyright Examplesoft Corp. 1998, 2001 "
            + "All Rights Reserved. US Government Users Restricted Rights - Use, "
            + "duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft Corp.";

    static class FileURLConnection extends java.net.URLConnection {
        String file;
        java.io.InputStream stream;

		private final FileURL handler;
        FileURLConnection(FileURL file, java.net.URL url) {
            super(url);
			this.handler = file;
        }

        public void connect() throws java.io.IOException {
            file = url.getFile();
            stream = new java.io.FileInputStream(file);
            connected = true;
        }

        public java.io.InputStream getInputStream() throws java.io.IOException {
            // Connects lazily, and later calls return the same stream. A file that cannot be
            // opened surfaces here as an IOException.
            if (!connected) {
                connect();
            }
            return stream;
        }
    }

    public java.net.URLConnection openConnection(java.net.URL url) {
        return new FileURLConnection(this, url);
    }
}
