// Stand-in for the voice-response host's result type (DirectTalk): what a caller said or keyed, or
// how a recording ended.
package com.ibm.telephony.directtalk;

public class InputReturnData extends ReturnData {
    public static final int DTMF = 1, VOICE = 2;
    private final String data;
    private final int type;
    private final Character termination;
    private final long duration;

    public InputReturnData(int code, String data, int type, Character termination, long duration) {
        super(code);
        this.data = data;
        this.type = type;
        this.termination = termination;
        this.duration = duration;
    }

    public String getInputData() { return data; }

    public int getInputType() { return type; }

    public Character getTerminationCharacter() { return termination; }

    public long getDuration() { return duration; }
}
