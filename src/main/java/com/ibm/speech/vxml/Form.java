/*
 * Implements a VoiceXML form dialog. It owns handler, grammar, variable and property scopes
 * chained under the document's, and keeps its items in declaration order, indexed by name and by
 * slot. The interpreter calls collect to pick and visit the next item. It then calls process to
 * store recognized slot values and shadow properties in the form's variables, and to run the
 * filled handlers those values select. Vars and items share one reset list, so reset handles them
 * in declaration order.
 */
package com.ibm.speech.vxml;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class Form extends ParentScope implements Dialog, AddVar, AddCatch,
        AddProperty, AddLink {
	public static final String sccsid = "@(#) com/ibm/speech/vxml/Form.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:14:31 extracted 02/05/31 23:08:40";
    public static final String copyright = "Licensed Materials - Property of Examplesoft "
            + "5648-A79 (C) Copyright Examplesoft Corp. 1998, 2001 "
            + "All Rights Reserved. US Government Users Restricted Rights - Use, "
            + "duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft Corp.";

    private Document document;
    private String id;
    private String covisit;
    private VScope vScope;
    private HScope hScope;
    private GScope gScope;
    private PScope pScope;
    private Vector filleds = new Vector();
    private Vector items = new Vector();
    private Vector fieldItems = new Vector();
    private Vector namedFieldItems = new Vector();
    private Hashtable itemsByName = new Hashtable();
    private Hashtable itemsBySlot = new Hashtable();
    private Vector resetList = new Vector();
    private Vector initials = new Vector();
    private LinkList linkList; // lazy init

    Form(Document parent, Parser.Attrs attrs) throws Event {
        super(parent);
        this.document = parent;
        this.id = attrs.getOptional("id", null);

        // Make every form have an id, generated if necessary
        String formId = (id != null) ? id : ("[" + this.toString() + "]");

        hScope = new HScope(parent.getHScope(), formId);
        gScope = new GScope(parent.getGScope(), formId);
        vScope = new VScope(parent.getVScope(), formId);
        pScope = new PScope(parent.getPScope(), formId);

        String dialogId = document.dlg();

        // Tags the variable scope with the document's dlg() value, the same value Field adds as
        // its scope attribute.
        vScope.setRole(dialogId);
        covisit = attrs.getOptional("covisit", null);
        document.addDialog(this);
    }

    static Parser.Factory factory = new Parser.Factory() {
        public Object make(Object parm, Parser.Attrs attrs) throws Event {
            Document pp = (Document) parm;
            return new Form((Document) parm, attrs);
        }
    };

    void addFilled(Filled filled) {
        filleds.addElement(filled);
    }

    public void addCatch(Catch catch1) {
        hScope.addCatch(catch1);
    }

    /**
     * A second item with the same name raises a bad-fetch event. Items with a slot are also
     * indexed for process(Input). Initial items are kept aside so that any matched slot can set
     * them.
     */
    void addItem(Item item) throws Event {
        if (getItem(item.name) != null) {
            throw Event.badFetch("item '" + item.name + "' occurs twice");
        }
        items.addElement(item);
        itemsByName.put(item.name, item);
        if (item.isFieldItem()) {
            fieldItems.addElement(item.name);
        }
        if (item.isNamedFieldItem()) {
            namedFieldItems.addElement(item.name);
        }
        if (item.slot != null) {
            itemsBySlot.put(item.slot, item);
        }
        resetList.addElement(item);
        if (item instanceof Initial) {
            initials.addElement(item);
        }
    }

    public void addVar(Var var) throws Event {
        resetList.addElement(var);
    }

    public void addProperty(Property property) {
        pScope.addProperty(property);
    }

    public LinkList getLinkList() throws Event {
        if (linkList == null)
            linkList = new LinkList(this, null);
        return linkList;
    }

    public void finish() throws Event {
        if (linkList != null) {
            linkList.finish();
        }
    }

    public Item getItem(String name) {
        return (Item) itemsByName.get(name);
    }

    public GScope getGScope() {
        return gScope;
    }

    public HScope getHScope() {
        return hScope;
    }

    public VScope getVScope() {
        return vScope;
    }

    public PScope getPScope() {
        return pScope;
    }

    public Dialog getDialog() {
        return this;
    }

    public String getId() {
        return id;
    }

    Enumeration getNamedFieldItems() {
        return namedFieldItems.elements();
    }

    Enumeration getFieldItems() {
        return fieldItems.elements();
    }

    /*
     * collect -- find an item to visit: the given one, or else the first
     * unfilled item whose condition is satisfied. Throws exitEvent if none.
     */

    public Scope collect(Item collectItem) throws Event {
        Item item = null;

        if (collectItem != null) {
            item = collectItem;
        } else {
            // Scans in declaration order and stops at the first match, so earlier items take
            // priority.
            for (Enumeration e = items.elements(); item == null
                    && e.hasMoreElements();) {
                Item itemItem = (Item) e.nextElement();
                if (!itemItem.filled() && itemItem.condSatisfied()) {
                    item = itemItem;
                }
            }
        }
        if (item == null)
            throw Event.exitEvent;
        Interpreter interpreter = getInterpreter();

        /*
         * Bring the covisit forms along whenever this form is entered.
         */

        if (covisit != null) {
            interpreter.coNext(this, covisit);
        }

        if (Log.dbg)
            Log.dbg("visiting " + item.getName());

        // If the visit throws an event, the item's variable is set to true before the event is
        // processed.
        try {
            item.visit();
        } catch (Event event) {
            item.getVScope().setValue(item.getName(), java.lang.Boolean.TRUE);
            event.process(item, interpreter);
        }
        return item.collecting() ? item : null;
    }

    static final String SHADOW_START = "$start";
    static final String SHADOW_END = "$end";
    static final String SHADOW_VALUE = "$value";

    /**
     * Shadow values are stored as properties of a variable named after the item plus a dollar
     * sign. For example, item city with aspect $start is read back as city$.$start.
     */
    void setShadow(String itemName, String aspectName, Object valu)
            throws Event {
        // set item-name$.aspectName = valu
        vScope.setPropertyValue(itemName + "$", aspectName, valu);
    }

    Object getShadow(String itemName, String aspectName) throws Event {
        // return item-name$.aspectName
        return vScope.eval(itemName + "$." + aspectName);
    }

    /**
     * Slots with no matching item are ignored. Each matched item gets its value and shadow
     * properties for start, end, utterance, input mode and a fixed confidence of 1.0, then runs
     * its own postProcess. If any slot matched, every Initial item is set to true. The filled
     * handlers then run once for all touched names.
     */
    public void process(Input input) throws Event {
        Vector touchedItemsNamesThisForm = new Vector();
        Enumeration slots = input.slots();
        boolean filledAny = false;
        while (slots.hasMoreElements()) {
            String slot = (String) slots.nextElement();
            Item item = (Item) itemsBySlot.get(slot);
            if (item != null) {
                filledAny = true;
                touchedItemsNamesThisForm.addElement(item.name);
                String slotValue = input.getSlot(slot);
                VScope vs = item.form.vScope;
                // For expression input the slot value is treated as script, not text. The LAST tag
                // instead stores a valueOf() call on it in the item, and puts the evaluated object
                // in the $value shadow.
                if (input.asExpr) {
                    if (slotValue.equals(ActionTags.LAST)) {
                        vScope.setExpr(item.name, slotValue + ".valueOf()");
                        Object fDaughter = vScope.eval(slotValue);
                        setShadow(item.name, SHADOW_VALUE, fDaughter);
                    } else {
                        vScope.setExpr(item.name, slotValue); // no longer a
                                                              // string
                    }
                } else {
                    vScope.setValue(item.name, slotValue);
                }

                // additional elements of the form interpretation data
                setShadow(item.name, SHADOW_START, new java.lang.Long(input
                        .getStart()));
                setShadow(item.name, SHADOW_END, new java.lang.Long(input
                        .getEnd()));
                setShadow(item.name, "utterance", input.getUtterance());
                setShadow(item.name, "inputmode", input.getChannel());
                setShadow(item.name, "confidence", new java.lang.Float(1.0));

                item.postProcess();
            } else if (Log.dbg) {
                Log.dbg("ignoring slot " + slot);
            }
        }
        if (filledAny) {
            for (Enumeration e = initials.elements(); e.hasMoreElements();) {
                Initial initial = (Initial) e.nextElement();
                initial.getVScope().setValue(initial.name,
                        java.lang.Boolean.TRUE);
            }
        }

        doFilleds(touchedItemsNamesThisForm);
    }

    /**
     * Sets one item's value directly, without shadow properties or postProcess, and runs the
     * filled handlers for that single name.
     */
    public void process(Item item, Object value) throws Event {
        vScope.setValue(item.name, value);
        Vector touchedItemsNamesThisForm = new Vector();
        touchedItemsNamesThisForm.addElement(item.name);
        doFilleds(touchedItemsNamesThisForm);
    }

    /**
     * All handlers are selected before any runs, so what a running handler does to item values
     * cannot change which others run this round. They run in registration order.
     */
    private void doFilleds(Vector touchedItemsNamesThisForm) throws Event {
        Vector selected = new Vector();
        for (Enumeration e = filleds.elements(); e.hasMoreElements();) {
            Filled filled = (Filled) e.nextElement();
            if (filled.selectedBy(touchedItemsNamesThisForm)) {
                selected.addElement(filled);
            }
        }
        for (Enumeration e = selected.elements(); e.hasMoreElements();) {
            Filled filled = (Filled) e.nextElement();
            filled.exec();
        }
    }

    /**
     * A null namelist clears every item, in hashtable key order. Otherwise names are
     * whitespace-separated, and an unknown name throws after the earlier names were already
     * cleared.
     */
    public void clear(String namelist) throws Event {
        Enumeration e = (namelist == null)
                ? itemsByName.keys() : new StringTokenizer(namelist);
        for (; e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (Log.dbg)
                Log.dbg("clear " + name);
            Item item = getItem(name);
            if (item == null) {
                throw Event.executionError("unknown item '" + name + "'");
            }
            item.reset(true);
        }
    }

    /**
     * Walks vars and items in declaration order. Vars re-run with dict, and a failing var's event
     * is rethrown carrying that var's line number. Items are reset with clearv false, and the
     * handler scope is reset last.
     */
    public void reset(Dictionary dict) throws Event {
        for (Enumeration e = resetList.elements(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (o instanceof Var) {
                try {
                    ((Var) o).exec(dict);
                } catch (Event event) {
                    event.setLineNumber(((Exec) o).getLineNumber());
                    throw event;
                }
            } else if (o instanceof Item) {
                ((Item) o).reset(false);
            }
        }
        hScope.reset();
    }
}
