/*
 * Holds the Java-side version string that VgCompiler.loadLibraries compares with the native
 * library's version().
 */
package com.ibm.speech.grammar;

class Version
{
	static String version = "030902";
}
