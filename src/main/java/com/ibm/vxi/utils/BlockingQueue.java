package com.ibm.vxi.utils;

import java.util.LinkedList;

/**
 * A synchronized first-in first-out queue. firstElement takes the head off, waiting while the
 * queue is empty.
 */
public class BlockingQueue
{
    private final LinkedList<Object> elements = new LinkedList<Object>();

    public synchronized void addElement(Object element)
    {
        elements.addLast(element);
        notifyAll();
    }

    public synchronized int getSize()
    {
        return elements.size();
    }

    public synchronized Object firstElement() throws InterruptedException
    {
        while (elements.isEmpty())
        {
            wait();
        }
        return elements.removeFirst();
    }

    public synchronized void clear()
    {
        elements.clear();
    }
}
