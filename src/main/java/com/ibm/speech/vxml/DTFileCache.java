/*
 * Keeps one shared index, per process, that maps each fetched URL to a Fetch.Info whose object
 * field names a content file in cacheDir. createFileCache must run before the static accessors. On
 * a managed node it reloads the index from a snapshot file and a delta file, then opens the delta
 * stream and runs a cleanup pass over the directory. On an unmanaged node the node name stays
 * null, so getInfo returns null and putInfo and removeInfo do nothing. CleanUp matches index
 * entries to files on disk and deletes expired, over-limit and unindexed files, and main can print
 * a saved index.
 */
package com.ibm.speech.vxml;

import com.ibm.telephony.directtalk.ApplicationManagerImpl;
import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

// This class implements a file cache. it stores the data
// as few file(s) and a cache INFO object stored in a DataTree. 
//
class DTFileCache extends DTCacheBase implements Serializable,Remote
{
	public static final String sccsid = "@(#) com/ibm/speech/vxml/DTFileCache.java, Browser, Regent, updtIY31187 SID=1.29.1.26 modified 01/10/04 11:17:02 extracted 02/05/31 23:06:29";
	public static final String copyright = "Licensed "
		+ "Materials - Property of IBM 5648-A79 "
		+ "(C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or "
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	static private DTFileCache cache;
	static private CleanUp cleanUp;
	static private String cacheFileName;
	static private String FCNodeName;

	static String CACHE_FILE_NAME = "DTFCache";
	static private String CACHE_FILE_EXTENSION =".so";
	static private String DELTA_FILE_EXTENSION =".do";

	/**
	 * The size is in megabytes, so the default of 16 gives deleteFiles a limit of 16*1024*1024 =
	 * 16777216 bytes.
	 */
	static int cacheSize = Integer.parseInt(System.getProperty("vxml.cache.size","16")); // megs

	/**
	 * Renders the sentinel timestamps by name and any other value as a date followed by its raw
	 * milliseconds.
	 */
	static String date(long d) {
		if (d == Long.MIN_VALUE) return "PAST";
		if (d == 0) return "UNKNOWN";
		if (d == Fetch.TIME_FUTURE) return "FUTURE";
		Date t = new Date(d);
		return t.toString() + " (" + d + ")";
	}
	//
	// return the filename where we are storing the contents of this url
	static String fileNameForInfo(Fetch.Info info) {
		// With no node name there is no file cache, so the empty string is returned instead of a
		// path.
		if(getNodeName()!= null) {
			return cacheDir + "/" + (String) info.object;
		} else return "";
	}
	static String fileNameForInfo(String name) {
		return cacheDir + "/" + name;
	}
	
	static void makeDir() {
		File f = new File(cacheDir);
		if (!f.exists()) f.mkdir();
	}

	public DTFileCache() throws RemoteException {
		super();
	}

	public synchronized static void createFileCache(TraceListener tl) throws Exception{
		// create the singleton cache object for this browser
		// if it is not already there
		//
		if(tl != null && tl.enabled) {
			TraceSupport.e(2, "DTFileCache", "createFileCache", tl);
		}
		FCNodeName = ApplicationManagerImpl.getNodeName();
		// Node names beginning with NOT_MANAGED get no file cache, only a bare cache object.
		if(! FCNodeName.startsWith("NOT_MANAGED")) {
			if(cache == null) {
				// For node N1 this gives cacheDir/DTFCacheN1.so, and the delta file below is
				// cacheDir/DTFCacheN1.do.
				cacheFileName = fileNameForInfo(CACHE_FILE_NAME + FCNodeName + 
												CACHE_FILE_EXTENSION);
 
				String deltaFileName = fileNameForInfo(CACHE_FILE_NAME + FCNodeName + 
													   DELTA_FILE_EXTENSION);

				if (tl != null && tl.enabled)
					TraceSupport.t(2, "DTFileCache", "reconstituting cache from " + cacheFileName + "/" + deltaFileName, tl);
				// The directory must exist before createCache reads or writes files in it.
				makeDir();
				// The Class object is looked up once and kept in dtFileCacheClass for later calls.
				cache = (DTFileCache)
					createCache(
								(dtFileCacheClass == null ? (dtFileCacheClass = classForName("com.ibm.speech.vxml.DTFileCache")) : dtFileCacheClass),
								cacheFileName, 
								deltaFileName, 
								System.out, 
								tl);
				// The backup is taken after the reload, and only then is the delta stream opened
				// to record later changes.
				backUpCache(cache, cacheFileName, System.out);
				createDeltaStream(cache, deltaFileName, System.out);
				// clean up is bound to the cache
				if (tl != null && tl.enabled)
					TraceSupport.t(3, cache, "   cleaning up the cache", tl);
				// The CleanUp constructor runs the whole cleaning pass itself, so it finishes
				// before createFileCache returns.
				cleanUp = new CleanUp(tl);
			}
		} else {
			// unmanaged node: no file cache
			FCNodeName = null;
			// The empty cache lets the static methods read cache.tl for tracing, while the null
			// node name turns their work off.
			cache = new DTFileCache();
			cache.tl = tl;
		}
		if(tl != null && tl.enabled) {
			TraceSupport.x(2, "DTFileCache", "createFileCache", tl);
		}
	}

	static String getNodeName() {
		return FCNodeName;
    }

	static DTCacheBase getFileCache() {
		return cache;
	}

	static String getUniqueNameKey() {
		return getFileCache().getUniqueKey();
	}

	// return the info for a cached object
	static synchronized Fetch.Info getInfo(URL url) {
		if(cache.tl != null && cache.tl.enabled) {
			TraceSupport.e(2, cache, "getInfo", cache.tl);
		}
		Fetch.Info localInfo = null;
		if(getNodeName() != null) {
			try {
				Fetch.Info i = (Fetch.Info)getFileCache().get(url);
				// On a miss, a fresh Info for the url is stored so that later lookups return this
				// same object.
				if(i== null) {
					i = new Fetch.Info(url);
					getFileCache().getCache().put(url, i);
				}
				localInfo = i;
			} catch(Exception e) {
				if(cache.tl != null && cache.tl.enabled) {
					TraceSupport.t(3, cache, "can't get cache entry: " + e.toString(), cache.tl);
				}
				Log.log("E", "can't get cache entry: " + e.toString());
			}
		}
		if(cache.tl != null && cache.tl.enabled) {
			TraceSupport.x(2, cache , "getInfo", cache.tl);
		}
		return localInfo;
	} 

	static synchronized void putInfo(Fetch.Info info) {
		if(getNodeName() != null) {
			if(cache.tl != null && cache.tl.enabled) {
				TraceSupport.e(2, cache, "putInfo", cache.tl);
			}
			
			try {
				// The flags are set only for the put call, and available is cleared again on the
				// caller's object afterwards.
				info.available = true;
				info.fetch = false;
				if(cache.tl != null && cache.tl.enabled) {
					TraceSupport.t(5, cache, "put url=" + info.url + " file=" + info.object, cache.tl);
				}
				Log.log("K", "put url=" + info.url + " file=" + info.object);
				getFileCache().put(info.url, info);
				info.available = false;
			} catch(Exception e) {
				if(cache.tl != null && cache.tl.enabled) {
					TraceSupport.t(3, cache, "can't put cache entry: " + e.toString(), cache.tl);
				}
				Log.log("E", "can't put cache entry: " + e.toString());
			}
			if(cache.tl != null && cache.tl.enabled) {
				TraceSupport.x(2, cache, "putInfo", cache.tl);
			}
		}
	} 
	
	static synchronized void removeInfo(URL url) {
		if(getNodeName() != null) {
			if(cache.tl != null && cache.tl.enabled) {
				TraceSupport.e(2, cache, "removeInfo", cache.tl);
			}
			Fetch.Info i = (Fetch.Info)getFileCache().get(url);
			try {
				String fName = null;
				if (i != null) {
					// With a count of at most one nobody else holds the entry, so the index entry
					// is removed and its file deleted; otherwise the entry is only flagged with
					// fetch=true.
					if (i.getCount() <= 1) {
						fName = fileNameForInfo(i);
						getFileCache().remove(i.url);
					} else { // some user has it open, mark it for removal
						i.fetch = true; // remove outdated copies
					}
				}
				// The file is deleted only after its index entry is gone, and only when the entry
				// was removed.
				if (fName != null) new File(fName).delete();
			} catch(Exception e) {
				if(cache.tl != null && cache.tl.enabled) {
					TraceSupport.t(3, cache, "can't remove cache entry: " + e.toString(), cache.tl);
				}
				Log.log("E", "can't remove cache entry: " + e.toString());
			}
			if(cache.tl != null && cache.tl.enabled) {
				TraceSupport.x(2, cache, "removeInfo", cache.tl);
			}
		}
	} 

	// Overridden methods for Tree
	public Object getCloneValue(Object o) {
		return ((Fetch.Info)o).clone();
	}

	// Overridden methods for CacheBase
	public String getNameFromCacheObject(Object o){
		Fetch.Info info = (Fetch.Info) o;
		if(info.object == null) {
			return null;
		} else {
			// Strips the node-name prefix from the file name, so object N1000042 on node N1 yields
			// 000042.
			return info.object.toString().substring(ApplicationManagerImpl.getNodeName().length());
		}
	}

	// methods for standalone utilities
	// dump the index of the cache and all of the files that are
	// cached
	private static void dumpInfo(String desc, Fetch.Info info) {
		System.out.println(desc);
		System.out.println(info.url);
		System.out.println("    Filename " + info.object);
		System.out.println("    Encoding " + info.contentEncoding);
		System.out.println("    Type " + info.contentType);
		System.out.println("    Expiration " + date(info.expiration));
		System.out.println("    LastModified " + date(info.lastModified));
	}

	/**
	 * Reloads name.so, replays name.do onto it, checks that every key equals its Info's url and
	 * prints each entry; the cache is unexported even on failure.
	 */
	private static void dumpIndex(String name) {
		DTCacheBase c = null;
		try {
			URLFactory.set();
			String cname = fileNameForInfo(name + ".so");
			String dname = fileNameForInfo(name + ".do");
			c = reloadCache(cname, System.out, null);
			DTCacheBase.recoverCache(c,dname,null);
			Enumeration e = c.getCache().keys();
			String d = "====";
			while(e.hasMoreElements()) {
				URL k = (URL)e.nextElement();
				Fetch.Info i = (Fetch.Info)c.get(k);
				if (!k.equals(i.url)) throw new RuntimeException("url mismatch");
				dumpInfo(d, i);
				d = "----";
			}
			System.out.println("====");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			unexport(c);
		}
	}

	public static void main(String args[]){
		// Usage is -dump followed by the index base name; any other first argument does nothing.
		if (args[0].equals("-dump")) dumpIndex(args[1]);
	}

	static Class dtFileCacheClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(String name) {
	 	try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// This thread opens the cache file and loads up the index. It
	// then cleans up files in the cache that have expired or if
	// the total size of the cache is too big delete the oldest
	// files in the cache
	// files which are not in the index are deleted because this means
	// the a crash may have occured between saving a file to disk and
	// saving the new index.
	static class CleanUp extends Thread {
		TraceListener tl;
		File[] files;
		Fetch.Info cacheInfo;
		// keep a list of all of the info objects in the cache cacheing them
		// by their filename so it easy to determine of a file is in the cache
		final Hashtable byFile = new Hashtable();	
		
		CleanUp(TraceListener atl) {
			tl = atl;
			cleanIndex();
		}

		/**
		 * The order is required: the comparator in sortFiles reads byFile, and deleteFiles relies
		 * on the sorted array.
		 */
		private void cleanIndex() {
			if(tl != null && tl.enabled) {
				TraceSupport.e(2, cache, "cleanIndex", tl);
			}
			getIndex();
			readFiles();
			sortFiles();
			deleteFiles();
			if(tl != null && tl.enabled) {
				TraceSupport.x(2, cache, "cleanIndex", tl);
			}
		}
		
		// cache supposed to be ready. read index file and create a
		// list of all the files in the cache
		private void getIndex() {
			if(tl != null && tl.enabled) {
				TraceSupport.t(3, cache, " clean cache 1", tl);
			}
			try {
				Enumeration e = getFileCache().getCache().elements();
				while(e.hasMoreElements()) {
					cacheInfo = (Fetch.Info)e.nextElement();
					// An entry with no file name has nothing on disk, so it is dropped from the
					// index.
					if(cacheInfo.object != null) {
						byFile.put(cacheInfo.object, cacheInfo);
					} else {
							if(tl != null && tl.enabled) {
								TraceSupport.x(2, cache, "remove orphan entry" + cacheInfo.url, tl);
							}
						getFileCache().remove(cacheInfo.url);
					}
				}
			} catch(Exception e) {
				if(tl != null && tl.enabled) {
					TraceSupport.x(2, cache, "exception occured during getIndex: " + e.toString(), tl);
				}
				Log.log("E", "exception occured during getIndex: " + e.toString());
			}
		}

		private void readFiles() {
			if(tl != null && tl.enabled) {
				TraceSupport.t(3, cache, " clean cache 2", tl);
			}
			try {
				File f = new File(cacheDir);
				String[] names = f.list(new FilenameFilter() {
					public boolean accept(File d, String name) {
						// Accepts only names that start with the node name and do not end in so,
						// do or bkp, which keeps the index and backup files out of the content
						// list.
						return ! (name.endsWith("so")  || name.endsWith("do") || name.endsWith("bkp") || !name.startsWith(ApplicationManagerImpl.getNodeName()));
					}
				});
				files = new File[names.length];
				for(int i =0; i< names.length; i++) {
					files[i] = new File(cacheDir, names[i]);
				}
			} catch(Exception e) {
				if(tl != null && tl.enabled) {
					TraceSupport.x(2, cache, "exception occured during readFiles: " + e.toString(), tl);
				}
				Log.log("E", "exception occured during readFiles: " + e.toString());
			}
		}
		
		private void sortFiles() {
			if(tl != null && tl.enabled) {
				TraceSupport.t(3, cache, " clean cache 3", tl);
			}
			try {
				// Indexed files sort before unindexed ones, then unexpired before expired, then by
				// newest lastModified first; a fresh indexed file from a minute ago precedes one
				// from an hour ago, and both precede an expired one.
				Comparator c = new Comparator() {
					public int compare(Object o1, Object o2) {
						File f1 = (File)o1;
						File f2 = (File)o2;
						Object a = byFile.get(f1.getName());
						Object b = byFile.get(f2.getName());
						if((a == null) && (b == null)) return 0;
						if(a == null) return 1;
						if(b == null) return -1;
						
						boolean n1 = ((Fetch.Info)byFile.get(f1.getName())).expired();
						boolean n2 = ((Fetch.Info)byFile.get(f2.getName())).expired();
						// list expired cache files last, then newest first
						if(n1 && n2) return 0;
						if(n1) return 1;
						if(n2) return -1;
						long l1 = f1.lastModified();
						long l2 = f2.lastModified();
						if (l1 < l2) return 1;
						if (l1 > l2) return -1;
						return 0;
					}
				};
				Arrays.sort(files, c); 
			} catch(Exception e) {
				if(tl != null && tl.enabled) {
					TraceSupport.x(2, cache, "exception occured during sortFiles: " + e.toString() , tl);
				}
				Log.log("E", "exception occured during sortFiles: " + e.toString());
			}
		}
		
		private void deleteFiles() {
			if(tl != null && tl.enabled) {
				TraceSupport.t(3, cache, " clean cache 4", tl);
			}
			try {
				// Sizes are summed in sorted order, so once the running total passes the limit
				// every later indexed file is removed; with a 16 MB limit and fresh files of 10, 5
				// and 3 MB, the third brings the total to 18 MB and is removed.
				int limit = cacheSize*1024*1024;
				int used = 0;
							
				for(int i = 0; i< files.length; i++) {
					File f = files[i];
					cacheInfo = (Fetch.Info)byFile.get(f.getName());
					used += f.length();
					if(cacheInfo != null) {
						if(cacheInfo.expired() || used > limit){
							removeInfo(cacheInfo.url);
						}
						// Each file found is taken out of byFile, so what is left afterwards are
						// index entries whose file was not in the directory.
						byFile.remove(f.getName());
					} else {
						//this file is no longer in the index
						if(tl != null && tl.enabled) {
							TraceSupport.t(3, cache, "remove unindexed file " + f.getName(), tl);
						}
						// An unindexed file is one saved to disk without its index ever being
						// written, so it is deleted.
						f.delete();
					}
				}
				// This test runs once after the loop and reports only that the limit was passed.
				if (used > limit) {
					if (tl != null && tl.enabled)
						TraceSupport.t(3, cache, " WARNING! Cache size limit (" + (limit / 1000000) + " Mbytes) reached - files will be deleted", tl);
					Log.log("E","WARNING! Cache size limit (" + Math.round(limit / 1000000) + " Mbytes) reached - files have been deleted!!!");
				}
				// remove any orphan entries
				Enumeration e = byFile.elements();
				while(e.hasMoreElements()) {
					cacheInfo = (Fetch.Info)e.nextElement();
					if(tl != null && tl.enabled) {
						TraceSupport.x(2, cache, "remove orphan entry" + cacheInfo.url, tl);
					}
					getFileCache().remove(cacheInfo.url);
				}
			} catch (Exception e) {
				if(tl != null && tl.enabled) {
					TraceSupport.x(2, cache, "exception occured during deleteFiles: " + e.toString() , tl);
				}			
				Log.log("E", "exception occured during deleteFiles: " + e.toString());
			}
		}
	}
}
