package com.ibm.sslight;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

/**
 * Util.rsa's CRT form with a private key whose first prime is the smaller one, as about half of
 * the keys the JDK makes are.
 */
public class RsaTest {
    @Test
    public void crtFormSignsWithTheSmallerPrimeFirst() {
        BigInteger p = BigInteger.probablePrime(256, new Random(1)), q = BigInteger.probablePrime(256, new Random(2));
        if (p.compareTo(q) > 0) {
            BigInteger t = p;
            p = q;
            q = t;
        }
        BigInteger one = BigInteger.ONE, e = BigInteger.valueOf(65537), n = p.multiply(q);
        BigInteger d = e.modInverse(p.subtract(one).multiply(q.subtract(one)));
        BigInteger[] key = {n, e, d, p, q, d.mod(p.subtract(one)), d.mod(q.subtract(one)), q.modInverse(p)};
        // a signature that is 0 modulo p and q - 1 modulo q
        BigInteger s = p.multiply(p.modInverse(q).negate().mod(q));
        byte[] m = s.modPow(e, n).toByteArray();
        assertEquals(s, new BigInteger(1, Util.rsa(false, 0, key, m, 0, m.length)));
    }
}
