/*
 * Describes the HDFSPersist operator to the Streams operator model: one required non-windowed
 * input port, optional extra ports, the jar path, and the two optional string parameters. The
 * empty setters only declare those parameters. The values are stored by the setters of the class
 * named in @ShadowClass.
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

@PrimitiveOperator(name = "HDFSPersist", namespace = "com.ibm.speech", description = "Java Operator HDFSPersist")
@InputPorts({ @InputPortSet(description = "Port that ingests tuples", cardinality = 1, optional = false, windowingMode = InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode = InputPortSet.WindowPunctuationInputMode.Oblivious), @InputPortSet(description = "Optional input ports", optional = true, windowingMode = InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode = InputPortSet.WindowPunctuationInputMode.Oblivious) })
@Libraries("./impl/java/lib/*")
@ShadowClass("com.ibm.speech.HDFSPersist")
public class HDFSPersist$StreamsModel extends AbstractOperator {
  // Empty body. The annotation alone declares the optional keytab parameter, whose value
  // HDFSPersist keeps in its own field.
  @Parameter(name="authKeyTab", optional=true)
  @MethodParameters({"authKeyTab"})
  public void setAuthKeyTab(String authKeyTab) {
  }
  
  // Empty body. It declares the optional principal parameter, which HDFSPersist reads in both of
  // its login branches.
  @Parameter(name="authKeyPrincipal", optional=true)
  @MethodParameters({"authKeyPrincipal"})
  public void setAuthKeyPrincipal(String authKeyPrincipal) {
  }
}
