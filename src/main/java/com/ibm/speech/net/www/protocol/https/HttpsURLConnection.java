/*
 * Adapts HttpsClient to the HttpURLConnection API for https: URLs. send builds and sends the
 * request once, keeps the client, and parses the response header into parallel key and value
 * lists. With doOutput set, getOutputStream collects the body in memory and the request goes out
 * on the first response, header or input call, with a Content-Length added. A connect failure is
 * kept and rethrown by every later send.
 */
package com.ibm.speech.net.www.protocol.https;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An https: URL connection over HttpsClient. The request goes out when the response is
 * first asked for, so that a POST body written after connect() is sent with it.
 */
public class HttpsURLConnection extends HttpURLConnection
{
    private boolean dbgMode;
    private HttpsClient client;
    private IOException failure;
    private ByteArrayOutputStream body;
    private List keys = new ArrayList();
    private List values = new ArrayList();

    public HttpsURLConnection(URL url)
    {
        super(url);
    }

    public HttpsURLConnection(URL url, boolean dbgMode)
    {
        super(url);
        this.dbgMode = dbgMode;
    }

    public void connect() throws IOException
    {
        // With doOutput set, sending waits so the body written afterwards can go with the request.
        if (!getDoOutput())
            send();
    }

    // Sends the request and reads the response header.
    private void send() throws IOException
    {
        if (failure != null)
            throw failure;
        // A request is only sent once. disconnect leaves client set, so later calls reuse the old
        // response.
        if (client != null)
            return;
        List props = new ArrayList();
        for (Iterator i = getRequestProperties().entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry)i.next();
            for (Iterator v = ((List)e.getValue()).iterator(); v.hasNext(); )
                props.add(e.getKey() + ": " + v.next() + "\r\n");
        }
        client = new HttpsClient(url, dbgMode);
        client.setRequestMethod(method);
        if (body != null) {
            props.add("Content-Length: " + body.size() + "\r\n");
            client.setRequestBody(body.toByteArray());
        }
        client.setRequestProperties((String[])props.toArray(new String[props.size()]));
        // Set before the attempt, so a failed connect still counts as connected.
        connected = true;
        if (!client.connect())
            throw failure = new IOException("https: can't connect to " + url);
        String[] lines = client.getHTTPHeader().split("\r?\n");
        // Index 0 holds the status line with a null key, as HttpURLConnection expects. Lines
        // without a colon after their first character are dropped.
        keys.add(null);
        values.add(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            int c = lines[i].indexOf(':');
            if (c > 0) {
                keys.add(lines[i].substring(0, c).trim());
                values.add(lines[i].substring(c + 1).trim());
            }
        }
    }

    public OutputStream getOutputStream() throws IOException
    {
        if (!getDoOutput())
            throw new ProtocolException("output not enabled");
        if (client != null)
            throw new ProtocolException("request already sent");
        // Writing a body turns a GET into a POST. Other methods are kept.
        if (method.equals("GET"))
            method = "POST";
        if (body == null)
            body = new ByteArrayOutputStream();
        return body;
    }

    public InputStream getInputStream() throws IOException
    {
        send();
        int code = getResponseCode();
        if (code >= 400) {
            if (code == HTTP_NOT_FOUND || code == HTTP_GONE)
                throw new FileNotFoundException(url.toString());
            throw new IOException("Server returned HTTP response code: " + code + " for URL: " + url);
        }
        return client.getInputStream();
    }

    public int getResponseCode() throws IOException
    {
        send();
        if (responseCode == -1) {
            // Example: HTTP/1.1 200 OK gives code 200 and message OK. HTTP/1.1 204 gives an empty
            // message. A missing or non-numeric code throws ProtocolException.
            String[] status = ((String)values.get(0)).split(" ", 3);
            try {
                responseCode = Integer.parseInt(status[1]);
                responseMessage = status.length > 2 ? status[2] : "";
            } catch (RuntimeException e) {
                throw new ProtocolException("bad status line: " + values.get(0));
            }
        }
        return responseCode;
    }

    public String getHeaderField(int n)
    {
        return header(values, n);
    }

    public String getHeaderFieldKey(int n)
    {
        return header(keys, n);
    }

    private String header(List l, int n)
    {
        try {
            send();
        } catch (IOException e) {
            return null;
        }
        // A failed send, or an index past the end, gives null.
        return n < l.size() ? (String)l.get(n) : null;
    }

    public String getHeaderField(String name)
    {
        String v = null;
        // The scan stops at the first null key and is case-insensitive. For a repeated name the
        // last value wins.
        for (int i = 1; getHeaderFieldKey(i) != null; i++)
            if (name.equalsIgnoreCase(getHeaderFieldKey(i)))
                v = getHeaderField(i);
        return v;
    }

    public void disconnect()
    {
        if (client != null)
            client.disconnect();
    }

    public boolean usingProxy()
    {
        return false;
    }
}
