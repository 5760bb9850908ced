/*
 * Each public method becomes one call of curl, which logs the request, opens a connection, sets
 * the method and the stored headers, writes the body if there is one, and returns the status code
 * with the response text. The call blocks the calling thread until the answer is read, and the
 * connection is disconnected whether the call returns or throws. A GET or DELETE never sends a
 * body, and a POST with a null body sends none either.
 */
package com.zenredor.util;

import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.models.NResponse;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.message.BasicHeader;

/**
 * Blocking HTTP calls with JSON bodies over HttpURLConnection. Each request carries the headers of
 * the last setMyHeaderArrayList call. The AUTO_LOG_* flags choose what is logged: requests,
 * responses, headers, and the request written as a curl command (AUTO_LOG_AS_CURL in place of the
 * plain request line, AUTO_LOG_ALL_CURLS for every request whatever else is set).
 */
public class NWebserviceControllerV2
{
    private static final String TAG = NWebserviceControllerV2.class.getSimpleName();

    protected boolean AUTO_LOG_ALL_CURLS = false;
    protected boolean AUTO_LOG_AS_CURL = false;
    protected boolean AUTO_LOG_HEADERS = false;
    protected boolean AUTO_LOG_REQUESTS = false;
    protected boolean AUTO_LOG_RESPONSES = false;

    /**
     * setMyHeaderArrayList replaces this list with the one it is given rather than copying it, so
     * later changes to that list show up in following requests.
     */
    private ArrayList<BasicHeader> myHeaders = new ArrayList<>();

    public void setMyHeaderArrayList(ArrayList<BasicHeader> headers)
    {
        myHeaders = headers;
    }

    public NResponse curlHttpGet(String url) throws IOException
    {
        return curl("GET", url, null);
    }

    public NResponse curlHttpPost(String url, NJSONObject body) throws IOException
    {
        return curl("POST", url, body == null ? null : body.toString());
    }

    public NResponse curlHttpDelete(String url) throws IOException
    {
        return curl("DELETE", url, null);
    }

    private NResponse curl(String method, String url, String body) throws IOException
    {
        log(method, url, body);
        // Logging comes before the connection opens, so a request that fails to connect is still
        // logged.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setRequestMethod(method);
            for (BasicHeader header : myHeaders)
                connection.setRequestProperty(header.getName(), header.getValue());
            if (body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 or more is read from the error stream, so an HTTP error comes back
            // as an NResponse instead of as the exception getInputStream would throw; for example,
            // a 404 returns code 404 with the server's error text.
            String text = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (AUTO_LOG_RESPONSES)
                NLog.d(TAG, code + " " + method + " " + url + "\n" + text);
            return new NResponse(code, text);
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException
    {
        // getErrorStream can return null when the server sent no body; the response text is then
        // null.
        if (in == null)
            return null;
        try (InputStream stream = in)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }

    private void log(String method, String url, String body)
    {
        // With AUTO_LOG_ALL_CURLS every request is written as curl. AUTO_LOG_AS_CURL on its own
        // logs nothing, because it only changes the form of the AUTO_LOG_REQUESTS output.
        if (AUTO_LOG_ALL_CURLS || (AUTO_LOG_REQUESTS && AUTO_LOG_AS_CURL))
        {
            StringBuilder curl = new StringBuilder("curl -X ").append(method);
            for (BasicHeader header : myHeaders)
                curl.append(" -H '").append(header.getName()).append(": ").append(header.getValue()).append('\'');
            if (body != null)
                curl.append(" -d '").append(body).append('\'');
            NLog.d(TAG, curl.append(" '").append(url).append('\'').toString());
        }
        else if (AUTO_LOG_REQUESTS)
        {
            NLog.d(TAG, method + " " + url + (body == null ? "" : "\n" + body));
        }
        if (AUTO_LOG_HEADERS)
            NLog.d(TAG, "headers: " + myHeaders);
    }
}
