/*
 * Acts as a text-driven recognizer that is its own engine factory. It collects result listeners,
 * and on the first commitChanges it starts an EventThread that feeds typed lines back as accepted
 * results. setPlatform must be called first, because commitChanges logs through the platform log
 * and the event thread reads the platform config. Each result is a TextResult whose tokens are the
 * words of the line, tagged with either no grammar or the shared dictation grammar.
 */
package com.ibm.speech.vxml;

import com.ibm.speech.recognition.IBMRecognizer;
import com.ibm.speech.recognition.Properties;

import java.util.Vector;

import javax.speech.Engine;
import javax.speech.EngineCentral;
import javax.speech.EngineCreate;
import javax.speech.EngineList;
import javax.speech.EngineModeDesc;
import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.GrammarListener;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultToken;

class TextReco extends IBMRecognizer
implements
	EngineCentral,
	EngineCreate
{
	/**
	 * Ignores the requested mode and offers this single instance as the only engine.
	 */
	public EngineList createEngineList(EngineModeDesc mode)
	{
		EngineList list = new EngineList();
		list.addElement(this);
		return list;
	}
	
	public Engine createEngine()
	{
		// Turns on case-insensitive matching in the IBM recognizer properties before handing back
		// this same object.
		Properties p = (Properties)getEngineProperties();
		p.setIgnoreCase(true);
		return this;
	}
	
	/**
	 * Read by the event thread, which calls resultAccepted on each element; that thread also
	 * checks running after every input line.
	 */
	Vector		listeners = new Vector();
	boolean		running = false;
	Platform	platform;
	Log			log;
	Config		config;

	void setPlatform(Platform p)
	{
		platform = p;
		log = p.getLog();
		config = p.getConfig();
	}
	
	private Thread eventThread =
		new EventThread(this);
	
	private boolean started = false;
	
	/**
	 * Only clears running, so the event thread stops once its current readLine returns and that
	 * line has been handled.
	 */
	public void deallocate()
	{
		running = false;
	}
	
	/**
	 * A single word of a result: its start and end times are zero and the other accessors throw.
	 */
	private static class TextToken implements ResultToken
	{
		String token = "";
		
		TextToken(String s)
		{ this.token = s; }
		
		public String getSpokenText()
		{ return token; }
		public long getStartTime()
		{ return 0; }
		public long getEndTime()
		{ return 0; }
		public int getCapitalizationHint()
		{ throw ni(); }
		public Result getResult()
		{ throw ni(); }
		public int getSpacingHint()
		{ throw ni(); }
		public String getWrittenText()
		{ throw ni(); }
	}
	
	static class TextResult implements Result
	{
		ResultToken[]	tokens;
		
		javax.speech.recognition.Grammar grammar;
		
		/**
		 * Each word from Util.split becomes one token, so numTokens equals the word count and
		 * getBestToken(i) indexes that array.
		 */
		TextResult(String text, javax.speech.recognition.Grammar g)
		{
			grammar = g;
			String[] words = Util.split(text);
			tokens = new ResultToken[words.length];
			for(int i = 0; i < words.length; i++)
				tokens[i] = new TextToken(words[i]);
		}
		
		public ResultToken getBestToken(int i)
		{
			return tokens[i];
		}
		public ResultToken[] getBestTokens()
		{
			return tokens;
		}

		public int  numTokens()
		{
			return tokens.length;
		}
		
		public javax.speech.recognition.Grammar getGrammar()
		{
			return grammar;
		}
		
		public void addResultListener(ResultListener l)
		{ throw ni(); }
		public void removeResultListener(ResultListener l)
		{ throw ni(); }
		public ResultToken[] getUnfinalizedTokens()
		{ throw ni(); }
		public int getResultState()
		{ throw ni(); }
	}
	
	/**
	 * Shared grammar reported for lines given with the + prefix. Enabling it is accepted silently,
	 * its name is "text", and other operations throw.
	 */
	DictationGrammar dictationGrammar = new DictationGrammar()
	{
		public void setEnabled(boolean enabled) { }
		
		public String getName()
		{
			return "text";
		}
		
		public boolean isActive()
		{ throw ni(); }
		public boolean isEnabled()
		{ throw ni(); }
		public Recognizer getRecognizer()
		{ throw ni(); }
		public void addWord(String s)
		{ throw ni(); }
		public String[] listAddedWords()
		{ throw ni(); }
		public String[] listRemovedWords()
		{ throw ni(); }
		public void removeWord(String s)
		{ throw ni(); }
		public void setContext(String s, String z)
		{ throw ni(); }
		public void setContext(String[] s, String[] z)
		{ throw ni(); }
		public void addGrammarListener(GrammarListener g)
		{ throw ni(); }
		public int getActivationMode()
		{ throw ni(); }
		public void removeGrammarListener(GrammarListener l)
		{ throw ni(); }
		public void setActivationMode(int p)
		{ throw ni(); }
		public void addResultListener(ResultListener l)
		{ throw ni(); }
		public void removeResultListener(ResultListener l)
		{ throw ni(); }
	};
	
	/**
	 * Builds the exception rather than throwing it, so callers write throw ni().
	 */
	private static RuntimeException ni()
	{
		return new RuntimeException("not implemented");
	}
		
	public void addResultListener(ResultListener l)
	{ listeners.addElement(l); }
	public void commitChanges() throws GrammarException
	{
		if(log.dbg)
			log.dbg("commitChanges");
		
		// The started flag keeps later calls from starting the event thread a second time, which
		// Thread.start would reject.
		if(!started)
		{
			started = true;
			eventThread.start();
			running = true;
		}
	}
	
	public void resume()
	{ }
	
	public void pause()
	{ }
	
	/**
	 * Returns the same grammar for any name.
	 */
	public DictationGrammar getDictationGrammar(String name)
	{ return dictationGrammar; }
}
