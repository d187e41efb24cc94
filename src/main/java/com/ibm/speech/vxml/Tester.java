/*
 * Runs the browser Main repeatedly in child JVMs and watches them. process reads the properties
 * file named by tester, following nested includes, into shared tables: flags and properties for
 * every run, plus one Descriptor per mode name. main then builds count Browser threads for each
 * mode in tester.modes, each adding a row of fields and buttons to the shared panel, starts them
 * 15 seconds apart, joins them and prints the timing samples. Each Browser builds a java command
 * line per iteration, runs it, and routes the child's output lines by tag to its row, the timing
 * table or stderr. layout and panel must exist before any Browser is built.
 */
package com.ibm.speech.vxml;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

class Tester {
    static String tester = Util.getString("vxml.tester", "tester.properties");
    static boolean gui = true;
    static Vector browsers = new Vector();
    static GridBagLayout layout;
    static JPanel panel;
    /**
     * The next run number, shared by all Browser threads, so it is read and incremented under the
     * Browser class lock.
     */
    static int lastName = 0;
    static class Descriptor {
        /**
         * iterations defaults to Integer.MAX_VALUE, so a Browser keeps rerunning until its loop
         * breaks; java defaults to the plain java command.
         */
        int count, iterations = Integer.MAX_VALUE;
        Vector flags = new Vector();
        Hashtable properties = new Hashtable();
        String modeFlag, url, java = "java";
    }

    static Hashtable allProperties = new Hashtable();
    static Vector allFlags = new Vector();
    /**
     * Maps each timing name to the list of time strings reported for it.
     */
    static Hashtable times = new Hashtable();

    /**
     * Appends the second whitespace token under the first, e.g. "load 120" adds 120 to the load
     * list; it is synchronized because every Browser's reader threads call it, and a line with
     * fewer than two tokens throws, which ends that reader.
     */
    static synchronized void logTime(String s) {
        StringTokenizer t = new StringTokenizer(s);
        String name = t.nextToken();
        String time = t.nextToken();
        Vector v = (Vector)times.get(name);
        if (v == null) {
            v = new Vector();
            times.put(name, v);
        }
        v.add(time);
    }

    /**
     * Prints one line per name, e.g. load = {120, 95}; in Hashtable key order.
     */
    static void printTimes() {
        for (Enumeration e1 = times.keys();
             e1.hasMoreElements();) {
            String name = (String)e1.nextElement();
            System.out.print(name + " = {");
            Vector v = (Vector)times.get(name);
            for (Enumeration e2 = v.elements();
                 e2.hasMoreElements();) {
                String t = (String)e2.nextElement();
                System.out.print(t);
                if (e2.hasMoreElements()) {
                    System.out.print(", ");
                }
            }
            System.out.println("};");
        }
    }

    static class Browser
        extends Thread {
        Descriptor descriptor;
        Properties control;
        JTextField statusField, sayField, performanceField;
        Process p;
        String name;

        String fmtString = "HH.mm.ss.SSS";

        void log(String s) {
            // A browser's log line begins with its time of day, "2:40:17 PM C: Welcome."; the
            // routing goes by the tag after it.
            s = s.replaceFirst(Log.TIME_OF_DAY, "");
            // S: lines get the run's name prefixed; C:, H: and ?: lines go to sayField; #: lines
            // go to performanceField and, tag stripped, to the timing table; anything else goes to
            // stderr stamped with this JVM's time.
            if (s.startsWith("S: ")) {
                s = name + " " + s;
                if (gui) statusField.setText(s);
            }
            else if (s.startsWith("C: ") || s.startsWith("H: ") || s.startsWith("?: ")) {
                if (gui) sayField.setText(s);
            }
            else if (s.startsWith("#: ")) {
                if (gui) performanceField.setText(s);
		logTime(s.substring(3));
            }
            else {
                String time = new SimpleDateFormat(fmtString).format(new Date());
                System.err.println(time + " " + s);
            }
        }

        ActionListener killButtonListener = new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    kill();
                }
            };

        /**
         * The interrupt makes the current or next waitFor or sleep in run throw, which ends run's
         * loop; destroy ends the current child.
         */
        void kill() {
            interrupt();
            if (p != null) p.destroy();
        }

        ActionListener contButtonListener = new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    cont();
                }
            };

        /**
         * Ends only the current child, so run goes on to its next iteration.
         */
        void cont() {
            if (p != null) p.destroy();
        }

        public void run() {
            for (int i = 0; i < descriptor.iterations; i++) {

		String jv = System.getProperty("java.version");
		String vd = System.getProperty("java.vendor");
		System.err.println(vd + " " + jv);

                try {
                    String time = new SimpleDateFormat("HH.mm.ss.SSS").format(new Date());
                    String num; synchronized (Browser.class) { num = Integer.toString(lastName++); }
		    name = "vxml-" + "0000".substring(num.length()) + num + "-" + time;
		    // If the directory can't be made, name becomes null and the key, trace-dir and S:
		    // lines below carry the text null.
		    if (!new File(name).mkdir()) {
			System.err.println("couldn't make " + name);
			name = null;
		    }
                    // Argument order: java, global flags, mode flags, global properties, mode
                    // properties, the run's key and trace dir, the main class, the mode flag, then
                    // the url.
                    Vector command = new Vector();
                    command.add(descriptor.java);
                    command.addAll(allFlags);
                    command.addAll(descriptor.flags);
		    appendProperties(command, allProperties);
		    appendProperties(command, descriptor.properties);
		    command.add("-Dvxml.vv.key=" + name);
                    command.add("-Dvxml.trace.dir=" + name);
                    command.add("com.ibm.speech.vxml.Main");
		    command.add(descriptor.modeFlag);
                    command.add(descriptor.url);
                    String[] cmd = new String[command.size()];
                    for (int j = 0; j < command.size(); j++) {
	                cmd[j] = (String)command.elementAt(j);
                    }
                    System.err.println(Util.join(cmd, " "));
                    p = Runtime.getRuntime().exec(cmd);
                    // Both child streams are read at once, so neither pipe fills and stalls the
                    // child.
                    CopyStream stdoutReader = new CopyStream(p.getInputStream());
                    CopyStream stderrReader = new CopyStream(p.getErrorStream());
                    p.waitFor();
                    int code = p.exitValue();
                    if (code != 0) {
			log("S: got exit code " + code);
			// This sleep is Thread.sleep, so an interrupt from kill throws here and stops the
			// loop.
			sleep(5000);
		    }
                }
                catch (Exception ex) {
                    log("S: " + ex.toString());
                    break;
                }
            }
        }

	static void appendProperties(Vector v, Hashtable ht) {
	    for (Enumeration e = ht.keys();
		 e.hasMoreElements();) {
		String key = (String)e.nextElement();
		String val = (String)ht.get(key);
		// Each entry becomes one -Dkey=val argument.
		v.add("-D" + key + "=" + val);
	    }
	}

        Browser(Descriptor descriptor) {
            this.descriptor = descriptor;
            GridBagConstraints constraints = new GridBagConstraints();
            // The row index is the number of Browsers already registered; the registration at the
            // end of this constructor moves the next Browser to a new row.
            constraints.gridy = browsers.size();
            statusField = new JTextField(30);
            statusField.setBorder(null);
            statusField.setEditable(false);
            layout.setConstraints(statusField, constraints);
            panel.add(statusField);
            sayField = new JTextField(15);
            sayField.setBorder(null);
            sayField.setEditable(false);
            layout.setConstraints(sayField, constraints);
            panel.add(sayField);
            performanceField = new JTextField(15);
            performanceField.setBorder(null);
            performanceField.setEditable(false);
            layout.setConstraints(performanceField, constraints);
            panel.add(performanceField);
            JButton killButton = new JButton("kill");
            killButton.addActionListener(killButtonListener);
            layout.setConstraints(killButton, constraints);
            panel.add(killButton);
            JButton contButton = new JButton("cont");
            contButton.addActionListener(contButtonListener);
            layout.setConstraints(contButton, constraints);
            panel.add(contButton);
            browsers.add(this);
        }

        class CopyStream
            extends Thread {
            BufferedReader rdr;

            public void run() {
                byte[] buf = new byte[10000];
                for (;;) try {
                    String line = rdr.readLine();
                    if (line == null) break;
                    // Blank lines are dropped before routing.
                    if (line.equals("")) continue;
                    log(line);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }

            CopyStream(InputStream s) {
                this.rdr = new BufferedReader(new InputStreamReader(s));
                start();
            }
        }
    }

    static void sleep(long time) {
        try {
            Thread.sleep(time);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static Hashtable descriptors = new Hashtable();

    static String doFlags(Vector v) {
        String s = "";
        for (Enumeration e = v.elements();
             e.hasMoreElements();) {
            // Joins with a trailing space, e.g. [-a, -b] gives "-a -b ".
            s += (String)e.nextElement() + " ";
        }
        return s;
    }

    static WindowListener windowListener = new WindowAdapter() {
            // Closing the window kills every Browser.
            public void windowClosing(WindowEvent e) {
                for (Enumeration e2 = browsers.elements();
                     e2.hasMoreElements();) {
                    ((Browser)e2.nextElement()).kill();
                }
            }
        };

    static Properties process(String file) {
	Properties p = new Properties();
	try {
	    // A file that can't be loaded ends the JVM with -1.
	    p.load(new FileInputStream(file));
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	    System.exit(-1);
	}
	// Included files, space-separated, are processed before this file's own keys, so this file's
	// values for the same descriptor setting or shared property replace theirs; shared flags
	// accumulate.
	String include = (String)p.get("tester.include");
	if (include != null) {
	    StringTokenizer tok = new StringTokenizer(include);
	    for (;tok.hasMoreTokens();) {
		process(tok.nextToken());
	    }
	}
	for (Enumeration e = p.propertyNames();
	     e.hasMoreElements();) {
	    String key = (String)e.nextElement();
	    String val = p.getProperty(key);
	    // The "*.-" test must come before "*.": "*.-Xint" adds the flag -Xint to every run, with
	    // its value ignored, while "*.k=v" adds the property k=v to every run; tester.* keys are
	    // read by main from the returned Properties.
	    if (key.startsWith("*.-")) {
		allFlags.add(key.substring(2));
	    }
	    else if (key.startsWith("*.")) {
		allProperties.put(key.substring(2), val);
	    }
	    else if (key.startsWith("tester.")) {
	    }
	    else {
		// Any other key must contain a dot, otherwise substring throws and main fails.
		int i = key.indexOf(".");
		String name = key.substring(0, i);
		String rest = key.substring(i+1);
		Descriptor d = (Descriptor)descriptors.get(name);
		if (d == null) {
		    d = new Descriptor();
		    descriptors.put(name, d);
		}
		if (rest.equals("mode")) {
		    d.modeFlag = val;
		}
		else if (rest.equals("count")) {
		    d.count = Integer.parseInt(val);
		}
		else if (rest.equals("iterations")) {
		    d.iterations = Integer.parseInt(val);
		}
		else if (rest.equals("url")) {
		    d.url = val;
		}
		else if (rest.equals("java")) {
		    d.java = val;
		}
		else if (rest.startsWith("-")) {
		    d.flags.add(rest);
		}
		else {
		    d.properties.put(rest, val);
		}
	    }
	}
	return p;
    }

    public static void main(String[] args) {
	Properties p = process(tester);
        String g = (String)p.get("tester.gui");
        // The GUI stays on unless tester.gui is present and not exactly true.
        if (g != null && !g.equals("true")) gui = false;
        layout = new GridBagLayout();
        panel = new JPanel(layout);
        // tester.modes must be present, and each name in it must have settings in the file.
        String modes = (String)p.get("tester.modes");
        for (Enumeration e = new StringTokenizer(modes); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            Descriptor descriptor = (Descriptor)descriptors.get(name);
            for (int i = 0; i < descriptor.count; i++) {
                new Browser(descriptor);
            }
        }
        if (gui) {
            JFrame f = new JFrame("");
            f.getContentPane().add(panel, "South");
            f.pack();
            f.setResizable(false);
            f.setVisible(true);
            f.addWindowListener(windowListener);
        }
        for (Enumeration e = browsers.elements(); e.hasMoreElements();) {
            ((Browser)e.nextElement()).start();
            // Starts are staggered by 15 seconds, including after the last one.
            sleep(15000);
        }
        for (Enumeration e = browsers.elements(); e.hasMoreElements();) {
            Thread t = (Thread)e.nextElement();
            try {
                t.join();
            }
            catch (InterruptedException ex) {
            }
        }
	printTimes();
        // Exiting also closes the frame, which otherwise keeps the JVM alive.
        System.exit(0);
    }
}
