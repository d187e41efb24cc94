// Stand-in for the voice-response host's bean (DirectTalk beans): what an application tells the
// node: its name, the node and how to reach it, its locale and its parameters. Without values it
// names the node that runs in this JVM.
package com.ibm.telephony.beans.directtalk;

import com.ibm.telephony.directtalk.ApplicationManagerImpl;

import java.util.Hashtable;
import java.util.Locale;

public class ApplicationProperties implements java.io.Serializable {
    private String applicationName, nodeName, ipAddress, rmiPortNumber;
    private Locale locale;
    private Hashtable parameters;

    public ApplicationProperties() {
        this("", null, null, null, null, null, null, null);
    }

    public ApplicationProperties(String applicationName, String nodeName, String ipAddress,
                                 String rmiPortNumber, String hostName, Locale locale,
                                 Hashtable parameters, Object applicationData) {
        // Unlike the host's bean, constructing these properties here first starts the node in this
        // JVM, which the null-argument defaults for node name and RMI port read from.
        ApplicationManagerImpl.start();
        this.applicationName = applicationName;
        this.nodeName = nodeName != null ? nodeName : ApplicationManagerImpl.getNodeName();
        this.ipAddress = ipAddress != null ? ipAddress : "localhost";
        this.rmiPortNumber = rmiPortNumber != null ? rmiPortNumber : ApplicationManagerImpl.getRmiPort();
        this.locale = locale != null ? locale : Locale.getDefault();
        this.parameters = parameters != null ? parameters : new Hashtable();
    }

    public String getApplicationName() { return applicationName; }

    public void setApplicationName(String s) { applicationName = s; }

    public String getNodeName() { return nodeName; }

    public void setNodeName(String s) { nodeName = s; }

    public String getIPAddress() { return ipAddress; }

    public void setIPAddress(String s) { ipAddress = s; }

    public String getRMIPortNumber() { return rmiPortNumber; }

    public void setRMIPortNumber(String s) { rmiPortNumber = s; }

    public Locale getLocale() { return locale; }

    public void setLocale(Locale l) { locale = l; }

    public Hashtable getParameters() { return parameters; }

    public void setParameters(Hashtable h) { parameters = h; }

    public String toString() {
        return "ApplicationProperties(" + applicationName + ", " + nodeName + ", " + ipAddress + ":"
            + rmiPortNumber + ", " + locale + ", " + parameters + ")";
    }
}
