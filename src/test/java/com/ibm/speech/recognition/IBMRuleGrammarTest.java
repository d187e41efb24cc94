/*
 * Tests IBMRuleGrammar through an IBMRecognizer whose engine is a proxy for Reco that logs each
 * call and keeps the BNF handed to compile. The @Before method installs the proxy and loads a
 * places grammar whose city rule the tests import. JUnit makes a new instance for each test, so
 * each test starts from a fresh recognizer that has only places loaded.
 */
package com.ibm.speech.recognition;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.ResultAdapter;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

import org.junit.Before;
import org.junit.Test;

/** IBMRuleGrammar driven through the calls the VoiceXML browser makes. */
public class IBMRuleGrammarTest {
    IBMRecognizer rec = new IBMRecognizer();
    Vector calls = new Vector();   // what commitChanges asks of the engine
    String bnf;                    // the BNF it hands the engine's compiler

    @Before
    public void engine() throws Exception {
        final File dir = Files.createTempDirectory("bnf").toFile();
        // Each call is logged as its name plus its first argument; compile's first argument is a
        // file path whose contents become bnf; tempFile returns the temp directory,
        // convertFilename returns its second argument, and every other call returns null.
        rec.reco = (Reco)Proxy.newProxyInstance(Reco.class.getClassLoader(), new Class[] {Reco.class},
            (proxy, m, a) -> {
                calls.add(m.getName() + (a == null ? "" : " " + a[0]));
                if(m.getName().equals("compile")) bnf = new String(Files.readAllBytes(new File((String)a[0]).toPath()));
                return m.getName().equals("tempFile") ? dir.getPath() :
                       m.getName().equals("convertFilename") ? a[1] : null;
            });
        rec.loadJSGF(new StringReader("#JSGF V1.0;\n// cities\ngrammar places;\n"
            + "public <city> = /3/ boston {BOS} | /1/ new york {NYC} | /1/ \"san francisco\" {SFO};\n"));
    }

    String[] words(String s) {
        return s.split(" ");
    }

    @Test
    public void inlineGrammarParsesWithTagsOfImportedRule() throws Exception {
        RuleGrammar g = rec.newRuleGrammar("0");
        // "new york san francisco" matches <places.city>+ twice, giving NYC and SFO, and then the
        // rule's own tag trip.
        g.setRule("0__rule0", g.ruleForJSGF("[please] (fly | go) to <places.city>+ {trip}"), true);
        g.setEnabled(true);
        rec.commitChanges();
        // The engine sees the rule under the grammar name, a dot, and the rule name.
        assertTrue(calls.contains("enable 0.0__rule0"));
        assertTrue(bnf, bnf.contains("<places.city>") && bnf.contains("\"san francisco\""));

        RuleParse p = g.parse(words("please fly to new york san francisco"), "0__rule0");
        assertEquals("[NYC, SFO, trip]", Arrays.toString(p.getTags()));
        assertEquals("0.0__rule0", p.getRuleName().getRuleName());
        // "fly to" lacks the required city, and "go to boston please" puts the optional word at
        // the end, so both give null.
        assertNull(g.parse(words("fly to"), "0__rule0"));
        assertNull(g.parse(words("go to boston please"), "0__rule0"));

        // the engine reports the words and the phrase: the accepted result carries the tags
        final FinalRuleResult[] accepted = new FinalRuleResult[1];
        rec.addResultListener(new ResultAdapter() {
            public void resultAccepted(ResultEvent e) { accepted[0] = (FinalRuleResult)e.getSource(); }
        });
        // Plays the engine's callbacks: the words heard for the rule, then the phrase with its
        // accepted flag.
        rec.word("0.0__rule0", "go to boston");
        rec.phrase("0.0__rule0", true);
        assertEquals("[BOS, trip]", Arrays.toString(accepted[0].getTags()));
    }

    @Test
    public void optionalRepeatIsZeroOrMoreInTheBnf() throws Exception {
        RuleGrammar g = rec.newRuleGrammar("2");
        g.setRule("r", g.ruleForJSGF("call [(one | two)+] now"), true);
        g.setEnabled(true);
        rec.commitChanges();
        // The optional repeat is written in the BNF as the group followed by "*", zero or more
        // times.
        assertTrue(bnf, bnf.contains("\"two\" \n    ) *\n    \"now\""));
    }

    @Test
    public void loadedGrammarResolvesExplicitImport() throws Exception {
        RuleGrammar g = rec.loadJSGF(new StringReader(
            "grammar travel; import <places.*>;\n public <trip> = to <city> [<NULL> {x}];"));
        // <NULL> matches no words, so the optional part is taken and adds x after BOS.
        assertEquals("[BOS, x]", Arrays.toString(g.parse(words("to boston"), "trip").getTags()));
    }

    @Test
    public void errorsAreGrammarExceptions() throws Exception {
        try {
            rec.loadJSGF(new StringReader("#JSGF V1.0;\ngrammar bad;\n\npublic <a> = (yes | no;\n"));
            fail();
        } catch(GrammarException e) {
            // The unclosed group is on the fourth line of the source, counting the header and the
            // blank line.
            assertTrue(e.getMessage(), e.getMessage().contains("line 4"));
        }
        try {
            rec.loadJSGF(new StringReader("grammar places; public <x> = x;"));
            fail();
        } catch(GrammarException e) {
            // places was loaded in @Before, so a second grammar with that name is refused.
            assertEquals("Grammar places is already defined", e.getMessage());
        }
        RuleGrammar g = rec.newRuleGrammar("1");
        g.setRule("r", g.ruleForJSGF("go <nowhere.city>"), true);
        try {
            // The unknown grammar nowhere is reported when parsing, not when the rule is set.
            g.parse(words("go boston"), "r");
            fail();
        } catch(GrammarException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nowhere.city"));
        }
    }
}
