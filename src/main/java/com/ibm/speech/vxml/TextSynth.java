/*
 * Implements the synthesizer interfaces without producing audio: every speak variant and resume
 * immediately log elapsed time and report an emptied queue to the registered engine listeners. The
 * class is its own engine factory and always reports itself as allocated. Its other operations do
 * nothing, return null, or throw a not-implemented exception. setPlatform supplies the log, and
 * until it is called emptied skips logging.
 */
package com.ibm.speech.vxml;

import com.ibm.speech.synthesis.IBMSpeakable;
import com.ibm.speech.synthesis.IBMSynthesizerExt;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.speech.AudioManager;
import javax.speech.Engine;
import javax.speech.EngineCentral;
import javax.speech.EngineCreate;
import javax.speech.EngineList;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineProperties;
import javax.speech.VocabManager;
import javax.speech.synthesis.Speakable;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.SynthesizerListener;
import javax.speech.synthesis.SynthesizerProperties;

class TextSynth
	implements
		IBMSynthesizerExt,
		EngineCentral,
		EngineCreate
{
	private Platform platform;
	private Log log;
	
	/**
	 * Offers this single instance regardless of the requested mode.
	 */
	public EngineList createEngineList(EngineModeDesc mode)
	{
		EngineList list = new EngineList();
		list.addElement(this);
		return list;
	}
	
	public Engine createEngine()
	{
		return this;
	}
	
	void setPlatform(Platform p)
	{
		platform = p;
		log = p.getLog();
	}
	
	/**
	 * The content and speakable listener are ignored, and only engine listeners hear about
	 * completion.
	 */
	public void speak(String uri, SpeakableListener l)
	{
		emptied();
	}
	
	public void speak(URL uri, SpeakableListener l)
	{
		emptied();
	}

	public void speak(Speakable s, SpeakableListener l)
	{
		emptied();
	}
	
	public void speak(IBMSpeakable s, SpeakableListener l)
	{
		emptied();
	}
	
	public void speakPlainText(String uri, SpeakableListener l)
	{
		emptied();
	}
	
	public void resume()
	{
		emptied();
	}
	
	/**
	 * Runs on the caller's thread. Each listener is cast to SynthesizerListener, so only such
	 * listeners can be registered without a cast failure here, and queueEmptied receives a null
	 * event.
	 */
	private void emptied()
	{
		if(log != null)
			log.elapsedTime("spoke");
		
		for(Enumeration e = listeners.elements(); e.hasMoreElements(); )
			((SynthesizerListener)e.nextElement()).queueEmptied(null);
	}
	
	/**
	 * Filled by addEngineListener and walked by emptied.
	 */
	private Vector listeners = new Vector();
	
	public void addEngineListener(EngineListener listener)
	{ listeners.addElement(listener); }
	
	private static RuntimeException ni()
	{
		return new RuntimeException("not implemented");
	}
	
	/**
	 * Reports every state as current, so callers testing for a state go on at once, and
	 * waitEngineState likewise returns immediately.
	 */
	public boolean testEngineState(long state)
	{
		return true;
	}
	public void cancel()
	{
	}
	
	public void cancel(Object source)
	{
	}
	
	public void cancelAll()
	{
	}
	
	public AudioManager getAudioManager()
	{ throw ni(); }
	
	public void addSpeakableListener(SpeakableListener l)
	{
		
	}
	
	public void removeSpeakableListener(SpeakableListener l)
	{
		
	}
	
	public void removeEngineListener(EngineListener listener)
	{
	}
	
	public EngineModeDesc getEngineModeDesc()
	{ throw ni(); }
	
	public void waitEngineState(long state)
	{	
	}
	
	public void allocate()
	{	
	}
	
	public void deallocate()
	{
	}
	
	public void pause()
	{
	}
	
	public VocabManager getVocabManager()
	{
		return null;
	}

	public EngineProperties getEngineProperties()
	{ throw ni(); }
	
	public SynthesizerProperties getSynthesizerProperties()
	{ throw ni(); }
	
	/**
	 * Constant state, matching allocate and deallocate doing nothing.
	 */
	public long getEngineState()
	{
		return Engine.ALLOCATED;
	}
	
	public Enumeration enumerateQueue()
	{ throw ni(); }
	
	public String phoneme(String text)
	{ throw ni(); }
	
	public javax.media.protocol.PushBufferStream
		getPushBufferStream(
			javax.media.format.AudioFormat format,
			int minNumOfBufferRead
		)
	{
		return null;
	}
	
	public void releasePushBufferStream()
	{

	}
	
	public void useEventQueue(java.awt.EventQueue eq)
	{
	}
	
	public void setMonitor(
		com.ibm.speech.synthesis.IBMSynthesizerExt.Monitor monitor)
	{
	}
}
