/*
 * Drives the client side of an SSL 3.0 handshake on top of SSLConnection. install picks, resumes
 * or allocates a session and sends the ClientHello. handshake() then dispatches each incoming
 * server message by type, accepting it only while its bit is set in handshake_state. Each handler
 * parses the message, checks it against the session and context, passes it to register() and sets
 * the next expected bits. ServerHelloDone triggers the client's Certificate, ClientKeyExchange,
 * CertificateVerify and Finished; a good server Finished caches the session and may start a
 * second, step-up handshake.
 */
package com.ibm.sslight;

import java.io.IOException;
import java.math.BigInteger;

class SSLClient extends SSLConnection {
	static final String JSKREL =
			new String("src/com/ibm/sslight/src/SSLClient.java, Java_SSL.SSLight, jsk4c, jsk4c000615");
	static final String FILEVER =
			new String("1.24");
	static final String BUILDDATE =
			new String("00/07/10 07:13:13");

	/**
	 * Bits of handshake_state naming the server messages now accepted (HELLO_DONE is 0x80); the
	 * handlers also use the plain bits 0x02 ServerHello, 0x04 Certificate, 0x08 ServerKeyExchange
	 * and 0x10 Finished, as the switch in handshake() shows.
	 */
	static final int CERT_REQ = 0x0020;
	static final int HELLO_REQ = 0x0040;
	static final int HELLO_DONE = HELLO_REQ << 1;

	/**
	 * Peer port; together with the socket's address it keys the session lookups and allocations in
	 * install and serverHello.
	 */
	private int server_port;
	/**
	 * Set once a CertificateRequest is accepted; it makes serverHelloDone send a Certificate or a
	 * no-certificate alert.
	 */
	private boolean auth;

	int install(boolean reopen) {
		// A reopen does nothing and returns 0 unless a step-up handshake is pending or the
		// connection is idle at HELLO_REQ.
		if (reopen && !step_up_handshake && handshake_state != HELLO_REQ)
			return 0;
		// State 2 makes ServerHello the only message accepted next.
		handshake_state = 2;
		// On a plain reopen, reinstalling the current session for resumption is tried first;
		// otherwise, with step-up allowed, a cached session matching the step-up suites is sought
		// before a fresh one is allocated.
		if (!(reopen && !step_up_handshake && SSLSession.reinstall(session, this))) {
			if (context.allow_step_up_cryptography) {
				session = SSLSession.find(
						context.context_id,
						context.cm_list,
						SSLContext.csStepup,
						sock.getInetAddress().getAddress(),
						server_port,
						context.timeout[SSLContext.SESSION]);
				if (session == null) {
					session = SSLSession.allocate(
							context.context_id,
							context.cm_list,
							context.cs_list,
							sock.getInetAddress().getAddress(),
							server_port,
							context.timeout[SSLContext.SESSION]);
				}
			} else {
				session = SSLSession.allocate(
						context.context_id,
						context.cm_list,
						context.cs_list,
						sock.getInetAddress().getAddress(),
						server_port,
						context.timeout[SSLContext.SESSION]);
			}
		}
		return sendClientHello();
	}

	boolean uninstall(boolean resumable) { 
		// Hands the session back to SSLSession, passing through whether it may stay resumable.
		return SSLSession.uninstall(session, this, resumable);
	}

	int alert(byte level, byte desc) {
		if (context.debug)
			System.out.println(">> alert.");
		// Incoming alerts are not evaluated; the handshake is aborted.
		sendAlert((byte) 2, (byte) SSLException.HANDSHAKEFAILURE);
		// Always answers with a fatal (level 2) handshake-failure alert and returns -1, whatever
		// level and description arrived.
		return -1;
	}

	int handshake(byte[] msg, byte type, int off, int len, int version) {
		if (context.debug)
			System.out.println(new StringBuffer(">> handshakeV3 type = ").append(type).toString());
		// A known type whose bit is not set, or an unknown type, leaves the switch and takes the
		// protocol-violation path at the end; a HelloRequest that arrives mid-handshake is ignored
		// with 0 instead.
		switch (type) {
		case 0 :
			if (context.debug)
				System.out.println(">> helloRequest.");
			if ((handshake_state & HELLO_REQ) != 0)
				return reopen();
			return 0;
		case 2 :
			if ((handshake_state & 0x02) != 0)
				return serverHello(msg, off, len);
			break;
		case 11 :
			if ((handshake_state & 0x04) != 0)
				return serverCertificate(msg, off, len);
			break;
		case 12 :
			if ((handshake_state & 0x08) != 0)
				return serverKeyExchange(msg, off, len);
			break;
		case 13 :
			if ((handshake_state & CERT_REQ) != 0)
				return serverCertificateRequest(msg, off, len);
			break;
		case 14 :
			if ((handshake_state & HELLO_DONE) != 0)
				return serverHelloDone(msg, off, len);
			break;
		case 20 :
			if ((handshake_state & 0x10) != 0)
				if (finished(msg, off, len) == 0) {
					SSLSession.install(session, this);
					reset();
					// After a verified Finished the session is cached and the connection goes idle
					// at HELLO_REQ.
					handshake_state = HELLO_REQ;
					// This becomes true only after a normal handshake whose session allows
					// step-up; the step-up handshake itself then turns it false again, so at most
					// one extra handshake follows.
					step_up_handshake = (session.step_up_cryptography &&
										 context.allow_step_up_cryptography &&
										 !step_up_handshake);
					if (step_up_handshake)
						return reopen();
					else
						return 0;
				} else {
					return -1;
				}
		}
		ssl_e = new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.PROTOCOLVIOLATION, msg, off, len);
		sendAlert((byte) 2, (byte) SSLException.UNEXPECTEDMESSAGE);
		return -1;
	}

	private int serverKeyExchange(byte[] msg, int off, int len) {
		if (context.debug)
			System.out.println(">> serverKeyExchange.");
		int off0 = off, len0 = len;
		len -= 4;
		off += 4;
		int i = 0;
		key_exchange = new BigInteger[3];
		// The body after the 4-byte header holds n length-prefixed integers, 2 for suites of the
		// 0x100 key-exchange kind and 3 otherwise, followed by the signature.
		int n = ((cipherSuite[session.cipher_suite & 0x00FF] & 0xF00) == 256) ? 2 : 3;
		try {
			int l;
			while (len >= 3 && (l = Util.msbf(msg, off, 2)) >= 1 && l <= 65535) {
				off += 2;
				// prepend a zero byte unless one is present, so the value stays positive
				byte[] key_ex_bytes = new byte[l + ((msg[off] == 0) ? 0 : 1)];
				// Example: l = 2 with bytes 80 01 gives the 3-byte array 00 80 01, read as 32769
				// instead of a negative number; a value already starting with 0 is copied
				// unchanged.
				System.arraycopy(msg, off, key_ex_bytes, (key_ex_bytes.length - l), l);
				key_exchange[i] = new BigInteger(key_ex_bytes);
				off += l;
				len -= l + 2;
				++i;
				if (i >= n)
					break;
			}
			if (i == n) {
				// Bytes of parameters consumed, the range paramHash covers below.
				int ret_len = len0 - 4 - len;
				SSLCert cert = null;
				// Expected signature length: 0 with no server certificate, keyL for an alg 1
				// certificate, 40 for any other.
				int key_len = ((session.peer_cert == null) ? 0 : (((cert = session.peer_cert[0]).alg == 1) ? cert.keyL : 40));
				// The signature may carry its own 2-byte length prefix; when exactly key_len + 2
				// bytes remain, the prefix is read into len, so both layouts pass the next check
				// (e.g. key_len 64 with 66 bytes left).
				if (key_len == len - 2) {
					len = Util.msbf(msg, off, 2);
					off += 2;
				}
				if (key_len == len) {
					// Suites with bits in 0xF000 accept a key-exchange modulus of at most 512
					// bits.
					if ((cipherSuite[session.cipher_suite & 0x00FF] & 0xF000) != 0) {
						if (key_exchange[0].bitLength() > 512) {
							sendAlert((byte) 2, (byte) SSLException.HANDSHAKEFAILURE);
							return -1;
						}
					}

					boolean ok = true;
					if (key_len != 0) {
						byte[] temp = new byte[36];
						// paramHash fills 36 bytes; for alg 1 the signature is RSA-decrypted with
						// the certificate key and must match them byte for byte.
						paramHash(msg, off0 + 4, ret_len, temp, 0, (cert.alg == 1) ? 1 : 0);
						if (cert.alg == 1) {
							byte[] sign = Util.rsa(false, 1, cert.BigIntegerKey(), msg, off, key_len);
							ok = (sign != null && sign.length == 36 && Util.cmp(sign, 0, temp, 0, 36));
						}
					}
					if (ok) {
						register(msg, off0, len0);
						// ServerHelloDone is expected next, plus CertificateRequest if that bit
						// was still set.
						handshake_state = HELLO_DONE + (handshake_state & CERT_REQ);
						return 0;
					} else {
						ssl_e = new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.SIGNATUREPROBLEMONSERVERKEYEXCHANGE);
						sendAlert((byte) 2, (byte) SSLException.HANDSHAKEFAILURE);
						return -1;
					}
				} else {
					ssl_e = new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOSHORT, msg, off0, len0, off - off0 - 1);
				}
			} else {
				ssl_e = new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOSHORT, msg, off0, len0, off - off0 - 1);
			}
		} catch (Exception e) {
			if (context.debug)
				e.printStackTrace();
			ssl_e = new SSLException(SSLException.INTERNALPROCESSINGERROR, SSLException.EXCEPTIONOCCURRED, e);
		}
		sendAlert((byte) 2, (byte) SSLException.ILLEGALPARAMETER);
		return -1;
	}

	private int serverHelloDone(byte[] msg, int off, int len) {
		if (context.debug)
			System.out.println(">> serverHelloDone.");
		register(msg, off, len);
		// When a certificate was requested, the client sends its chain, or a warning-level (1)
		// no-certificate alert if the application supplied none.
		if (auth)
			if (conn_cert == null) {
				if (sendAlert((byte) 1, (byte) SSLException.NOCERTIFCATE) == -1)
					return -1;
			} else {
				if (sendCertificate() == -1)
					return -1;
			}
		// CertificateVerify follows ClientKeyExchange and is sent only when a client certificate
		// exists.
		if (sendClientKeyExchange() == 0) {
			if (conn_cert != null)
				if (sendCertificateVerify() == -1)
					return -1;
			// update() and state 1 precede sending Finished; the same pair ends the resumption
			// path in serverHello.
			update();
			handshake_state = 1;
			return sendFinished(true);
		}
		return -1;
	}

	private int serverCertificate(byte[] msg, int off, int len) {
		if (context.debug)
			System.out.println(">> serverCertificate.");
		if (certificate(msg, off, len) == -1)
			return -1;

		SSLCert cert = session.peer_cert[0];
		int cs = cipherSuite[session.cipher_suite & 0x00FF];
		// The bytes above bit 16 of the suite entry list certificate codes, scanned low byte first
		// on their low 7 bits: code 1 needs an alg 1 certificate, code 2 any other alg; h stays 0
		// when none matches.
		int p = cs >>> 16;
		int h = 0;

		do {
			if ((p & 0x007F) == 1 && cert.alg == 1) {
				h = 1;
				// For the 0x100 kind, h becomes 2 unless the suite has 0xF000 bits and keyL
				// exceeds 64.
				if ((cs & 0xF00) == 256)
					if ((cs & 0xF000) == 0 || cert.keyL <= 64)
						h = 2;
				break;
			}
			if ((p & 0x007F) == 2 && cert.alg != 1) {
				h = 1;
				break;
			}
		} while ((p >>>= 8) != 0);

		if (h == 0) {
			ssl_e = new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.CIPHERSUITEANDCERTIFICATEPUBLICKEYALGINCOMPATIBLE);
			sendAlert((byte) 2, (byte) SSLException.ILLEGALPARAMETER);
			return -1;
		}

		// 40 is CERT_REQ | 0x08 and 168 adds HELLO_DONE, so with h = 2 the server may go straight
		// to ServerHelloDone, while h = 1 expects ServerKeyExchange or CertificateRequest next.
		handshake_state = (h == 1) ? 40 : 168; 
		register(msg, off, len);
		return 0;
	}

	private int serverCertificateRequest(byte[] msg, int off, int len) {
		if (context.debug)
			System.out.println(">> serverCertificateRequest.");
		// A server that sent no certificate may not ask for client authentication.
		if (session.peer_cert == null) {
			ssl_e = new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.CLIENTAUTHENTICATIONINVALIDWITHANONYMOUSSERVER);
			sendAlert((byte) 2, (byte) SSLException.HANDSHAKEFAILURE);
			return -1;
		}
		int off0 = off, len0 = len;
		len -= 4;
		off += 4;
		int p = 0;
		int cs = cipherSuite[session.cipher_suite & 0x00FF];
		try {
			if (len > 1) {
				len--;
				// The byte is signed, so counts of 128 or more read as negative and fail the test;
				// the types must also leave room (len > i) for the names that follow.
				int i = msg[off++];
				if (i > 0 && i <= 255 && len > i) {
					for (int j = 0; ; ++j) {
						int s = msg[off+j];
						// Each requested type must fit the suite: 1 or 2 for the 0x100 kind, the
						// one matching the server certificate's alg for 0x300. Up to four types
						// are packed into p, type j at bits 8*j; e.g. types 1 then 2 give p =
						// 0x0201.
						if ((cs & 0xF00) == 256 && (s == 1 || s == 2) ||
								(cs & 0xF00) == 0x300 &&
								((session.peer_cert[0].alg == 1) && s == 1 ||
										(session.peer_cert[0].alg != 1) && s == 2)) {
							if (j < 4)
								p |= (s << (8 * j));
						} else {
							throw new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.SERVERREQUESTNOTCONSISTENTWITHSELECTEDCIPHERSUITE);
						}
						if (j >= (i - 1))
							break;
					}
					len -= i;
					off += i;
					// What remains must be a 2-byte length followed by exactly that many bytes, at
					// least 3; those bytes go to getCert.
					if (len < 5 || (len -= 2) > 65535 || Util.msbf(msg, off, 2) != len)
						throw new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOSHORT, msg, off0, len0, off - off0);
					Object[] co = null;
					Object getCertResults =
							context.getCert(p, msg, (off + 2), len, correlator);
					// getCert returns either a Boolean, where false rejects the request and true
					// goes on without a certificate, or an array holding the certificate chain and
					// its key.
					if (getCertResults instanceof Boolean) {
						if (!(Boolean)getCertResults) {
							ssl_e = new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.APPLICATIONREJECTED);
							sendAlert((byte) 2, (byte) SSLException.NOCERTIFCATE);
							return -1;
						}
					} else {
						co = (Object[])getCertResults;
						conn_cert = (SSLCert[])co[0];
						conn_key = (BigInteger[])co[1];
					}
					auth = true;
					// Only ServerHelloDone is accepted next.
					handshake_state = HELLO_DONE;
					register(msg, off0, len0);
					return 0;
				}
				throw new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOLONG, msg, off0, len0, off - off0);
			}
			throw new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOLONG, msg, off0, len0, off - off0);
		} catch (SSLException e) {
			ssl_e = e;
		} catch (Exception e) {
			if (context.debug)
				e.printStackTrace();
			ssl_e = new SSLException(SSLException.INTERNALPROCESSINGERROR, SSLException.EXCEPTIONOCCURRED, e);
		}
		sendAlert((byte) 2, (byte) SSLException.ILLEGALPARAMETER);
		return -1;
	}

	private int serverHello(byte[] msg, int off, int len) {
		if (context.debug)
			System.out.println(">> serverHello.");
		int off0 = off, len0 = len;
		len -= 4;
		off += 4;
		byte id[] = null, cm = 0;
		short cs = -1;
		// Reset first, so a failed or new handshake never keeps an earlier temporary strong
		// setting.
		session.allow_temp_strong = false;
		boolean allow_temp_strong = false;
		// 35 is 2 version bytes, 32 random bytes and the id length byte. Any version other than
		// 3.0 leaves cs at -1, which alone sends this message to the failure path below.
		if (len >= 35) {
			if ( (msg[off] == 3) && (msg[off + 1] == 0) ) {
				peerRandom(msg, off + 2, 32);
				off += 34;
				len -= 34;
				int i = msg[off++];
				len--;
				if (i >= 0 && i <= 32 && len >= i) {
					if (i > 0) {
						id = new byte[i];
						System.arraycopy(msg, off, id, 0, i);
						off += i;
						len -= i;
					}
					// Exactly the 2-byte suite and 1-byte compression method must remain; e.g.
					// with a 32-byte id the body is 35 + 32 + 3 = 70 bytes.
					if (len == 3) {
						cs = (short)Util.msbf(msg, off, 2);
						off += 2;
						len -= 2;
						cm = msg[off];
					} else if (len > 3) {
						ssl_e = new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOLONG, msg, off0, len0, off - off0);
					} else if (len < 3) {
						ssl_e = new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOSHORT, msg, off0, len0, off - off0);
					}
				} else {
					ssl_e = new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOLONG, msg, off0, len0, off - off0 - 1);
				}
			}
		} else {
			ssl_e = new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOSHORT, msg, off0, len0);
		}
		if (cs != -1) {
			register(msg, off0, len0);
			try {
				if (session.session_id != null) {
					// An echoed id means resumption: suite and compression must match the cached
					// ones, and a suite without certificate codes needs the application's consent.
					if (id != null && session.compare(id)) {
						if (session.cipher_suite == cs &&
								session.compression_method == cm &&
								((cipherSuite[cs & 0x00FF] & ~0xFFFF) != 0 ||
										context.handleNoPeerCertificate(correlator))) {
							update();
							handshake_state = 1;
							return 0;
						} else {
							throw new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.REESTABLISHEDSESSIONCIPHERSUITEWRONG);
						}
					} else {
						// A different id drops the cached session without keeping it resumable and
						// starts a new one; allow_temp_strong carries over only in an export build
						// when the server repeats the cached suite 0x0004 or 0x0005.
						if (SSLContext.isExportBuild() && session.cipher_suite == cs &&
								(session.cipher_suite == 0x0004 || session.cipher_suite == 0x0005))
							allow_temp_strong = true;
						SSLSession.uninstall(session, this, false);
						session = new SSLSession(
								context.context_id,
								sock.getInetAddress().getAddress(),
								server_port,
								context.timeout[SSLContext.SESSION]);
						session.allow_temp_strong = allow_temp_strong;
					}								
				}
				// Step-up and temporary strong handshakes must pick from csStepup; otherwise the
				// suite must be in the context list or be the single cached suite sendClientHello
				// offered.
				if (step_up_handshake || session.allow_temp_strong) {
					boolean good_cs = false;
					for (int goodi = 0; goodi < SSLContext.csStepup.length; goodi++) {
						if (SSLContext.csStepup[goodi] == cs) {
							good_cs = true;
							break;
						}
					}
					if (!good_cs)
						throw new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.UNSUPPORTEDCIPHERSUITE, msg, off0, len0);
				} else {
					int i = 0;
					for (i = 0;
					i < context.cs_list.length && context.cs_list[i] != cs; i++);
					if ((i == context.cs_list.length) && (cs != session.cipher_suite))
						throw new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.UNSUPPORTEDCIPHERSUITE, msg, off0, len0);
					if ((cipherSuite[cs & 0x00FF] & ~0xFFFF) == 0 &&
							!context.handleNoPeerCertificate(correlator))
						throw new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.APPLICATIONREJECTED);
				}
				int i = 0;
				for (i = 0; i < context.cm_list.length && context.cm_list[i] != cm; i++);
				if (i == context.cm_list.length)
					throw new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.UNSUPPORTEDCOMPRESSIONMETHOD, msg, off0, len0);
				session.session_id = id;
				session.compression_method = cm;
				session.cipher_suite = cs;
				// Suites listing certificate codes expect a Certificate next (4), the others a
				// ServerKeyExchange (8).
				handshake_state = ((cipherSuite[cs & 0x00FF] & ~0xFFFF) != 0) ? 4 : 8;
				return 0;
			} catch (SSLException e) {
				ssl_e = e;
			} catch (Exception e) {
				ssl_e = new SSLException(SSLException.INTERNALPROCESSINGERROR, SSLException.EXCEPTIONOCCURRED, e);
			}
		}
		sendAlert((byte) 2, (byte) SSLException.ILLEGALPARAMETER);
		return -1;
	}

	private int sendClientHello() {
		if (context.debug)
			System.out.println("<< sendClientHello.");
		out.enable(false);
		byte[] cml = context.cm_list;
		short[] csl;
		// A step-up handshake offers the step-up suites and no session id; a session that already
		// has a suite offers only that suite, for resumption.
		if (step_up_handshake) {
			csl = SSLContext.csStepup;
		} else if (session.cipher_suite != 0) {
			csl = new short[1];
			csl[0] = session.cipher_suite;
		} else {
			csl = context.cs_list;
		}
		helloRandom();
		byte id_len = (byte)
			((step_up_handshake) || (session.session_id == null) ? 0 : session.session_id.length);
		// 35 covers version, random and id length byte, 2 the suite list length, 1 the compression
		// count. E.g. no id, 3 suites, 1 method: l = 35 + 0 + 2 + 6 + 1 + 1 = 45, reserved with
		// the 4-byte header as 49.
		int l = 35 + id_len + 2 + 2*csl.length + 1 + cml.length;
		// register reserves room in the handshake buffer and returns its offset; the body is
		// written from off + 4, after the header slot.
		int off = register(null, 0, 4 + l), o = off + 4;
		byte[] b = handshake;

		// protocol version 3.0
		b[o++] = 3; b[o++] = 0;
		System.arraycopy(random[0], 0, b, o, 32); o += 32;
		b[o++] = id_len;
		if (id_len != 0) { System.arraycopy(session.session_id, 0, b, o, id_len); o += id_len;	}
		if (context.debug)
			for (int i = 0; i < csl.length; i++)
				System.out.println(SSLContext.getCipherSuite(csl[i])); 
		Util.msbf(2*csl.length, b, o, 2); o += 2;
		for (int i = 0; i < csl.length; i++) {
			Util.msbf(csl[i], b, o, 2); o += 2;
		}
		b[o++] = (byte)cml.length;
		System.arraycopy(cml, 0, b, o, cml.length); o += cml.length;
		return sendHandshake((byte) 1, b, off, l, true);
	}

	private int sendCertificateVerify() {
		if (context.debug)
			System.out.println("<< sendCertificateVerify.");
		int i = ((conn_cert[0].alg == 1) ? 1 : 0);
		// For alg 1, i = 1 gives a 20 + 16 = 36-byte hash that is then RSA-signed with conn_key;
		// otherwise i = 0 gives 40 bytes.
		byte[] b = new byte[20 * ((i ^ 1) + 1) + 16 * i];
		handshakeHash(null, b, 0, i);
		if (i == 1)
			b = Util.rsa(true, 1, conn_key, b, 0, 36);
		int off = register(null, 0, b.length + 2 + 4);
		Util.msbf(b.length, handshake, off + 4, 2);
		System.arraycopy(b, 0, handshake, off + 6, b.length);
		if (sendHandshake((byte) 15, handshake, off, b.length + 2, false) == 0)
			return 0;
		return -1;
	}

	private int sendClientKeyExchange() {
		if (context.debug)
			System.out.println("<< sendClientKeyExchange.");
		byte[] secret = null;
		byte[] b = null;
		int l = 0;
		// For the 0x100 kind the premaster secret is 48 bytes, version 3.0 then 46 random bytes,
		// RSA-encrypted with the ServerKeyExchange values if any were received, else with the
		// certificate key.
		if ((cipherSuite[session.cipher_suite & 0x00FF] & 0xF00) == 256) {
			secret = new byte[48];
			secret[0] = 3; secret[1] = 0;
			Util.random(secret, 2, 46);

			SSLCert cert = session.peer_cert[0];
			b = Util.rsa(true, 2,
					(key_exchange == null) ? cert.BigIntegerKey() : key_exchange, secret, 0, 48);
		}
		int off = register(null, 0, 4 + l + b.length);

		// l stays 0 here, so no length prefix is written and the encrypted block follows the
		// header directly.
		if (l != 0)
			Util.msbf(b.length, handshake, off + 4, 2);
		System.arraycopy(b, 0, handshake, off + l + 4, b.length);
		if (context.debug)
			Debug.printBytes("PreMasterSecret", secret);
		// Cleared so a later handshake without a ServerKeyExchange falls back to the certificate
		// key instead of these values.
		key_exchange = null;
		if (sendHandshake((byte) 16, handshake, off, b.length + l, false) ==
					0) {
			// Only after the message is sent is the master secret derived from the premaster
			// secret by blockHash and stored in the session.
			byte[] b2 = new byte[48];
			blockHash(secret, b2, 0);
			session.master_secret = b2;
			return 0;
		}
		return -1;
	}

	// True when every certificate of the chain carries step-up approval,
	// or the last one is a step-up root.
	final boolean shouldUseStepup(SSLCert[] certificate_list) {
		boolean result = false;
		boolean unbrokenStepUpChain = true;
		// Evaluated only when the context allows step-up and this is not already a step-up
		// handshake; otherwise the result is false.
		if (context.allow_step_up_cryptography && !step_up_handshake) {

			for (int i=0; i < certificate_list.length-1; i++) {
				SSLCert current = certificate_list[i];
				if (!current.hasStepUpApproval()) {
					unbrokenStepUpChain = false;
					break;
				}
			}
			SSLCert current = certificate_list[certificate_list.length-1];
			// The last certificate may lack approval if isStepUpRoot accepts it.
			if (unbrokenStepUpChain && !current.hasStepUpApproval()) {
				unbrokenStepUpChain =
					(isStepUpRoot(current));
			}
			result = unbrokenStepUpChain;
		}
		return result;
	}



	SSLClient(SSLGenSock socket, boolean keep_socket, SSLContext connection_context, int port, boolean sync,
			Object correlator) throws IOException, SSLException {

		// Stored before the base install call so the port is set for session lookups keyed by
		// address and port.
		server_port = port;
		install(socket, keep_socket, 0, connection_context, sync, correlator);
	}
}
