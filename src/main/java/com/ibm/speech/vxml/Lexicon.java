/*
 * Meant to add written-form and pronunciation pairs to the synthesizer and recognizer
 * vocabularies. The constructor always throws an unsupported event, so the factory never returns
 * an instance.
 */
package com.ibm.speech.vxml;

import javax.speech.VocabManager;
import javax.speech.Word;

class Lexicon implements Parser.Finish {

	public static final String sccsid = "@(#) com/ibm/speech/vxml/Lexicon.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/12/17 22:32:17 extracted 02/05/31 23:09:08";

	public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

	VocabManager synthVocabManager;

	VocabManager recoVocabManager;

	Lexicon(Document document, Parser.Attrs attrs) throws Event {
		throw Event.unsupported("ibmlexicon", "'ibmlexicon' not supported");
	}

	public void finish() {
		// Warns separately for each engine whose vocabulary manager is absent.
		if (synthVocabManager == null)
			Log.log("W", "synthesizer does not support new pronunciations");
		if (recoVocabManager == null)
			Log.log("W", "recognizer does not support new pronunciations");
	}

	void addWord(String written, String pronunciation) {
		// One Word carries the written form and a single pronunciation, and it is added only to
		// the managers that are present.
		Word word = new Word();

		word.setWrittenForm(written);
		word.setPronunciations(new String[] { pronunciation });
		if (synthVocabManager != null)
			synthVocabManager.addWord(word);
		if (recoVocabManager != null)
			recoVocabManager.addWord(word);
	}

	static Parser.Factory factory = new Parser.Factory() {
		public Object make(Object parent, Parser.Attrs attrs) throws Event {
			return new Lexicon((Document) parent, attrs);
		}
	};
}
