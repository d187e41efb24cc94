package com.ibm.speech.vxml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

//
// Transmit an inputstream to the client while saving the stream in the cache
class DTInputStreamThread extends Thread {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/DTInputStreamThread.java, Browser, Regent, updtIY31187 SID=1.14 modified 02/02/13 10:44:10 extracted 02/05/31 23:07:24";
	public static final String copyright = "Licensed "
		+ "Materials - Property of IBM 5648-A79 "
		+ "(C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or "
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	InputStream fromURL;
	OutputStream toFileCache;
	PipedOutputStream toClient;
	ClientStream clientInputStream;
	Fetch.Info newInfo;
	Fetch nextFetch = null;
	byte[] buf = new byte[10240];

	/**
	 * Pooled worker that loops forever: it waits for giveWork, copies the URL stream to the client
	 * pipe and the cache file at once, then returns itself to the pool.
	 */
	public void run() {
		while(true) {
			Fetch.Info oldInfo = null;
			waitForWork();
			Fetch currFetch = nextFetch;
			// Cleared so the next waitForWork blocks until giveWork is called again.
			nextFetch = null;	
			int n = 1; // stays above 0 until the source reports its end
			try {
				n = fromURL.read(buf);
				while(n > 0) {
					try {
						// A failed client write is only logged, so the cache file is still
						// completed.
						toClient.write(buf, 0, n);
					} catch(Exception e) {
						Log.log("E", "url=" + currFetch.getFullURL() + ". can't write to stream: " + e.toString());
					}
					try {
						if(toFileCache != null) {
							toFileCache.write(buf,0,n);
						}
					} catch(Exception e) {
						// If a file write fails, the partial entry is dropped and file writing
						// stops, while the client keeps receiving data.
						Log.log("E", "url=" + currFetch.getFullURL() + ". can't write to file: " + e.toString());
						dropCacheFile();
						toFileCache = null;
					}

					n = fromURL.read(buf); 
				}
				if(toFileCache != null) {
					toFileCache.flush();
					if(newInfo != null) {
						// The index entry is written only after the file has been flushed.
						DTFileCache.putInfo(newInfo);
					}
					toFileCache.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
				if(n > 0) {
					// The source failed before its end: the client gets the error, not a short document.
					clientInputStream.failure = new IOException("url=" + currFetch.getFullURL() + ": " + e);
				}
				if(toFileCache != null) {
					dropCacheFile();
				}
			} finally {
				try {
					if(toFileCache != null) {
						try {
							toFileCache.close();
						} catch(Exception e2) {
							e2.printStackTrace();
						}
						toFileCache = null;
					}
					// Closing the pipe gives the client its end-of-stream.
					toClient.flush();
					toClient.close(); 
					fromURL.close(); 
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			DTInputStreamThreadPool.releaseThread(this);
		}
	}

	/**
	 * Drops the partly written cache entry: its index entry, the open file and the file itself.
	 */
	private void dropCacheFile() {
		if(newInfo != null) {
			DTFileCache.removeInfo(newInfo.url);
		}
		try {
			toFileCache.close();
			new File(DTFileCache.fileNameForInfo(newInfo)).delete();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	synchronized void waitForWork() {
		while(nextFetch == null) {
			try {
				wait();
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	synchronized void giveWork(Fetch fetch, InputStream fIS, Fetch.Info info) {
		inititialize(fetch, fIS, info);
		notify();
	}

	private void inititialize(Fetch fetch, InputStream fIS, Fetch.Info info) {
		nextFetch = fetch; // set up information for work to do
		fromURL = fIS;
		newInfo = info;
		// create a file in the file cache for this field and tell the info out about it
		if(DTFileCache.getNodeName() != null) {
			// Draws new keys until it finds a file name that does not exist yet.
			while(true) {
				String name = DTFileCache.getUniqueNameKey();
				if(info != null) {
					// The key is left-padded with zeros to six characters after the node name. For
					// example, key "42" gives the node name followed by "000042".
					info.object = DTFileCache.getNodeName() + "000000".substring(name.length())+ name;
					try {
						File f = new File(DTFileCache.fileNameForInfo(info));
						if(!f.exists()) {
							toFileCache = new FileOutputStream(f);
							break;
						}
					} catch (Exception e) {
						Log.log("E", "url=" + nextFetch.getFullURL() + ". can't create file: "+ e.toString());
						break;
					}
				} else {
					break;
				}
			}
		}
		try {
			// The pipe is created in the caller's thread, so getInputStream works right after
			// giveWork. The writer blocks whenever the pipe buffer is full and the reader is not
			// reading.
			toClient = new PipedOutputStream();
			clientInputStream = new ClientStream(toClient);
		} catch(Exception e) {
			Log.log("E", "url=" + nextFetch.getFullURL() + ". can't create pipe to client: " + e.toString());
		}
	}

	InputStream getInputStream() {
		return clientInputStream;
	}

	/**
	 * The client's end of the pipe: when the source failed, its end-of-stream is that failure.
	 */
	private static class ClientStream extends PipedInputStream {
		volatile IOException failure;

		ClientStream(PipedOutputStream src) throws IOException {
			super(src);
		}

		public synchronized int read() throws IOException {
			int c = super.read();
			if(c < 0 && failure != null)
				throw failure;
			return c;
		}
	}
}
