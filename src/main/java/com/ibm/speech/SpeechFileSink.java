/*
 * Groups incoming speech tuples by their id into per-call stream buffers and closes a buffer once
 * its call has gone quiet. initialize builds the department-to-folder and folder-to-directory
 * tables from the parameters and creates the buffer map. process looks up or creates the buffer
 * for each tuple's id and appends one comma-separated line to it. A task scheduled in
 * allPortsReady closes buffers whose last tuple is older than callTimeout_, and shutdown closes
 * any that remain. process, the scheduled task and shutdown all lock on streamBufferMap_ before
 * touching it.
 */
package com.ibm.speech;

import com.ibm.streams.operator.AbstractOperator;
import com.ibm.streams.operator.OperatorContext;
import com.ibm.streams.operator.StreamingInput;
import com.ibm.streams.operator.Tuple;
import com.ibm.streams.operator.log4j.TraceLevel;
import com.ibm.streams.operator.model.InputPortSet;
import com.ibm.streams.operator.model.InputPorts;
import com.ibm.streams.operator.model.Libraries;
import com.ibm.streams.operator.model.Parameter;
import com.ibm.streams.operator.model.PrimitiveOperator;
import com.ibm.streams.operator.types.Blob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

@PrimitiveOperator
@Libraries("impl/java/lib/*")
@InputPorts(@InputPortSet(description="Speech data port", cardinality=1, optional=false, windowingMode=InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode=InputPortSet.WindowPunctuationInputMode.Oblivious))
public class SpeechFileSink extends AbstractOperator 
{        
    private static final Logger log = Logger.getLogger("com.ibm.streams.operator.log." + SpeechFileSink.class.getName());
    private static final Logger trace = Logger.getLogger(SpeechFileSink.class);
    
    private static final String QUOTE = "\"";
    private static final String DEL = ",";
    private static final String NEWLINE = "\n";    
    
    private static final String DEF_DIRNAME = "speech";
    
    /**
     * Static, so every SpeechFileSink in the same JVM shares and adds to one department-to-folder
     * table; initialize only ever puts entries and never removes them.
     */
    private static HashMap<String, String> deptToFolderMap = new HashMap<String, String>();
    
    /**
     * Maps a folder name to two single-element lists: "writeto" holds root+name+"/tmp/" and
     * "moveto" holds root+name+"/".
     */
    private HashMap<String, Map<String, ArrayList<String>>> deptLvlDirs = null;
    
    /**
     * Measured in whole seconds and compared with epoch seconds in the scheduled check.
     */
    private int callTimeout_ = 5;
    /**
     * Keyed by tuple id. The map object itself serves as the lock shared by process, the scheduled
     * task and shutdown, and it stays null until initialize runs.
     */
    private Map<String,IStreamBuffer> streamBufferMap_ = null;
    private Double scheduledActionPeriod_ = null;
    
    private ScheduledFuture<?> future_;
    /**
     * Defaults to a 1-second poll; setScheduledActionPeriod replaces both the value and the unit.
     */
    private long pollFrequency_ = 1;
    private TimeUnit pollFrequencyUnit_ = TimeUnit.SECONDS;
        
    private String addlSpeechDirs = null;
    private String addlS2tInstances = null;
    private String speechDirRoot = null;
    private String deptToDir = null;
    private int defS2tInstances = 4;

    public final synchronized long getPollFrequency()
    {
        return pollFrequency_;
    }
    
    public final synchronized TimeUnit getPollFrequencyUnit()
    {
        return pollFrequencyUnit_;
    }

    /**
     * Synchronized with the getters so the value and its unit are read and written as a pair.
     */
    public final synchronized void setPollFrequency(long pollFrequency, TimeUnit unit)
    {  
        pollFrequency_ = pollFrequency;
        pollFrequencyUnit_ = unit;
    }
    
    //calltimeout - defaults to 5 seconds = time to wait before deciding that the call is over
    @Parameter(optional=true, description="Seconds to wait before closing a call file")
    public void setCallTimeout(int callTimeout) {
        callTimeout_ = callTimeout;
    }

    //action period in seconds - sets the poll frequency of the scheduled action
    @Parameter(optional=true, description="Scheduled action period")
    public void setScheduledActionPeriod(Double period) {
        scheduledActionPeriod_ = period;
        // Converts seconds to whole milliseconds, dropping any fraction: 0.25 becomes 250 ms and
        // 0.0005 becomes 0. The value only matters if it is set before allPortsReady builds the
        // schedule.
        setPollFrequency((long)(period * 1000),TimeUnit.MILLISECONDS);
    }
    
    /**
     * @return the addlSpeechDirs
     */
    public String getAddlSpeechDirs() {
        return addlSpeechDirs;
    }

    /**
     * @param addlSpeechDirs the addlSpeechDirs to set
     */
    @Parameter(name = "addlSpeechDirs", optional = false, description = "Comma separated values indicating additional Directory Names specific for custom LM Patch")
    public void setAddlSpeechDirs(String addlSpeechDirs) {
        this.addlSpeechDirs = addlSpeechDirs;
    }

    /**
     * @return the addlS2tInstances
     */
    public String getAddlS2tInstances() {
        return addlS2tInstances;
    }

    /**
     * @param addlS2tInstances the addlS2tInstances to set
     */
    @Parameter(name = "addlS2tInstances", optional = true, description = "Comma separated values indicating Number of S2T instances for specific LM Patch")
    public void setAddlS2tInstances(String addlS2tInstances) {
        this.addlS2tInstances = addlS2tInstances;
    }

	/**
	 * @return the speechDirRoot
	 */
	public String getSpeechDirRoot() {
		return speechDirRoot;
	}

	/**
	 * @param speechDirRoot the speechDirRoot to set
	 */
	@Parameter(name = "speechDirRoot", optional = true, description = "Directory Path till the directory that contains LM specific directory")
	public void setSpeechDirRoot(String speechDirRoot) {
		this.speechDirRoot = speechDirRoot;
	}

	/**
	 * @return the deptToDir
	 */
	public String getDeptToDir() {
		return deptToDir;
	}

	/**
	 * @param deptToDir the deptToDir to set
	 */
	@Parameter(name = "deptToDir", optional = true, description = "Comma separated department to Folder name map values")
	public void setDeptToDir(String deptToDir) {
		this.deptToDir = deptToDir;
	}

	/**
	 * 
	 * @return defS2tInstances
	 */
	public int getDefS2tInstances() {
		return defS2tInstances;
	}

	/**
	 * @param defS2tInstances the defS2tInstances to set
	 */
	@Parameter(name = "defS2tInstances", optional = true, description = "S2T Instances for Default Speech directory")
	public void setDefS2tInstances(int defS2tInstances) {
		this.defS2tInstances = defS2tInstances;
	}	
    
    /**
     * Closes and forgets buffers whose calls have timed out. A close failure is logged and the
     * entry is still removed, so the run continues with the next entry.
     */
    private class ScheduledActionRunner implements Runnable {
        public void run(){
            try {
                runScheduledAction();
            } catch (Exception e){
                throw new RuntimeException(e);
            }
        }
        
        public void runScheduledAction() {
             
             // Holding the map lock keeps process from adding to or refreshing an entry while the
             // scan decides which entries to close.
             synchronized (streamBufferMap_) {
                // Write the speech output files if the corresponding speech streams closed
                for (Iterator<Map.Entry<String, IStreamBuffer>> it = streamBufferMap_.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, IStreamBuffer> streamBufferEntry = it.next();
                    String key = streamBufferEntry.getKey();
                    IStreamBuffer streamBuffer = streamBufferEntry.getValue();

                    // With a last timestamp of 100 and a timeout of 5, the buffer survives at 105
                    // and is closed at 106, because the test is strictly greater than.
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime - streamBuffer.getLastTupleTimestamp() > callTimeout_) {
                        try {
                            streamBuffer.close();
                        } catch (Exception e) {
                            trace.error("Failed to close speech buffer for id " + key, e);
                        }
                        // Removing through the iterator is what allows deletion while iterating.
                        // After removal, a later tuple with the same id gets a fresh buffer.
                        it.remove();
                    }
                }
            }            
        }
    }


    @Override
    public synchronized void allPortsReady() throws Exception {
                
        OperatorContext context = getOperatorContext();
        trace.log(TraceLevel.INFO, "Operator " + 
                  context.getName() + "calling allPortsReady()  in PE: " + context.getPE().getPEId() + " in Job: " + 
                  context.getPE().getJobId());
        
      //Schedule the periodic check for timed-out calls
        Runnable scheduledActionRunner = new ScheduledActionRunner();
        // The first check runs immediately, then repeats at the poll frequency read at this
        // moment; later calls to setPollFrequency do not reschedule it.
        future_ = getOperatorContext().getScheduledExecutorService()
                    .scheduleAtFixedRate(scheduledActionRunner, 0, getPollFrequency(), getPollFrequencyUnit());
    }
    
    @Override
    public synchronized void shutdown() throws Exception {
      
      if (future_ != null) {
          // false lets a check that is already running finish; it then waits on the map lock
          // before shutdown can close the buffers.
          future_.cancel(false);
      }
      // The null check covers a shutdown that arrives before initialize has created the map.
      if (streamBufferMap_ != null) {
          synchronized (streamBufferMap_) {
              for (Map.Entry<String, IStreamBuffer> entry : streamBufferMap_.entrySet()) {
                  try {
                      entry.getValue().close();
                  } catch (Exception e) {
                      trace.error("Failed to close speech buffer for id " + entry.getKey(), e);
                  }
              }
              // Each close failure is logged individually, so every buffer still gets a close
              // attempt before the map is emptied.
              streamBufferMap_.clear();
          }
      }
      super.shutdown();
      OperatorContext context = getOperatorContext();
      trace.log(TraceLevel.INFO, "Operator " + 
                context.getName() + "calling shutdown()  in PE: " + context.getPE().getPEId() + " in Job: " + 
                context.getPE().getJobId());
    }
    
    @Override
    public synchronized void initialize(OperatorContext context) throws Exception 
    {
        // 1. Call the super class initialization steps.
        super.initialize(context);
        // 2. Write out a trace message to show that the operator is starting.
        trace.log(TraceLevel.INFO, "Operator " + context.getName() + " initializing in PE: " + context.getPE().getPEId()
                + " in Job: " + context.getPE().getJobId());
        // 3. Process the parameters.  
        trace.log(TraceLevel.INFO, "getDeptToDir:"+getDeptToDir());
        // For an input such as "d1:lmA,d2:lmB" this maps d1 to lmA and d2 to lmB. A pair without a
        // colon is skipped, and "a:b:c" keeps only a to b.
        if(getDeptToDir() != null)
        {
        StringTokenizer deptFldrMapToks = new StringTokenizer(getDeptToDir(),",");
        while(deptFldrMapToks.hasMoreElements())
        {
        	String mappingPair =  (String)deptFldrMapToks.nextElement();
        	String[] mapToks = mappingPair.split(":");
        	trace.log(TraceLevel.INFO, "LM Patch mappingPair:"+mappingPair);
        	if(mapToks.length >= 2)
        	{
        		deptToFolderMap.put(mapToks[0], mapToks[1]);
        	}
        }
        }
        
        // Requires addlSpeechDirs to be set. split always returns at least one element, so the
        // loop runs at least once and deptLvlDirs is non-null by the time the default entry is
        // added.
        ArrayList<String> dirnames = new ArrayList<String>(Arrays.asList(getAddlSpeechDirs().split(",")));
        for(int i=0;i<dirnames.size();i++){
        	if(deptLvlDirs==null){
        		deptLvlDirs = new HashMap<String, Map<String,ArrayList<String>>>(); 
        	}
        	String dirName = dirnames.get(i);  
        	HashMap<String, ArrayList<String>> dirmap = new HashMap<String, ArrayList<String>>();	                
	        ArrayList<String> writetoDirLisT = new ArrayList<String>();	                
	        ArrayList<String> movetoDirLisT = new ArrayList<String>();
	        // The root is concatenated directly, so it needs its own trailing separator: root
	        // "/data/" and name "lm1" give "/data/lm1/tmp/" and "/data/lm1/".
	        writetoDirLisT.add(getSpeechDirRoot()+dirName+"/tmp/");
	        movetoDirLisT.add(getSpeechDirRoot()+dirName+"/");
	            
	        dirmap.put("writeto",writetoDirLisT); 
	        dirmap.put("moveto",movetoDirLisT);
	        deptLvlDirs.put(dirName, dirmap);
        }
        
        //defaulting the map with Default directory speech
        ArrayList<String> writetoDirLisT = new ArrayList<String>();	                
        ArrayList<String> movetoDirLisT = new ArrayList<String>();
        HashMap<String, ArrayList<String>> dirmap = new HashMap<String, ArrayList<String>>();	        
        writetoDirLisT.add(getSpeechDirRoot()+DEF_DIRNAME+"/tmp/");
        movetoDirLisT.add(getSpeechDirRoot()+DEF_DIRNAME+"/");
            
        dirmap.put("writeto",writetoDirLisT); 
        dirmap.put("moveto",movetoDirLisT);
        // Added after the loop, so a name "speech" in addlSpeechDirs is replaced by this identical
        // default entry.
        deptLvlDirs.put(DEF_DIRNAME, dirmap);
        
        // process and the scheduled task depend on this map, so it must exist before any tuple
        // arrives or allPortsReady runs.
        streamBufferMap_ = new HashMap<String,IStreamBuffer>();
    }
    
    /**
     * Not synchronized on the operator; it serializes only through the map lock. The tuple must
     * carry id, speech and lmpatchkey attributes.
     */
    public void process(StreamingInput<Tuple> port, Tuple tuple) throws Exception 
    {
        trace.log(TraceLevel.TRACE,"In process() of SpeechFileSink:");
        
        OperatorContext context = getOperatorContext();
        
        String id      = tuple.getString("id");
        Blob speech    = tuple.getBlob("speech");                
        String key     = id;
        
        String lmpatchkey = tuple.getString("lmpatchkey");
        IStreamBuffer streamBuffer = null;
        String fileCreationTime = null;
                
        
        synchronized (streamBufferMap_) {
            // A buffer is created only for an id not yet present; later tuples with the same id
            // reuse it until the timeout removes it.
            if(!streamBufferMap_.containsKey(key))
            {                
                IStreamBufferFactory bufferFactory = new StreamBufferFactory();
                
                streamBuffer = bufferFactory.getStreamBuffer("FileStreamBuffer");
                
                // The lookup goes from lmpatchkey to folder name to directory lists. An unknown
                // department, or a folder that is not in addlSpeechDirs, falls back to the
                // "speech" default.
                String DirNameFortheDept = deptToFolderMap.get(lmpatchkey);
                HashMap<String, ArrayList<String>> DirNameMap =  (HashMap<String, ArrayList<String>>) deptLvlDirs.get(DirNameFortheDept);
                trace.log(TraceLevel.DEBUG, "received DIRname as :" +DirNameFortheDept + ",key:"+key +",lmpatcheky:"+lmpatchkey+",map"+DirNameMap);
                if(DirNameMap==null){
                	DirNameMap = (HashMap<String, ArrayList<String>>)deptLvlDirs.get(DEF_DIRNAME);
                }
                
                if(DirNameMap!=null){
	                // Registered after the writer is initialised.
	                streamBuffer.assignOutputContainer(DirNameMap.get("moveto"));
	                streamBuffer.initBufferWriter(DirNameMap.get("writeto"),key);
	                // The buffer is stored only after both setup calls return, so a failing setup
	                // leaves no entry for this id.
	                streamBufferMap_.put(key,streamBuffer);
                }
                else{
                	// This is reached only if the default entry is absent, which cannot happen
                	// once initialize has completed.
                	throw new Exception ("No Language patch configured for ."+lmpatchkey);
                }
        	}
            
            streamBuffer = streamBufferMap_.get(key);                                            
            // Refreshing the timestamp under the same lock keeps the scheduled check from closing
            // the buffer between lookup and refresh.
            streamBuffer.updateLastTupleTimestamp();

            fileCreationTime = streamBuffer.getBufferCreationTime();
        }    

        StringBuilder sb = new StringBuilder();

        // The line has the form id,creationTime,speech with a newline: id "c1" with creation time
        // "t0" gives "c1,t0," followed by the blob's string form.
        sb = sb.append(key).append(DEL).append(fileCreationTime).append(DEL).append(speech.toString()).append(NEWLINE);
        
        String line = sb.toString();

        // The append happens outside the map lock, using the buffer reference taken while the lock
        // was held.
        streamBuffer.append(line);
    }            
}
