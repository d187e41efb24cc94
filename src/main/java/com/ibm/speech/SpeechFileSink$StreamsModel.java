/*
 * Describes the operator model for the class named in ShadowClass. That operator is a primitive
 * operator in the com.ibm.speech namespace that loads libraries from impl/java/lib, takes exactly
 * one required, non-windowed input port and exposes seven parameters. Each setter has an empty
 * body, so only the annotations carry meaning, and MethodParameters gives the name each setter's
 * argument binds to.
 */
package com.ibm.speech;

import com.ibm.streams.operator.AbstractOperator;
import com.ibm.streams.operator.internal.model.MethodParameters;
import com.ibm.streams.operator.internal.model.ShadowClass;
import com.ibm.streams.operator.model.InputPortSet;
import com.ibm.streams.operator.model.InputPorts;
import com.ibm.streams.operator.model.Libraries;
import com.ibm.streams.operator.model.Parameter;
import com.ibm.streams.operator.model.PrimitiveOperator;

/**
 * The port set here matches the annotations on SpeechFileSink itself, so a change to one must be
 * made to the other.
 */
@PrimitiveOperator(namespace="com.ibm.speech")
@Libraries("impl/java/lib/*")
@InputPorts(@InputPortSet(description="Speech data port", cardinality=1, optional=false, windowingMode=InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode=InputPortSet.WindowPunctuationInputMode.Oblivious))
@ShadowClass("com.ibm.speech.SpeechFileSink")
public class SpeechFileSink$StreamsModel extends AbstractOperator 
{      
	/**
	 * defines parameters setter methods.
	 */
	
	@Parameter(optional = true, description = "Seconds to wait before closing a call file")
	@MethodParameters(value = "callTimeout")
	public void setCallTimeout(int callTimeout) {
	}
	
	/**
	 * Takes a boxed Double, so the period in seconds may be fractional.
	 */
	@Parameter(optional=true, description="Scheduled action period")
    @MethodParameters(value = "period")
    public void setScheduledActionPeriod(Double period) {        
    }
	
	/**
	 * This is the only required parameter; the other six are optional.
	 */
	@Parameter(name = "addlSpeechDirs", optional = false, description = "Comma separated values indicating additional Directory Names specific for custom LM Patch")
    @MethodParameters(value = "addlSpeechDirs")
    public void setAddlSpeechDirs(String addlSpeechDirs) {
    }
    
	
	@Parameter(name = "addlS2tInstances", optional = true, description = "Comma separated values indicating Number of S2T instances for specific LM Patch")
    @MethodParameters(value = "addlS2tInstances")
    public void setAddlS2tInstances(String addlS2tInstances) {
    }

	@Parameter(name = "speechDirRoot", optional = true, description = "Directory Path till the directory that contains LM specific directory")
    @MethodParameters(value = "speechDirRoot")
    public void setSpeechDirRoot(String speechDirRoot) {
    }
    
	
	/**
	 * Expected as dept:folder pairs joined by commas, which SpeechFileSink.initialize splits on
	 * "," and then ":".
	 */
	@Parameter(name = "deptToDir", optional = true, description = "Comma separated department to Folder name map values")
    @MethodParameters(value = "deptToDir")
    public void setDeptToDir(String deptToDir) {
    }

	/**
	 * Unlike addlS2tInstances, which is a comma-separated String, this is a single int.
	 */
	@Parameter(name = "defS2tInstances", optional = true, description = "S2T Instances for Default Speech directory")
    @MethodParameters(value = "defS2tInstances")
    public void setDefS2tInstances(int defS2tInstances) {
    }	

}
