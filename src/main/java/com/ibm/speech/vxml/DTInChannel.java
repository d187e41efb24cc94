/*
 * Connects a speech-recognizer interface to a telephony connection. An interpreter queues media
 * with queueMedia, enables grammars loaded through loadJSGF, and calls commitChanges, which runs
 * doInput on the calling thread. doInput plays the queue in groups that share a barge-in flag and
 * collects voice or DTMF input through the connection item. Results and failures go back to the
 * platform object as voiceResult, dtmfPartialResult or throwException calls. A recording requested
 * with recordData is done by the next doInput before anything else, and its length and termination
 * key are then read through the getters. init must run before commitChanges, because it creates
 * the list that commitChanges reads.
 */
package com.ibm.speech.vxml;

import com.ibm.speech.recognition.DTRuleGrammar;
import com.ibm.speech.recognition.IBMRecognizer;
import com.ibm.speech.recognition.Properties;
import com.ibm.telephony.beans.CompletionCode;
import com.ibm.telephony.beans.ConnectionItem;
import com.ibm.telephony.beans.directtalk.DTCompletionCode;
import com.ibm.telephony.beans.directtalk.DTConnectionItem;
import com.ibm.telephony.beans.directtalk.RecoProperties;
import com.ibm.telephony.beans.directtalk.RecoPropertiesPlus;
import com.ibm.telephony.beans.media.MediaSequence;
import com.ibm.telephony.beans.media.MediaType;
import com.ibm.telephony.beans.media.VoiceSegment;
import com.ibm.telephony.directtalk.DTMFProperties;
import com.ibm.telephony.directtalk.InputReturnData;
import com.ibm.telephony.directtalk.PlayProperties;
import com.ibm.telephony.directtalk.ReturnData;
import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;

import java.io.IOException;
import java.io.Reader;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.Engine;
import javax.speech.EngineList;
import javax.speech.EngineModeDesc;
import javax.speech.EngineStateError;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleGrammar;

/**
 * Input channel that plays queued media and collects DTMF, voice
 * or recorded input over a DirectTalk connection.
 */

public class DTInChannel extends IBMRecognizer
{

   // ======================================================
   // --- inner classes
   // ======================================================
   class QueueItem
   {
      /**
       * The media to play when this queue entry reaches the front.
       */
      MediaType mt;
      /**
       * When true, caller input may interrupt this item; doInput puts consecutive items that share
       * this flag into one play request.
       */
      boolean bargein;

      public QueueItem(MediaType m, boolean b)
      {
         mt = m;
         bargein = b;
      }
   }


   //======================================================
   //--- data members
   //======================================================

   public static final String sccsid =
        "@(#) com/ibm/speech/vxml/DTInChannel.java, Browser, Regent, updtIY31637 SID=1.40.1.43 modified 02/05/17 18:09:19 extracted 02/06/13 11:56:09";

   public static final String copyright =
         "Licensed Materials - Property of IBM "
       + "5648-A79 (C) Copyright IBM Corp. 1998, 2001 "
       + "All Rights Reserved. "
       + "US Government Users Restricted Rights - "
       + "Use, duplication or disclosure restricted by "
       + "GSA ADP Schedule Contract with IBM Corp.";

   /**
    * Connection used for every play, record and input request; each use casts it to
    * DTConnectionItem, so it must hold one before doInput, recordInput or playMedia run.
    */
   protected ConnectionItem ci = null;
   /**
    * Its enabled flag guards every trace call, and the methods read it without a null check, so it
    * must be set before any of them is called.
    */
   TraceListener tl1 = null;
   /**
    * Pending media, appended by queueMedia and handed off whole by getMedia, which replaces it
    * with a fresh vector.
    */
   Vector mediaQueue = new Vector(1);
   /**
    * Keeps doInput's outer loop running; commitChanges sets it, and pause, stopInput, hang-ups and
    * error paths clear it.
    */
   private boolean inputRequested = false;
   /**
    * Set by recordData so that the next doInput records instead of collecting input; doInput
    * clears it before recording.
    */
   private boolean recordInput = false;
   private boolean recordDTMFTerm = false;
   private boolean recordBeep = false;
   /**
    * Maximum recording time, stored by recordData and rounded to whole thousands by recordInput.
    */
   private long recordMaxTime;
   private VoiceSegment recordSegment;
   /**
    * Cleared when the connection reports a lack of resources while barge-in is in use (code 540 or
    * a first 503). While it is false, plays are not voice-interruptible and recognition runs
    * without barge-in; init sets it back to true.
    */
   private boolean bargeInResourceAvailable = true;
   /**
    * Locale strings for which the connection reported no recognition resource (code 539);
    * commitChanges turns recognition off when the current locale is listed. It is created by init
    * and is null until then.
    */
   private Vector unconfiguredRecoResources;
   /**
    * Recomputed by commitChanges on every turn, so a locale's missing-resource state carries
    * across turns of the same call.
    */
   boolean recoEnabled = true;
   private boolean idle = true;
   /**
    * Supplies timeouts, input modes and the termination character to doInput, and receives results
    * and error events.
    */
   DTPlatform platform = null;
   protected Locale locale = null;
   
   /**
    * Both values are reset at the start of recordInput and filled only when the recording ends
    * with one of the accepted completion codes.
    */
   protected long recordDuration;
   protected Character recordTermChar;
   
   /**
    * Scratch space that loadJSGF reuses for each grammar read; it is shared across calls, which is
    * one reason loadJSGF is synchronized.
    */
   protected StringBuffer sb = new StringBuffer();
   protected char buf[]      = new char[2048];
   PlayProperties playProps  = new PlayProperties(true, true);
   DTMFProperties dtmfProps  = new DTMFProperties((short)1, "");

   /**
    * Message texts looked up by key: "6100" for the console notice when recognition is dropped,
    * and "6200" for the server-error event text.
    */
   static ResourceBundle messages = 
      ResourceBundle.getBundle("com.ibm.speech.vxml.VSMessages");
   

   public long getRecordDuration()
   {
      return recordDuration;
   }


   public Character getRecordTermChar()
   {
      return recordTermChar;
   }


   /**
    * setLocale
    */
   public void setLocale(java.util.Locale lcl) throws com.ibm.speech.vxml.Event
   {
      // The locale is pushed to the connection only when one is attached, the argument is non-null
      // and it differs from the current locale. A null argument still replaces the stored locale.
      if (tl1.enabled)
         TraceSupport.e(4, this, "setLocale", tl1);
      if (tl1.enabled)
         TraceSupport.t(5, this, "  locale="+lcl, tl1);

      if (ci!=null && lcl!=null && !lcl.equals(locale))
      {
         try
         {
            ((DTConnectionItem)ci).setLocale(lcl);
         }
         catch (RemoteException rex)
         {
            System.out.println("Cannot set locale of call");
            // The remote failure is turned into an interpreter Event, and the throw happens before
            // the assignment below, so the stored locale stays unchanged.
            throw new Event(
               "error.com.ibm.telephony.failed", 
               "Unable to set the locale of the call: "+rex.getMessage());
         }
      }
       // if ci == null, this locale will be applied to 
       // ConnectionItem in setConnectionItem()
      locale = lcl;
      
      if (tl1.enabled)
         TraceSupport.x(4, this, "setLocale", tl1);
   }


   /**
    * getLocale
    */
   public java.util.Locale getLocale()
   {
      return locale;
   }


   /**
    * setConnectionItem
    */
   public void setConnectionItem(DTConnectionItem cItem) throws RemoteException
   {
     // ci is replaced first; a RemoteException from replaying the stored locale then propagates
     // with the new connection already in place.
     ci = cItem;

     // Apply locale if it was already set
     if ((locale != null) && (cItem != null)) {
        cItem.setLocale(locale);
     }
   }


   /**
    * loadJSGF
    */
   synchronized public RuleGrammar loadJSGF(Reader grammarText)
   throws GrammarException, IOException, EngineStateError
   {
      // A DTStringReader is used as it is. Any other reader is read to the end into the shared
      // buffer, in chunks of at most 2048 characters, closed, and wrapped in a new DTStringReader.
      RuleGrammar rg = null;
      if (tl1.enabled)
         TraceSupport.e(2, this, "loadJSGF", tl1);

      DTStringReader dtsr = null;
      if (grammarText instanceof DTStringReader)
      {
         dtsr = (DTStringReader)grammarText;
      }
      else
      {
         try
         {
            sb.setLength(0);
            int i = grammarText.read(buf);
            // Reader.read returns -1 at end of stream, which ends the loop.
            while (i > 0)
            {
               sb.append(buf, 0, i);
               i = grammarText.read(buf);
            }
         }
         catch (IOException e)
         {
            throw e;
         }
         finally
         {
            try
            {
               grammarText.close();
            }
            catch(IOException e) { throw e; }
         }
         dtsr = new DTStringReader(sb.toString());
      }

      try
      {
         try
         {
            // The grammar is built and its source text is added to the engine. A duplicate name
            // arrives as a GrammarException whose message contains "already defined".
            rg = new DTRuleGrammar(this, dtsr);
            ((DTRuleGrammar)rg).addSource(dtsr.getString());
         }
         catch (GrammarException e)
         {
            if (e.getMessage().indexOf("already defined") != -1)
            {
               // The grammar which is being loaded already exists!
               StringTokenizer st = new StringTokenizer(e.getMessage());
               // The second whitespace-separated word of the message is taken as the grammar name;
               // for a message "Grammar g1 already defined" the name is g1. The grammar already
               // registered under that name is returned instead of failing.
               st.nextToken();
               String grammarName = st.nextToken();
               if (tl1.enabled)
                  TraceSupport.t(5, this,
                     "loadJSGF failed (already defined). Using previous version of '"
                     +grammarName+"'", tl1);
               try
               {
                  rg = this.getRuleGrammar(grammarName);
               }
               catch (EngineStateError ese)
               {
                  if (tl1.enabled)
                     TraceSupport.t(5, this,
                        "Unable to pick up previous version! Error="+ese, tl1);
                  throw ese;
               }
            }
            else
            {
               throw e;
            }
         }
      }
      finally
      {
         // The string reader is closed whether loading succeeded or threw.
         dtsr.close();
         dtsr = null;
      }

      if (tl1.enabled)
         TraceSupport.t(3, this,
            " loaded grammar '"+rg.getName() + "'", tl1);

      if (tl1.enabled)
         TraceSupport.x(2, this, "loadJSGF", tl1);
      return rg;
   }


   //======================================================
   //--- inner classes
   //======================================================
   private static class DTToken implements ResultToken
   {
      /**
       * Result token that carries only a spoken word; start and end times are reported as zero,
       * and the other accessors throw "not implemented".
       */
      String token;

      DTToken(String tok)
      {
         this.token = tok;
      }

      public String getSpokenText()
      {
         return this.token;
      }
      public int getCapitalizationHint()
      {
         throw ni();
      }

      public long getEndTime()
      {
         return 0;
      }

      public Result getResult()
      {
         throw ni();
      }

      public int getSpacingHint()
      {
         throw ni();
      }

      public long getStartTime()
      {
         return 0;
      }
      public String getWrittenText()
      {
         throw ni();
      }
   }

   //======================================================
   //--- inner classes
   //======================================================
   private static class DTResult implements Result
   {
      /**
       * Minimal recognition result. The input string is split by Util.split into one token per
       * element, and null input gives zero tokens; only token access is supported, and the other
       * methods throw.
       */
      ResultToken[] tokens;

      DTResult(String input)
      {
         if (input != null)
         {
            String[] tmp = Util.split(input);
            this.tokens = new ResultToken[tmp.length];
        for (int i = 0; i < tmp.length; i++)
        {
           this.tokens[i] = new DTToken(tmp[i]);
        }
         }
         else
         this.tokens = new ResultToken[0];
      }

      public void addResultListener(ResultListener rl)
      {
         throw ni();
      }
      public javax.speech.recognition.Grammar getGrammar()
      {
         throw ni();
      }
      public ResultToken getBestToken(int which)
      {
         // which indexes the array directly, so an index outside 0..numTokens()-1 throws
         // ArrayIndexOutOfBoundsException.
         return tokens[which];
      }
      public ResultToken[] getBestTokens()
      {
         return tokens;
      }
      public int getResultState()
      {
         throw ni();
      }
      public ResultToken[] getUnfinalizedTokens()
      {
         throw ni();
      }
      public int numTokens()
      {
         return this.tokens.length;
      }
      public void removeResultListener(ResultListener rl)
      {
         throw ni();
      }
   }


   //======================================================
   //--- inner methods
   //======================================================
   private static RuntimeException ni()
   {
      // Shared by the stub methods of DTToken and DTResult; callers throw the returned exception.
      return new RuntimeException("not implemented");
   }


   //======================================================
   //--- Recognizer methods
   //======================================================

   /**
    * createEngineList
    */
   public EngineList createEngineList(EngineModeDesc require)
   {
      // The required mode is not consulted; the list holds this channel and nothing else.
      EngineList list = new EngineList();
      list.addElement(this);
      return list;
   }


   /**
    * createEngine
    */
   public Engine createEngine()
   {
      // Makes matching case-insensitive on the engine properties, and returns this same object as
      // the engine.
      Properties props = (Properties) getEngineProperties();
      props.setIgnoreCase(true);
      return this;
   }

   /**
    * commitChanges
    */
   public void commitChanges()
   {
      if(tl1.enabled)
        TraceSupport.e(2, this, "commitChanges", tl1);
      // Runs the whole input cycle on the caller's thread. Outside the record path, doInput
      // returns only once inputRequested has been cleared by stopInput, pause or a hang-up or
      // error path.
      inputRequested = true;
      // Needs init to have created the list and a non-null locale. Recognition is skipped for a
      // locale that an earlier turn found to have no recognition resource.
      recoEnabled = !unconfiguredRecoResources.contains(locale.toString());
      doInput();
      if(tl1.enabled)
        TraceSupport.x(2, this, "commitChanges", tl1);
   }
     
   /**
    * allocate
    */
   public void allocate() {
        // Nothing to do.
   }

   /**
    * deallocate
    */
   public void deallocate() {
        // Just act like this was implemented, but do nothing.
   }

   /**
    * pause
    */
   public void pause()
   {
      if(tl1.enabled)
         TraceSupport.e(2, this, "pause", tl1);

      // Only clears the flag; a doInput already running finishes its current play before its outer
      // loop sees the change.
      inputRequested = false;

      if(tl1.enabled)
         TraceSupport.x(2, this, "pause", tl1);
   }

   /**
    * resume
    */
   public void resume()
   {
      // Does nothing beyond tracing; input starts again only through commitChanges.
      if(tl1.enabled)
         TraceSupport.e(2, this, "resume", tl1);
      if(tl1.enabled)
         TraceSupport.x(2, this, "resume", tl1);
   }

   /**
    * Resets barge-in and reco resource state and removes all rule
    * grammars, ready for a new call.
    */
   public void init()
   {
      if(tl1.enabled)
         TraceSupport.e(2, this, "init", tl1);

      // A new vector forgets locales marked as lacking recognition during the previous call.
      bargeInResourceAvailable = true;
      unconfiguredRecoResources = new Vector();

      // --- Remove any remaining grammars from previous call ---
      removeAllRuleGrammars();

      if(tl1.enabled)
         TraceSupport.x(2, this, "init", tl1);
   }


   //======================================================
   //--- doInput
   //======================================================
   /**
    * Plays the queued media and collects input for the enabled
    * grammars (or performs a pending record), passing the results
    * to the platform. Media items are grouped by their barge-in flag.
    */
   public void doInput()
   {
      if (tl1.enabled)
         TraceSupport.e(2, this, "doInput", tl1);

      ReturnData rd;
      Vector v = null;

      // A pending record takes precedence. Both flags are cleared first, so only the recording
      // runs and the input loop below is skipped.
      if (recordInput)
      {
         // do a record
         recordInput = false;
         inputRequested = false;
         recordInput();
      }
      else
      {
         // gather up input items
         RuleGrammar[] rgs = listRuleGrammars();

         // --- Eliminate inactive grammars ---
         int activeGrammarCount = 0;
         // Enabled grammars are counted first so the two arrays below can be sized exactly.
         for(int i = 0; i < rgs.length; ++i)
         {
            if(rgs[i].isEnabled())
           activeGrammarCount++;
         }

         String[] grammars = new String[activeGrammarCount];
         String[] ruleLists = new String[activeGrammarCount];
         // i walks every grammar and ii only the enabled ones, so both arrays stay dense and in
         // the same order.
         for(int i = 0, ii = 0; i < rgs.length; ++i)
         {
            if(rgs[i].isEnabled())
            {
               // --- Make the string with list of rules ---
               StringBuffer rlSb = new StringBuffer();
               // Each enabled rule adds "grammar.rule#"; with rules a and b enabled in grammar g
               // the list is "g.a#g.b#".
               String[] activeRules = rgs[i].listRuleNames();
               for(int j = 0; j < activeRules.length; ++j)
               {
                  if(rgs[i].isEnabled(activeRules[j]))
                  {
                     rlSb.append(rgs[i].getName());
                     rlSb.append('.');
                     rlSb.append(activeRules[j]);
                     rlSb.append('#');
                  }
               }
               ruleLists[ii] = rlSb.toString();

          if(tl1.enabled)
                TraceSupport.t(5, this,
                               "  grammar "+rgs[i].getName()+" active.", tl1);

               if(tl1.enabled)
                  TraceSupport.t(5, this,
                     "    rule list="+ruleLists[ii], tl1);

               // A DTRuleGrammar supplies the source text stored by loadJSGF; any other grammar
               // falls back to toString().
               if(rgs[i] instanceof DTRuleGrammar)
            grammars[ii++] = ((DTRuleGrammar)rgs[i]).getSource();
               else
                  grammars[ii++] = rgs[i].toString();
            }
         }

         // --- do play and grammar stuff ---
         while (inputRequested)
         {
            // get any media
            // will loop, so we get the individual items
            if (v == null || v.size() == 0)
               v = getMedia();

            if(tl1.enabled)
          TraceSupport.t(2, this, " v.size="+v.size()+" recordInput="
                   +recordInput+" inputRequested="+inputRequested, tl1);

            // got something
            MediaSequence message = new MediaSequence();
            // bargeIn starts as true, so when nothing is queued an empty message goes through
            // playAndGetInput and simply waits for input.
            boolean bargeIn = true;

            // some media items are bargeable and some are not.  A MediaSequence
            // is bargeable if bargeIn of the _first_ item is true
            try
            {
               QueueItem qi;
               // Items move into the message while their flag matches the first item's. With flags
               // [true, true, false, true], successive passes play [true, true], then [false],
               // then [true]. The loop ends at the first differing flag, or when elementAt(0)
               // throws on an emptied vector, which the empty catch absorbs.
               for(;;)
               {
              qi = (QueueItem)v.elementAt(0);
              if (message.getMediaSequence().size() == 0)
                 bargeIn = qi.bargein;

              if (qi.bargein == bargeIn)
              {
                 message.setNewMediaItem(qi.mt);
                 v.removeElementAt(0);
              }
              else
            break;
               }
            }
            catch (Exception ee) { }

            if(tl1.enabled)
          TraceSupport.t(5, this, 
               "  bargein="+bargeIn
               +" message="+message, tl1);

            // recognition properties, null when no reco is used
         RecoPropertiesPlus ipp = null;
            // Rounds to the nearest thousand: a currentTimeout of 7400 gives 7, and 7500 gives 8.
            int timeout = ((int)platform.currentTimeout+500)/1000;
            // While more media is waiting, the timeout is zero, so the next group follows straight
            // on.
            if (mediaQueue.size() != 0 || v.size() != 0)
               timeout = 0;

            // Recognition properties are built only when recognition is on for this locale, at
            // least one grammar is active and voice input mode is set. Otherwise ipp stays null
            // and the request runs without recognition.
            if (recoEnabled && activeGrammarCount>0 && platform.inputModeVoice == true)
            {
          ipp = new RecoPropertiesPlus();
          ((RecoProperties)ipp).setNbest(1);
          ((RecoProperties)ipp).setBargeIn(bargeInResourceAvailable && bargeIn);
          ((RecoProperties)ipp).setBeep(false);
          ipp.setGrammars(grammars);
          ipp.setRuleLists(ruleLists);

               // set up play props
               playProps.setVoiceInterruptable(bargeInResourceAvailable && bargeIn);
               // DTMF can interrupt only a bargeable group and only in DTMF input mode; voice
               // interruption also needs the barge-in resource flag.
               playProps.setDTMFInterruptable(bargeIn && platform.inputModeDTMF);
               if (!bargeInResourceAvailable || !bargeIn)
                  ipp.setMaxInitialSilence(platform.currentTimeout);
               else
                  ipp.setMaxInitialSilence(
                     platform.currentTimeout);

               // The incomplete timeout is raised to at least the complete timeout. With a
               // complete timeout of 1500 and an incomplete timeout of 1000, both are set to 1500.
               long complete = platform.incompletetimeout;
               if (platform.completetimeout>complete)
                  complete = platform.completetimeout;

               ipp.setCompleteTimeout(platform.completetimeout);
               ipp.setIncompleteTimeout(complete);
               if(tl1.enabled)
                  TraceSupport.t(5, this, 
                                 "  maxInitialSilence="
                                 + ipp.getMaxInitialSilence()
                                 +" completeTimeout="
                                 + ipp.getCompleteTimeout()
                                 + " incompleteTimeout="
                                 + ipp.getIncompleteTimeout(),
                                 tl1);
            }
            else
            {
               // Without recognition, voice never interrupts playback.
               playProps.setVoiceInterruptable(false);
               playProps.setDTMFInterruptable(bargeIn && platform.inputModeDTMF);
            }

            // The inner loop retries the same group with reduced settings after a resource
            // failure. It ends once input, an error or a next-group condition has been handled.
            boolean loop = true; // for re-trying input
            while (loop)
            {
               // issue message
               if(tl1.enabled)
                  TraceSupport.t(5, this,
                                 "  message="+message, tl1);

               if(tl1.enabled)
                  TraceSupport.t(5, this,
                                 "  ci="+ci, tl1);

               if(tl1.enabled)
                  TraceSupport.t(5, this,
                                 "  waitEventTimeout="
                                 +timeout+"("+platform.currentTimeout+")", tl1);

               if(tl1.enabled)
                  TraceSupport.t(5, this,
                                 "  incompletetimeout="
                                 +platform.incompletetimeout
                                 +" completetimeout="+platform.completetimeout, tl1);

               if(tl1.enabled)
                  TraceSupport.t(5, this,
                                 "  DTMFInterrutible="+playProps.isDTMFInterruptable()
                                 +" voiceInterruptible="+playProps.isVoiceInterruptable(), tl1);

               // A bargeable group, or an empty one, is played with input collected in the same
               // request. A non-bargeable group is only played, and keys pressed during it are
               // cleared so they are not read as input later.
               if (bargeIn || message.getMediaSequence().size() == 0)
                  rd = ((DTConnectionItem)ci).playAndGetInput(
                     message, playProps, timeout, dtmfProps, ipp);
               else
               {
                  rd = ((DTConnectionItem)ci).play(
                     message, playProps);
                  ((DTConnectionItem)ci).clearDTMFBuffer();
               }
               if(tl1.enabled)
                  TraceSupport.t(3, this,
                     "  playAndGetInput completionCode="+(((CompletionCode)rd).getCompletionCode()), tl1);

               // check rc
               if (((CompletionCode)rd).getCompletionCode() == 513 &&
                   (mediaQueue.size() != 0 || v.size() != 0))
               {
                  // more media is waiting, so handle the next media item.
                  loop = false;
               }
               else if (((CompletionCode)rd).getCompletionCode() == 0 &&
                          !(rd instanceof InputReturnData))
               {
                  // all played and no input
                  loop = false;
               }
               else
               {
                  // Any code other than 0 or 513 is handled as a failure below; otherwise the
                  // result is read as input.
                  if (((CompletionCode)rd).getCompletionCode() != 0 &&
                      ((CompletionCode)rd).getCompletionCode() != 513)
                  {
                     if (((CompletionCode)rd).getCompletionCode() == 540)
                     {
                        // A 540 while barge-in is in use retries the group without barge-in. A 540
                        // without barge-in drops recognition and retries.
                        if (bargeInResourceAvailable && bargeIn)
                        {
                           // could be not enough resources for echo cancellation
                           // try without it.
                           if(tl1.enabled)
                              TraceSupport.t(3, this,
                                 "No echo cancellation resource! Disabling use of barge-in.",
                                 tl1);

               // try again with reduced resources
               bargeInResourceAvailable = false;
               // The retry keeps the same message and timeout; only the barge-in settings and the
               // initial silence change.
               playProps.setVoiceInterruptable(false);
               ((RecoProperties)ipp).setBargeIn(false);
               ipp.setMaxInitialSilence(platform.currentTimeout);
                        }
                        else
                        {
                           if(tl1.enabled)
                  TraceSupport.t(3, this, "No Reco plug-in or resource! Disabling use of reco.", tl1);

               // try to play without reco
               System.out.println(messages.getString("6100"));
               // With ipp null, the retry plays without recognition, and the barge-in flag is set
               // back to true so later groups may use barge-in again.
               ipp = null;
               bargeInResourceAvailable = true; //reset!
               playProps.setVoiceInterruptable(false);
                        }
                     }
                     else if (((CompletionCode)rd).getCompletionCode() == 539)
                     {
                        // there is no media voice rec resource configured.
                // Remember this locale as having no reco resource
                // and try again without reco.

                if(tl1.enabled)
                  TraceSupport.t(3, this, "No Reco plug-in or resource! Disabling use of reco.", tl1);

                // try to play without reco
                ipp = null;
                bargeInResourceAvailable = true; //reset!
                playProps.setVoiceInterruptable(false);
                System.out.println(messages.getString("6100"));
                // Listing the locale makes later commitChanges calls turn recognition off for it
                // up front, so this failure is not repeated on every turn of the call.
                unconfiguredRecoResources.add(locale.toString());
                     }
                else if (((CompletionCode)rd).getCompletionCode() == 503 &&
                     bargeInResourceAvailable)
                     {
                        // could be not enough resources for echo cancellation
                        // try without it.
                        if(tl1.enabled)
                           TraceSupport.t(3, this,
                              "No echo cancellation resource! Disabling use of barge-in.",
                              tl1);

                        // try again with reduced resources
                        bargeInResourceAvailable = false;
                        // A first 503 only turns barge-in off, and the loop retries. A 503 when
                        // barge-in is already off reaches the branch below, which resets the flag
                        // and raises an error event.
                        playProps.setVoiceInterruptable(false);
                     }
                     else  if (((CompletionCode)rd).getCompletionCode() == 521)
            {
               // We interpret this to be an incomplete match of the grammar
                       loop = false;
                       // Both loops end, and a rejected result built from empty input goes to the
                       // platform, which handles the incomplete grammar match.
                       inputRequested = false;

               // tell the interpreter
               Result result = new
                  DTResult("");
                       ResultEvent re = new ResultEvent(result, ResultEvent.RESULT_REJECTED);

                       // handle it
                       platform.voiceResult(re, false);
                     }
                     else if (((CompletionCode)rd).getCompletionCode() == 509 ||
                              ((CompletionCode)rd).getCompletionCode() == 502)
                     {
                        // bye bye
                        if(tl1.enabled)
                           TraceSupport.t(3, this, "No active call! About to quit browser session.",
                                          tl1);

                        loop = false;
                        inputRequested = false;
                        // Hang-up is reported as an interpreter event through the platform.
                        Event e = new Event("telephone.disconnect.hangup", "Caller has hung up.");
                        platform.throwException(e);
                     }
                     else if (((CompletionCode)rd).getCompletionCode() == 505)
                     {
                        // ouch
                        if(tl1.enabled)
                           TraceSupport.t(3, this,
                              "Encountered TELEPHONY_SERVER_ERROR (505), exiting.", tl1);
                        // The server error ends input, and the event text comes from message key
                        // "6200" rather than the connection's code text.
                        loop = false;
                        inputRequested = false;
                  // log the completion code
                        throwException
                     (((CompletionCode)rd).getCompletionCode(),
                      messages.getString("6200"));
                     }
               else if (((CompletionCode)rd).getCompletionCode() == 503)
               {
                  // no resources, stop and throw exception
                  bargeInResourceAvailable = true; //reset!
                  // The flag is reset before the error is raised, so the next call may try
                  // barge-in again.
                  loop = false;
                  inputRequested = false;

                  // log the completion code
                  throwException
                     (((CompletionCode)rd).getCompletionCode(),
                      ((DTCompletionCode)rd).getCompletionCodeText());
               }
               else
                     {
                        // log the completion code
                        loop = false;
                        // Every other failure ends input and is mapped to an event by
                        // throwException, with the connection's completion-code text.
                        inputRequested = false;

                        throwException
                     (((CompletionCode)rd).getCompletionCode(),
                      ((DTCompletionCode)rd).getCompletionCodeText());
                     }
                  }
                  else
                  {
                     // we have some input, probably
                     InputReturnData ird = (InputReturnData)rd;
                     // Media still in the shared queue is discarded before the input is passed on.
                     if(tl1.enabled)
                        TraceSupport.t(5, this,
                           "ird.getInputData()="+ird.getInputData(), tl1);

                     // send the input
                     clearMedia();

                     // Input type 2 is voice, and its data becomes the tokens of an accepted
                     // result. Any other type is treated as DTMF, which reports platform.termchar
                     // on a 513 completion and the collected keys otherwise.
                     if (ird.getInputType() == 2)
                     {
                        // voice input: the input data is passed on as the
                        // result tokens.
                        Result result =
                     new DTResult(ird.getInputData());
                        ResultEvent re = new ResultEvent(result, ResultEvent.RESULT_ACCEPTED);
                        // handle it
                        platform.voiceResult(re, true);
                     }
                     else
                     {
                        // a DTMF
                  // Now publish the DTMF info.
                  if (((CompletionCode)rd).getCompletionCode() == 513)
                    platform.dtmfPartialResult(platform.termchar);
                  else
                          platform.dtmfPartialResult(ird.getInputData());
                        }
                        // The inner loop ends after input; the outer loop runs again only if
                        // inputRequested is still true.
                        loop = false;
                  }
               }
            }
         }
      }

      if(tl1.enabled)
         TraceSupport.x(2, this, "doInput", tl1);
   }

   //==================================================
   //--- recordInput
   //==================================================
   void recordInput()
   {
      // Plays everything queued without interruption, then clears earlier key presses so that they
      // cannot end the recording. It then records into the stored segment and reports the result
      // through dtmfPartialResult or an error event.
      if(tl1.enabled)
         TraceSupport.e(2, this, "recordInput", tl1);

      // flush any existing media first.
      flushMedia();

      // clear all previous input first
      ((DTConnectionItem)ci).clearDTMFBuffer();
      if(tl1.enabled)
         TraceSupport.t(3, this, 
            "  about to record. maxTime="
            +(recordMaxTime/1000)
            +" beep="+recordBeep
            +" dtmfTerm="+recordDTMFTerm, tl1);

      // Reset here so that a failed recording never reports the previous recording's values
      // through the getters.
      recordTermChar = null;
      recordDuration = 0;

      // The maximum time is rounded to the nearest thousand, as in doInput; 29600 gives 30.
      InputReturnData ird =
         ((DTConnectionItem)ci).record(recordSegment, (int)((recordMaxTime+500)/1000), recordBeep, recordDTMFTerm);
      if(tl1.enabled)
         TraceSupport.t(3, this,
            "  record completionCode="+ird.getCompletionCode(), tl1);

      // These completion codes count as a finished recording. 505 and any other code raise an
      // error event through throwException, leaving the duration at 0 and no termination key.
      if (ird.getCompletionCode() == 0 ||
      ird.getCompletionCode() == 514 ||
                  ird.getCompletionCode() == 509 ||
          ird.getCompletionCode() == 515 ||
          ird.getCompletionCode() == 516)
      {
            Character terminationDigit = ird.getTerminationCharacter();
            if(tl1.enabled)
              TraceSupport.t(5, this, "ird.getTerminationCharacter()="+ terminationDigit, tl1);
            recordDuration = ird.getDuration();
            // With no termination key (null or a space), the DTMF buffer is cleared and a fixed
            // value is published: "Z" for a 509 completion and "X" for the others. A real key is
            // stored for getRecordTermChar and published as itself.
            if (terminationDigit == null || terminationDigit.charValue() == ' ')
            {
                ((DTConnectionItem)ci).clearDTMFBuffer();
                if (ird.getCompletionCode() == 509)
                  platform.dtmfPartialResult("Z");
                else
                  platform.dtmfPartialResult("X");
            }
            else
            {
              recordTermChar = terminationDigit;
              platform.dtmfPartialResult(String.valueOf(terminationDigit));
            }
      }
      else if (ird.getCompletionCode() == 505)
      {
         if(tl1.enabled)
            TraceSupport.t(3, this,
               "Encountered TELEPHONY_SERVER_ERROR (505), exiting.", tl1);
         throwException
            (ird.getCompletionCode(), messages.getString("6200"));
      }
      else
      {
         // log the completion code
         throwException
            (ird.getCompletionCode(), ((DTCompletionCode)ird).getCompletionCodeText());
      }

      if(tl1.enabled)
         TraceSupport.x(2, this, "recordInput", tl1);
   }

   //==================================================
   //--- flushMedia
   //==================================================
   /**
    * flushMedia
    */
   void flushMedia()
   {
      if(tl1.enabled)
         TraceSupport.e(2, this, "flushMedia", tl1);

      // Takes the whole queue and plays it as one sequence, ignoring each item's barge-in flag;
      // the count keeps an empty queue from producing a play request.
      int count = 0;
      Vector v = getMedia();
      MediaSequence message = new MediaSequence();

      for(Enumeration en = v.elements(); en.hasMoreElements(); count++)
      {
         QueueItem qi = (QueueItem)en.nextElement();
         message.setNewMediaItem(qi.mt);
      }

      if (count > 0)
         playMedia(message);

      if(tl1.enabled)
         TraceSupport.x(2, this, "flushMedia", tl1);
   }

   //==================================================
   //--- playMedia
   //==================================================
   /**
    * playMedia
    */
   void playMedia(MediaSequence message)
   {
      if(tl1.enabled)
         TraceSupport.e(2, this, "playMedia", tl1);

      // Playback here can never be interrupted. doInput sets both flags again before each of its
      // own plays, so this change does not carry over into it.
      playProps.setDTMFInterruptable(false);
      playProps.setVoiceInterruptable(false);
      ReturnData rd = ((DTConnectionItem)ci).play(message, playProps);
      if(tl1.enabled)
         TraceSupport.t(3, this,
            "  play completionCode="+((CompletionCode)rd).getCompletionCode(), tl1);

      // Hang-up clears input and is reported as an interpreter event, as in doInput.
      if (((CompletionCode)rd).getCompletionCode() == 509 ||
          ((CompletionCode)rd).getCompletionCode() == 502)
      {
         // bye bye
         if(tl1.enabled)
            TraceSupport.t(3, this,
                           "No active call! About to quit browser session.",
                           tl1);

         inputRequested = false;
         Event e = new Event("telephone.disconnect.hangup", "Caller has hung up.");
         platform.throwException(e);
      }
      else if (((CompletionCode)rd).getCompletionCode() == 505)
      {
         // ouch
         if(tl1.enabled)
            TraceSupport.t(3, this,
               "Encountered TELEPHONY_SERVER_ERROR (505), exiting.", tl1);

         throwException
            (((CompletionCode)rd).getCompletionCode(),
             messages.getString("6200"));
      }
      else if (((CompletionCode)rd).getCompletionCode() != 0 &&
               ((CompletionCode)rd).getCompletionCode() != 511)
      {
         inputRequested = false;
         if(tl1.enabled)
            TraceSupport.t(3, this,
               "Error while playing, completionCode="
               +((CompletionCode)rd).getCompletionCode()
               +" "+((DTCompletionCode)rd).getCompletionCodeText(), tl1);

         // log the error
         throwException
       (((CompletionCode)rd).getCompletionCode(),
        ((DTCompletionCode)rd).getCompletionCodeText());
      }

      if(tl1.enabled)
         TraceSupport.x(2, this, "playMedia", tl1);
   }


   //======================================================
   //--- stopInput
   //======================================================
   /**
    * stopInput called by the interpreter to stop doInput
    */
   synchronized public void stopInput()
   {
      if(tl1.enabled)
         TraceSupport.e(2, this, "stopInput", tl1);
      // Clearing the flag ends doInput's outer loop once the play in progress has returned and
      // been handled.
      inputRequested = false;
      if(tl1.enabled)
         TraceSupport.x(2, this, "stopInput", tl1);
   }


   //======================================================
   //--- record
   //======================================================
   /**
    * record is called by the interpreter to request the
    * input thread to record
    * @param segment voice segment to record into
    * @param maxTime max time to record, in milliseconds
    * @param termDigits true for a DTMF termination
    * @param beep true to beep
    */
   synchronized public void recordData(VoiceSegment segment, long maxTime, boolean termDigits, boolean beep)
   {
      if(tl1.enabled)
         TraceSupport.e(2, this, "recordData", tl1);
      // Only stores the parameters and sets the flag; the recording happens in the next doInput.
      // notify wakes one thread waiting on this object's monitor, if there is one.
      recordInput = true;
      recordSegment = segment;
      recordMaxTime = maxTime;
      recordDTMFTerm = termDigits;
      recordBeep = beep;
      notify();
      if(tl1.enabled)
         TraceSupport.x(2, this, "recordData", tl1);
   }


   //======================================================
   //--- queueMedia
   //======================================================
   /**
    * queueMedia called by the Interpreter to pass the MediaType object 
    * to the channel. The media is played by doInput.
    * @param MediaType media to queue
    * @param bargein true if the media can be interrupted by barge-in
    */
   synchronized public void queueMedia(MediaType MediaType, boolean bargein)
   {
      if(tl1.enabled)
         TraceSupport.e(4, this, "queueMedia", tl1);
      if(tl1.enabled)
         TraceSupport.t(5, this,
                        " bargein="+bargein
                        +" media="+MediaType, tl1);
      // Items are appended in call order, and doInput plays them in that order, grouped by
      // barge-in flag.
      mediaQueue.addElement(new QueueItem(MediaType, bargein));
      notify();
      if(tl1.enabled)
         TraceSupport.x(4, this, "queueMedia", tl1);
   }


   //======================================================
   //--- getMedia
   //======================================================
   synchronized public Vector getMedia()
   {
      if(tl1.enabled)
         TraceSupport.e(4, this, "getMedia", tl1);
      // Swaps the queue out under the lock, so the caller owns the returned vector and later
      // queueMedia calls go into the fresh one.
      Vector v = mediaQueue;
      mediaQueue = new Vector(1);
      if(tl1.enabled)
         TraceSupport.x(4, this, "getMedia", tl1);
      return v;
   }

   synchronized public void clearMedia()
   {
      if(tl1.enabled)
         TraceSupport.e(4, this, "clearMedia", tl1);
      // Empties only the shared queue; items that doInput has already taken into its local vector
      // are not affected.
      mediaQueue.removeAllElements();
      if(tl1.enabled)
         TraceSupport.x(4, this, "clearMedia", tl1);
   }


   //======================================================
   //--- throwException
   //======================================================
   void throwException(int rc, String msg)
   {
      // Maps a completion code to an interpreter event name. Codes 544, 543, 537 and 538 get
      // specific grammar and TTS events, and every other code gets the generic telephony failure.
      // In each case the code and text are appended to the message, and the event goes to the
      // platform.
      if (rc == 544)
      {
         Event e = new Event("error.com.ibm.grammar.storage", 
          "problems storing native grammars, system returned "+ rc+" "+msg);
         platform.throwException(e);

      } 
      else if (rc == 543)
      {
         Event e = new Event("error.com.ibm.grammar.invalid", 
          "invalid JSGF grammar format, system returned "+rc+" "+msg);
         platform.throwException(e);

      } 
      else if (rc == 537)

      {
         Event e = new Event("error.com.ibm.configuration.TTS",
          "TTS plug-in not configured correctly, system returned "+rc+" "+msg);
         platform.throwException(e);

      } 
      else if (rc == 538)

      {
         Event e = new Event("error.com.ibm.resource.TTS", 
          "No TTS resources available, system returned "+rc+" "+msg);
         platform.throwException(e);

      } 
      else
      { 
         Event e = new Event("error.com.ibm.telephony.failed", 
          "unexpected failure, system returned "+rc+" "+msg);
         platform.throwException(e);
      }
   }
}
