package com.ibm.speech.util;

import java.util.Vector;

/**
 * Example words for the IPA symbols of US English that the synthesizer converts, as the IPA
 * editor lays them out: ten to a column, vowels first, then consonants. In each example the
 * capital letters spell the sound. A null entry leaves a cell of the grid empty.
 */
public class Table {

  public static class Example {
    public String example;
    public String ipa;

    Example(String example, String ipa) {
      this.example = example;
      this.ipa = ipa;
    }
  }

  private static final String[] EXAMPLES = {
    // vowels
    "bEAt", "i", "bIt", "\u026a", "bAIt", "e", "bEt", "\u025b", "bAt", "\u00e6",
    "fAther", "\u0251", "bOUGHt", "\u0254", "bOAt", "o", "bOOk", "\u028a", "bOOt", "u",
    "bUt", "\u028c", "About", "\u0259", "bIRd", "\u025d", "bIte", "a\u026a", "bOUt", "a\u028a",
    "bOY", "\u0254\u026a", null, null, null, null, null, null, null, null,
    // consonants
    "Pit", "p", "Bit", "b", "Tip", "t", "Dip", "d", "Kit", "k",
    "Get", "\u0261", "Fat", "f", "Vat", "v", "THin", "\u03b8", "THis", "\u00f0",
    "Sip", "s", "Zip", "z", "SHip", "\u0283", "meaSure", "\u0292", "Hat", "h",
    "CHip", "t\u0283", "Jump", "d\u0292", "Map", "m", "Nap", "n", "siNG", "\u014b",
    "Lip", "l", "Rip", "\u0279", "Wit", "w", "Yes", "j",
  };

  public static Vector getExamples() {
    Vector v = new Vector();
    for (int i = 0; i < EXAMPLES.length; i += 2) {
      v.addElement(EXAMPLES[i] == null ? null : new Example(EXAMPLES[i], EXAMPLES[i + 1]));
    }
    return v;
  }
}
