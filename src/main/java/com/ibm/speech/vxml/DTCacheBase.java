package com.ibm.speech.vxml;

import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * [Internal]
 */

class DTCacheBase extends UnicastRemoteObject implements Serializable {

   public static final String sccsid =
      "@(#) com/ibm/speech/vxml/DTCacheBase.java, Browser, Regent, updtIY31187 SID=1.29.1.10 modified 02/03/05 16:02:52 extracted 02/05/31 23:07:53";

   public static final String copyright =
      "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
    * Entries are saved whole by saveCache and, between saves, logged as put/remove deltas to the
    * delta file. Transient fields are rebuilt by createCache after loading.
    */
   private Hashtable cache = new Hashtable(20);
   private String cacheFileName;
   private String deltaFileName;
   /**
    * Saved with the cache and written as the first long of the delta file. It ties a delta file to
    * the cache state it started from.
    */
   private long timeStamp;
   private transient ObjectOutputStream deltaStream;
   private transient PrintStream messageStream;
   /**
    * Numeric names freed by remove. getUniqueKey reuses them newest first.
    */
   private transient Stack names = new Stack();
   /**
    * Highest numeric name handed out so far.
    */
   private transient int nextUniqueKeyIndex = 0;
   protected transient TraceListener tl;
   /**
    * Relative to the working directory when the property is unset. An incompatible cache file
    * empties this directory.
    */
   protected static transient String cacheDir = System.getProperty("vxml.cache.dir","cache");

   /**
    * Changing this makes existing cache files fail with InvalidClassException, which deletes every
    * file in cacheDir.
    */
   static final long serialVersionUID = -809313762571369503L;

   // used by trace support
   public static final int MAJOR                = 0;
   /**
    * MINOR maps to trace categories 4/5; any other level maps to 2/3.
    */
   public static final int MINOR                = 1;

   /**
    * accessor method for Cache data
    */
  public Hashtable getCache()  {
      // Returns the live table. Changes made through it are not written to the delta file.
      return cache;
  }

   /**
    * Get the value specified by key
    */
   public Object get(Object key) {
      final int majorLevel = MAJOR;
      final int minorLevel = MINOR;

      if (isTracing()) traceEntry(majorLevel, "get");

      Object rc = cache.get(key);

      if (isTracing()) traceInfo(minorLevel, " get key="+key+" rc="+rc);
      if (isTracing()) traceExit(majorLevel, "get");

      return rc;
   }

   /**
    * Insert a value for a key, replacing existing entry
    */
   public Object put(Object key, Object value) {
      final int majorLevel = MAJOR;
      final int minorLevel = MINOR;

      if (isTracing()) traceEntry(majorLevel, "put");

      Object rc = null;

      if (isTracing()) traceInfo(minorLevel, " put url="+key+" rc="+value);
      // Updates memory first. The delta is written only if createDeltaStream opened a stream. It
      // carries getCloneValue's result, which is null unless a subclass overrides it.
      rc = cache.put(key, value);

      if (deltaStream != null) {
         Object cloneValue = getCloneValue(value);
         try {
            // delta type 1 = put
            DTCacheBaseDelta delta = new DTCacheBaseDelta(1, key, cloneValue);
            deltaStream.writeObject(delta);
            // Flushed per change so a crash loses at most the change in progress. A write failure
            // is only reported; the in-memory change stands.
            deltaStream.flush();
            if (isTracing()) traceInfo(majorLevel, "Saved delta object for PUT of key '"+key.toString()+"'");
         } catch (Exception e) {
            if (isTracing()) traceInfo(majorLevel, "Exception while writing delta object for PUT of key '"+key.toString()+"' e="+e);
            if (messageStream != null) messageStream.println("DTCacheBase:  Exception while writing delta object for PUT of key '"+key.toString()+"'");
            e.printStackTrace();
         }
      }

      if (isTracing()) traceExit(majorLevel, "put");

      return rc;
   }

   /**
    * Delete the entry for a key
    */
   public Object remove(Object key) {
      final int majorLevel = MAJOR;
      final int minorLevel = MINOR;

      if (isTracing()) traceEntry(majorLevel, "remove");

      Object rc = null;

      rc = cache.remove(key);
      if (isTracing()) traceInfo(minorLevel, " remove url="+key+" rc="+rc);

      // recycle the name
      if (rc != null) {
         // A name is recycled only when an entry was removed and it has a name. The name must be
         // decimal text, since Integer.valueOf parses it.
         String name = getNameFromCacheObject(rc);
         if (name != null) {
            names.push(Integer.valueOf(name));
         }
      }

      if (deltaStream != null) {
         try {
            // delta type 2 = remove
            DTCacheBaseDelta delta = new DTCacheBaseDelta(2, key, null);
            deltaStream.writeObject(delta);
            deltaStream.flush();
         } catch (Exception e) {
            if (isTracing()) traceInfo(majorLevel, "Exception while writing delta object for DELETE of key '"+key.toString()+"' e="+e);
            if (messageStream != null) messageStream.println("DTCacheBase:  Exception while writing delta object for DELETE of key '"+key.toString()+"'");
            e.printStackTrace();
         }
      }

      if (isTracing()) traceExit(majorLevel, "remove");

      return rc;
   }

  /**
   * Names are decimal strings from 1 up, and freed names come back before the counter grows. With
   * 1..3 issued and 2 removed, this returns "2", then "4".
   */
  public synchronized String getUniqueKey() {
      // if any names have been recycled, then reuse them...
      if (!names.empty()) {
         return ((Integer) names.pop()).toString();
      }

      // bump the index to get a unique name (1..n) as a return string
      nextUniqueKeyIndex++;
      return String.valueOf(nextUniqueKeyIndex);
   }

   public DTCacheBase() throws RemoteException {
      super();
   }

   /**
    * Loads the saved cache, or else builds c via its no-arg constructor. It then applies the delta
    * file and rebuilds the name bookkeeping. c must be a DTCacheBase subclass.
    */
   public static Object createCache(Class c, String cacheFileName, String deltaFileName, PrintStream messageStream, TraceListener tl) {
      DTCacheBase cacheObject = null;

      if (cacheFileName != null) {
         // first try to restore cache from file
         cacheObject = reloadCache(cacheFileName, messageStream, tl);
      }
      if (cacheObject == null) {
         try {
            cacheObject = (DTCacheBase) c.newInstance();
            cacheObject.tl = tl;
            if (messageStream != null) messageStream.println("DTCacheBase:  Created new cache object.");
         } catch (InstantiationException e) {
            if (messageStream != null) messageStream.println("DTCacheBase:  Unable to create new cache object (InstantiationException).");
            e.printStackTrace();
         } catch (IllegalAccessException e) {
            if (messageStream != null) messageStream.println("DTCacheBase:  Unable to create new cache object (IllegalAccessException).");
            e.printStackTrace();
         }
      }

      // messageStream is transient, so it is set here even for a cache loaded from file.
      cacheObject.messageStream = messageStream;

      // second, (optionally) apply changes to the cache from the delta file
      int count = 0;
      if (deltaFileName != null) {
         count = recoverCache(cacheObject, deltaFileName, messageStream);
      }

      // create an empty stack to put deleted names in
      cacheObject.names = new Stack();

      // rebuild the unique key index from the names in use after the updates were applied
      cacheObject.nextUniqueKeyIndex = 0;
      Enumeration e = cacheObject.cache.elements();
      int[] nums = new int[cacheObject.cache.size()];
      Object val = null;
      for (int i=0; i < cacheObject.cache.size(); i++) {
         val = e.nextElement();
         // Every cached value must yield an integer name here, or Integer.valueOf throws.
         nums[i] = Integer.valueOf(cacheObject.getNameFromCacheObject(val));
         if (nums[i] > cacheObject.nextUniqueKeyIndex) {
            cacheObject.nextUniqueKeyIndex = nums[i];
         }
      }

      // if we found no entries at all, there is no need to sort numbers
      if (nums.length == 0) return cacheObject;

      // sort the resulting array, and fill in the holes
      Arrays.sort(nums);
      int i=0;
      // The loop stops below the maximum, which is last in the sorted array, so i stays in range.
      // For names {1,3,6}, it pushes 2, 4, 5; getUniqueKey then returns 5, 4, 2, then 7.
      for (int num=1; num < cacheObject.nextUniqueKeyIndex; num++) {
         if (num == nums[i]) {
            i++;  // number in use - go to next
         } else {
            // number not in use - recycle it
            cacheObject.names.push(new Integer(num));
         }
      }

      return cacheObject;
   }

   /**
    * Returns null on any failure, so createCache makes a fresh cache. tl is transient and is set
    * after reading.
    */
   protected static DTCacheBase reloadCache(String cacheFileName, PrintStream messageStream, TraceListener tl) {

      DTCacheBase cacheObject = null;
      FileInputStream args = null;

      try {
         args = new FileInputStream(cacheFileName);
         cacheObject = (DTCacheBase) new ObjectInputStream(args).readObject();
         cacheObject.tl = tl;
         if (messageStream != null) messageStream.println("DTCacheBase:  Cache successfully loaded from file '"+cacheFileName+"'.");
         if (cacheObject.isTracing()) cacheObject.traceInfo(0, "Cache successfully loaded from file '"+cacheFileName+"'");
      } catch (FileNotFoundException e) {
         if (messageStream != null) messageStream.println("DTCacheBase:  Cache load failed, file '"+cacheFileName+"' does not exist!");
      } catch (InvalidClassException e) {
         if (messageStream != null) messageStream.println("DTCacheBase:  Incompatible version of cache file '"+cacheFileName+"'");
         if (args != null) {
            try {
            args.close();
            } catch (Exception ex) {}
            args = null;
         }
         // A cache file from an incompatible class version also clears the whole cache directory.
         deleteCacheFiles(messageStream);
      } catch (Exception e) {
         if (messageStream != null) messageStream.println("DTCacheBase:  Exception while loading cache from file '"
                                                           +cacheFileName+"'");
         e.printStackTrace();
      } finally {
         if (args != null) {
            try {
               args.close();
            } catch (Exception ex) { }
         }
      }

      return cacheObject;
   }

   /**
    * Deletes all files in the cache directory, reporting each deleted file to the specified {@code PrintStream}
    * @param messageStream a {@code PrintStream} where deleted files are reported
    */
   private static void deleteCacheFiles(PrintStream messageStream) {
      try {
         // A missing directory makes list return null; the resulting exception is caught and
         // printed.
         String[] files = (new File(cacheDir)).list();
         File[] entries = new File[files.length];
         for (int i=0; i<files.length; i++) {
            entries[i] = new File(cacheDir, files[i]);
            if(entries[i].delete() && messageStream != null)
              messageStream.println("DTCacheBase:  Deleting file '"+files[i]+"' from the cache directory!");
         }
      } catch (Exception e) {
          e.printStackTrace();
      }
   }

   /**
    * Unexports a cache that a dump tool has read (reading exports it), so that the tool can end.
    * A null cache is left alone, and a failure is printed.
    */
   protected static void unexport(DTCacheBase cache) {
      if (cache == null) return;
      try {
         UnicastRemoteObject.unexportObject(cache, true);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The file holds a long stamp, then DTCacheBaseDelta objects up to EOF. Type 1 puts, type 2
    * removes, other types are skipped. Changes go straight to the table, so no new deltas are
    * logged.
    */
   protected static int recoverCache(DTCacheBase cache, String deltaFileName, PrintStream messageStream) {

      FileInputStream args = null;
      ObjectInputStream strm;
      DTCacheBaseDelta delta;
      int count = 0;

      try {
         args = new FileInputStream(deltaFileName);
         strm = new ObjectInputStream(args);

         long fileTimeStamp = strm.readLong();

         // An equal stamp means the saved cache was written after this delta file began, so its
         // changes are already in it.
         if (fileTimeStamp != cache.timeStamp) {
            // file is good for us - apply changes
            if (messageStream != null) messageStream.println("DTCacheBase:  Recovering change(s) from file '"+deltaFileName+"'");
            if (cache.isTracing()) cache.traceInfo(1, "Recovering change(s) from file '"+deltaFileName+"'");
            // Ends only by exception. EOF is an IOException and is reported as the normal count of
            // applied changes.
            while (true) {
               delta = (DTCacheBaseDelta) strm.readObject();
               if (delta.type == 1) {
                  cache.cache.put(delta.key, delta.value);
                  // debug - trace successful updates
                  count++;
                  if (cache.isTracing()) cache.traceInfo(1, "Updated entry for key '"+delta.key.toString()+"'");
               } else if (delta.type == 2) {
                  cache.cache.remove(delta.key);
                  // debug - trace successful remove
                  count++;
                  if (cache.isTracing()) cache.traceInfo(1, "Removed entry for key '"+delta.key.toString()+"'");
               }
            }
         }
         // change file does not apply to this cache
         if (cache.isTracing()) cache.traceInfo(1, "Change file '"+deltaFileName+"' not applicable");
         // Reached only when the stamps are equal, since the loop above never exits normally.
         if (messageStream != null) messageStream.println("DTCacheBase:  Change file '"+deltaFileName+"' not applicable");
      } catch (FileNotFoundException e) {
         if (cache.isTracing()) cache.traceInfo(0, "No cache updates applied, file '"+deltaFileName+"' does not exist!");
      } catch (InvalidClassException e) {
         if (cache.isTracing()) cache.traceInfo(0, "Exception while reading updates from file '"+deltaFileName+"' exception="+e);
         if (messageStream != null) messageStream.println("DTCacheBase:  InvalidClassException while reading updates from file '"+deltaFileName+"'");
         e.printStackTrace();
      } catch (ClassNotFoundException e) {
         if (cache.isTracing()) cache.traceInfo(0, "Exception while reading updates from file '"+deltaFileName+"' exception="+e);
         if (messageStream != null) messageStream.println("DTCacheBase:  ClassNotFoundException while reading updates from file '"+deltaFileName+"'");
         e.printStackTrace();
      } catch (StreamCorruptedException e) {
         if (cache.isTracing()) cache.traceInfo(0, "Exception while reading updates from file '"+deltaFileName+"' exception="+e);
         if (messageStream != null) messageStream.println("DTCacheBase:  StreamCorruptedException while reading updates from file '"+deltaFileName+"'");
         e.printStackTrace();
      } catch (OptionalDataException e) {
         if (cache.isTracing()) cache.traceInfo(0, "Exception while reading updates from file '"+deltaFileName+"' exception="+e);
         if (messageStream != null) messageStream.println("DTCacheBase:  OptionalDataException while reading updates from file '"+deltaFileName+"'");
         e.printStackTrace();
      } catch (IOException e) {
         // expected exception on EOF reading the file
         if (cache.isTracing()) cache.traceInfo(1, "Applied "+count+" change(s) from file '"+deltaFileName+"'");
         if (messageStream != null) messageStream.println("DTCacheBase:  Applied "+count+" change(s) from file '"+deltaFileName+"'");
      } finally {
         if (args != null) {
            try {
               args.close();
            } catch (Exception ex) { }
         }
      }

      return count;
   }

   /**
    * Starts a fresh delta file for this cache. The new stamp must be saved with the cache so a
    * later recovery skips deltas already included.
    */
   protected static void createDeltaStream(Object cache, String deltaFileName, PrintStream messageStream) {
      if (deltaFileName == null) return;

      File f = new File(deltaFileName);
      DTCacheBase dTCacheObject = (DTCacheBase) cache;

      try {
         f.delete();
      } catch (Exception e) {
         if (dTCacheObject.isTracing()) dTCacheObject.traceInfo(0, "Unable to delete delta file '"+deltaFileName+"' exception="+e);
         if (messageStream != null) messageStream.println("DTCacheBase:  Unable to delete delta file '"+deltaFileName+"'");
         e.printStackTrace();
      }

      // use timestamp to connect file and objects
      dTCacheObject.timeStamp = System.currentTimeMillis();

      try {
         // ok, be brave. create a new file for delta pieces
         FileOutputStream deltaFile = new FileOutputStream(deltaFileName,true);
         dTCacheObject.deltaStream = new ObjectOutputStream(deltaFile);
         // Written first because recoverCache reads a long before any delta.
         dTCacheObject.deltaStream.writeLong(dTCacheObject.timeStamp);
         dTCacheObject.deltaStream.flush();
      } catch(IOException e) {
         if (dTCacheObject.isTracing()) dTCacheObject.traceInfo(0, "Unable to create new delta file '"+deltaFileName+"' exception="+e);
         if (messageStream != null) messageStream.println("DTCacheBase:  Unable to create new delete delta file '"+deltaFileName+"'. Deltas will be lost!");
         e.printStackTrace();
      }
   }

   /**
    * Moves the existing file to the .bkp name, saves, and puts the backup back if the save fails.
    * Returns true only if the save succeeded; the .bkp stays after success.
    */
   protected static boolean backUpCache(Object cache, String cacheFileName, PrintStream messageStream) {

      boolean rc = false;
      File f = new File(cacheFileName);
      File b = new File(cacheFileName+".bkp");

      // create (or update) backup version of the cache file

      if (f.exists()) {
         b.delete();
         if (!f.renameTo(b)) {
            if (((DTCacheBase) cache).isTracing()) ((DTCacheBase) cache).traceInfo(0, "Cannot backup the cache '"+cacheFileName+"'");
            if (messageStream != null) messageStream.println("DTCacheBase:  Cannot backup the cache '"+cacheFileName+"'");
         }
      }

      if (saveCache(cache, cacheFileName, messageStream) == false) {
         // something bad happened while saving the cache - restore the backup
         if (b.exists()) {
            // Drops whatever the failed save wrote before the backup is renamed back.
            f.delete();
            b.renameTo(f);
            if (messageStream != null) messageStream.println("DTCacheBase:  Restoring cache '"+cacheFileName+"' from backup");
         }
      } else {
         rc = true;
      }

      return rc;
   }

   /**
    * Saves a cache into a file
    */
   protected static boolean saveCache(Object cache, String cacheFileName, PrintStream messageStream) {

      boolean rc = false;
      FileOutputStream args = null;

      try {
         args = new FileOutputStream(cacheFileName);
         ObjectOutputStream ostrm = new ObjectOutputStream(args);
         ostrm.writeObject(cache);
         args.close();
         rc = true;
      } catch (Exception e) {
         if (((DTCacheBase) cache).isTracing()) ((DTCacheBase) cache).traceInfo(0, "Exception while saving cache to file '"+cacheFileName+"' exception="+e);
         if (messageStream != null) messageStream.println("DTCacheBase:  Exception while saving cache to file '"+cacheFileName+"'");
         e.printStackTrace();
      } finally {
         if (args != null) {
            try {
               args.close();
            } catch (Exception ex) { }
         }
      }
      return rc;
   }

   /**
    * Determines if any tracing is requested.
    * @return True if tracing is requested, otherwise false.
    */
   public final boolean isTracing() {
      // Tracing needs both a listener and its enabled flag.
      return ((tl != null) && tl.enabled);
   }

   /**
    * Traces entry to the specified method.
    * @param detailLevel The detail level of the message.
    * @param methodName The name of the method to trace.
    */
   public final void traceEntry( int detailLevel, String methodName ) {
      int category =  ( detailLevel == MINOR )
                      ? 4
                      : 2;
      TraceSupport.e(category, this, methodName, tl);
   }

   /**
    * Traces an exit from the specified method.
    * @param detailLevel The detail level of the message.
    * @param methodName The name of the method to trace.
    */
   public final void traceExit( int detailLevel, String methodName) {

      int category =  ( detailLevel == MINOR )
                      ? 4
                      : 2;
      TraceSupport.x(category, this, methodName, tl);
   }

   /**
    * Trace a string.
    * @param detailLevel The detail level of the message.
    * @param str The string.
    */
   public final void traceInfo( int detailLevel, String str ) {
      int category =  ( detailLevel == MINOR )
                      ? 5
                      : 3;
      TraceSupport.t(category, this, str, tl);
   }


   /**
    * Should be overridden if necessary.
    */
   public Object getCloneValue(Object value) {
      // Override to return the copy written with each put delta.
      return null;
   }

   /**
    * Should be overridden if necessary.
    */
   public String getNameFromCacheObject(Object obj) {
      // Subclasses that hold entries must return each entry's name as decimal text, since
      // createCache parses it for every entry.
      return null;
   }
}
