package com.ibm.sslight;

/**
 * A supplier of key ring data: the key rings in the 7-bit ASCII form that
 * SSLContext.importKeyRings(String, String) reads.
 */
public interface SSLightKeyRing
{
  String getKeyRingData();
}
