/*
 * Reads scripted recognizer input line by line, from the configured input file or else standard
 * input, and turns each line into events on the owning TextReco: pauses, DTMF keys, or accepted
 * results delivered to its listeners. The loop runs until input ends, which requests a platform
 * exit, or until the recognizer's running flag is cleared.
 */
package com.ibm.speech.vxml;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;

class EventThread extends Thread
{
	/**
	 * Set by run before the first readLine call, and readLine depends on it.
	 */
	BufferedReader in;
	
	private final TextReco reco;
	
	EventThread(TextReco reco)
	{
		this.reco = reco;
	}

	String readLine()
	{
		// An I/O failure is logged and reported as null, which run treats like end of input.
		try { return in.readLine(); }
		catch(IOException e)
		{ reco.log.internal(e, true); }
		
		return null;
	}
	
	private void result(String s, javax.speech.recognition.Grammar g)
	{
		// Wraps the text in a TextResult and calls resultAccepted on each listener synchronously,
		// on this thread.
		reco.log.startTime();
		TextReco.TextResult result = new TextReco.TextResult(s, g);
		ResultEvent event = new ResultEvent(result, ResultEvent.RESULT_ACCEPTED);
		for(Enumeration e = reco.listeners.elements(); e.hasMoreElements(); )
			((ResultListener)e.nextElement()).resultAccepted(event);
	}
	
	public void run()
	{
		InputStream in = System.in;
		
		if(reco.config.ifile != null)
		{
			// If the file cannot be opened, the error is printed and input stays on standard
			// input.
			try { in = new FileInputStream(reco.config.ifile); }
				catch(Exception e) { e.printStackTrace(); }
		}
		
		InputStreamReader r = new InputStreamReader(in);
		
		this.in = new BufferedReader(r);
		
		String l;
		
		// each input line: "~time" pauses, "/digits" is DTMF input,
		// "+text" is a dictation result, anything else a plain result
		do
		{
			l = readLine();
			if(l == null)
			{
				reco.platform.requestPendingExit();
				reco.platform.collectAndProcess();
			}
			else
			{
				if(l.startsWith("~"))
				{
					try { Thread.sleep(Util.parseTime(l.substring(1))); }
						catch(Exception e) { reco.log.internal(e, true); }
				}
				else if(l.startsWith("/"))
				{
					// one key at a time
					String s = l.substring(1);
					// For "/123", keys "1", "2" and "3" are sent one at a time, and then the
					// thread sleeps 2500 ms.
					for(int i = 0; i < s.length(); i++)
						reco.platform.dtmfPartialResult(s.substring(i, i + 1));
					try { Thread.sleep(2500); } catch(InterruptedException e) {}
				}
				else if(l.startsWith("+"))
				{
					result(l.substring(1), reco.dictationGrammar);
				}
				else {
					result(l, null);
				}
			}
		}
		while(l != null && reco.running);
		
		// Standard input is left open, and only a file opened here is closed.
		if(in != System.in)
		{
			try { in.close(); }
				catch(IOException e) { reco.log.internal(e, true); }
		}
	}
}
