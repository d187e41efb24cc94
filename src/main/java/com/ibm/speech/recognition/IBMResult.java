/*
 * Holds one recognition result as it grows. Finalized tokens are numbered in arrival order.
 * Unfinalized tokens form a replaceable batch. The engine side calls addFinalized and
 * addUnfinalized as text arrives, then sendRecognitionUpdateEvent to tell listeners what changed
 * since the previous update, and finally sendCompletedEvent to set the state to ACCEPTED or
 * REJECTED. Audio is fetched through the grammar's recognizer, using the tags of a range of
 * finalized tokens.
 */
package com.ibm.speech.recognition;

import java.applet.AudioClip;
import java.util.Vector;

import javax.speech.recognition.FinalResult;
import javax.speech.recognition.Grammar;
import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultToken;

abstract class IBMResult implements Result, FinalResult {

  /**
   * Collects the tags of finalized tokens fi through li inclusive. For example, fi=1 and li=3
   * gives a three-element array. With no tokens, getAudio() passes 0 and -1, giving an empty
   * array.
   */
  private AudioClip getAudio(int fi, int li) {
    int iList[] = new int[li - fi + 1];
    for (int i = fi; i <= li; i++) {
      iList[i - fi] = ((IBMResultToken) finalizedTokens.elementAt(i)).tag;
    }
    return new IBMAudioClip(grammar.getIBMRecognizer(), iList);
  }

  boolean audioAvailable = true;

  public boolean isAudioAvailable() {
    return audioAvailable;
  }

  public AudioClip getAudio(ResultToken t1, ResultToken t2) {
    return getAudio(((IBMResultToken) t1).inx, ((IBMResultToken) t2).inx);
  }

  public AudioClip getAudio() {
    if (!audioAvailable)
      return null;
    return getAudio(0, finalizedTokens.size() - 1);
  }

  public boolean isTrainingInfoAvailable() {
    return trainingInfoAvailable;
  }

  public void releaseAudio() {
  }

  public void releaseTrainingInfo() {
  }

  public void tokenCorrection(String token[], ResultToken first,
      ResultToken last, int ci) {
  }

  public int getResultState() {
    return state;
  }

  boolean trainingInfoAvailable = true;
  Vector finalizedTokens;
  Vector unfinalizedTokens;
  Vector resultListeners = new Vector();
  IBMGrammar grammar;
  String unfinalized;
  /**
   * Number of finalized tokens at the previous update event, used to detect newly finalized
   * tokens.
   */
  int last;
  int state = UNFINALIZED;

  protected IBMResult() {
    finalizedTokens = new Vector();
    unfinalizedTokens = new Vector();
  }

  /**
   * Must be called before any getAudio call, because the clip is built from this grammar's
   * recognizer; it also takes audioAvailable from the recognizer's properties.
   */
  protected void setGrammar(IBMGrammar g) {
    grammar = g;
    RecognizerProperties rproperties = grammar.getRecognizer()
        .getRecognizerProperties();
    audioAvailable = rproperties.isResultAudioProvided();
  }

  void addFinalized(IBMResultToken tok) {
    tok.setResult(this, finalizedTokens.size());
    finalizedTokens.addElement(tok);
  }

  public void addResultListener(ResultListener r) {
    resultListeners.addElement(r);
  }

  public void removeResultListener(ResultListener r) {
    resultListeners.removeElement(r);
  }

  public int numTokens() {
    return finalizedTokens.size();
  }

  public ResultToken getBestToken(int inx) {
    return (ResultToken) finalizedTokens.elementAt(inx);
  }

  public ResultToken[] getBestTokens() {
    int n = numTokens();
    ResultToken tokens[] = new ResultToken[n];
    for (int i = 0; i < n; i++)
      tokens[i] = getBestToken(i);
    return tokens;
  }

  public ResultToken[] getUnfinalizedTokens() {
    ResultToken t[] = new ResultToken[unfinalizedTokens.size()];
    unfinalizedTokens.copyInto(t);
    return t;
  }

  public Grammar getGrammar() {
    return grammar;
  }

  boolean unfinalizedTextChanged = false;

  /**
   * The first unfinalized token after an update clears the previous batch. Later ones append until
   * sendRecognitionUpdateEvent resets the flag.
   */
  void addUnfinalized(IBMResultToken tok) {
    tok.setResult(this, -1);
    if (!unfinalizedTextChanged) {
      unfinalizedTokens.removeAllElements();
    }
    unfinalizedTextChanged = true;
    unfinalizedTokens.addElement(tok);
  }

  static void sendResultEvent(ResultEvent resultEvent,
      Vector resultListeners) {
    // Calls the listener method that matches the event id; an event with any other id reaches no
    // listener.
    for (int i = 0; i < resultListeners.size(); i++) {
      ResultListener resultListener = (ResultListener) resultListeners
          .elementAt(i);
      if (resultEvent.getId() == ResultEvent.RESULT_CREATED)
        resultListener.resultCreated(resultEvent);
      else if (resultEvent.getId() == ResultEvent.GRAMMAR_FINALIZED)
        resultListener.grammarFinalized(resultEvent);
      else if (resultEvent.getId() == ResultEvent.RESULT_UPDATED)
        resultListener.resultUpdated(resultEvent);
      else if (resultEvent.getId() == ResultEvent.RESULT_ACCEPTED)
        resultListener.resultAccepted(resultEvent);
      else if (resultEvent.getId() == ResultEvent.RESULT_REJECTED)
        resultListener.resultRejected(resultEvent);
    }
  }

  ResultEvent sendRecognitionUpdateEvent() {
    // If nothing unfinalized arrived since the last update, the stale batch is discarded.
    if (!unfinalizedTextChanged) {
      unfinalizedTokens.removeAllElements();
    }
    boolean tokensFinalized;
    // For example, if last is 2 and four tokens are now finalized, the event reports newly
    // finalized tokens and last becomes 4.
    if (finalizedTokens.size() > last) {
      tokensFinalized = true;
    } else {
      tokensFinalized = false;
    }
    last = finalizedTokens.size();
    ResultEvent resultEvent = new ResultEvent(this, ResultEvent.RESULT_UPDATED,
        tokensFinalized, unfinalizedTextChanged);
    sendResultEvent(resultEvent, resultListeners);
    unfinalizedTextChanged = false;
    return resultEvent;
  }

  ResultEvent sendCompletedEvent(boolean success) {
    // A result with no finalized tokens is rejected even when success was requested. The event
    // reports both finalized and unfinalized content as changed.
    success = success && finalizedTokens.size() > 0;
    state = success ? ACCEPTED : REJECTED;
    int eid = success ? ResultEvent.RESULT_ACCEPTED
        : ResultEvent.RESULT_REJECTED;
    ResultEvent re = new ResultEvent(this, eid, true, true);
    sendResultEvent(re, resultListeners);
    return re;
  }

  static void dbg(String msg) {
    IBMRecognizer.dbg(msg);
  }
}
