/*
 * Declares the SpeechTimeSlice operator's port and parameter model for the Streams runtime, using
 * the same annotations as the class named in @ShadowClass. The setters have empty bodies, so only
 * their annotations carry meaning. @Parameter names each operator parameter and marks it optional.
 * @MethodParameters records the setter's argument name. The port sets require exactly one input
 * and one output, and allow further optional ports on each side.
 */
package com.ibm.speech;

import com.ibm.streams.operator.AbstractOperator;
import com.ibm.streams.operator.internal.model.MethodParameters;
import com.ibm.streams.operator.internal.model.ShadowClass;
import com.ibm.streams.operator.model.InputPortSet;
import com.ibm.streams.operator.model.InputPorts;
import com.ibm.streams.operator.model.OutputPortSet;
import com.ibm.streams.operator.model.OutputPorts;
import com.ibm.streams.operator.model.Parameter;
import com.ibm.streams.operator.model.PrimitiveOperator;

/**
 * Java Operator SpeechTimeSlice
 *
 */
@PrimitiveOperator(name = "SpeechTimeSlice", namespace = "com.ibm.speech", description = "Java Operator SpeechTimeSlice")
@InputPorts(value = {
		@InputPortSet(description = "Port that ingests tuples", cardinality = 1, optional = false, windowingMode = InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode = InputPortSet.WindowPunctuationInputMode.Oblivious),
		@InputPortSet(description = "Optional input ports", optional = true, windowingMode = InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode = InputPortSet.WindowPunctuationInputMode.Oblivious) })
@OutputPorts(value = {
		@OutputPortSet(description = "Port that produces tuples", cardinality = 1, optional = false, windowPunctuationOutputMode = OutputPortSet.WindowPunctuationOutputMode.Generating),
		@OutputPortSet(description = "Optional output ports", optional = true, windowPunctuationOutputMode = OutputPortSet.WindowPunctuationOutputMode.Generating) })
@ShadowClass("com.ibm.speech.SpeechTimeSlice")
public class SpeechTimeSlice$StreamsModel extends AbstractOperator {

	// Root path that is concatenated directly with the working directory name, so it has to end
	// with a path separator.
	@Parameter(name = "speechDirRoot", optional = true, description = "Directory Path till the directory that contains LM specific directory")
	@MethodParameters({ "speechDirRoot" })
	public void setSpeechDirRoot(String speechDirRoot) {}

	// Seconds subtracted from the call start when the file time window is built.
	@Parameter(name = "tolerance", optional = true, description = "Tolerance value used in time range window for speech files")
	@MethodParameters({ "tolerance" })
	public void setTolerance(int tolerance) {}

	// Period, in seconds, of the repeating clean task.
	@Parameter(name = "cleanFrequency", optional = true, description = "Frequency to run clean directory task")
	@MethodParameters({ "cleanFrequency" })
	public void setCleanFrequency(long cleanFrequency) {}
}
