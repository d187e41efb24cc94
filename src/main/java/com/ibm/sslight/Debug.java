package com.ibm.sslight;

/**
 * Debugging output.
 */
final class Debug
{
  // Prints a label, then the bytes in hex.
  static void printBytes(String tag, byte[] b)
  {
    Util.printBytes(tag, b, 0, b.length);
  }
}
