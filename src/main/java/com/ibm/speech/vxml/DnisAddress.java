/*
 * Represents a dialed-number address: getName returns the DNIS string given at construction, and
 * getProvider returns the TestTele that created it.
 */
package com.ibm.speech.vxml;

import javax.telephony.Provider;

class DnisAddress
    extends Null.NullAddress {
    private final String dnis;
    private final TestTele provider;

    public String getName() {
        return dnis;
    }

    public Provider getProvider() {
        return provider;
    }

    DnisAddress(TestTele p, String n) {
        this.dnis = n;
        this.provider = p;
        init(p);
    }

    private final void init(TestTele p) {
    }
}
