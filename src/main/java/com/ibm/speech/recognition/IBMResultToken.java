package com.ibm.speech.recognition;

import java.io.Serializable;

import javax.speech.recognition.Result;
import javax.speech.recognition.ResultToken;

/**
 * One word of a result. tag is the engine's word tag (used to play back or correct it), inx the
 * token's place in its result (-1 while unfinalized). The written form, spacing and
 * capitalization come from the engine's DM entry for the spoken word, if it has one.
 */
class IBMResultToken
    implements ResultToken, Serializable
{
    String spoken;
    int tag;
    int inx = -1;
    long startTime;
    long endTime;
    transient IBMResult result;

    IBMResultToken(String spoken) {
        this(spoken, -1);
    }

    IBMResultToken(String spoken, int tag) {
        this.spoken = spoken;
        this.tag = tag;
    }

    void setResult(IBMResult result, int inx) {
        this.result = result;
        this.inx = inx;
    }

    void setTag(int tag) {
        this.tag = tag;
    }

    private DM dm() {
        if(result == null || result.grammar == null) {
            return null;
        }
        return result.grammar.getIBMRecognizer().getDM(spoken);
    }

    public String getSpokenText() {
        return spoken;
    }

    public String getWrittenText() {
        DM dm = dm();
        return dm == null ? spoken : dm.outputText;
    }

    /** The DM attachment bits (1 previous, 2 next, 4 group) are the JSAPI ATTACH_ values. */
    public int getSpacingHint() {
        DM dm = dm();
        return dm == null ? SEPARATE : dm.attachment;
    }

    /** The DM capitalization codes 10 to 13 are the JSAPI CAP_ values; 0 means as is. */
    public int getCapitalizationHint() {
        DM dm = dm();
        return dm == null || dm.capitalization == 0 ? CAP_AS_IS : dm.capitalization;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Result getResult() {
        return result;
    }

    public String toString() {
        return spoken;
    }
}
