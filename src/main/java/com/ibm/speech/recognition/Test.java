/*
 * Creates a speech recognizer from the JSAPI Central factory with a null mode description, which
 * asks for the default engine, then keeps the main thread alive; any exception is printed as a
 * stack trace.
 */
package com.ibm.speech.recognition;

import java.util.ResourceBundle;

import javax.speech.Central;
import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RuleGrammar;
import javax.speech.synthesis.Synthesizer;

public class Test
{
	static RuleGrammar ruleGrammar;
	static DictationGrammar dictationGrammar;
	static Recognizer recognizer;
	static Synthesizer synthesizer;
	static ResourceBundle resources;

		public static void main(String argv[])
		{
			try {
				recognizer = Central.createRecognizer(null);
				// Sleeps 1,000,000 ms, about 16.7 minutes, so the process stays up while the
				// recognizer exists.
				Thread.sleep(1000000);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
}
