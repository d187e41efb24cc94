package com.ibm.speech.vxml;

import com.ibm.telephony.beans.media.DTVoiceSegment;
import com.ibm.telephony.beans.media.MediaType;
import com.ibm.telephony.beans.media.VoiceSegment;
import com.ibm.telephony.directtalk.ApplicationManager;
import com.ibm.telephony.directtalk.AudioConversionHint;
import com.ibm.telephony.directtalk.AudioData;
import com.ibm.telephony.directtalk.SMStatus;
import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;
import com.ibm.telephony.directtalk.VoiceImportExportEntry;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Use this class in a Direct Talk environment to cache imported voice
 * segments.
 * 
 */

public class DTClipCache extends DTCacheBase implements Serializable, DTClipCacheControl
{
    public static final String sccsid = "@(#) com/ibm/speech/vxml/DTClipCache.java, Browser, Regent, updtIY31637 SID=1.31.3.1 modified 02/05/23 18:34:26 extracted 02/06/13 11:56:10";
    public static final String copyright = 

        "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * The single shared instance; it is built on the first call to getClipCache and returned
     * unchanged by every later call.
     */
    private static DTClipCache cache;

    private static String cacheFileName;

    static String CACHE_FILE_NAME = "DTCCache";

    private static String CACHE_FILE_EXTENSION = ".so";

    private static String DELTA_FILE_EXTENSION = ".do";

    /**
     * Set by the first cacheShutDown and never reset, so any later shutdown call does nothing.
     */
    private static transient boolean inProgress = false;

    /**
     * Default constructor for DTClipCache
     */
    public DTClipCache() throws java.rmi.RemoteException
    {
    } // default constructor

    protected static String nodeName;

    protected static String hostName;

    protected static String rmiPort;

    protected transient DTClipCachePlexManager plexManager;

    protected transient ApplicationManager applicationManager;

    /**
     * Counter used to name recordable segments. Being transient, it is not written out when the
     * cache is serialized.
     */
    protected transient long nextRecordableId = 0;

    private static final Object recordableIdLock = new Object();

    /**
     * Joins cacheDir with a file name, e.g. "DTCCache.so" gives cacheDir + "/DTCCache.so".
     */
    static String fileNameForInfo(String xcacheFileName)
    {
        return cacheDir + "/" + xcacheFileName;
    }

    /**
     * Creates only the last directory level, and ignores the result of mkdir.
     */
    static void makeDir()
    {
        File xd = new File(cacheDir);
        if (!xd.exists())
        {
            xd.mkdir();
        } // if dir not exist
    } // makeDir


    /**
     * Gets the cache instance
     * <p>
     * 
     * This code loads the cache and initializes it.
     * 
     * @param xhostName The hostname to serve Applications Manager Proxy
     * @param xnodeName The node name to serve Applications Manager Proxy
     * @param xrmiPort The RMI port name
     * @param listener The TraceListener to write to
     */
    public static synchronized DTClipCache getClipCache(String xhostName,
                                                          String xnodeName,
                                                          String xrmiPort,
                                                          TraceListener listener)
    {
        // Only the first call builds the cache; later calls ignore their arguments and return the
        // same instance.
        if (cache == null)
        {
            // The snapshot is kept in cacheDir/DTCCache.so and the changes since then in
            // cacheDir/DTCCache.do.
            cacheFileName = fileNameForInfo(CACHE_FILE_NAME + CACHE_FILE_EXTENSION);
            String deltaFileName =
                fileNameForInfo(CACHE_FILE_NAME + DELTA_FILE_EXTENSION);

            // The directory must exist before createCache reads or writes files in it.
            makeDir();

            try
            {
                cache = (DTClipCache) createCache(DTClipCache.class,
										   cacheFileName,
										   deltaFileName, System.out, listener);
                // The delta stream is opened only after the cache has been built from both files.
                createDeltaStream(cache, deltaFileName, System.out);
                hostName = xhostName;
                nodeName = xnodeName;
                rmiPort = xrmiPort;

                // plexManager is transient, so it is created here instead of coming back with the
                // stored data.
                cache.plexManager = new DTClipCachePlexManager();
            }
            catch (java.rmi.RemoteException e)
            {
                e.printStackTrace();
                cache = null;
                return null;
            }

            // publish cache object
            String regName = "//:" + rmiPort + "/" + nodeName + DTClipCacheControl.REGISTRATION_NAME;

            try 
            {
                // rebind replaces any object already bound under the name. With port "1099" and
                // node "N1" the name is "//:1099/N1VXMLClipCache".
                Naming.rebind(regName, cache);
            }
            catch (MalformedURLException me)
            {
                me.printStackTrace();
            }
            catch (RemoteException re)
            {
                re.printStackTrace();
            }

            // get ApplicationManager proxy object
            try 
            {
                // With port "1099", host "h" and node "N1" this looks up "//:1099/DT_AM_hN1".
                regName = "//:" + rmiPort + "/" + "DT_AM_" + hostName + nodeName;
                cache.applicationManager = (ApplicationManager) Naming.lookup(regName);
            }
            catch (NotBoundException ne)
            {
              	ne.printStackTrace();
            }
	    catch (Exception e)
            {
                e.printStackTrace();
            }
        } // if no cache
        return cache;
    } // getClipCache


    /***************************************************************************
     * This code shuts down the cache
     */
    public static synchronized void cacheShutDown()
    {
        // getClipCache must have created the cache before this is called.
        if (!inProgress)
        {
            if(cache.tl!=null && cache.tl.enabled)TraceSupport.e(2,cache, "cacheShutDown", cache.tl);
           
            inProgress = true;
            try
            {
                // Expired and deletable segments are removed before the backup, so the stored file
                // keeps only what remains. A failed delete is printed, and the backup still runs.
                cache.clearOut();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            backUpCache(cache, cacheFileName, System.out);
            if(cache.tl!=null && cache.tl.enabled)TraceSupport.x(2,cache, "cacheShutDown", cache.tl);
        } // if not in shutdown
    } // cacheShutDown

    /***************************************************************************
     * Claims a cached voice segment for use.
     * <p>
     * 
     * Waits while an import of the segment is pending, then counts the use.
     * 
     * @param xurl The name of the audio file
     * @return The DTVoiceSegment, or null if it is not cached
     */
    public DTVoiceSegment claimVS(String xurl)
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "claimVS", tl);
        if(tl!=null && tl.enabled)TraceSupport.t(3,this, " url="+xurl, tl);
        DTVoiceSegment vs = (DTVoiceSegment) get(xurl);
        if (vs != null)
        {
            // note use
            synchronized(vs)
            {
                // Interrupts are ignored and the wait resumes, so a claim never returns a segment
                // whose import is still pending. importVS clears the flag and calls notifyAll.
                while (vs.importPending())
                {
                    try
                    {
                        vs.wait();
                    }
                    catch (InterruptedException not_used_e)
                    {
                    }
                }
                // The count is raised under the segment's lock. Each claim must be matched by
                // exactly one releaseVS.
                vs.bumpUseCount();
            }
        } // if found in cache
        if(tl!=null && tl.enabled)TraceSupport.t(3,this, " vs="+vs, tl);
        if(tl!=null && tl.enabled)TraceSupport.x(2,this, "claimVS", tl);
        return vs;
    } // claimVS


    /***************************************************************************
     * This code imports a voice segment and places it in the cache.
     * <p>
     * 
     * @param xurl The name of the audio file
     * @param vd The AudioData to import
     * @param xconversionHint The AudioConversionHint
     * @param node The node to import to
     * @param sessionCacheTimeout The time in milliseconds until which the
     *                segment is kept in the cache
     * @return the DTVoiceSegment imported
     * @exception Event If the import fails.
     */
    public synchronized DTVoiceSegment importVS(String xurl,
                                                AudioData vd,
                                                AudioConversionHint xconversionHint,
                                                String node,
                                                long sessionCacheTimeout) throws Event
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "importVS", tl);
        if(tl!=null && tl.enabled)TraceSupport.t(3,this, " url="+xurl, tl);
        DTVoiceSegment vs = (DTVoiceSegment) get(xurl);
        if (vs != null)
        {
            synchronized(vs)
            {
                // An expiry of 0 lets releaseVS delete this old segment once its use count falls
                // below 1. A new segment is still imported below and replaces the entry for xurl.
                vs.setDeletePending(0);
                put(vs.getName(), vs);
            }
        } // if in cache

        // assign the new segment a category and generic name
        vs = new DTVoiceSegment(CATEGORY, getUniqueKey(), Locale.US);
        // The flag is set before the segment is put in the cache, so claimers that find it there
        // wait until the import completes.
        synchronized(vs)
        {
            vs.setImportPending(true);
        }

        // Only a non-null node that does not start with "NOT_MANAGED" marks the segment as kept.
        if ( (node != null) && !node.startsWith("NOT_MANAGED"))
        {
          vs.setKeep();
        }
        
        try
        {
            VoiceImportExportEntry vie =
                new VoiceImportExportEntry(vd, vs, xconversionHint);
            if(tl!=null && tl.enabled)TraceSupport.t(5,this, "Loading voice segment "+vs, tl);
            SMStatus smstatus = applicationManager.importVoice(vie, plexManager);
            
            // A reason of 0 means success.
            if (smstatus.getReason() != 0)
            {
                int retries = RETRIES;
                // Only a reason text containing "202" is retried. With the defaults of 9 retries
                // and 3000 ms, that is at most 10 attempts and about 27 s of sleeping.
                while (smstatus.getReasonText().indexOf("202") != -1 && retries-- > 0)
                {
                    Thread.sleep(DELAY);
                    if(tl!=null && tl.enabled)TraceSupport.t(5,this, "Retry loading voice segment "+vs+" on node "+node, tl);
                    smstatus = applicationManager.importVoice(vie, plexManager);
                }
                if (smstatus.getReason() != 0)
                {
                    if(tl!=null && tl.enabled)TraceSupport.t(3,this, " import failed! SMStatus status="+smstatus.getStatus()+" reason="+smstatus.getReason()+" text="+smstatus.getReasonText(), tl);
                    // On this path the new segment is never put in the cache, so no claimer can be
                    // waiting on it.
                    throw new Event("error.import.failed", smstatus.getReasonText());
                }
            }
            // The expiry is only ever raised. sessionCacheTimeout is an absolute time in
            // milliseconds, compared with System.currentTimeMillis in clearOut.
            if (vs.getDeletePending() < sessionCacheTimeout)
            {
                vs.setDeletePending(sessionCacheTimeout);
            }
            put(xurl, vs);
        } // try
        catch (Exception e)
        {
            // Event passes through to the caller. Any other exception is printed and reported to
            // the caller as an Event.
            if (e instanceof Event) throw (Event)e;

            if(tl!=null && tl.enabled)TraceSupport.t(3,this, "Exception during import, exception="+e, tl);
            e.printStackTrace();
            throw new Event("error.import.failed", e.toString());
        } // catch
        // This wakes every claimVS caller waiting on the segment. It runs on every path except a
        // thrown Event.
        synchronized(vs)
        {
            vs.setImportPending(false);
            vs.notifyAll();
        }
        if(tl!=null && tl.enabled)TraceSupport.x(2,this, "importVS", tl);
        return vs;
    } // importVS

    /**
     * Releases a voice segment when it is not longer in use.
     * <p>
     * 
     * @param vs The voice segment to release.
     */
    public void releaseVS(DTVoiceSegment vs)
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "releaseVS", tl);
        if(tl!=null && tl.enabled)TraceSupport.t(3,this, " vs="+vs, tl);
        synchronized(vs)
        {
            // Deletes only when the expiry is 0 and no one is using the segment. Segments with an
            // expiry are left for clearOut. Delete failures are printed, not thrown.
            vs.cutUseCount();
            if (vs.getDeletePending() == 0 && vs.getUseCount() < 1)
            {
                try
                {
                    delVS(vs.getName(), vs);
                } // try
                catch (Exception e)
                {
                    e.printStackTrace();
                } // catch
            }
        }
        if(tl!=null && tl.enabled)TraceSupport.x(2,this, "releaseVS", tl);
    } // releaseVS

    /**
     * Prints the details of a cached voice segment.
     * 
     * @param explanation The separator line to print first
     * @param name The encoded cache key of the segment
     * @param vs The voice segment
     */
    private static void dumpInfo(String explanation, String name, DTVoiceSegment vs)
    {
        System.out.println(explanation);
        System.out.println(URLDecoder.decode(name));
        System.out.println("    Category " + vs.getCategory());
        System.out.println("    Name " + vs.getName());
        System.out.println("    Locale " + vs.getLocale().toString());
        // The expiry holds milliseconds since the epoch, so 0 prints as the epoch itself.
        System.out.println("    Expiration " + new Date(vs.getDeletePending()));
    } // dumpInfo


    /**
     * Prints all entries of a stored cache and its delta file.
     * 
     * @param xcacheFileName The base name of the cache files
     */
    private static void dumpIndex(String xcacheFileName)
    {
        DTCacheBase dbc = null;
        try
        {
            String actualCacheFileName =
                fileNameForInfo(xcacheFileName + ".so");
            String actualDeltaFileName =
                fileNameForInfo(xcacheFileName + ".do");
            // The snapshot is loaded first and the delta replayed onto it, in the same order
            // getClipCache uses.
            dbc = reloadCache(actualCacheFileName, System.out, null);
            recoverCache(dbc, actualDeltaFileName, null);
            String explanation = "====";
            // "====" is printed before the first entry and "----" before each later one. Two
            // entries print ====, entry, ----, entry, ====.
            for (Enumeration t = dbc.getCache().keys(); t.hasMoreElements();
                             explanation = "----")
            {
                String name = (String) t.nextElement();
                DTVoiceSegment vs = (DTVoiceSegment) dbc.get(name);
                dumpInfo(explanation, name, vs);
            } // foreach element
            System.out.println("====");
        } // try
        catch (Exception e)
        {
            e.printStackTrace();
        } // catch
        finally
        {
            unexport(dbc);
        } // finally
    } // dumpIndex


    /**
     * Command line entry point; "-dump name" prints the stored cache index.
     * 
     * @param args The command line args.
     */
    public static void main(String[] args)
    {
        // Expects a base name with no extension. "-dump DTCCache" reads DTCCache.so and
        // DTCCache.do from cacheDir.
        if (args[0].equals("-dump"))
        {
            dumpIndex(args[1]);
        } // if dump desired
    } // main


    /**
     * Deletes a voice segment and removes it from the cache.
     * 
     * @param xurl The cache key of the segment.
     * @param vs The voice segment to delete.
     * @exception Exception If an exception occurs.
     */
    private void delVS(String xurl, VoiceSegment vs) throws Exception
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "delVS", tl);
        if(tl!=null && tl.enabled)TraceSupport.t(3,this, " url="+xurl+" vs="+vs, tl);
        SMStatus smstatus = null;
        try
        {
            if(tl!=null && tl.enabled)TraceSupport.t(5,this, "Deleting voice segment "+vs, tl);
            // A non-zero reason is thrown into the catch below.
            smstatus = applicationManager.deleteVoiceSegment(vs);
            if (smstatus.getReason() != 0)
            {
                if(tl!=null && tl.enabled)TraceSupport.t(3,this, " delete failed! SMStatus status="+smstatus.getStatus()+" reason="+smstatus.getReason()+" text="+smstatus.getReasonText(), tl);
                throw new Exception(smstatus.getReasonText());
            }
            // The entry leaves the cache only after the manager reports success. With reason 11
            // the entry stays and the call returns normally.
            remove(xurl);
        } 
        catch (Exception e)
        {
            if(tl!=null && tl.enabled)TraceSupport.t(3,this, "Exception during delete, exception="+e, tl);
            e.printStackTrace();

            // Write info and continue for reason code 11,
            // otherwise re-throw the exception.
            if (smstatus == null || smstatus.getReason() != 11)
              throw e;
            else
              System.out.println("DTClipCache: Exception during delete, exception=" +
                                 e.getMessage());
        } // catch
        if(tl!=null && tl.enabled)TraceSupport.x(2,this, "delVS", tl);
    } // delVS


    private void clearOut() throws Exception
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "clearOut", tl);
        for (Enumeration t = getCache().keys(); t.hasMoreElements(); )
        {
            String name = (String) t.nextElement();
            DTVoiceSegment vs = (DTVoiceSegment) get(name);
            synchronized(vs)
            {
                // An expiry of 0 is always below the current time, so released but expiry-cleared
                // segments are deleted here too. The first delete that throws ends the loop and
                // propagates.
                if ((vs.getDeletePending() < System.currentTimeMillis()) ||
                    (vs.isDeletable()))
                {
                    delVS(name, vs);
                }
            }
        } // foreach element
        if(tl!=null && tl.enabled)TraceSupport.x(2,this, "clearOut", tl);
    } // clearOut

    public void importClip(String name, AudioData vd, AudioConversionHint hint,
                            String node, long sessionCacheTimeout)
            throws java.rmi.RemoteException, Event
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "importClip", tl);
        // The imported segment is not returned to the remote caller.
        importVS(name, vd, hint, node, sessionCacheTimeout);
        if(tl!=null && tl.enabled)TraceSupport.x(2,this, "importClip", tl);
    } //importClip

    public Hashtable getAudioCache() throws java.rmi.RemoteException
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "getAudioCache", tl);
        Hashtable cache = getCache();
        if(tl!=null && tl.enabled)TraceSupport.x(2,this, "getAudioCache", tl);
        // Remote callers receive a serialized copy of the table.
        return(cache);
    } //getAudioCache

    public VoiceSegment getRecordableSegment() throws java.rmi.RemoteException
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "getRecordableSegment", tl);
        // Each call takes the next number as the name, e.g. "0", then "1". The segment is not
        // added to the cache.
        long id;
        synchronized (recordableIdLock)
        {
            id = nextRecordableId++;
        }
        VoiceSegment vs = new VoiceSegment(RECORDING_CATEGORY, String.valueOf(id),
                                   Locale.US);
        if (tl!=null && tl.enabled)TraceSupport.x(2,this, "getRecordableSegment", tl);
        return (vs);
    } // getRecordableSegment

    public AudioData exportSegment(VoiceImportExportEntry vie)
            throws java.rmi.RemoteException
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "exportSegment", tl);
        AudioData vd = null;
        try
        {
            // On RemoteException the failure is printed and null is returned.
            vd = applicationManager.exportVoice(vie, plexManager);
        } // try
        catch (RemoteException e)
        {
            if(tl!=null && tl.enabled)TraceSupport.t(3,this, " unable to export segment. exception="+e, tl);
            System.out.println("DTClipCache: Unable to export segment. exception="+e);
            e.printStackTrace();
        } // catch
        
        if(tl!=null && tl.enabled)TraceSupport.x(2,this, "exportSegment", tl);
        return (vd);
    } // exportSegment

    public void deleteSegments(Vector vsv) throws java.rmi.RemoteException
    {
        if(tl!=null && tl.enabled)TraceSupport.e(2,this, "deleteSegments", tl);
        for (Enumeration t = vsv.elements(); t.hasMoreElements(); )
        {
            VoiceSegment vs = (VoiceSegment) t.nextElement();
            try
            {
                // The returned status is ignored and the cache table is not touched. A failure for
                // one segment does not stop the rest.
                applicationManager.deleteVoiceSegment(vs);
            } // try
            catch (RemoteException e)
            {
                if(tl!=null && tl.enabled)TraceSupport.t(3,this, " unable to delete segment. vs="+vs+" exception="+e, tl);
                System.out.println("DTClipCache: Unable to delete segment. vs="+vs+" exception="+e);
                e.printStackTrace();
            } // catch
        } // foreach segment
        if(tl!=null && tl.enabled)TraceSupport.x(2,this, "deleteSegments", tl);
    } // deleteSegments

    public Object getCloneValue(Object value)
    {
        // Every cached value must be a DTVoiceSegment.
        return ((DTVoiceSegment)value).clone();
    }

    public String getNameFromCacheObject(Object value)
    {
        return(((VoiceSegment)value).getName());
    }
    
    /**
     * Read once when the class loads. A non-numeric property value makes class initialization
     * fail.
     */
    static final long DELAY = Long.parseLong(
    System.getProperty("vxml.default.importdelay", "3000"));
    static final int RETRIES = Integer.parseInt(
    System.getProperty("vxml.default.importretries", "9"));

    /**
     * Imported clips use CATEGORY, and recordable segments use RECORDING_CATEGORY.
     */
    public static final String CATEGORY = "DTVXMLBrowser";
    public static final String RECORDING_CATEGORY = "DTVXMLBrowserR";

} // class DTClipCache
