/*
 * Collects the grammar compiler and decoder settings into one Properties object that is layered
 * over defaults. The defaults come from a classpath "compiler.properties" file merged with the JVM
 * system properties, or from the system properties alone if the file is absent or fails to load.
 * The constructor then seeds fixed fallback values, but only for keys that none of the layers
 * supplies. Callers read values through the typed getters, getCompilerFlags packs the boolean
 * compiler settings into the VgCompiler bit mask, and enumerate lists the relevant keys.
 */
package com.ibm.speech.grammar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

class IBMCompilerConfig
{
  private Properties properties;

  private static final String PROPERTIES = "compiler.properties";

  IBMCompilerConfig()
  {
    // Load properties file.
    Properties sysProps = null;
    InputStream inStream = ClassLoader.getSystemResourceAsStream(PROPERTIES);
    if (inStream != null)
    {
      try
      {
        sysProps = new Properties();
        // Loading the file first and then calling putAll means a system property overrides any
        // file entry with the same key.
        sysProps.load(inStream);
        // Merge system properties
        sysProps.putAll(System.getProperties());
      }
      catch (Exception e)
      {
        // A failure part-way through the load drops everything read from the file and falls back
        // to the plain system properties.
        sysProps = System.getProperties();
      }
      finally
      {
        try
        {
          inStream.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    else
      sysProps = System.getProperties();

    // Create properties with defaults
    properties = new Properties(sysProps);
    // init must run after the default layer is attached, so that keys already set by the file or
    // the system properties are kept and only missing keys are seeded.
    init();
  }

  void init()
  {
    init("compiler.equalizeArcs", "false");
    init("compiler.equalizeSentences", "false");
    init("compiler.useNullArcs", "false");
    init("compiler.useAnnotations", "false");
    init("compiler.useTranslations", "false");
    init("compiler.perplexity", "false");
    init("compiler.keepTags", "false");
    init("compiler.addParseTags", "false");
    init("IBMCompilerService.addOptionsToStream", "false");
    init("IBMCompilerService.autoUseTags", "true");

    init("decoder.phraseHalt", "false");
    init("decoder.phraseNoHalt", "false");
    init("decoder.phraseAllowSilences", "false");
    init("decoder.phraseShowSilences", "false");
    init("decoder.phraseNoSilences", "false");
    init("decoder.phraseSilences", "false");
    init("decoder.phraseAllowInsertions", "false");
    init("decoder.phraseShowInsertions", "false");
    init("decoder.phraseNoInsertions", "false");
    init("decoder.phraseInsertions", "false");
    init("decoder.phraseNormalize", "false");
    init("decoder.phraseDontNormalize", "false");
    init("decoder.phraseConstProbabilities", "false");
  }

  void set(String key, String value)
  {
    // Writes only to the top layer, so the value shadows the file and system defaults without
    // changing them.
    properties.setProperty(key, value);
  }

  // Enumerate properties
  Enumeration enumerate()
  {
    Vector items = new Vector();
    // propertyNames also returns keys from the default layer, so file and system entries with a
    // matching prefix are listed too.
    for (Enumeration enumeration = properties.propertyNames(); enumeration
        .hasMoreElements();)
    {
      String key = (String) enumeration.nextElement();
      if ((key.startsWith("compiler.")) || (key.startsWith("decoder."))
          || (key.startsWith("CompilerService."))
          || (key.startsWith("IBMCompilerService."))
          || (key.startsWith("com.ibm.speech.grammar.")))
      {
        items.addElement(key);
      }
    }
    Collections.sort(items);
    return items.elements();
  }

  // Initialize the property if not set.
  void init(String key, String dflt)
  {
    // A key counts as set if any layer holds it, even with the value "false", so init never
    // overwrites it.
    if (null == getString(key))
      set(key, dflt);
  }

  // Return the property as int flags for the compiler
  int getCompilerFlags()
  {
    int flags = 0;

    // Each true setting ORs in its own bit; for example, equalizeArcs and keepTags both true give
    // 0x0001 | 0x0040 = 0x0041.
    if (getBoolean("compiler.equalizeArcs"))
      flags |= VgCompiler.BG_FLAG_COMPILE_EQ_ARCS;

    if (getBoolean("compiler.equalizeSentences"))
      flags |= VgCompiler.BG_FLAG_COMPILE_EQ_SENTENCES;

    if (getBoolean("compiler.useNullArcs"))
      flags |= VgCompiler.BG_FLAG_COMPILE_USE_NULL_ARCS;

    if (getBoolean("compiler.useAnnotations"))
      flags |= VgCompiler.BG_FLAG_COMPILE_ANNOTATION;

    if (getBoolean("compiler.useTranslations"))
      flags |= VgCompiler.BG_FLAG_COMPILE_TRANSLATION;

    if (getBoolean("compiler.perplexity"))
      flags |= VgCompiler.BG_FLAG_COMPILE_PERPLEXITY;

    if (getBoolean("compiler.keepTags"))
      flags |= VgCompiler.BG_FLAG_COMPILE_KEEP_TAG;

    if (getBoolean("compiler.addParseTags"))
      flags |= VgCompiler.BG_FLAG_COMPILE_ADD_PARSE_TAG;

    return flags;
  }

  // Return the property as int flags for the decoder
  int getDecoderFlags()
  {
    int flags = 0;
    return flags;
  }

  // Return the property as a string.
  String getString(String key, String dflt)
  {
    String val = properties.getProperty(key);
    return val == null ? dflt : val;
  }

  // Return the property as a string.
  String getString(String key)
  {
    return getString(key, null);
  }

  // Return the property as boolean.
  boolean getBoolean(String key, boolean dflt)
  {
    String val = properties.getProperty(key);
    // Any value other than a case-insensitive "true", such as "yes" or "1", yields false; dflt is
    // used only when the key is absent.
    return val == null ? dflt : val.equalsIgnoreCase("true");
  }

  // Return the property as boolean.
  boolean getBoolean(String key)
  {
    return getBoolean(key, false);
  }

  // Return whether the property equals the value.
  // If value is null, return whether the property is set.
  boolean getBoolean(String key, String value)
  {
    String val = getString(key);
    // With a null value this reports only whether the key exists in any layer.
    if (value == null)
      return val != null;
    else
      return value.equals(val);
  }

  // Return the property as int.
  int getInt(String key, int dflt)
  {
    String val = properties.getProperty(key);
    // Integer.parseInt throws NumberFormatException for a non-numeric value, and dflt does not
    // cover that case.
    return val == null ? dflt : Integer.parseInt(val);
  }
}
