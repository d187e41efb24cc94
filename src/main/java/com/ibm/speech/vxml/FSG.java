/*
 * Compiles speech-API rule grammars into a nondeterministic word automaton and then tracks which
 * states a growing list of recognized words can reach. addRule(RuleGrammar, Rule) expands each
 * rule into arcs running from one shared initial state to one shared accepting state. reset must
 * run before extend, since only reset creates the current state set and the word array. Each
 * extend call advances every current state over arcs labelled with the new word. accepting() and
 * extending() then tell whether the words so far complete a match or could continue.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

/*
A finite state machine constructed from a grammar.

 */

class FSG
{
    /**
     * Outgoing arcs of one automaton state. The accepting flag marks it as a place where a match
     * may end.
     */
    private static class State extends Vector
    {
	boolean accepting;
	
	void add(Arc arc)
	{
	    this.addElement(arc);
	}
    }
    
    /**
     * Transition taken only when the incoming word equals word exactly.
     */
    private static class Arc
    {
	String word;
	State next;
	
	Arc(String word, State next)
	{
	    this.word = word;
	    this.next = next;
	}
    }
    
    /**
     * States reachable after consuming the words so far.
     */
    private StateSet current;
    private State initial;
    private State accepting;
    private String[] words;
    private long start;
    private long end;
    private Log log;
    
    /**
     * Hashtable keyed by each state itself, so a state reached by several arcs is held once. The
     * flags become true once any added state accepts or has outgoing arcs.
     */
    private static class StateSet extends Hashtable
    {
	boolean extending = false;
	boolean accepting = false;
	
	void add(State s)
	{
	    this.put(s, s);
	    if (s.accepting)
		this.accepting = true;
	    if (s.size() > 0)
		this.extending = true;
	}
    }
    
    private void addRule(RuleGrammar grammar, Rule rule, State from, State to)
		    throws Event
    {
	// Empty match: copy to's arcs and accepting flag into from. This is a snapshot, so arcs added
	// to to later are not seen. Cloning lets from and to be the same state without changing the
	// vector while enumerating it.
	if (rule == null)
	{
	    for (Enumeration me = ((Vector)to.clone()).elements(); me.hasMoreElements(); )
		from.add((Arc)(me.nextElement()));
	    if (to.accepting)
		from.accepting = true;
	    return;
	}
	if (rule instanceof RuleName)
	{
	    RuleName ruleName;
	    try
	    {
		ruleName = grammar.resolve((RuleName)rule);
	    }
	    catch (GrammarException ge)
	    {
		throw Event.executionError(ge);
	    }
	    if (ruleName == null)
		throw Event.executionError("unresolved rule " + rule);
	    // A rule resolving to NULL matches no words, so it is handled as an empty match.
	    if (ruleName == RuleName.NULL)
	    {
		this.addRule(grammar, null, from, to);
		return;
	    }
	    // Referenced rules may live in another grammar, so it is fetched from the recognizer by
	    // full name.
	    Recognizer rec = ((javax.speech.recognition.Grammar)(grammar)).getRecognizer();
	    String gn = ruleName.getFullGrammarName();
	    RuleGrammar gram = rec.getRuleGrammar(gn);
	    if (gram == null)
		throw Event.executionError("unknown grammar " + gn);
	    Rule subrule = gram.getRule(ruleName.getSimpleRuleName());
	    if (subrule == null)
		throw Event.executionError("uknown rule " + ruleName);
	    this.addRule(gram, subrule, from, to);
	    return;
	}
	if (rule instanceof RuleToken)
	{
	    String word = ((RuleToken)rule).getText();
	    from.add(new Arc(word, to));
	    return;
	}
	if (rule instanceof RuleTag)
	{
	    this.addRule(grammar, ((RuleTag)rule).getRule(), from, to);
	    return;
	}
	if (rule instanceof RuleCount)
	{
	    int count = ((RuleCount)rule).getCount();
	    Rule target = ((RuleCount)rule).getRule();
	    // Repeats loop on a new state of their own, which then empty-matches to "to".
	    if (count == RuleCount.ONCE_OR_MORE)
	    {
		State mid = new State();
		this.addRule(grammar, null, mid, to);
		this.addRule(grammar, target, mid, mid);
		this.addRule(grammar, target, from, mid);
		return;
	    }
	    if (count == RuleCount.ZERO_OR_MORE)
	    {
		State mid = new State();
		this.addRule(grammar, null, mid, to);
		this.addRule(grammar, target, mid, mid);
		this.addRule(grammar, null, from, mid);
		return;
	    }
	    if (count == RuleCount.OPTIONAL)
	    {
		// Copies to's arcs into from, then adds the target's own path, so skipping the target and
		// taking it both work.
		this.addRule(grammar, null, from, to);
		this.addRule(grammar, target, from, to);
		return;
	    }
	    /* unknown count */
	    return;
	}
	if (rule instanceof RuleSequence)
	{
	    // Built right to left so each target state is complete before anything copies it. For <a b
	    // c>: c goes from a new S2 to to, b from a new S1 to S2, and a from from to S1.
	    Rule[] rules = ((RuleSequence)rule).getRules();
	    int n = rules.length - 1;
	    while (n >= 0)
	    {
		if (n > 0)
		{
		    State newTo = new State();
		    this.addRule(grammar, rules[n], newTo, to);
		    to = newTo;
		}
		else
		    this.addRule(grammar, rules[n], from, to);
		n -= 1;
	    }
	    return;
	}
	if (rule instanceof RuleAlternatives)
	{
	    Rule[] rules = ((RuleAlternatives)rule).getRules();
	    int n = 0;
	    while (n < rules.length)
	    {
		this.addRule(grammar, rules[n], from, to);
		n += 1;
	    }
	    return;
	}
	/* unknown rule type */
	return;
    }
    
    void reset()
    {
	this.current = new StateSet();
	this.current.add(this.initial);
	this.words = new String[0];
    }
    
    void addRule(RuleGrammar rg, Rule rule) throws Event
    {
	this.addRule(rg, rule, this.initial, this.accepting);
    }
    
    void extend(String word)
    {
	long time = System.currentTimeMillis();
	// The first word stamps start and end, and each later word stamps end. After one word, end
	// equals start.
	if (this.words.length == 0)
	    this.start = this.end = time;
	else
	    this.end = time;
	// The word array grows by one through a full copy on every call.
	String[] x = new String[this.words.length + 1];
	System.arraycopy(this.words, 0, x, 0, this.words.length);
	x[x.length - 1] = word;
	this.words = x;
	// When no arc matches, the new set is empty, so accepting() and extending() both return false
	// from then on until reset.
	StateSet s = new StateSet();
	for (Enumeration me = this.current.elements(); me.hasMoreElements(); )
	{
	    State state = (State)me.nextElement();
	    for (Enumeration ae = state.elements(); ae.hasMoreElements(); )
	    {
		Arc arc = (Arc)ae.nextElement();
		if (word.equals(arc.word))
		{
		    s.add(arc.next);
		}
	    }
	}
	this.current = s;
	if (this.log.dbg) this.log.dbg("after FSG.extend(" + word + ")"
		+ " accepting=" + this.accepting()
		+ " extending=" + this.extending());
    }
    
    String[] getWords()
    {
	return this.words;
    }
    
    boolean accepting()
    {
	return this.current.accepting;
    }
    
    boolean extending()
    {
	return this.current.extending;
    }
    
    long getStart()
    {
	return this.start;
    }
    
    long getEnd()
    {
	return this.end;
    }
    
    FSG(Log log)
    {
	this.log = log;
	// The initial and accepting states are created once here, and all rules added later share
	// them.
	this.initial = new State();
	this.accepting = new State();
	this.accepting.accepting = true;
    }
}
