/*
 * Command-line tool that records the engine-central class names for synthesis and recognition in
 * speech.properties files. main handles the runtime's lib directory first and creates that file if
 * needed. It then handles the user's home directory, where the file is updated only if it already
 * exists. Each file is loaded, the two entries are set, and the whole set is written back.
 */
package com.ibm.speech.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Install {
  public final static String sccsid = "@(#) com/ibm/speech/util/Install.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:06:12 extracted 02/05/31 23:09:58";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  static final String synthPkg     = "com.ibm.speech.synthesis";
  static final String synthCentral = "com.ibm.speech.synthesis.IBMEngineCentral";
  static final String synthServer  = "com.ibm.speech.synthesis.FactoryImpl";
  static final String recoPkg      = "com.ibm.speech.recognition";
  static final String recoCentral  = "com.ibm.speech.recognition.IBMEngineCentral";
  static final String recoServer   = "com.ibm.speech.recognition.FactoryImpl";
  static final String synthKey     = "com.ibm.speech.synthesis.EngineCentral";
  static final String recoKey      = "com.ibm.speech.recognition.EngineCentral";

  private static void doOne( String pathname, boolean force ) {
    File f = new File( pathname );
    // A missing file is skipped unless force is set, in which case it is created from an empty
    // property set.
    if ( !f.exists() && !force ) {
      return;
    }
    try {
      System.out.println( "Registering Acme engines in " + f );
      Properties prop = new Properties();
      // Loading first keeps every other entry already in the file, so only the two engine keys are
      // overwritten.
      if ( f.exists() ) {
        FileInputStream fis = new FileInputStream( f );
        BufferedInputStream bis = new BufferedInputStream( fis );
        try {
          prop.load( bis );
        } finally {
          bis.close();
        }
      }
      prop.put( "com.ibm.speech.synthesis.EngineCentral",
        "com.ibm.speech.synthesis.IBMEngineCentral");
      prop.put( "com.ibm.speech.recognition.EngineCentral",
          "com.ibm.speech.recognition.IBMEngineCentral");
      FileOutputStream fos = new FileOutputStream( f );
      BufferedOutputStream bos = new BufferedOutputStream( fos );
      try {
        prop.save( bos, null );
      } finally {
        bos.close();
      }
    } catch ( IOException e ) {
      e.printStackTrace();
    }
  }

  public static void main( String[] args ) {
    String fn = "speech.properties";
    String fs = File.separator;
    doOne( System.getProperty( "java.home" ) + fs + "lib" + fs + fn, true );
    doOne( System.getProperty( "user.home" ) + fs + fn, false );
  }
}
