/*
 * Runs SSLRecordLayer on its own, with a stub connection. records writes 20000 bytes through a
 * layer over a byte buffer, and reader builds a layer over those bytes with the same cipher, MAC
 * and compression settings. Each layer is set up by pending and then activate before use.
 */
package com.ibm.sslight;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The record layer with what no JSSE server negotiates: zip compression, and a record whose
 * MAC does not hold.
 */
public class SSLRecordLayerTest {
    /**
     * The handshake hooks are stubbed to return fixed results, so only the record layer's own code
     * runs.
     */
    final SSLConnection conn = new SSLConnection() {
        int install(boolean reopen) { return 0; }
        boolean uninstall(boolean resumable) { return true; }
        int alert(byte level, byte desc) { return -1; }
        int handshake(byte[] msg, byte type, int off, int len, int version) { return 0; }
    };
    final byte[] secret = new byte[20], key = new byte[24], iv = {1, 2, 3, 4, 5, 6, 7, 8};
    final byte[] data = new byte[20000];

    // Writes data with 3DES and SHA, compressed with IBM_ZIP_SIZE.
    byte[] records() throws Exception {
        Arrays.fill(data, 0, 10000, (byte) 'a');
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        conn.out = new SSLRecordLayer(conn, null, raw);
        // Each layer gets its own copy of the IV, so the reader starts from the same eight bytes
        // whatever the writer does to its array.
        conn.out.pending(6, 2, secret, key, iv.clone(), (byte) 0xF9);
        conn.out.activate();
        conn.out.write((byte) 23, data, 0, data.length, true);
        return raw.toByteArray();
    }

    SSLRecordLayer reader(byte[] records) {
        SSLRecordLayer in = new SSLRecordLayer(conn, new ByteArrayInputStream(records), null);
        in.pending(6, 2, secret, key, iv.clone(), (byte) 0xF9);
        in.activate();
        return in;
    }

    @Test
    public void compressedRecordsReadBack() throws Exception {
        byte[] records = records();
        // Half the data is 'a' and the rest zeros, so compression brings it under 10000 bytes.
        assertTrue(records.length < data.length / 2);
        SSLRecordLayer in = reader(records);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        while (in.readRecord() == 23)
            got.write(in.take());
        assertArrayEquals(data, got.toByteArray());
    }

    @Test
    public void aChangedRecordFailsItsMac() throws Exception {
        byte[] records = records();
        // One flipped bit past the five-byte header lands inside the protected body of the first
        // record.
        records[40] ^= 1;
        try {
            reader(records).readRecord();
            fail("a changed record was read");
        } catch (SSLException e) {
            assertEquals(SSLException.BADRECORDMAC, e.getError());
        }
    }

    @Test
    public void anEmptyBlockCipherRecordFailsItsMac() throws Exception {
        conn.out = new SSLRecordLayer(conn, null, new ByteArrayOutputStream()); // for the alert
        try {
            // This is a record header of type 23, version 3.0 and zero length: there is no body at
            // all, not even room for a MAC.
            reader(new byte[] {23, 3, 0, 0, 0}).readRecord();
            fail("an empty record was read");
        } catch (SSLException e) {
            assertEquals(SSLException.BADRECORDMAC, e.getError());
        }
    }
}
