/*
 * Holds the release version string for the speech synthesis package.
 */
package com.ibm.speech.synthesis;

class Version
{
  static String version = "1.0.0.17";
}
