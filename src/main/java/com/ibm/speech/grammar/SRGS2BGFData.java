package com.ibm.speech.grammar;

import com.ibm.speech.grammar.bgf.BGFData;
import com.ibm.speech.grammar.bgf.NamespaceText;
import com.ibm.speech.grammar.bgf.StringPoolException;
import com.ibm.speech.grammar.bgf.Text;
import com.ibm.speech.grammar.srgs.Grammar;
import com.ibm.speech.grammar.srgs.InvalidRuleException;
import com.ibm.speech.grammar.srgs.Item;
import com.ibm.speech.grammar.srgs.OneOf;
import com.ibm.speech.grammar.srgs.RuleExpansion;
import com.ibm.speech.grammar.srgs.RuleRef;
import com.ibm.speech.grammar.srgs.RuleResolver;
import com.ibm.speech.grammar.srgs.SRGSObjectCollection;
import com.ibm.speech.grammar.srgs.SpecialRuleRef;
import com.ibm.speech.grammar.srgs.Tag;
import com.ibm.speech.grammar.srgs.Token;
import com.ibm.speech.grammar.srgs.URIRuleRef;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Converts an SRGS grammar into BGFData. Every referenced rule or anonymous sub-expansion is
 * queued and written after the current rule ends, because AddRule/EndRule bodies cannot nest.
 */
class SRGS2BGFData
{ 
  // members
  RuleResolver  _resolver=null;
  BGFData       _bgf=null;
  Hashtable     _ruleTable=null;
  Vector        _deferredRules=null;
  Vector        _tempRules=null;
  /**
   * This is the token count at the start of the current alternative, used to spot a tag that opens
   * the alternative.
   */
  int           _idxAlt=-1;
  
  //***************************************************************************

  
  public SRGS2BGFData(RuleResolver resolver)
  {
    // A null resolver gets a default RuleResolver.
    if (null==resolver) _resolver = new RuleResolver(); // default resolver
    else                _resolver = resolver;
  }
  public static BGFData toBGF(Grammar grammar, String ruleName, RuleResolver ruleResolver) throws InvalidRuleException, StringPoolException
  {
    return new SRGS2BGFData(ruleResolver).toBGF(grammar,ruleName);
  }

  /**
   * Every call resets all per-conversion state, so the tables never carry over between grammars.
   */
  public BGFData toBGF(Grammar grammar, String ruleName) throws InvalidRuleException, StringPoolException
  {
    // r stays null when the named rule cannot be found; the method then returns null without
    // writing tags or queued rules.
    RuleExpansion r=null; // ensure returns null if cannot resolve rule
    _bgf          = new BGFData();
    _ruleTable    = new Hashtable();
    _deferredRules= new Vector();
    _tempRules    = new Vector();
    _bgf.setTagFormat(grammar.getTagFormat());

    if (null!=ruleName)
    {
      r = grammar.getRuleExpansion(ruleName);
      _bgf.setRoot(ruleName);
      dbg("Creating BGFData for rule: "+ruleName);
      deferRule(null,ruleName,grammar,r);
    }
    else // ruleName is null
    {
      String[] rules = grammar.listRules(true); // get only public rules
      // Zero public rules also take this branch and produce an empty OneOf root.
      if (1!=rules.length) // more than one public rule
      {
        // make the public rules as part of an OneOf rule expansion
        OneOf one = new OneOf();
        for (int i=0;i<rules.length;i++)
        {
          Item item = new Item();
          item.append(new RuleRef(rules[i]));
          one.append(item);
        }
        r = one;
      }
      else // a single public rule
      {
        r=grammar.getRuleExpansion(rules[0]);
      }
      // The synthetic root has no name, so it is stored as a temp rule and addressed by its index.
      int idxTemp=_tempRules.size();
      _tempRules.addElement(r);
      _bgf.setRoot(idxTemp);
      dbg("Creating BGFData for all public rules");
      deferRule(null,idxTemp,grammar,r);
    }

    if (null==r) return null;

    // handle SI tags
    Tag[] tags = grammar.getSITags();
    for (int i=0;i<tags.length;i++)
      _bgf.AddAnnotation(tags[i].getTag());

    // handle deferred rules
    addDeferredRules();      

    dbg("Finished SRGS2BGFData conversion");
    return _bgf;
  }

  //***************************************************************************

  void addDeferredRules() throws InvalidRuleException, StringPoolException
  {
    // The queue is FIFO, and writing one rule may queue more. The loop ends because named rules
    // are deduplicated in deferRule and temp rules in addTempRule.
    while (!_deferredRules.isEmpty()) // deferred rules can be added while processing
    {
      RuleInfo ri = (RuleInfo)_deferredRules.remove(0); // start with the first element
      if (ri.name!=null) // named rule
        addRule(ri.namespace,ri.name,ri.grammar,ri.rule);
      else
        addRule(ri.namespace,ri.id,ri.grammar,ri.rule);
    }
  }
  
  private void addTempRule(String namespace, Grammar grammar, RuleExpansion rule, int minrp, int maxrp, float repeatProb)
  {
    // Vector.indexOf uses equals(), so an equal expansion reuses its existing index and is written
    // only once.
    int idxTemp = _tempRules.indexOf(rule);
    if (idxTemp<0)
    {
      idxTemp = _tempRules.size();
      _tempRules.addElement(rule);
      deferRule(namespace,idxTemp,grammar,rule);
    }
    // A reference is added at the current position whether or not the temp rule is new.
    _bgf.AddTempNonTerminal(idxTemp,minrp,maxrp,repeatProb);
  }

  
  /**
   * The rule body is bracketed by AddRule/EndRule, and nested rules reached inside it are deferred
   * rather than written here.
   */
  void addRule(String namespace, String name, Grammar grammar, RuleExpansion rule) throws InvalidRuleException, StringPoolException
  {
    _bgf.AddRule(namespace,name);
    continueRule(namespace,grammar,rule);
    _bgf.EndRule();
  }

  void addRule(String namespace, int id, Grammar grammar, RuleExpansion rule) throws InvalidRuleException, StringPoolException
  {
    _bgf.AddRule(id);
    continueRule(namespace,grammar,rule);
    _bgf.EndRule();
  }

  void continueRule(String namespace, Grammar grammar, RuleExpansion rule) throws InvalidRuleException, StringPoolException
  {
    // handle the rule's semantic interpretation tag
    String siTag = rule.getSITag();
    // A top-level untagged OneOf becomes the rule's own alternatives, with no temp rule.
    if (rule instanceof OneOf && null==siTag)
    {
      Item[] items = ((OneOf)rule).getItems();

      // check if any of the alternatives is weighted - if not, don't normalize the probabilities
      boolean bNoWeights=true;
      // Weights are normalized only if some weight differs from 1. For example, weights 1 and 3
      // give 0.25 and 0.75; if all are 1, no probability is passed.
      float   sumW=0;
      for (int i=0;i<items.length;i++)
      {
        float w=items[i].getWeight();
        if (w!=1.0f)
          bNoWeights=false;
        sumW+=w;
      }
      // normalize the weights
      for (int i=0;i<items.length;i++)
      {
        if (bNoWeights)
          addAlt(namespace, grammar, items[i]);
        else
          addAlt(namespace, grammar, items[i], items[i].getWeight()/sumW);
      }
    }
    else if (rule instanceof Item && ((Item)rule).isSingleRepeat() && ((Item)rule).size()==1 && null==siTag)
    {
      // unwrap a single-element item and continue with its only expansion
      continueRule(namespace,grammar, ((Item)rule).getRuleExpansions()[0]);
    }
    else
    {
      // Anything else becomes one alternative of the rule.
      addAlt(namespace, grammar, rule);
    }
  }

  void addAlt(String namespace, Grammar grammar, RuleExpansion rule, float altProb) throws InvalidRuleException, StringPoolException
  {
    _bgf.AddAlt(altProb);  // alternative has a weight
    addAlt(namespace, grammar, rule);
  }
  
  void addAlt(String namespace, Grammar grammar, RuleExpansion rule) throws InvalidRuleException, StringPoolException
  {
    // Remembers where this alternative starts so a leading Tag can be given a NULL placeholder.
    _idxAlt = _bgf.getTokensCount();
    addSymbol(namespace, grammar, rule);
    _bgf.EndAlt();
  }
  
  void addSymbol(String namespace, Grammar grammar, RuleExpansion rule) throws InvalidRuleException, StringPoolException
  {
    // A repeat probability of -1 means none is given.
    addSymbol(namespace, grammar, rule, 1, 1, -1f); // no repetition
  }
  

  void addSymbol(String namespace, Grammar grammar, RuleExpansion rule, int minrp, int maxrp, float repeatProb) throws InvalidRuleException, StringPoolException
  {
    // handle potential semantic interpretation tag on the symbol - override the default semantic interpretation tag
    String siTag = rule.getSITag();
    
    if (rule instanceof SpecialRuleRef)
    {
      SpecialRuleRef r = (SpecialRuleRef)rule;
      // Comparison is by identity against the three constants; another instance adds no symbol but
      // still adds its tag.
      if (r==SpecialRuleRef.NULL)         _bgf.AddNULL();
      else if (r==SpecialRuleRef.VOID)    _bgf.AddVOID();
      else if (r==SpecialRuleRef.GARBAGE) _bgf.AddGARBAGE();
        
      if (null!=siTag)                    _bgf.AddAnnotation(siTag);
    }
    else if (rule instanceof RuleRef) // handles cases of RuleRef and URIRuleRef
    {
      RuleRef ruleRef = (RuleRef)rule;
      String ruleName = ruleRef.getName();

      // get the referenced grammar
      Grammar refgrammar = _resolver.resolveGrammar(grammar,ruleRef);
      // An unresolvable grammar aborts the whole conversion.
      if (null==refgrammar) // could not resolve the grammar
        throw new InvalidRuleException("Cannot resolve rule: "+ruleName,ruleName);

      // get the referenced rule
      RuleExpansion refrule = _resolver.resolveRule(refgrammar,ruleRef);

      // if internal or external grammar reference, then we need to get the ruleName inside the referenced grammar
      String ns=namespace; // default namespace - when calling deferRule later on
      // For a URI reference, the namespace comes from the URI fragment, and a missing name
      // fragment selects the referenced grammar's root rule.
      if (ruleRef instanceof URIRuleRef)
      {
        ns = ((URIRuleRef)ruleRef).getURIFragment(); // namespace
        ruleName = ((URIRuleRef)ruleRef).getNameFragment(); 
        if (null==ruleName)                          // if only a URI was given -> to get the root rule from the grammar
          ruleName=refgrammar.getRoot();
      }
      
      // add the non-terminal
      if (null==ns) _bgf.AddInternNonTerminal(ruleName, minrp, maxrp, repeatProb);
      else          _bgf.AddInternNonTerminal(ns,   ruleName, minrp, maxrp, repeatProb);
      // The tag is added right after the symbol it belongs to.
      if (null!=siTag) _bgf.AddAnnotation(siTag);

      // defer the rule
      deferRule(ns,ruleName,refgrammar,refrule);
    }
    else if (rule instanceof Token) // token
    {
      _bgf.AddTerminal(((Token)rule).getText(), minrp, maxrp, repeatProb);
      if (null!=siTag) _bgf.AddAnnotation(siTag);
    }
    else if (rule instanceof Tag) // single tag: <tag> Some Tag <tag>
    {
      // A tag as the first element of an alternative is preceded by NULL so the alternative still
      // has a symbol before the annotation.
      if (_bgf.getTokensCount()==_idxAlt)
        _bgf.AddNULL();
      _bgf.AddAnnotation(((Tag)rule).getTag());
    }
    else if (rule instanceof OneOf)
    {
      // disable annotation to the outer node
      OneOf one   = (OneOf)rule.copy(); // copy 'rule'
      // This works on a copy so the grammar object keeps its tag. The tag is emitted once, on the
      // reference, not inside the temp rule.
      one.setSILiteral(null);

      // make a temp rule
      addTempRule(namespace, grammar, one, minrp, maxrp, repeatProb);
      
      if (null!=siTag) _bgf.AddAnnotation(siTag);
    }
    else if (rule instanceof Item)
    {
      Item item	      = (Item)rule;
      RuleExpansion[] rules = item.getRuleExpansions();
      
      // An empty item becomes a NULL symbol; its tag and repeats are ignored.
      if (0==rules.length) // NULL
      {
        _bgf.AddNULL();  
        return;
      }
        
      // check if any complex operation needs to be done (annotation, repetition, ..)
      if (null!=siTag || 1!=minrp || 1!=maxrp)
      {
        // disable annotation to the outer node
        if (null!=siTag)
        {
          // A copy is made only when the tag must be removed; otherwise the item itself becomes
          // the temp rule, and its repeats travel with the reference.
          item = (Item)rule.copy(); // copy 'rule'
          item.setSILiteral(null);
        }

        // make a temp rule
        addTempRule(namespace, grammar, item, minrp, maxrp, repeatProb);
        
        if (null!=siTag) _bgf.AddAnnotation(siTag);
        return;
      }
      
      // cycle over all sub-rules
      if (item.isSingleRepeat())
      {
        // this is a sequence - start with the first
        for (int i=0;i<rules.length;i++)
          addSymbol(namespace,grammar, rules[i]);
        // A single-repeat item is a plain sequence, so each child is added inline.
        return;
      }
      
      // optimization: don't create the temp node and skip directly to the internal node
      if (rules.length==1 && !(rules[0] instanceof SRGSObjectCollection))
      {
        // A lone non-collection child takes the item's repeat range directly, with no temp rule.
        float p=-1f;
        if (item.hasRepeatProbability())
          p=item.getRepeatProbability();

        addSymbol(namespace,grammar, rules[0], item.getMinRepeat(), item.getMaxRepeat(), p);
        return;
      }

      // since this item is not a single repeat item, it must be "randomly" repeated.
      // in that case, make a temp rule out of the item (with single repetition) and apply
      // the repetitions on the new temp rule
      float p=-1f;
      if (item.hasRepeatProbability())
        p=item.getRepeatProbability();
              
      // disable repeat at the inner node  (copy)
      Item one   = (Item)item.copy(); // copy 'rule'
      // The repeats move to the reference; leaving them on the copy would apply them twice.
      one.setRepeats(1,1);
      one.setNoRepeatProbability();
      one.setWeight(1f); // make sure this does not impact the parent!
          
      // make a temp rule
      addTempRule(namespace, grammar, one, item.getMinRepeat(), item.getMaxRepeat(), p);
      
      if (null!=siTag) _bgf.AddAnnotation(siTag);
    }
  }

  
  // DEFERRED RULES
  class RuleInfo
  {
    /**
     * A null name marks an index-addressed temp rule; id is 0 for named rules.
     */
    String namespace;
    String name;
    int    id;
    Grammar     grammar;
    RuleExpansion rule;
    
    RuleInfo(String namespace, String name, Grammar grammar, RuleExpansion rule)
    {
      this.namespace=namespace;
      this.name     =name;
      this.id       =0;
      this.grammar  =grammar;
      this.rule     =rule;
    }
    RuleInfo(String namespace, int id, Grammar grammar, RuleExpansion rule)
    {
      this.namespace=namespace;
      this.name     =null;
      this.id       =id;
      this.grammar  =grammar;
      this.rule     =rule;
    }
  }
  
  void deferRule(String namespace, String name, Grammar grammar, RuleExpansion rule)
  {
    Text ruleText=null;
    if (null == namespace)
      ruleText = new Text(name);
    else
      ruleText = new NamespaceText(namespace,name);

    // Only named rules are deduplicated here; temp rules are deduplicated by addTempRule.
    if ( _ruleTable.containsKey(ruleText))
      return; // already deferred
    RuleInfo ri = new RuleInfo(namespace,name,grammar,rule);

    _ruleTable.put(ruleText,ruleText);
    deferRule(ri);
  }
  
  void deferRule(String namespace, int id, Grammar grammar, RuleExpansion rule)
  {
    RuleInfo ri = new RuleInfo(namespace,id,grammar,rule);
    deferRule(ri);
  }

  synchronized void deferRule(RuleInfo ri)
  {
    _deferredRules.addElement(ri);
  }
  
  //***************************************************************************

  static void dbg(String message) { IBMCompilerService.dbg(".SRGS2BGFData",message); } 
}
