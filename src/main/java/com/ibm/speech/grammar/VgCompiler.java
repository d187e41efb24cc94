package com.ibm.speech.grammar;

import com.ibm.speech.grammar.bgf.BGFData;
import com.ibm.speech.grammar.bgf.Grammar;
import com.ibm.speech.grammar.bgf.StringPoolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Java front end to the native compiler. Each public compile entry first clears the message list.
 */
final class VgCompiler extends Compiler
{
  private static final String NATIVE_COMPILER = "ibmgram";
  
  // Compiler flags used for generating the binary format.
  public static final int BG_FLAG_COMPILE_EQ_ARCS         = 0x0001;   // equalize arcs
  public static final int BG_FLAG_COMPILE_EQ_SENTENCES    = 0x0002;   // equalize sentences
  public static final int BG_FLAG_COMPILE_USE_NULL_ARCS   = 0x0004;   // use NULL arcs to equalize sentences
  public static final int BG_FLAG_COMPILE_ANNOTATION      = 0x0008;   // add annotation to binary format
  public static final int BG_FLAG_COMPILE_TRANSLATION     = 0x0010;   // add translation to binary format
  public static final int BG_FLAG_COMPILE_PERPLEXITY      = 0x0020;   // add word class information required for perplexity computation
  public static final int BG_FLAG_COMPILE_KEEP_TAG        = 0x0040;   // do not strip tag lines when adding translation or generated parse
  public static final int BG_FLAG_COMPILE_ADD_PARSE_TAG   = 0x0080;   // add parse tags for creating parse trees

  // Byte orders reported by nativeOrder().
  static final int BIG_ENDIAN = 0;
  static final int LITTLE_ENDIAN = 1;

  // Natively support the versions control.
  public static native String version();

  // Natively support the debugging.
  public static native void setDebug(boolean f);

  // Natively determine the byte order.
  static native int nativeOrder();

  //
  // Compile an SRGS object model.
  //
  public byte[] compile(Grammar grammar, int flags)
  {
    byte[] bBGF = null;
    ByteArrayOutputStream bos=new ByteArrayOutputStream();

    clearMessages();

    try
    {
      dbg("Start generating BGF data");
      // The byte order comes from the native side, so the data is written little-endian only on a
      // little-endian host.
      int cbData = grammar.write(bos,null, nativeOrder()==LITTLE_ENDIAN);
      dbg("Generated " + cbData + " of BGF data");
    }
    catch(IOException e)
    {
      // A write error becomes a message and a null result; the native compiler is not called.
      addMessage(e.getMessage());
      return null;
    }
    catch(StringPoolException e)
    {
      addMessage(e.getMessage());
      return null;
    }

    // Compile it
    bBGF = compile(bos.toByteArray(),flags);

    // close down, even though we know it's really an array
    try
    {
      // Closing a ByteArrayOutputStream has no effect, so the ignored exception cannot lose data.
      bos.close();
    }
    catch(java.io.IOException e)
    {
    }

    return bBGF;
  }

  // 
  // Compile the 3 arrays passed in.  Return BGfile as byte array.
  //
  public byte[] compileTrio(BGFData.trio arr, int flags)
  {
    byte[] bBGF = null;

    clearMessages();
    Vector vMessages = null;

    // Synchronize the native compile.
    synchronized (this)
    {
      // The native call is made while holding this instance's lock.
      bBGF = ncompileTrio(arr,flags);
    }

    return bBGF;
  }

  // Actually do compile.
  private native byte[] ncompileTrio(BGFData.trio arr, int flags);

  // Compile the contents of three arrays
  public byte[] compile3(int[] s, int[] t, byte[] w, int flags)
  {
    clearMessages();

    return ncompile3(s, t, w, flags);
  }

  // Actually do the compile of three arrays.
  private native byte[] ncompile3(int[] s, int[] t, byte[] w, int flags);

  // Actually do the compile.
  public byte[] compile(byte[] bg, int flags)
  {
    clearMessages();

    return ncompile(bg, flags);
  }
  public native byte[] ncompile(byte[] bg, int flags);

  //
  // Messaging.
  //
  Vector _vMessages = new Vector();
  int cpp_this;

  public String[] getMessages()
  {
    int c = _vMessages.size();
    String[] asz;

    // With no messages this returns null, not an empty array.
    if (0==c)
      return null;
    asz = new String[c];
    _vMessages.copyInto(asz);
    return asz;
  }
  private void clearMessages()
  {
    dbg("Cleared messages.");
    _vMessages = new Vector();
  }
  private void addMessage(String s)
  {
    _vMessages.addElement(s);
  }
  private void setMessages(String s)
  {
    // Native text is split into one message per line; StringTokenizer drops empty lines.
    StringTokenizer st = new StringTokenizer(s, "\n");

    while(st.hasMoreTokens())
    {
      addMessage(st.nextToken());
    }
  }

  // Load the native library and create a compiler.
  static Compiler make()
  {
    // The library must be loaded before construction, because the constructor calls native init().
    loadLibraries();
    return new VgCompiler();
  }

  VgCompiler()
  {
    init();
  }

  public native void init();

  private static boolean fLoaded = false;

  static void loadLibraries()
  {
    // fLoaded is set before the version check, so the check runs at most once per class load.
    if (!fLoaded)
    {
      System.loadLibrary(NATIVE_COMPILER);
      fLoaded = true;
      dbg("Java version is " + Version.version);
      dbg("C++  version is " + version());
      if (!version().equals(Version.version))
      {
        throw new RuntimeException("Java version " + Version.version
            + ", DLL version " + version());
      }
      // Native debugging is enabled by the mere presence of this property, whatever its value.
      setDebug(System.getProperty("com.ibm.speech.grammar.debug") != null);
    }
  }

  //*********************************************
  // Debugging stuff
  //*********************************************
  static void dbgC(String msg) { dbg(".C", msg); }
  static void dbg(String msg) { dbg("", msg); }
  static void dbg(String pfx, String msg)
  {
    IBMCompilerService.dbg(".VgCompiler" + pfx, msg);
  }
}
