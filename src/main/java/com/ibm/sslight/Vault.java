/*
 * Holds key rings (CA and site certificates, private-key entries, shared and peer secrets, and
 * certificate requests), each with a parallel alias list, and converts them to and from a tagged
 * binary format. load walks that format one tag at a time. It appends each entry that is not a
 * duplicate together with its label, and on the end tag fills in any missing aliases and makes
 * every alias list unique. exportKeyRings writes the same layout back out. When a password is
 * given, mac derives a salted 16-byte secret that keys Util.rc4 for private key parts and produces
 * a 16-byte check value at the end of the data. All non-private instance methods are synchronized
 * on the vault, so they share the rings, alias lists and label counter under one lock.
 */
package com.ibm.sslight;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Stack;
import java.util.Vector;

class Vault {

    static
    final String JSKREL     = new String( "src/com/ibm/sslight/src/Vault.java, Java_SSL.SSLight, jsk4c, jsk4c000615" );
    static
    final String FILEVER    = new String( "1.11" );
    static
    final String BUILDDATE  = new String( "00/07/10 07:22:50" );

    /**
     * When true, load prints the stack trace of any failure, and a message before it throws the
     * invalid key ring error.
     */
    boolean debug = true;
    /**
     * Inner (Pad1) and outer (Pad2) 48-byte pads used by mac. The static block fills them with
     * 0x36 and 0x5c.
     */
    private static final byte[] Pad1 = new byte[48];
    private static final byte[] Pad2 = new byte[48];

    /**
     * Each type code is both the tag byte that starts an entry in the serialized form and, for
     * codes 0 to 4, the index into ring. CERT_REQUEST entries are kept apart in requests.
     */
    static final int CA                 = 0;
    static final int SITE               = 1;
    static final int PRIVATE            = 2;
    static final int SECRET             = 3;
    static final int PEER_SECRET        = 4;
    static final int CERT_REQUEST       = 5;
    static final int NEW_CA             = 7;    // 0X07
    static final int NEW_SITE           = 8;    // 0X08
    static final int NEW_PRIVATE        = 9;    // 0X09
    static final int NEW_SECRET         = 10;   // 0X0A
    static final int NEW_PEER_SECRET    = 11;   // 0X0B
    /**
     * Tag that opens a label record: this byte, a 2-byte length, then the UTF-8 label bytes (see
     * readAlias and writeLabel).
     */
    static final int LABEL              = 12;   // 0X0C // label follows
    static final int CERT_REQUEST_DATA  = 13;   // 0X0D

    /**
     * Five rings indexed by type. CA and SITE hold SSLCert objects. PRIVATE holds Object[2] of
     * {SSLCert[] chain, BigInteger[] key parts}. SECRET and PEER_SECRET hold Object[3] of {id
     * bytes, secret bytes, Long expiry}.
     */
    private Vector[] ring;
    /**
     * Certificate requests, each an Object[2] of {SSLCert, BigInteger[] key parts}.
     */
    private Vector requests     = new Vector();
    /**
     * Alias lists kept parallel to their rings: element i names entry i. load, setKeyRing and
     * exportKeyRings all rely on the two lists having matching indexes.
     */
    private Vector certAliases  = new Vector();
    private Vector siteAliases  = new Vector();
    private Vector privateAliases = new Vector();
    private Vector secretAliases = new Vector();
    private Vector peerAliases  = new Vector();
    private Vector requestAliases = new Vector();
    /**
     * Per-vault counter for generated labels. It is never reset, so suffixes keep growing across
     * ensureUnique calls.
     */
    private int uniqueLabelNumber;
    private boolean labelRead;

    static {
      // Fills all 48 bytes of both pads. The do-while is safe because the array length is fixed
      // and nonzero.
      int i = 0;
      do {
        Pad1[i] = 0x36;
        Pad2[i] = 0x5c;
      } while (++i < 48);
    }
    // create empty ring vector array
    Vault() {
        // One empty Vector per type code 0 to 4, so ring[type] is never null after construction.
        ring = new Vector[5];
        for (int i = 0; i < ring.length; i++) ring[i] = new Vector();
    }

    /**
     * Returns a shallow clone, so callers may add or remove elements without changing the vault,
     * but the entry objects themselves are shared. An unknown type throws SSLException.
     */
    synchronized Vector getKeyRing( int type ) throws SSLException {
        switch( type ) {
            case CA:             return (Vector)(ring[CA].clone());
            case SITE:           return (Vector)(ring[SITE].clone());
            case PRIVATE:        return (Vector)(ring[PRIVATE].clone());
            case SECRET:         return (Vector)(ring[SECRET].clone());
            case PEER_SECRET:    return (Vector)(ring[PEER_SECRET].clone());
            case CERT_REQUEST:   return (Vector)requests.clone();
            default: throw new SSLException();
        }
    }

    /**
     * Shallow clone of the alias list for the type, parallel to the list getKeyRing returns for
     * that type.
     */
    synchronized Vector getAliases( int type ) throws SSLException {
        switch( type ) {
            case CA:             return (Vector)(certAliases.clone());
            case SITE:           return (Vector)(siteAliases.clone());
            case PRIVATE:        return (Vector)(privateAliases.clone());
            case SECRET:         return (Vector)(secretAliases.clone());
            case PEER_SECRET:    return (Vector)(peerAliases.clone());
            case CERT_REQUEST:   return (Vector)(requestAliases.clone());
            default: throw new SSLException();
        }
    }

    /**
     * Replaces one ring with a clone of keyRing. Supplied aliases must match the ring's size. A
     * null aliases argument makes aliases from the entries, and ensureUnique then resolves any
     * clashes. Because makeAliases runs before the type switch, an unknown type still reaches the
     * default branch and throws.
     */
    synchronized
    void setKeyRing(int type, Vector keyRing, Vector aliases)
                  throws SSLException {

        if (keyRing == null ||
            (aliases != null && keyRing.size() != aliases.size())) {

            throw new SSLException();
        }
        if (aliases == null) {
            aliases = new Vector();
            makeAliases(keyRing, aliases, type);
        }
        keyRing = (Vector)keyRing.clone();
        aliases = ensureUnique(aliases, type);
        switch (type) {
            case CA:        ring[CA] = keyRing; certAliases = aliases; break;
            case SITE:      ring[SITE] = keyRing; siteAliases = aliases; break;
            case PRIVATE:   ring[PRIVATE] = keyRing; privateAliases = aliases; break;
            case SECRET:    ring[SECRET] = keyRing; secretAliases = aliases; break;
            case PEER_SECRET: ring[PEER_SECRET] = keyRing; peerAliases = aliases;break;
            case CERT_REQUEST: requests = keyRing; requestAliases = aliases;
                                                                      break;
            default: throw new SSLException();
        }
    }

    // ensure unique labels for key ring aliases
    private
    Vector ensureUnique(Vector aliases, int type) {

        // Works on a copy. Labels are taken from the end, and each is checked against both the
        // remaining ones and those already accepted. The stack then restores the original order.
        // Example with counter 0: ["a","a"] has last "a" clash with the remaining "a", so it
        // becomes "a(1)". The first "a" then stays, giving ["a","a(1)"].
        aliases = (Vector)aliases.clone();
        Stack buffer = new Stack();
        String label = null;
        while (!aliases.isEmpty()) {
            label = (String)aliases.elementAt(aliases.size() - 1);
            aliases.removeElementAt(aliases.size() - 1);
            // A null label becomes the next counter value, such as "3".
            if (label == null) label = String.valueOf(++uniqueLabelNumber);
            // Appending "(n)" may still clash, so the loop repeats with a fresh counter value
            // until the label is unique.
            while (buffer.contains(label) || aliases.contains(label)) {
                label = new StringBuffer(String.valueOf(label)).append("(").
                            append(++uniqueLabelNumber).append(")").toString();
            }
            buffer.push(label);
        }
        while (!buffer.empty()) aliases.addElement(buffer.pop());
        return aliases;
    }

    private
    void makeAliases(Vector keyRing, Vector aliases, int type)
                     throws SSLException {

        SSLCert[] chain = null;
        SSLCert cert = null;
        String alias = "";
        // Starts at the current alias count, so existing aliases are kept and only entries without
        // one get a generated alias. This keeps the two lists the same length.
        for (int i = aliases.size(); i < keyRing.size(); i++) {
            chain = null;
            cert = null;
            alias = "";
            switch (type) {
                case CA: // fall through
                // CA and SITE entries are bare certificates, and their alias comes from
                // getNameComponent(1, 3) at the end of the loop.
                case SITE:   cert = (SSLCert)keyRing.elementAt(i); break;
                // A private entry is named after the first certificate of its chain, or gets an
                // empty alias when the chain is null.
                case PRIVATE:   chain = (SSLCert[])
                                        ((Object[])keyRing.elementAt(i))[0];
                                cert = (chain == null) ? null : chain[0];
                                break;
                case SECRET: // fall through
                case PEER_SECRET:
                                // A secret is named by its id bytes, decoded as ISO 8859-1 so each
                                // byte maps to one character. The platform default charset is the
                                // fallback.
                                byte[] data = (byte[])
                                              ((Object[])keyRing.elementAt(i))[0];
                                try { alias = new String(data, "8859_1"); }
                                catch (java.io.UnsupportedEncodingException e) {
                                    alias = new String(data);
                                }
                                break;
                case CERT_REQUEST: cert = (SSLCert)
                                          ((Object[])keyRing.elementAt(i))[0];
                                   break;
                default: break;
            }
            // Types with no certificate keep "" here, or the decoded id for secrets. ensureUnique
            // later turns an empty or null alias into a distinct one.
            if (cert != null) alias = cert.getNameComponent(1, 3);
            aliases.addElement(alias);
        }
    }

    // -----------------------------
    // encrypt/decrypt/MAC functions
    // -----------------------------

    // mac - keyed hash over secret, inner/outer pads and data
    static
    void mac(byte[] secret, int soff, byte[] data, int off, int len, byte[] to,
             int pos) {

         // The layout is 16 key bytes at offset 0, 48 pad bytes at 16 and data from 64. The buffer
         // is at least 80 bytes so the second pass fits. When len is below 16, the inner digest
         // also covers the zero bytes up to offset 80.
         byte[] b = new byte[64 + ((len < 16) ? 16 : len)];
         System.arraycopy( secret, soff, b,  0, 16 );
         System.arraycopy( Pad1,   0,    b, 16, 48 );
         System.arraycopy( data, off,    b, 64, len );
         // Inner pass: the digest of key, Pad1 and data is written over offset 64. That leaves
         // key, pad and a 16-byte digest at bytes 0 to 79 once the pad is swapped.
         Util.md5( null, b, 0, b.length, b, 64 );

         System.arraycopy( Pad2, 0, b, 16, 48 );
         // Outer pass over key, Pad2 and the inner digest (80 bytes) writes the 16-byte result to
         // to[pos].
         Util.md5( null, b, 0, 80, to, pos );
    }

    private static
    byte[] secret(String text, byte[] salt, int off, boolean mode) {

        int length;

        // A null or empty password yields null, which callers read as "no protection".
        if (text == null || (length = text.length()) <= 0) return null;
        // In export mode, a fresh random 16-byte salt is written to salt[off]. In import mode, the
        // salt already stored in the data is read there.
        if (mode == true) Util.random(salt, off, 16);
        byte[] b;
        byte[] sec = new byte[16];
        // The char count is used as the byte count below, which matches because ISO 8859-1 encodes
        // each char as one byte.
        try { b = text.getBytes("8859_1"); } catch (Exception e) {
            System.out.println(
                    "com.ibm.sslight.Vault: WARNING - character set 8859_1 " +
                    "not supported");
            b = text.getBytes();
        }
        // The salt acts as the key and the password bytes as the data, giving a 16-byte secret.
        mac(salt, off, b, 0, length, sec, 0);
        return sec;
    }

    private
    int readAlias(byte[] data, int off, Vector aliasContainer)
                   throws SSLException {

        // Expects a label record at off. Example: bytes 0x0C 0x00 0x02 'a' 'b' append "ab" and
        // return 5, the number of bytes to advance.
        if (data[off] != LABEL) throw new SSLException();

        byte[] labelBytes = new byte[Util.msbf(data, off + 1, 2)];
        System.arraycopy(data, off + 3, labelBytes, 0, labelBytes.length);

        String label = null;
        try { label = new String(labelBytes, "UTF8"); }
        catch (java.io.UnsupportedEncodingException e) { throw new SSLException(); }

        aliasContainer.addElement(label);

        return 3 + labelBytes.length;
    }

    // import key ring
    synchronized
    boolean importKeyRings(byte[] data, int off, int len, String passwd)
            throws SSLException {

        // Full import: CA, site and private entries are all accepted.
        return load(data, off, len, passwd, true, true, true);
    }

    // import site certificates
    //    assumes site certificates are minimally encoded in 7bit Ascii
    synchronized
    boolean importSiteCertificates(String ascii)
                   throws SSLException {

        // The empty string returns early, before xform7bitTo8bit's do-while would write into a
        // zero-length array.
        if (ascii.length() == 0) return true;
        byte[] data = xform7bitTo8bit(ascii);

        // Only SITE entries are kept. loadPrivate is false, so CA, private, secret and request
        // entries are parsed but not added.
        return load(data, 0, data.length, null, false, true, false);
    }

    // import CA certificates
    //    assumes CA certificates are minimally encoded in 7bit Ascii
    synchronized
    boolean importCACertificates(String ascii)
                   throws SSLException {

        if (ascii.length() == 0) return true;
        byte[] data = xform7bitTo8bit(ascii);

        // Only CA entries are kept, for the same reason as in importSiteCertificates.
        return load(data, 0, data.length, null, true, false, false);
    }

    // load key rings; an unknown entry tag makes the key ring invalid
    private
    boolean load(byte[] data, int off, int len, String passwd, boolean loadCA,
                 boolean loadSite, boolean loadPrivate)
                 throws SSLException {

        // Layout: an optional 0xFE marker (labelled format), an optional 0xFF marker followed by a
        // 16-byte salt, tagged entries, a 0xFF end tag, and a 16-byte check value when protected.
        if (len == 0) return true;
        boolean newFormat = false;
        byte[] sec = null, key = null;
        int tag;
        Object item;
        try {
            // The marker is dropped from off and len, so the check value below is computed from
            // the 0xFF byte on, the same range exportKeyRings covers.
            if (data[off] == (byte)0xFE) { newFormat = true; off++; len--; }
            if (data[off] == (byte)0xFF) { // password protected
              if (loadPrivate) {
                byte[] salt = new byte[16];
                // The salt sits right after the 0xFF byte. A missing password on protected data
                // returns false instead of throwing.
                if ((sec = secret(passwd, data, off + 1, false)) == null) {
                    return false;
                }
                key = Util.rc4Key( sec, 0, 16 );
                byte[] sig = new byte[16];
                // The trailing 16 bytes are the stored check value. It is compared with a fresh
                // mac over everything before it. A mismatch throws with int1 4, which
                // importKeyRings(String, String) rewrites.
                len -= 16;
                mac( sec, 0, data, off, len, sig, 0 );

                if (!Util.cmp(sig, 0, data, off + len, 16)) {
                    throw new SSLException(SSLException.INTERFACEERROR, SSLException.INVALIDPARAMETER, 4);
                }
              }
              // Skips the 0xFF byte and the salt. When loadPrivate is false, no key is made and
              // the check value stays inside len, but parsing stops at the end tag before reaching
              // it.
              off += 17; len -= 17;
            }
            // From here len is the absolute end index in data, not a count.
            len += off;
            // Each byte read as a tag is masked to 0 to 255, so the end tag compares as 255.
            do { tag = data[off++] & 0xFF;
                if (tag == CERT_REQUEST) { // creq
                    // In the labelled format the alias is appended first. If the entry is later
                    // rejected, the alias is removed again at the bottom of the loop.
                    if (newFormat) off += readAlias(data, off, requestAliases);
                    Object[] entry = new Object[2];
                    byte[] rawcert = new byte[Util.msbf(data, off, 2)];
                    System.arraycopy(data, off + 2, rawcert, 0, rawcert.length);
                    off += 2 + rawcert.length;
                    SSLCert cert = new SSLCert(rawcert);
                    entry[0] = cert;
                    // A count byte, then that many parts, each with a 2-byte big-endian length. A
                    // length of 0 leaves the part null.
                    byte[][] parts = new byte[data[off++]][];
                    int i, j;
                    for (i = 0; i < parts.length; i++) {
                        if ((j = Util.msbf(data, off, 2)) != 0) {
                            parts[i] = new byte[j];
                            System.arraycopy(data, off + 2, parts[i], 0, j);
                            if (key != null) {
                                // Undoes the export step: decrypt, then XOR the first byte with
                                // the last byte, which the export step left unchanged. Parts are
                                // decrypted in file order, the order exportKeyRings encrypted
                                // them.
                                Util.rc4(key, parts[i], 0, j, parts[i], 0);
                                parts[i][0] ^= parts[i][j - 1];
                            }
                        }
                        off += 2 + j;
                    }
                    // A null first part means export left out the parts that the certificate's
                    // public key can rebuild, so they are recovered here.
                    if (key != null && parts[0] == null) {
                        byte[][] pk = cert.key();
                        if (cert.alg != 1) {
                            for (i = 0; i < 3; i++) parts[i] = pk[i];
                        } else {
                            // parts[2], taken from pk[1], acts as the exponent e, and parts[3] and
                            // parts[4] as primes p and q. Example: p=5, q=11, e=3 gives (4*10)=40
                            // and d=27, since 3*27=81=2*40+1.
                            parts[0] = pk[0]; parts[2] = pk[1];
                            if (parts[2]==null||parts[3]==null||parts[4]==null){
                                throw new SSLException();
                            }
                            BigInteger bi_p = new BigInteger(parts[3]);
                            BigInteger bi_q = new BigInteger(parts[4]);
                            BigInteger bi_1 = new BigInteger("1");
                            BigInteger bi_e = new BigInteger(parts[2]);
                            parts[1] = bi_e.modInverse(
                                            bi_p.subtract(bi_1).multiply(
                                            bi_q.subtract(bi_1))).toByteArray();
                        }
                    }
                    entry[1] = toBigIntegerArray(parts);
                    item = entry;
                } else if (tag == CA || tag == SITE) { // cas, sit
                    if (newFormat) off += readAlias(data, off, (tag == CA) ?
                                                    certAliases : siteAliases);
                    // A certificate record is a 2-byte length followed by that many encoded
                    // certificate bytes.
                    int j = Util.msbf(data, off, 2);
                    off += 2;
                    byte[] b = new byte[j];
                    System.arraycopy(data, off, b, 0, j);
                    SSLCert cert = new SSLCert(b);
                    off += j;
                    item = cert;
                } else if (tag == SECRET || tag == PEER_SECRET) {
                    Vector aliases = (tag == SECRET) ?
                                     secretAliases : peerAliases;
                    // ring always has 5 slots here, so in the labelled format the alias is always
                    // read.
                    if (newFormat && ring.length > 4) {
                        off += readAlias(data, off, aliases);
                    }
                    Object[] entry = new Object[3];
                    int i, j;
                    // Three length-prefixed fields: the id, the secret (decrypted without the XOR
                    // step) and an optional 8-byte expiry in milliseconds. Other expiry lengths
                    // are skipped.
                    for (i = 0; i < 3; i++) {
                        j = Util.msbf(data, off, 2); off += 2;
                        if (i < 2) {
                            byte[] b = new byte[j];
                            System.arraycopy(data, off, b, 0, j);
                            if (i == 1 && key != null) {
                                Util.rc4(key, b, 0, j, b, 0);
                            }
                            entry[i] = b;
                        } else if (j == 8) {
                            Long date = new Long(Util.msbf(data, off, 8));
                            // Only a future expiry is kept. An expired or absent one leaves
                            // entry[2] null.
                            if (date > System.currentTimeMillis()) {
                                entry[2] = date;
                            }
                        }
                        off += j;
                    }
                    // An entry without a live expiry is dropped. Its alias is removed so the alias
                    // list stays parallel, and continue goes straight to the loop test.
                    if (ring.length < 4 || entry[2] == null) {
                        if (newFormat && ring.length > 4) {
                            aliases.removeElementAt(aliases.size() - 1);
                        }
                        continue;
                    }
                    item = entry;
                } else if (tag == PRIVATE) {  // pks
                    if (newFormat) off += readAlias(data, off, privateAliases);
                    int j;
                    Object[] entry = new Object[2];
                    SSLCert[] chain = null;
                    SSLCert cert = null;
                    byte[][] parts;
                    // Pass 0 reads the certificate chain, and pass 1 reads the key parts, which
                    // are decrypted only in this pass.
                    for (int k = 0; k < 2; k++) {
                        parts = new byte[data[off++]][];
                        for (int i = 0; i < parts.length; i++) {
                            j = Util.msbf(data, off, 2);
                            if (j != 0) {
                                parts[i] = new byte[j];
                                System.arraycopy(data, off + 2, parts[i], 0, j);
                                if (k == 1 && key != null) {
                                    Util.rc4(key, parts[i], 0, j, parts[i], 0);
                                    parts[i][0] ^= parts[i][j - 1];
                                }
                            }
                            off += 2 + j;
                        }
                        if (k == 0) {
                                chain = new SSLCert[parts.length];
                                for (int i = 0; i < chain.length; i++) {
                                    chain[i] = new SSLCert(parts[i]);
                                }
                                // The first chain certificate supplies the public key for
                                // rebuilding parts and is the one compared in the duplicate check.
                                cert = chain[0];
                                entry[0] = chain;
                        } else {
                            if (key != null && parts[0] == null ) {
                                byte[][] pk = cert.key();
                                if (cert.alg != 1) {
                                    for (int i = 0; i < 3; i++) parts[i] = pk[i];
                                } else { // compute 'd' component of private key
                                    // As with requests, the private exponent is rebuilt as e^-1
                                    // mod (p-1)(q-1) from parts 2, 3 and 4.
                                    parts[0] = pk[0]; parts[2] = pk[1];
                                    if (parts[2]==null||parts[3]==null||parts[4]==null){
                                        throw new SSLException();
                                    }
                                    BigInteger bi_p = new BigInteger(parts[3]);
                                    BigInteger bi_q = new BigInteger(parts[4]);
                                    BigInteger bi_1 = new BigInteger("1");
                                    BigInteger bi_e = new BigInteger(parts[2]);
                                    parts[1] = bi_e.modInverse(
                                                 bi_p.subtract(bi_1).multiply(
                                                 bi_q.subtract(bi_1))).
                                                 toByteArray();
                                }
                            }
                            entry[1] = toBigIntegerArray(parts);
                        }
                    }
                    item = entry;

                } else if (tag == 255) { // end of key rings
                    // The unlabelled format carries no aliases, so they are generated for every
                    // ring entry that lacks one.
                    if (!newFormat) {
                        makeAliases(ring[CA], certAliases, CA);
                        makeAliases(ring[SITE], siteAliases, SITE);
                        makeAliases(ring[PRIVATE], privateAliases, PRIVATE);
                        makeAliases(ring[SECRET], secretAliases, SECRET);
                        makeAliases(ring[PEER_SECRET], peerAliases, PEER_SECRET);
                        makeAliases(requests, requestAliases, CERT_REQUEST);
                    }
                    // Every alias list is made unique, both after labelled input and after
                    // generation.
                    certAliases = ensureUnique(certAliases, CA);
                    siteAliases = ensureUnique(siteAliases, SITE);
                    privateAliases = ensureUnique(privateAliases, PRIVATE);
                    secretAliases = ensureUnique(secretAliases, SECRET);
                    peerAliases = ensureUnique(peerAliases, PEER_SECRET);
                    requestAliases = ensureUnique(requestAliases, CERT_REQUEST);
                    return true;
                } else { break; }

                Vector curAliases = null;
                Vector curRing    = null;

                if( tag == CERT_REQUEST ) {
                    if( requests == null ) requests = new Vector();
                    curRing = requests;
                } else {
                    if( ring[ tag ] == null ) ring[ tag ] = new Vector();
                    curRing = ring[ tag ];
                }

                // SECRET and PEER_SECRET entries fall through to the label check only; the
                // duplicate scan below never matches them, so they are always appended.
                if( tag == CA )           curAliases = certAliases;
                else if( tag == SITE )    curAliases = siteAliases;
                else if( tag == PRIVATE ) curAliases = privateAliases;
                else if( tag == SECRET )  curAliases = secretAliases;
                else if( tag == PEER_SECRET ) curAliases = peerAliases;
                else if( tag == CERT_REQUEST ) curAliases = requestAliases;
                else                      throw new SSLException();

                String curAlias = null;
                // In the labelled format, the entry's alias is the one readAlias just appended at
                // the end of the list.
                if( newFormat )
                    curAlias = (String) curAliases.elementAt( curAliases.size() - 1 );

                int i, j;
                // Looks for an entry with an equal certificate (the first chain certificate for
                // PRIVATE) and, in the labelled format, an equal alias. For PRIVATE and requests
                // this alias is the label at the same index.
                for (i = 0; i < (j = curRing.size()); i++) {
                    Object obj = curRing.elementAt(i);
                    if (tag == PRIVATE) {
                        if (((SSLCert[])((Object[])obj)[0])[0].
                             equals(((SSLCert[])((Object[])item)[0])[0]) &&
                            (!newFormat ||
                             curAliases.elementAt(i).equals(curAlias)))
                                break;
                    } else if (tag == CERT_REQUEST) {
                        if ( ((SSLCert)((Object[])obj)[0]).equals( (SSLCert)((Object[])item)[0]) &&
                            (!newFormat ||
                             curAliases.elementAt(i).equals(curAlias)))
                                break;
                    } else if (tag < PRIVATE &&
                               ((SSLCert)obj).equals((SSLCert)item) &&
                               (!newFormat ||
                                curAliases.elementAt(i).equals(curAlias)))
                                     break;
                }
                // i == j means no duplicate was found. CA needs loadCA and SITE needs loadSite,
                // but loadPrivate alone admits any tag, so a full import keeps every kind.
                if (i == j && ((tag == CA && loadCA) ||
                               (tag == SITE && loadSite) ||
                                loadPrivate)) {
                    curRing.addElement(item);
                } else if (newFormat) {
                    // A rejected entry drops its just-read alias to keep the list parallel to the
                    // ring.
                    curAliases.removeElementAt(curAliases.size() - 1);
                }
            } while (off < len);
        } catch (SSLException e) {
            if (debug) e.printStackTrace();
            throw e;
        } catch (Exception e) { if (debug) e.printStackTrace(); }

        if (debug) System.out.println( "SSLContext: importKeyRings - " +
                                       "invalid key ring" );
        // Reached on an unknown tag, on a parse error, or when the data ends without an end tag.
        // int1 1 marks an invalid ring.
        throw new SSLException(SSLException.INTERFACEERROR, SSLException.INVALIDPARAMETER, 1);
    }

    synchronized
    boolean importKeyRings(String ascii, String passwd) throws SSLException {

        if (ascii.length() == 0) return true;
        byte[] data = xform7bitTo8bit(ascii);
        try {

            return importKeyRings(data, 0, data.length, passwd);

        } catch (SSLException e) {
            // For category 7 and error 1012, int1 4 (the check-value mismatch raised in load)
            // becomes 2, and any other int1 becomes 1.
            if (e.getCategory() == 7 &&
                e.getError()    == 1012 ) {
                    if( e.getInt1() == 4 )
                         e.setInt1( 2 );
                    else e.setInt1( 1 );
            }
            throw e;
        }
    }

    private static
    byte[] xform7bitTo8bit(String ascii) {

        // Every 8 input chars give 7 bytes, since Util.getBits reads 8 bits at a time at bit i*8.
        // For example, 16 chars give 14 bytes. Any leftover bits are dropped by the integer
        // division.
        byte[] data = new byte[ascii.length() * 7/8];
        int i = 0;
        do {
            data[i] = Util.getBits(ascii, i * 8, 8);
        } while (++i < data.length);
        return data;
    }

    // export key rings, password protected when a password is given
    synchronized
    byte[] exportKeyRings(String passwd) throws SSLException {

        byte[] salt, sec, key = null;
        // The first attempt uses an 81920-byte buffer. Each overflow retries with twice the
        // previous size.
        int len = 80 * 1024, pos = 0, i, j;
        // The salt and secret are made once, so every retry writes the same salt. A null or empty
        // password leaves sec null, and the output is then neither encrypted nor checked.
        sec = secret(passwd, salt = new byte[16], 0, true);
        Vector v;
        for (;;) {
        pos = 0;
        try {
            byte[] data = new byte[len];
            int type = 0;
            data[pos++] = (byte)0xFE;
            if (sec != null) {
                // The key is rebuilt on each attempt, so every retry encrypts from the same
                // starting key.
                key = Util.rc4Key(sec, 0, 16);
                data[pos] = (byte)0xFF;
                System.arraycopy(salt, 0, data, pos + 1, 16);
                pos += 17;
            }
            // The size is doubled now, so a later overflow retry allocates the larger buffer.
            len *= 2;
            do {
                // Only types 0 to 4 are scanned, and only PRIVATE, CA and SITE branches write
                // anything. Secrets are not exported.
                if ((v = ring[type]) != null && v.size() > 0) {
                    for (j = 0; j < v.size(); j++) {
                      if (type == PRIVATE) {
                        data[pos++] = (byte)type;
                        if (privateAliases == null || j >= privateAliases.size()){
                            throw new SSLException();
                        }
                        pos += writeLabel((String)privateAliases.elementAt(j), data, pos);
                        SSLCert[] cc = (SSLCert[])((Object[])v.elementAt(j))[0];
                        int k;
                        data[pos++] = (byte)cc.length;
                        for (i = 0; i < cc.length; i++) {
                            Util.msbf(k = cc[i].x509.length, data, pos, 2);
                            System.arraycopy(cc[i].x509, 0, data, pos + 2, k);
                            pos += 2 + k;
                        }
                        byte[][] parts = toByteArrays( (BigInteger[])
                                                       ((Object[])v.elementAt(j))[1] );
                        data[pos++] = (byte)parts.length;
                        for (i = 0; i < parts.length; i++) {

                            // For alg 1, parts 0 and 2 are always written as length 0, and so is
                            // part 1 when there are 8 parts. For other algorithms, only part 3 is
                            // written. load rebuilds the omitted parts from the certificate.
                            k = ((cc[0].alg == 1 &&
                                  (i == 0 || i == 2 ||
                                  (i == 1 && parts.length == 8))) ||
                                 (cc[0].alg != 1 &&
                                   i != 3)) ? 0 : parts[i].length;

                            Util.msbf(k, data, pos, 2);
                            pos += 2;
                            if (k != 0) {
                                System.arraycopy(parts[i], 0, data, pos, k);
                                if (key != null) {
                                    // XOR the first byte with the last, then encrypt in place.
                                    // load reverses this as decrypt, then XOR.
                                    data[pos] ^= data[pos + k - 1];
                                    Util.rc4(key, data, pos, k, data, pos);
                                }
                                pos += k;
                            }
                        }
                      } else if (type < PRIVATE) {
                        data[pos++] = (byte)type;

                        Vector aliases = (type == CA) ? certAliases : siteAliases;
                        if (aliases == null || j >= aliases.size()) {
                            throw new SSLException();
                        }
                        pos += writeLabel((String)aliases.elementAt(j), data, pos);

                        SSLCert cert = (SSLCert)v.elementAt(j);
                        int k;
                        Util.msbf(k = cert.x509.length, data, pos, 2);
                        System.arraycopy(cert.x509, 0, data, pos + 2, k);
                        pos += 2 + k;
                      }
                    }
                }
            } while (++type < ring.length);
            // Requests are written after the rings, and all their parts are stored. A null part is
            // written with length 0.
            if( requests != null && requests.size() > 0 ) {
                v = requests;
                for( j = 0; j < v.size(); j++ )
                {
                    data[ pos++ ] = (byte) CERT_REQUEST;
                    if (requestAliases == null || j >= requestAliases.size()) {
                        throw new SSLException();
                    }
                    pos += writeLabel((String)requestAliases.elementAt(j), data, pos);
                    byte[] cr =
                          ((SSLCert)((Object[])v.elementAt(j))[0]).x509;
                    Util.msbf( cr.length, data, pos, 2 );
                    pos += 2;
                    System.arraycopy( cr, 0, data, pos, cr.length );
                    pos += cr.length;

                    byte [][] parts = toByteArrays( (BigInteger []) ((Object []) v.elementAt( j ))[1]);
                    data[ pos++ ] = (byte) parts.length;

                    for (i = 0; i < parts.length; i ++) {
                        int k  = (parts[ i ] == null) ? 0 : parts[ i ].length;
                        Util.msbf(k, data, pos, 2); pos += 2;
                        if (k != 0) {
                          System.arraycopy( parts[ i ], 0, data, pos, k );
                          if (key != null) {
                              data[pos] ^= data[pos + k - 1];
                              Util.rc4(key, data, pos, k, data, pos);
                          }
                          pos += k;
                        }
                    }
                }
            }
            // End tag. The check value covers bytes 1 to pos-1, from the 0xFF protection marker
            // through this tag, and is appended after it.
            data[pos++] = (byte)0xFF;
            if (sec != null) {
                mac(sec, 0, data, 1, pos - 1, data, pos);
                pos += 16;
            }
            // Trims the working buffer to the bytes actually written.
            byte[] out = new byte[pos];
            System.arraycopy(data, 0, out, 0, pos);
            return out;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Overflow of the working buffer triggers a retry with the doubled size. Once doubling
            // wraps len to zero or below, the export fails.
            if (len <= 0) throw new SSLException();
        }
        }
    }

    private int writeLabel(String label, byte[] data, int off) {

        byte[] bytes = null;
        try {
            // A null label is written as an empty label, a 3-byte record with length 0.
            if (label == null) bytes = "".getBytes("UTF8");
            else bytes = label.getBytes("UTF8");
        } catch (java.io.UnsupportedEncodingException e) {
        }
        data[off++] = (byte)LABEL;
        // A 2-byte big-endian length follows the LABEL byte, mirroring readAlias.
        Util.msbf(bytes.length, data, off, 2);
        System.arraycopy(bytes, 0, data, off + 2, bytes.length);
        return 3 + bytes.length;
    }

    // ----------------------
    //      Misc methods
    // ----------------------

    private static
    final byte[][] toByteArrays(BigInteger[] source) {

        // Null elements stay null, which export writes as length 0. toByteArray keeps a sign byte,
        // so 128 becomes {0x00,0x80}, which toBigIntegerArray reads back as 128, not -128.
        byte[][] result = new byte[source.length][];
        for (int i = 0; i < result.length; i++) {
            if (source[i] == null) result[i] = null;
            else result[i] = source[i].toByteArray();
        }
        return result;
    }

    private static
    final BigInteger[] toBigIntegerArray(byte[][] source) {

        // Null parts stay null. Each present part is read as a two's-complement big-endian value,
        // matching toByteArrays.
        BigInteger[] result = new BigInteger[source.length];
        for (int i = 0; i < result.length; i++) {
            if (source[i] == null) result[i] = null;
            else result[i] = new BigInteger(source[i]);
        }
        return result;
    }
}
