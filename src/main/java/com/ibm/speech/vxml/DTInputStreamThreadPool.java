/*
 * Hands out DTInputStreamThread workers from one static pool. getThread takes a free thread,
 * passes it the fetch's raw stream and cache info, and returns it so the caller can read its
 * client stream. Each thread hands itself back through releaseThread when its transfer ends.
 */
package com.ibm.speech.vxml;

class DTInputStreamThreadPool extends DTThreadPool {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/DTInputStreamThreadPool.java, Browser, Regent, updtIY31187 SID=1.3.1.1 modified 01/09/24 18:14:12 extracted 02/05/31 23:08:02";
	public static final String copyright = "Licensed "
		+ "Materials - Property of IBM 5648-A79 "
		+ "(C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or "
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	static DTInputStreamThreadPool threadPool = new DTInputStreamThreadPool();
	static int threadCounter = 0;
	final static String THREAD_NAME = "DTInputStreamThread-";

	private DTInputStreamThreadPool() {
		super();
	}
	
	static DTInputStreamThread getThread(Fetch fetch) {
		DTInputStreamThread dTInputStreamThread = (DTInputStreamThread) threadPool.getFreeThread();
		dTInputStreamThread.giveWork(fetch, fetch.getRawInputStream(), fetch.getCacheInfo());
		return dTInputStreamThread;
	}
	
	static void releaseThread(DTInputStreamThread dtThread) {
		threadPool.releaseThreadToPool(dtThread);
	}
	
	/**
	 * Each new thread is named with the next counter value, for example DTInputStreamThread-1,
	 * then DTInputStreamThread-2.
	 */
	protected Thread createNewThread() {
		Thread dtThread = new DTInputStreamThread();
		dtThread.setName(THREAD_NAME + String.valueOf(++threadCounter));
		return dtThread;
	}

}
