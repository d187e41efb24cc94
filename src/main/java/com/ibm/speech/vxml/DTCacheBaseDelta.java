package com.ibm.speech.vxml;

import java.io.Serializable;

/**
 * One change to a DTCacheBase, written to its delta file: type 1 puts value under key, type 2
 * removes key.
 */
class DTCacheBaseDelta implements Serializable {
   int type;
   Object key;
   Object value;

   DTCacheBaseDelta(int type, Object key, Object value) {
      this.type = type;
      this.key = key;
      this.value = value;
   }
}
