package com.ibm.vxml.install.beans;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Short (8.3) form of a Windows path, as the registry and batch files want it.
 */
public class ShortPath {
  /**
   * On Windows the short name comes from the command shell; anywhere else a path has no short
   * form and is returned as it is. The fallback is returned for a null path or when the shell
   * gives no answer.
   */
  public static String getShortPath(String path, String fallback)
  {
    if (path == null)
      return fallback;
    if (!System.getProperty("os.name", "").startsWith("Windows"))
      return path;
    Process p = null;
    try {
      p = Runtime.getRuntime().exec(new String[] {
          "cmd", "/c", "for %I in (\"" + path + "\") do @echo %~sI" });
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line = in.readLine();
      p.waitFor();
      if (p.exitValue() == 0 && line != null && !line.trim().equals(""))
        return line.trim();
    }
    catch (Exception e) {
      Debug.print("ShortPath: " + e);
    }
    finally {
      if (p != null) {
        try { p.getInputStream().close(); } catch (IOException e) {}
        try { p.getOutputStream().close(); } catch (IOException e) {}
        try { p.getErrorStream().close(); } catch (IOException e) {}
      }
    }
    return fallback;
  }
}
