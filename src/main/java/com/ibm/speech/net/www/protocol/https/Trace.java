/*
 * Writes timestamped trace lines to a file, or to the console. message() opens the output lazily
 * on its first call, reading the level from system properties, and filters each line against that
 * level. currentTime() formats the timestamp in shared static buffers, so it needs open() to have
 * run and is synchronized.
 */
package com.ibm.speech.net.www.protocol.https;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Trace
{
    public static final int NO_TRACE = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFORM = 3;
    public static final int DEBUG = 4;
    public static final int STDOUT = 9;

    /**
     * Stays true after close(), so open() never reopens the file.
     */
    private static boolean traceFileOpen = false;
    /**
     * Replaced by the properties the first time open() runs, so a setLevel() call made before the
     * first message is lost.
     */
    private static int level = NO_TRACE;
    private static String filename = "ssl.llog";
    private static PrintWriter ostream = null;
    private static SimpleDateFormat dateFormatter = null;

    private static GregorianCalendar gc;
    private static Date date ;

    private static StringBuffer strBuff;

    /**
     * Only the first successful call opens the file; later calls return true at once. A failure
     * leaves the flag false, so the next message tries again.
     */
    public static synchronized boolean open()
    {
        try
        {
            if (!traceFileOpen)
            {
                gc = new GregorianCalendar();
                date = new Date();
                strBuff = new StringBuffer();

                // The directory property is joined to the file name as is, so it must end with a
                // path separator.
                if (System.getProperty("vxml.trace.dir") == null)
                    ostream = new PrintWriter(new FileWriter(filename), true);
                else
                    ostream = new PrintWriter(new FileWriter(System.getProperty("vxml.trace.dir") + filename), true);

                // ssl.traceLevel is used only when sm.traceLevel is absent, not a number, or 0.
                level = Integer.getInteger("sm.traceLevel", NO_TRACE).intValue();

                if (level == NO_TRACE)
                    level = Integer.getInteger("ssl.traceLevel", NO_TRACE).intValue();
                traceFileOpen = true;
            }
            return true;
        }
        catch(Exception e)
        {
            System.out.println("Error opening trace for HTTPS component" + e.getMessage());
            return false;
        }
    }

    /**
     * Drops the level to NO_TRACE, so later messages are filtered out unless setLevel() raises it
     * again.
     */
    public static void close()
    {
        try
        {
            if (traceFileOpen)
            {
                level = NO_TRACE;
                filename = null;
                dateFormatter = null;
                if (ostream != null)
                    ostream.close();
            }
        }
        catch(Exception e)
        {
            System.out.println("Error closing trace for HTTPS component" + e.getMessage());
        }
    }

    public static void setLevel(int newLevel)
    {
        level = newLevel;
    }

    public static int getLevel()
    {
        return level;
    }

    /**
     * Each line has the form "time|messageLevel|msg".
     */
    public static void message(int messageLevel, String msg)
    {
        try
        {
            open();
            if(traceFileOpen)
            {
                // STDOUT sends every message to the console whatever its level; otherwise a
                // message is written when its level is at or below the current one, so level
                // INFORM (3) keeps ERROR, WARNING and INFORM and drops DEBUG.
                if(level == STDOUT)
                    System.out.println(currentTime() + "|" + messageLevel + "|" + msg);
                else if(level >= messageLevel && level != NO_TRACE)
                    ostream.println(currentTime() + "|" + messageLevel + "|" + msg);
            }
        }
        catch(Exception e)
        {
            System.out.println("Error writing trace message for HTTPS component" + e.getMessage());
        }
    }

    /**
     * Result has the form YYYY/MM/DD HH:MM:SS:mmm followed by a space, built from one reused
     * buffer, calendar and date.
     */
    public static synchronized String currentTime()
    {
        int tmpVal;
        long currentTimeMillis = System.currentTimeMillis();
        strBuff.setLength(0);

        date.setTime(currentTimeMillis);
        gc.setTime(date);

        // YYYY year
        tmpVal = gc.get(Calendar.YEAR);
        strBuff.append(tmpVal);

        // MM month
        tmpVal = (gc.get(Calendar.MONTH) + 1);
        // Fields below 10 get a leading zero, so month 3 appends "/03".
        if (tmpVal > 9) strBuff.append( "/");
        else strBuff.append( "/0");
        strBuff.append(tmpVal);

        // DD day
        tmpVal = gc.get(Calendar.DAY_OF_MONTH);
        if (tmpVal > 9) strBuff.append( "/");
        else strBuff.append( "/0");
        strBuff.append(tmpVal);

        // HH hour
        tmpVal = gc.get(Calendar.HOUR_OF_DAY);
        if (tmpVal > 9) strBuff.append( " ");
        else strBuff.append( " 0");
        strBuff.append(tmpVal);

        // MM minutes
        tmpVal = gc.get(Calendar.MINUTE);
        if (tmpVal > 9) strBuff.append( ":");
        else strBuff.append( ":0");
        strBuff.append(tmpVal);

        // SS seconds
        tmpVal = gc.get(Calendar.SECOND);
        if (tmpVal > 9) strBuff.append( ":");
        else strBuff.append( ":0");
        strBuff.append(tmpVal);

        // MMM milliseconds
        tmpVal = gc.get(Calendar.MILLISECOND);
        // Milliseconds are padded to three digits: 7 appends ":007" and 45 appends ":045".
        if (tmpVal > 99) strBuff.append( ":");
        else if (tmpVal > 9)  strBuff.append( ":0");
        else strBuff.append( ":00");
        strBuff.append(tmpVal);

        strBuff.append( " ");

        return  strBuff.toString();
    }

}
