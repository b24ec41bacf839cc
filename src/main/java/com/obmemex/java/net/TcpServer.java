/*
 * Accepts TCP connections and serves each one on a pooled worker that reads newline-terminated
 * JSON lines and routes them to one shared TcpHandler. Every constructor binds, builds the pool
 * and starts the accept thread at once, so connections can arrive before setTcpHandler is called;
 * with no handler, lines are read and dropped. Workers register their socket in socketList while
 * serving it, and close drains that list, calling onClosed(true) and shutting each socket, before
 * stopping the pool and the server socket. A line whose deserialization or onMessage call fails is
 * answered with a code 500 error, and the connection stays open.
 */
package com.obmemex.java.net;

import com.obmemex.java.serialization.Serializer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Concurrent TCP server<br />
 * 
 * @param <S>
 *            The class type of Tcp send message. eg. String / Map / JsonObject
 * @param <R>
 *            The class type of Tcp receive message. eg. String / Map /
 *            JsonObject
 */
public class TcpServer<S, R> extends ServerSocket
{
    /**
     * Static because a compiled Pattern is immutable and can be shared by all worker threads;
     * find() accepts the object anywhere within a line.
     */
    private final static Pattern errorMessagePattern = Pattern.compile("\\{\"?code\"?\\:.+,\"?desc\"?\\:.+,\"?originalData\"?\\:.+\\}");
    private TcpHandler<R>        tcpHandler;
    private ThreadPoolExecutor   threadPool     = null;
    /**
     * Sockets currently being served. Every access synchronizes on the list itself, whether from
     * workers adding and removing or from close.
     */
    private ArrayList<Socket>    socketList;
    private Charset              encoding;

    /**
     * Constructor with all parameters
     * 
     * @param port Tcp port
     * @param encoding Encoding
     * @param connectionPoolSize Connection pool size
     * @throws UnknownHostException Host name is unknown
     * @throws IOException IO error
     */
    public TcpServer(int port, String encoding, int connectionPoolSize) throws UnknownHostException, IOException
    {
        // Binds on all local addresses with the default backlog.
        super(port);
        
        socketList = new ArrayList<Socket>();
        this.encoding = Charset.forName(encoding);
        this.setThreadPool(connectionPoolSize);
        // Started last, after every field is set, so the accept thread sees the encoding and the
        // pool.
        new TcpReceiveHandlerThread().start();
    }
    
    /**
     * Constructor with all parameters
     * 
     * @param bindAddr Binding address
     * @param port Tcp port
     * @param encoding Encoding
     * @param connectionPoolSize Connection pool size
     * @throws UnknownHostException Binding host name is unknown
     * @throws IOException IO error
     */
    public TcpServer(String bindAddr, int port, Charset encoding, int connectionPoolSize) throws UnknownHostException, IOException
    {
        // A backlog of 0 selects the default backlog; the bind address name is resolved here and
        // may throw UnknownHostException.
        super(port, 0, InetAddress.getByName(bindAddr));
        socketList = new ArrayList<Socket>();
        
        this.encoding = encoding;
        this.setThreadPool(connectionPoolSize);
        new TcpReceiveHandlerThread().start();
    }
    
    private void setThreadPool(int connectionPoolSize)
    {
        // Core and maximum size are equal and the queue is unbounded, so the executor never
        // rejects work itself. The accept loop refuses connections once getActiveCount reaches
        // this size, and the Integer.MAX_VALUE used by the shorter constructors leaves that limit
        // out of reach in practice. Idle threads end after a minute, so they don't pile up.
        this.threadPool = new ThreadPoolExecutor(connectionPoolSize, connectionPoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.threadPool.allowCoreThreadTimeOut(true);
    }

    public TcpServer(int port, String encoding) throws UnknownHostException, IOException 
    {
        this(port, encoding, Integer.MAX_VALUE);
    }
    
    public TcpServer(String bindAddr, int port, Charset encoding) throws UnknownHostException, IOException
    {
        this(bindAddr, port, encoding, Integer.MAX_VALUE);
    }
    
    public TcpServer(String bindAddr, int port) throws UnknownHostException, IOException
    {
        this(bindAddr, port, Charset.forName("UTF-8"), Integer.MAX_VALUE);
    }
    
    public TcpServer(String bindAddr, int port, int connectionPoolSize) throws UnknownHostException, IOException
    {
        this(bindAddr, port, Charset.forName("UTF-8"), connectionPoolSize);
    }
    
    public TcpServer(int port) throws UnknownHostException, IOException
    {
        this(port, "UTF-8", Integer.MAX_VALUE);
    }
    
    public TcpServer(int port, int connectionPoolSize) throws UnknownHostException, IOException
    {
        this(port, "UTF-8", connectionPoolSize);
    }
    
    /**
     * Send data to Tcp socket
     * @param socket
     * @param jsonData Json format data
     * @throws IOException if IO error
     */
    public void send(Socket socket, S jsonData) throws IOException
    {
    	// The newline frames the message for the peer's readLine.
    	String json = Serializer.serializeToJson(jsonData) + "\n";
    	
        socket.getOutputStream().write(json.getBytes(this.encoding));
    }
    
    /**
     * Error replies use the same line framing; this is used for the pool-full rejection and for
     * failures while serving a connection.
     */
    private void send(Socket socket, TcpErrorMessage tem) throws IOException
    {
        String json = Serializer.serializeToJson(tem) + "\n";
        socket.getOutputStream().write(json.getBytes(this.encoding));
    }
    
    /**
     * Shutdown the Input/Output of  TCP socket
     * @param socket TCP socket
     * @throws IOException IO error
     * @throws InterruptedException interrupted
     */
    public void shutdown(Socket socket) throws IOException, InterruptedException
    {
        this.shutdown(socket, false);
    }
    
    /**
     * Takes sockets off the list one at a time and handles each outside the lock, so workers
     * finishing at the same moment can still remove theirs. Handler and shutdown failures are only
     * printed, so one bad socket does not stop the rest. A worker whose input was shut here then
     * sees end of stream and reports onClosed(false) as well.
     */
    @Override
    public synchronized void close() throws IOException
    {
        while(true) {
            
            Socket socket = null;
            boolean empty;
            synchronized(this.socketList) {
                
                empty = this.socketList.size() == 0;
                if(!empty) {
                    socket = this.socketList.get(0);
                    this.socketList.remove(0);
                }
            }
            
            if(empty) {
                // shutdown lets running workers finish; each ends once its readLine returns null
                // after shutdownInput. Closing the server socket makes the blocked accept throw,
                // which ends the accept thread.
                this.threadPool.shutdown();
                super.close();
                
                return;
            }
            
            try {
                if(this.tcpHandler != null) {
                    try {
                        this.tcpHandler.onClosed(socket, true);
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                
                if(socket != null) {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Same two modes as the client. Graceful mode flushes, half-closes output and drains input
     * already available before shutting input; quick mode shuts both sides at once.
     */
    public void shutdown(Socket socket, boolean quickly) throws IOException, InterruptedException
    {
        if(!quickly) {
            socket.getOutputStream().flush();
            socket.shutdownOutput();
            
            while(!socket.isOutputShutdown())
                Thread.sleep(100);
                        
            byte[] buf = new byte[2048];
            while(socket.getInputStream().available() > 0 && socket.getInputStream().read(buf) > 0)
                Thread.sleep(100);
            socket.shutdownInput();
        }
        else {
            socket.shutdownOutput();
            socket.shutdownInput();
        }
    }
    
    public TcpHandler<R> getTcpHandler()
    {
        return this.tcpHandler;
    }
    
    public void setTcpHandler(TcpHandler<R> tcpHandler)
    {
        this.tcpHandler = tcpHandler;
    }
    
    private class TcpReceiveHandlerThread extends Thread
    {
        @Override
        public void run()
        {
            try {
                while(true) {
                    // Blocks until a client connects. Closing the server socket makes it throw,
                    // which leaves the loop through the catch below.
                    final Socket socket = TcpServer.this.accept();
                    
                    // Each worker stays active for its whole connection, so the active count
                    // tracks open connections. With a pool size of 2 and two clients being served,
                    // a third client receives the rejection error and is closed. The count is
                    // approximate, so the limit can be off by one under races.
                    if(TcpServer.this.threadPool.getActiveCount() >= TcpServer.this.threadPool.getMaximumPoolSize()) {
                        //The connections pool is full
                        try {
                            System.out.println("Connection rejected, because connections pool is full!");
                            // Rejection failures are only printed, so the accept loop keeps
                            // running.
                            TcpServer.this.send(socket, new TcpErrorMessage(-1, "Connection rejected, because connections pool is full!"));
                            
                            socket.close();
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else {
                        // The worker occupies one pool thread until its connection ends.
                        TcpServer.this.threadPool.execute(new ClientSocketThread(socket));
                    }
                }
            }
            catch(Exception ex) {
                //Server socket closed or accept failed: stop accepting connections
            }
        }
    }
    
    private class ClientSocketThread implements Runnable
    {
        Socket client;
        
        public ClientSocketThread(Socket client)
        {
            this.client = client;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void run()
        {
            try {
                // Registered first so that close can reach the socket while it is being served.
                if(client != null) {
                    synchronized(TcpServer.this.socketList) {
                        TcpServer.this.socketList.add(client);
                    }
                }
                
                // onConnected runs on the worker thread before any reading starts.
                if(TcpServer.this.tcpHandler != null)
                    TcpServer.this.tcpHandler.onConnected(client);
                
                final DataInputStream dis = new DataInputStream(client.getInputStream());
                final BufferedReader br = new BufferedReader(new InputStreamReader(dis, TcpServer.this.encoding));
                
                String msg;
                // Ends at end of stream, which comes when the peer closes its output or when close
                // shuts this socket's input.
                while(client.isConnected() && !client.isInputShutdown() && (msg = br.readLine()) != null) {
                    Matcher m = TcpServer.errorMessagePattern.matcher(msg);
                    
                    // Error lines from the peer go only to onError; nothing is sent back.
                    if(m.find()) {
                        if(TcpServer.this.tcpHandler != null)
                            TcpServer.this.tcpHandler.onError(client, TcpErrorMessage.parseFromJson(msg));
                    }
                    else {
                        if(TcpServer.this.tcpHandler != null) {
                            // A line that fails to deserialize, or whose onMessage throws, becomes
                            // a code 500 error that is reported to the handler and written back,
                            // and reading continues with the next line. A failure in that
                            // reporting falls through to the outer catch.
                            try {
                                TcpServer.this.tcpHandler.onMessage(client, Serializer.deserializeJson(msg.trim(), (Class<R>) TcpServer.this.tcpHandler.getMessageClass()));
                            }
                            catch(Exception ex) {
                                TcpErrorMessage em = new TcpErrorMessage(500, ex.toString());
                                TcpServer.this.tcpHandler.onError(client, em);
                                TcpServer.this.send(client, em);
                            }
                            
                        }
                    }
                }
                
            }
            catch(Exception ex) {
                // Failures outside a single line, such as an I/O error or onConnected throwing,
                // are reported as code -1 and also written to the peer. If that write fails, the
                // error is only printed.
                if(TcpServer.this.tcpHandler != null) {
                    try {
                        TcpErrorMessage em = new TcpErrorMessage(-1, ex.toString());
                        TcpServer.this.tcpHandler.onError(client, em);
                        TcpServer.this.send(client, em);
                    }
                    catch(IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
            finally {
                // Cleanup runs whatever happened: onClosed(false), then removal from the list and
                // closing of the socket. Handler errors are printed so that removal and close
                // still happen.
                if(TcpServer.this.tcpHandler != null) {
                    try {
                        TcpServer.this.tcpHandler.onClosed(client, false);
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                
                if(client != null) {
                    synchronized(TcpServer.this.socketList) {
                        // Has no effect if close already removed this socket.
                        TcpServer.this.socketList.remove(client);
                    }
                    
                    try {
                        // Errors from closing are ignored, since the connection is finished either
                        // way.
                        if(!client.isClosed())
                            client.close();
                    }
                    catch(Exception ex2) {
                        
                    }
                }
                
                System.out.println("finally-" + client);
            }
        }
    }
    
}
