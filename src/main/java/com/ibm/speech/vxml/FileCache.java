package com.ibm.speech.vxml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.DatagramSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Disk cache of fetched URLs. Each entry's data is a numbered file under the cache directory, and
 * a serialized index maps each URL to its Fetch.Info. Index reads and writes happen between lock()
 * and unlock().
 */
class FileCache {
  private Config config;
  private Log log;

  static final String SOCK = "socket";
  static final String FILE = "file"; // not supported
  static final String LOCK = "lock";
  static private final String DEFAULT_LOCK_TYPE = SOCK;
  private String lockType;

  // this is used to lock across all threads in the same process
  private static Object lockObject = new Object();
  /**
   * Guarded by lockObject; true while a thread in this process holds the LOCK-type lock.
   */
  private static boolean locked = false;

  private DatagramSocket lock = null;
  private volatile Thread lockOwner = null;
  /**
   * Counts failed bind attempts over the cache's life; exit() logs it.
   */
  private int retries = 0;
  /**
   * Next candidate number for a cache file name. It starts at 0 for every FileCache, so Entry
   * skips names already on disk.
   */
  private int lastFileName = 0;


  /**
   * make the cache directory, if necessary
   */
  private void makeDir()
  {
    File d = new File (config.cacheDir);
    if (!d.exists())
      d.mkdir();
  }


  /**
   * read the map from the file
   * make a new empty map if any problems occur
   */
  private Hashtable readIndex() {
    try {
      makeDir();
      String fn = config.cacheDir + "/index";
      InputStream fis = new FileInputStream(fn);
      try {
        ObjectInputStream ois = new ObjectInputStream(fis);
        // The index file starts with the version string. A mismatch, a missing file or any read
        // error replaces the index with an empty one, which is written back at once.
        String version = (String) ois.readObject();

        if (!Version.version.equals(version)) {
          throw new Exception ("version change: " + version + "->" + Version.version);
        }

        return (Hashtable) ois.readObject();
      } finally {
        fis.close();
      }
    } catch (Exception ex) {
      log.log("K", "creating new index (reason: " + ex + ")");
      Hashtable map = new Hashtable();
      writeIndex(map);
      return map;
    }    
  }


  /**
   * update the cache index
   * log and ignore the error if the write fails
   */
  private void writeIndex(Hashtable map) {
    try {
      makeDir();
      String fn = config.cacheDir + "/index";
      OutputStream fos = new FileOutputStream(fn);
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      oos.writeObject(Version.version);
      oos.writeObject(map);
      oos.close();
      fos.close();      
    } catch (Exception ex) {
      log.log("K", "can't write index: " + ex.toString());
    }
  }


  /**
   * lock the cache dir
   * we do this by opening a udp socket
   * throw if we could not lock it
   */
  private void lockSock() throws Exception {
    // With cacheLock off, lockSock and unlockSock do nothing and the index is not guarded.
    if (!config.cacheLock) return;

    // Binding a fixed UDP port acts as a lock across processes, because only one socket can bind
    // it. It makes 100 tries 50 ms apart, about 5 seconds, before throwing.
    for (int i = 0; i < 100; i++) {
      boolean ok = true; 

      try {
        lock = new DatagramSocket(6677);
      } catch (Exception ignore) {
        ok = false;
        retries++;
      }

      if (ok) {
        lockOwner = Thread.currentThread();
        return;
      }

      try {
        Thread.sleep(50);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    throw new Exception ("couldn't get lock");
  }


  private void unlockSock() {
    if (!config.cacheLock) return;
    if (lockOwner != Thread.currentThread()) return;

    // Clearing the field before closing makes a second unlock a no-op.
    DatagramSocket tmp = lock;
    lock = null;

    if (tmp != null) tmp.close();
  }

  private void lockLock() {
    synchronized (lockObject) {
      // The loop rechecks after each wakeup, since notify() wakes one waiter and another thread
      // may take the lock first.
      while (locked) {
        try {
          lockObject.wait();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      locked = true;
    }
  }


  private void unlockLock() {
    synchronized (lockObject) {
      locked = false;
      lockObject.notify();
    }
  }


  /**
   * lock the cache so that other threads (or other processes)
   * don't use the index while we are reading or writing it.
   */
  private void lock() throws Exception {
    if (lockType == SOCK) {
      lockSock();
    } else if (lockType == LOCK) {
      lockLock();
    } else {
      throw new RuntimeException("invalid lock type " + lockType);
    }
  }    


  private void unlock() {
    if (lockType == SOCK) {
      unlockSock();
    } else if (lockType == LOCK) {
      unlockLock();
    } else {
      throw new RuntimeException("invalid lock type " + lockType);
    }
  }    


  /**
   * format a date for dumping
   */
  private static String date (long dt) {
    // Sentinels: Entry turns a zero expiration into MAX_VALUE, so FUTURE means no expiry.
    if (dt==Long.MIN_VALUE) {
      return "PAST";
    } else if (dt==Long.MAX_VALUE) {
      return "FUTURE";
    } else if (dt==0) {
      return "UNKNOWN";
    } else {
      Date aDate = new Date(dt);
      return aDate.toString()+" ("+dt+")";
    }
  }


  String fileNameForInfo(Fetch.Info in) {
    String fn = config.cacheDir + "/" + (String) in.object; 
    return fn;
  }


  /**
   * Returns null when the URL is not indexed or the lookup fails. unlock() runs even if lock()
   * threw.
   */
  Fetch.Info getInfo(URL url) {
    try {
      lock();

      Hashtable map = readIndex();
      return (Fetch.Info) map.get(url);

    } catch (Throwable tt) {
      log.log("K", "can't get cache entry: " + tt.toString());
      return null;
    } finally {
      unlock();
    }
  }



  /**
   * add an entry to the index, deleting the file of the entry it replaces
   */
  private void putInfo(Fetch.Info in) {
    String fn = null;

    try {
      lock();

      // With testcache set, file names are masked in the log.
      String name = config.testcache ? "XXXXXX" : (String) in.object;
      log.log("K", "put " + name + " " + in.url);
      Hashtable map = readIndex();
      Fetch.Info old = (Fetch.Info) map.get(in.url);

      if (old!=null) {
        fn = fileNameForInfo(old);
      }

      map.put(in.url, in);
      writeIndex(map);

    } catch (Throwable tt) {
      log.log("K", "can't put cache entry: " + tt.toString());
    } finally {
      unlock();
    }

    // The replaced entry's file is deleted after the lock is released. fn is set only if the URL
    // already had an entry.
    if (fn!=null) {
      new File(fn).delete();
    }
  }

  /**
   * print one index entry
   */
  static void dumpInfo (String lead, Fetch.Info in) {
    System.out.println(lead);
    System.out.println(in.url);
    System.out.println("    fn '" + in.object + "'");
    System.out.println("    ir '" + in.isRawData + "'");
    System.out.println("    mt '" + in.mimeType + "'");
    System.out.println("    ch '" + in.charset + "'");
    System.out.println("    ex '" + date(in.expiration) + "'");
    System.out.println("    lm '" + date(in.lastModified) + "'");
  }


  /**
   * print the whole index
   */
  private void dumpIndex() {
    try {
      lock();
      Hashtable map = readIndex();
      // The lock is released right after reading; printing uses the local copy.
      unlock();

      Enumeration en = map.keys();
      String prefix = "====";

      while (en.hasMoreElements()) {
        URL url = (URL) en.nextElement();
        Fetch.Info in  = (Fetch.Info) map.get(url);

        // putInfo stores each entry under its own url, so every key must equal in.url.
        if (!url.equals(in.url)) throw new RuntimeException ("url mismatch");

        dumpInfo (prefix, in);
        prefix = "----";
      }

      System.out.println("====");

    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }


  /**
   * remove old files
   * the newest indexed files are kept until the first file that is
   * not in the index or that goes over the size budget;
   * that file and all older ones are deleted
   */
  private void cleanIndex() {
    log.log("K", "clean cache 1");

    // cacheSize is in megabytes; 10 gives 10485760 bytes.
    int budget = 1024*1024*config.cacheSize;

    //
    // we want to walk all the files in the cache directory
    // so let's first do that
    //

    File dir = new File (config.cacheDir);

    File files[] = dir.listFiles(new FilenameFilter() {
      public boolean accept (File dir,String f) {
        // The index and .tmp files are never candidates for deletion.
        return !f.endsWith("index") && !f.endsWith(".tmp");
      }
        });

    //
    // map the file names to their index entries
    //

    log.log("K", "clean cache 2");
    final Hashtable map = new Hashtable();
    Fetch.Info old = null;
    int i;
    int filesMustDelete = 0;

    int totalBytes = 0;

    try {
      lock();
      Hashtable oldMap = readIndex();

      Enumeration filesElements = oldMap.elements();
      while (filesElements.hasMoreElements()) {
        old = (Fetch.Info) filesElements.nextElement();
        // Entries are rekeyed by file name so the comparator and the budget loop can find a file's
        // entry.
        map.put (old.object, old);
      }

      //
      // sort indexed files first, newest first
      //

      Arrays.sort(files, new Comparator() {

        public int compare(Object o1, Object o2) {

          File f1 = (File) o1;
          File f2 = (File) o2;

          Object e1 = map.get(f1.getName());
          Object e2 = map.get(f2.getName());

          // Unindexed files sort after all indexed ones. Among indexed files, a newer lastModified
          // comes first.
          if (e1==null && e2==null) return 0;
          else if (e1==null) return 1;
          else if (e2==null) return -1;

          long m1 = f1.lastModified();
          long m2 = f2.lastModified();

          if (m1<m2) return 1;
          else if (m1>m2) return -1;
          else return 0;
        }
        
      });

      //
      // And figure out when we go over budget
      // can do this here because it's sorted now
      //

      for (i = 0; i < files.length; i++) {

        File fi = files[i];
        totalBytes += fi.length();
        Object has = map.get(fi.getName());
        // The loop stops at the first unindexed file or the first file that pushes the running
        // total over budget. With a 1 MB budget and files of 600, 300 and 200 KB, the first two
        // are kept and the third is deleted.
        if (has!=null && totalBytes<=budget) {
          continue;
        }

        break;
      }
      // Files below this index are kept, and all the rest are deleted.
      filesMustDelete = i;

      // the kept files stay in the index, all other entries are dropped
      for (int j = 0; j < filesMustDelete; j++) {
        // Afterwards map holds only dropped entries, including ones whose file was not listed.
        map.remove(files[j].getName());
      }

      Enumeration dropped = map.elements();
      while (dropped.hasMoreElements()) {
        oldMap.remove(((Fetch.Info) dropped.nextElement()).url);
      }

      writeIndex(oldMap);

    } catch (Throwable tt) {
      log.log("K", "problem cleaning index: " + tt.toString());
      // On failure nothing is deleted.
      return;
    } finally {
      unlock();
    }

    log.log("K", "clean cache 3");

    // delete the files that are not kept
    for (i = filesMustDelete; i < files.length; i++) {

      File fi = files[i];
      String fi_name = config.testcache ? "XXXXXX" : fi.getName();
      Fetch.Info val = (Fetch.Info) map.get(fi.getName());
        
      files[i].delete();

      if (val==null) {
        log.log("K", "delete " + fi_name);
      } else {
        log.log("K", "delete " + fi_name + " " + val.url);
      }

    }

    // what is left are the dropped index entries that had no file

    for (i = filesMustDelete; i < files.length; i++) {
      // Removing the deleted files' names leaves entries that had no file in the directory.
      map.remove(files[i].getName());
    }

    Enumeration e = map.elements();
    while (e.hasMoreElements()) {
      Fetch.Info old2 = (Fetch.Info) e.nextElement();
      log.log("K", "delete " + old2.url);
    }

  }


  /**
   * Creates the directory, and a fresh index if the old one is unreadable or from another version.
   */
  void init() {
    try {
      lock();
      readIndex();
    } catch (Exception ex) {
      log.log("K", "can't init cache: " + ex);
    } finally {
      unlock();
    }
  }

  void exit() {
    if (config.cache) {
      cleanIndex();
      log.log("K", "lock retries " + retries);
    }
  }

  private static final String ZEROES = "000000";
  private static final String MASK = "XXXXXX";


  /**
   * No argument cleans only if caching is enabled. "dump" prints the index, and "clean" cleans
   * regardless.
   */
  public static void main(String[] argv) {
    try {
      URLFactory.set();
      Config config = new Config();
      config.setProperty("vxml.mode", "none");
      config.init();
      Log log = new Log();
      log.init(config);
      FileCache fc = new FileCache(config, log);
      fc.init();

      if (argv==null || argv.length==0) {
        fc.exit();
      } else if (argv[0].equals("dump")) {
        fc.dumpIndex();
      } else if (argv[0].equals("clean")) {
        fc.cleanIndex();
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  FileCache(Config config, Log log) {
    this.config = config;
    this.log = log;
    lockType = config.cacheLockType;

    if (lockType==null) {
      lockType = DEFAULT_LOCK_TYPE;
    }

    // Interning lets lock() and unlock() compare against SOCK and LOCK with ==. Any other type
    // throws on the first lock.
    lockType = lockType.intern();
  }


  /**
   * Copies a URL stream to a client pipe on its own thread and writes the same bytes to a new
   * cache file. The index entry is added only by close().
   */
  class Entry implements Runnable
  {
    InputStream fromURL;
    OutputStream toFileCache;
    PipedOutputStream toClient;
    InputStream clientInputStream;
    Fetch.Info newInfo;
    boolean cacheRawData = true;
    
    /**
     * Monitor for done() and waitFor(); a null toFileCache marks the entry finished.
     */
    private Object waitFor = new Object();


    /**
     * start the retrieval thread
     */
    void start()
    {
      Thread t = new Thread(this);
      t.start();
    }

    void abort()
    {
      // gives up
      // call this to stop it
      OutputStream tmp = toFileCache;
      done();
      if (tmp != null) {
        try {
          tmp.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

    /**
     * Only a call made while the file is open indexes the entry. done() clears toFileCache, so
     * later calls do nothing.
     */
    void close() throws java.io.IOException
    {
      if (toFileCache != null) {
        toFileCache.flush();
        putInfo(newInfo);
        toFileCache.close();
        done();
      }
    }

    private void done()
    {
      synchronized (waitFor) {
        toFileCache = null;
        waitFor.notifyAll();
      }
    }

    void waitFor()
    {
      synchronized (waitFor) {
        while (true) {
          if (toFileCache == null) break;
          try {
            waitFor.wait();
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
        }
      }
    }

    InputStream getInputStream()
    {
      return clientInputStream;
    }

    /**
     * From here on, the retrieval thread stops writing to the cache file, and the caller must call
     * close() to index the entry.
     */
    OutputStream getOutputStream()
    {
      // the caller writes the cached data itself
      cacheRawData = false;
      newInfo.isRawData = false;
      return toFileCache; 
    }

    Entry(InputStream urlStream, Fetch.Info in) throws IOException
    {
      fromURL = urlStream;

      newInfo = (Fetch.Info) in.clone();
      if (newInfo.expiration == 0) {
        newInfo.expiration = Long.MAX_VALUE;
      }

      // limit the expiry date to the cache TTL
      if (config.cacheTTL >= 0) {
        long tmp = System.currentTimeMillis() + config.cacheTTL;
        if (tmp < newInfo.expiration) {
          newInfo.expiration = tmp;
        }
      }

      makeDir();

      // pick the next zero-padded file name that is not taken
      File f;
      do {
        int lfn = lastFileName++;
        String s = Integer.toString(lfn);
        // Pads to six digits, so 42 becomes "000042".
        String stuff = ZEROES.substring(s.length());
        String fn = stuff + s;
        newInfo.object = fn;
        String cachename = fileNameForInfo(newInfo);
        f = new File(cachename);
      } while (!f.createNewFile());

      toFileCache = new FileOutputStream(f);

      toClient = new PipedOutputStream();
      clientInputStream = new PipedInputStream(toClient);
    }

    /**
     * retrieval thread
     */
    public void run()
    {
      byte buff[] = new byte[10000+240];
      int got;

      try {
        for (got = fromURL.read(buff); got > 0; got = fromURL.read(buff)) {
          try {
            toClient.write(buff, 0, got);
          } catch (Exception ex) {
            // the client may have stopped reading; keep filling the cache
          }
          try {
            if ((toFileCache != null) && cacheRawData) {
              toFileCache.write(buff, 0, got);
            }
          } catch (Exception ex) {
            // give up caching
            ex.printStackTrace();
            // abort() clears toFileCache, so later chunks are not written and close() adds no
            // entry.
            abort();
          }
        }

        // When the caller took the output stream, the caller calls close().
        if (cacheRawData) {
          close();
        }

      } catch (Exception ex) {
        ex.printStackTrace();
        abort();
      } finally {
        try {
          // The pipe is closed on every path so the reader sees end of stream instead of blocking.
          toClient.flush();
          toClient.close();
          fromURL.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

    }
  }

}
