/*
 * Error event for a speech engine that passes its arguments unchanged to EngineErrorEvent.
 */
package com.ibm.speech.util;

import javax.speech.Engine;
import javax.speech.EngineErrorEvent;

public class IBMEngineErrorEvent extends EngineErrorEvent {
  public final static String sccsid = "@(#) com/ibm/speech/util/IBMEngineErrorEvent.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:06:11 extracted 02/05/31 23:09:58";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  public IBMEngineErrorEvent( Engine source, int id, Throwable problem,
                              long oldEngineState, long newEngineState) {
    super( source, id, problem, oldEngineState, newEngineState);
    // Also stores the problem in the inherited problem field after the superclass constructor has
    // run.
    this.problem = problem;
  }
}
