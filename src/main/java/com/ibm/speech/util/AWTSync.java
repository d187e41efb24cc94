/*
 * Lets one designated thread hand a Runnable to the AWT event dispatch thread and block until it
 * has run, while calls from any other thread run the Runnable directly. run posts a RunnableEvent
 * aimed at this component, and processEvent executes it, sets finished and notifies the caller
 * under the event's own lock.
 */
package com.ibm.speech.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;

public class AWTSync extends Component {
  public final static String sccsid = "@(#) com/ibm/speech/util/AWTSync.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:06:09 extracted 02/05/31 23:09:58";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  EventQueue queue = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
  Thread syncThread = null;

  /**
  * Construct an instance of this class
  */
  public AWTSync() {
    // A mask of -1 sets every event bit, so events posted to this component reach processEvent.
    enableEvents(-1);
  }

  /**
   * Until this is called syncThread is null, so no thread matches and every call runs directly.
   */
  public void setSyncThread( Thread t ) {
    syncThread = t;
    dbg( "syncThread is " + t );
  }

  private static class RunnableEvent extends ComponentEvent {
    Runnable runnable;		//The method we want to execute
    Object done;		//Object to sync on
    boolean finished;		//Set when the runnable has run; guarded by done
    private final AWTSync sync;

    RunnableEvent( AWTSync sync, Runnable runnable ) {
      super( sync, 102 );
      this.sync = sync;
      done = new Object();
      this.runnable = runnable;						//The method I want executed later
    }
  }

  public void run( Runnable runnable ) {
    if( Thread.currentThread() != syncThread ) {
      dbg( "not syncing" );
      runnable.run();
      return;
    }
    dbg( "syncing" );
    RunnableEvent event = new RunnableEvent( this, runnable );
    // The lock is taken before posting, so processEvent cannot notify until wait releases it;
    // looping on finished also covers spurious wakeups.
    synchronized( event.done ) {
      queue.postEvent( event );
      try {
        while( !event.finished )
          event.done.wait();
      } catch( Exception e ) {
        // An interrupt during wait ends up here and the method returns, possibly before the
        // Runnable has run.
        e.printStackTrace();
      }
    }
  }

  /**
  * Process event in this object.
  */
  protected void processEvent( AWTEvent e ) {
    RunnableEvent runEvent = (RunnableEvent)e;
    synchronized( runEvent.done ) {
      try {
        runEvent.runnable.run();					//Execute the runnable
      } finally {
        runEvent.finished = true;
        runEvent.done.notify();						//Unblock sender
      }
    }
  }

  //
  // debug stuff
  //
  static boolean dbgFlag = false;
  static {
    // Debug output is on when any of the three properties is set, whatever its value.
    dbgFlag = (System.getProperty("com.ibm.speech.debug") != null ||
      System.getProperty("com.ibm.speech.recognition.debug") != null ||
      System.getProperty("com.ibm.speech.synthesis.debug") != null);
  }
  static void dbg( String s ) {
    if( dbgFlag )
      System.out.println( s );
  }
}
