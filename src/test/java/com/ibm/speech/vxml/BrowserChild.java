package com.ibm.speech.vxml;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the browser in a JVM of its own, as its users start it, with the engine stand-ins. The
 * child's java.home is a folder of the test's, so that the engines Install registers on the way
 * are written there and not into the JDK, after the JDK has read what it needs from its home:
 * args are that folder, then Main's arguments, -make and a URL for Main.make, or -main, a class and
 * its arguments.
 */
public class BrowserChild {

  public static void main(String[] args) throws Exception {
    new File(args[0], "lib").mkdirs();
    java.security.Security.getProviders();
    java.text.DateFormat.getTimeInstance();
    javax.sound.sampled.AudioSystem.getMixerInfo();
    System.setProperty("java.home", args[0]);
    if (args[1].equals("-make")) {
      Main.make(args[2]);
      System.out.println("make returned");
    } else if (args[1].equals("-main")) {
      Class.forName(args[2]).getMethod("main", String[].class)
          .invoke(null, (Object) Arrays.copyOfRange(args, 3, args.length));
    } else {
      Main.main(Arrays.copyOfRange(args, 1, args.length));
    }
  }

  /** A started child: its output, line by line, and its input. */
  static class Run {
    final Process process;
    final BufferedReader out;
    final Writer in;
    final List<String> lines = new ArrayList<>();

    Run(File dir, String... args) throws Exception {
      List<String> cmd = new ArrayList<>(Arrays.asList(
          System.getProperty("java.home") + "/bin/java",
          "-cp", System.getProperty("java.class.path"),
          "-Djava.library.path=" + System.getProperty("java.library.path"),
          "-Duser.language=en", "-Duser.country=US",
          "-Duser.home=" + dir));
      cmd.addAll(Arrays.asList(args));
      process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
      out = new BufferedReader(new InputStreamReader(process.getInputStream()));
      in = new OutputStreamWriter(process.getOutputStream());
      Thread watchdog = new Thread(() -> {
        try {
          if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        } catch (InterruptedException e) {
        }
      });
      watchdog.setDaemon(true);
      watchdog.start();
    }

    /** Reads up to the first line that ends with the given text, and returns it. */
    String waitFor(String end) throws Exception {
      for (String line; (line = out.readLine()) != null; ) {
        lines.add(line);
        if (line.endsWith(end)) return line;
      }
      throw new AssertionError("no line ending in \"" + end + "\" in " + lines);
    }

    void say(String line) throws Exception {
      in.write(line + "\n");
      in.flush();
    }

    int end() throws Exception {
      for (String line; (line = out.readLine()) != null; ) lines.add(line);
      return process.waitFor();
    }
  }

  static File folder(String name) throws Exception {
    return Files.createTempDirectory(name).toFile();
  }
}
