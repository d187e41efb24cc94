package com.ibm.domimpl;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Implements methods for Text node
 */
public class TextImpl extends CharacterDataImpl
    implements Text
{
    public final static String sccsid = "@(#) com/ibm/domimpl/TextImpl.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:26:58 extracted 02/05/31 23:09:17";
    public final static String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    /** Construct a Text Node*/
    public TextImpl(DocumentImpl doc, String text)
    {
	super(doc, "#text", Node.TEXT_NODE, text);
    }

    /**
     * Text nodes have no children, so deep is ignored and
     * only the text value is copied.
     */
    public Node cloneNode(boolean deep)
    {
	// there is nothing else to clone here !!
	Node newNode = ownerDocument.createTextNode(this.value);

	return newNode;
    }

    /**
     * Break this node into two nodes at the specified offset,
     * keeping both in the tree as siblings. This node then only
     * contains all the content up to the offset point. A new
     * node of the same type, which contains all the content at and
     * after the offset point, is returned. If the originalNode
     * was a child of a parent node, the new node becomes a child
     * of the original parent node as well.
     * 
     * @param offset the offset at which to split, starting
     *               from 0. 
     */
    public Text splitText(int offset)
        throws DOMException
    {
	// The read-only check comes before any change, so a refused split leaves the node untouched.
	if (readOnly == true) {
	    throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, null);
	}
	// Valid offsets run from 0 to length, so an empty node accepts 0. For "abc", offset 3
	// gives an empty new node.
	if ((offset < 0) || (offset > this.value.length())) {
	    throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, null);
	}

	// If offset is zero, then the split is done "in front"
	// of the original text -  
	TextImpl newNode = (TextImpl) ownerDocument.createTextNode
	    (this.value.substring(offset));
	// The tail is copied into the new node before this value is cut. For "abcd" at offset 1, this
	// keeps "a" and the new node gets "bcd".
	this.value = this.value.substring(0, offset);

	Node parent = this.getParentNode();
	if (parent != null) {
	    // Inserting before the next sibling puts the new node directly after this one, or appends
	    // it when this is the last child.
	    parent.insertBefore(newNode, this.getNextSibling());
	}
	
	return (Text) newNode;
    }

}
