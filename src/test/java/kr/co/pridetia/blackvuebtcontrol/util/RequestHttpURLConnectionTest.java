/*
 * Runs RequestHttpURLConnection against a loopback HttpServer that records each request and
 * answers with a status chosen by the test. Each test sets status and POSTs to Config's server URL
 * rewritten to the loopback port. It then compares the returned page and the recorded method,
 * query and form body.
 */
package kr.co.pridetia.blackvuebtcontrol.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RequestHttpURLConnectionTest
{
    private HttpServer server;
    private String received;
    /**
     * Status sent back by answer; each test sets it before making its request.
     */
    private int status;

    @Before
    public void startServer() throws IOException
    {
        // Port 0 lets the system pick a free port, which configUrl reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        // Records the method, the query string and the UTF-8 body as one space-separated line.
        received = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body = "ok\nsaved".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    // Config's server URL with its host swapped for the loopback server.
    private String configUrl()
    {
        // The pattern spans from the first "//" to the next slash, so the host and any port are
        // replaced.
        return Config.SERVER_CONFIG_URL.replaceFirst("//[^/]+/", "//127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static ContentValues values()
    {
        ContentValues values = new ContentValues();
        values.put("a", 1);
        values.put("b", "2");
        return values;
    }

    @Test
    public void postsTheValuesAndReturnsTheBody()
    {
        status = 200;

        ContentValues values = values();
        // Space, &, =, + and % must all be percent-encoded, with space sent as %20.
        values.put("c", "x y&z=1+%");

        String page = new RequestHttpURLConnection().request(configUrl() + "DEV1", values);

        // The page comes back as "oksaved", so the line break in the reply body is not kept.
        assertEquals("oksaved", page);
        assertEquals("POST cfg=bt&bt=DEV1 a=1&b=2&c=x%20y%26z%3D1%2B%25", received);
    }

    @Test
    public void nonOkStatusGivesNull()
    {
        status = 500;

        // A 500 reply gives null, although the request and its form body were still sent.
        assertNull(new RequestHttpURLConnection().request(configUrl() + "DEV1", values()));
        assertEquals("POST cfg=bt&bt=DEV1 a=1&b=2", received);
    }
}
