/*
 * Runs a TcpServer and TcpClients over loopback, exchanging Msg objects. startEchoServer installs
 * a handler that echoes text in upper case, throws on "boom" and forwards onClosed to the Recorder
 * the test passed in. Tests read every event from Recorder queues, where next() gives "nothing"
 * after five seconds instead of blocking forever. The server field is shared with that handler so
 * replies go out through the same server, and closeServer shuts it down if a test did not.
 */
package com.obmemex.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmemex.java.net.TcpClient;
import com.obmemex.java.net.TcpErrorMessage;
import com.obmemex.java.net.TcpHandler;
import com.obmemex.java.net.TcpServer;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** Job L5: JSON lines between TcpServer and TcpClient, error lines, the pool limit and close. */
public class TcpTest {

    public static class Msg {
        String text;

        Msg(String text) {
            this.text = text;
        }
    }

    /** Records every event as a short text. */
    static class Recorder implements TcpHandler<Msg> {
        /**
         * A blocking queue lets the test thread wait for each event with a timeout.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        public void onConnected(Socket socket) {
            events.add("connected");
        }

        public void onMessage(Socket socket, Msg message) {
            events.add("message " + message.text);
        }

        public void onError(Socket socket, TcpErrorMessage error) {
            events.add("error " + error.getCode() + " " + error.getDesc());
        }

        public void onClosed(Socket socket, boolean closedLocally) {
            events.add("closed " + closedLocally);
        }

        /**
         * The class incoming messages are read into.
         */
        public Class<?> getMessageClass() {
            return Msg.class;
        }

        String next() throws InterruptedException {
            String event = events.poll(5, TimeUnit.SECONDS);
            return event == null ? "nothing" : event;
        }
    }

    private TcpServer<Msg, Msg> server;

    private TcpServer<Msg, Msg> startEchoServer(int poolSize, final Recorder serverEvents) throws Exception {
        // Port 0 picks a free port, which clients read back with getLocalPort; poolSize caps how
        // many connections are served, as the refusal test shows.
        server = new TcpServer<Msg, Msg>("127.0.0.1", 0, poolSize);
        server.setTcpHandler(new Recorder() {
            @Override
            public void onMessage(Socket socket, Msg message) {
                if (message.text.equals("boom")) {
                    // Thrown from the handler so the client receives it as an error 500 line.
                    throw new IllegalStateException("boom");
                }
                try {
                    server.send(socket, new Msg(message.text.toUpperCase()));
                } catch (Exception ex) {
                    // Wrapped because onMessage declares no checked exceptions.
                    throw new RuntimeException(ex);
                }
            }

            @Override
            public void onClosed(Socket socket, boolean closedLocally) {
                // Only close events are passed out; server-side connects and messages stay in this
                // inner recorder.
                serverEvents.onClosed(socket, closedLocally);
            }
        });
        return server;
    }

    private TcpClient<Msg, Msg> connect(Recorder events) throws Exception {
        TcpClient<Msg, Msg> client = new TcpClient<Msg, Msg>("127.0.0.1", server.getLocalPort());
        client.setTcpHandler(events);
        return client;
    }

    @After
    public void closeServer() throws Exception {
        // Skipped when a test never started a server or already closed it.
        if (server != null && !server.isClosed()) {
            server.close();
        }
    }

    @Test
    public void messagesGoBothWaysAndAHandlerFailureComesBackAsAnErrorLine() throws Exception {
        Recorder serverEvents = new Recorder();
        startEchoServer(4, serverEvents);
        Recorder events = new Recorder();
        TcpClient<Msg, Msg> client = new TcpClient<Msg, Msg>("127.0.0.1", server.getLocalPort());
        // The reply to a message sent before the handler is set waits for it.
        client.send(new Msg("hello"));
        // Gives the reply time to arrive while no handler exists; the events below show it was
        // held, then delivered after connected once the handler was set.
        Thread.sleep(300);
        client.setTcpHandler(events);
        assertEquals("connected", events.next());
        assertEquals("message HELLO", events.next());

        client.send(new Msg("boom"));
        // Code 500, with the exception's toString as the description.
        assertEquals("error 500 java.lang.IllegalStateException: boom", events.next());
        client.send(new Msg("still open"));
        // The error leaves the connection usable.
        assertEquals("message STILL OPEN", events.next());

        server.close();
        // The close is local for the server and remote for the client, hence true and then false.
        assertEquals("closed true", serverEvents.next());
        assertEquals("closed false", events.next());
        client.close();
    }

    @Test
    public void aConnectionPastThePoolSizeIsRefused() throws Exception {
        startEchoServer(1, new Recorder());
        Recorder first = new Recorder();
        TcpClient<Msg, Msg> served = connect(first);
        served.send(new Msg("one"));
        assertEquals("connected", first.next());
        assertEquals("message ONE", first.next());

        // A plain socket reads the refusal, since a client may get it before its handler is set.
        Socket refused = new Socket("127.0.0.1", server.getLocalPort());
        String line = new java.io.BufferedReader(new java.io.InputStreamReader(refused.getInputStream(), "UTF-8")).readLine();
        // Code -1 marks the refusal.
        TcpErrorMessage error = TcpErrorMessage.parseFromJson(line);
        assertEquals(-1, error.getCode());
        assertTrue(error.getDesc(), error.getDesc().startsWith("Connection rejected"));
        served.close();
        refused.close();
    }
}
