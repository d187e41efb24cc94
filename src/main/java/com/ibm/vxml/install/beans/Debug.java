package com.ibm.vxml.install.beans;

/**
 * Debug output of the installer beans.
 */
public class Debug {
  public static void print(String msg)
  {
    System.err.println("Debug: " + msg);
  }
}
