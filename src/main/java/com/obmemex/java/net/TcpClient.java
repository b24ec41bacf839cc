/*
 * Exchanges newline-terminated JSON lines over one connected socket. send serializes a value into
 * one line. A background thread, started by the first setTcpHandler call, reads lines: those
 * matching an error pattern go to onError as a TcpErrorMessage, and the rest are deserialized into
 * the handler's message class for onMessage. The thread ends with onClosed(false), while close
 * reports onClosed(true) before closing the socket.
 */
package com.obmemex.java.net;

import com.obmemex.java.serialization.Serializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TCP client
 * @param <S> The class type of Tcp send message. eg. String / Map / JsonObject
 * @param <R> The class type of Tcp receive message. eg. String / Map / JsonObject
 */
public class TcpClient<S, R> extends Socket
{
    /**
     * Volatile because the caller of setTcpHandler writes it while the receive thread reads it
     * before each callback.
     */
    private volatile TcpHandler<R> tcpHandler;
    private final Thread receiveThread = new TcpReceiveHandlerThread();
    /**
     * Matches, anywhere in a line, an object with code, desc and originalData keys, quoted or not,
     * such as {"code":-1,"desc":"x","originalData":"y"}.
     */
    private Pattern errorMessagePattern = Pattern.compile("\\{\"?code\"?\\:.+,\"?desc\"?\\:.+,\"?originalData\"?\\:.+\\}");
    private Charset encoding;
    
    public TcpClient(String host, int port, Charset encoding) throws UnknownHostException, IOException
    {
        // Socket(host, port) connects before returning, so the client is already connected when
        // construction ends.
        super(host, port);
        this.encoding = encoding;
    }
    
    public TcpClient(String host, int port, String encoding) throws UnknownHostException, IOException
    {
        this(host, port, Charset.forName(encoding));
    }
    
    public TcpClient(String host, int port) throws UnknownHostException, IOException
    {
        this(host, port, Charset.forName("UTF-8"));
    }    
    
    public void connect() throws IOException
    {
        super.connect(super.getRemoteSocketAddress());
    }
    
    /**
     * Send data to Tcp socket
     * @param jsonData Json format data
     * @throws IOException
     */
    public void send(S jsonData) throws IOException
    {
    	// The trailing newline frames the message for the peer's readLine, so the serialized JSON
    	// must itself contain no newline.
    	String json = Serializer.serializeToJson(jsonData) + "\n"; 
        super.getOutputStream().write(json.getBytes(this.encoding));
        super.getOutputStream().flush();
    }
    
    public void shutdown() throws IOException, InterruptedException
    {
        this.shutdown(false);
    }


    /**
     * Passes true to mark a local close. If the receive thread is blocked reading, closing the
     * socket ends that read with an exception, so the handler may then also get onError and
     * onClosed(false).
     */
    @Override
    public synchronized void close() throws IOException
    {
        if(this.tcpHandler != null)
            this.tcpHandler.onClosed(this, true);
        
        super.close();
    }

    /**
     * Graceful mode flushes and half-closes output so the peer reads end of stream, then drains
     * input that is already buffered before shutting input. Quick mode shuts both sides without
     * flushing or draining.
     */
    public void shutdown(boolean quickly) throws IOException, InterruptedException
    {
        if(!quickly) {
            super.getOutputStream().flush();
            super.shutdownOutput();
            
            while(!super.isOutputShutdown())
                Thread.sleep(100);
                        
            byte[] buf = new byte[2048];
            // Discards only bytes reported by available(), 2048 at a time with a 100 ms pause
            // each; data arriving later is not waited for.
            while(super.getInputStream().available() > 0 && super.getInputStream().read(buf) > 0)
                Thread.sleep(100);
            super.shutdownInput();
        }
        else {
            super.shutdownOutput();
            super.shutdownInput();
        }
    }
    
    /**
     * Synchronized so two concurrent first calls cannot both see the thread as NEW and start it
     * twice.
     */
    public synchronized void setTcpHandler(TcpHandler<R> tcpHandler)
    {
        this.tcpHandler = tcpHandler;
        // The superclass constructor has already connected; reading starts with the first handler,
        // so onConnected and the first messages reach it. The thread reads tcpHandler again at
        // each dispatch.
        if(this.receiveThread.getState() == Thread.State.NEW)
            this.receiveThread.start();
    }
    
    public TcpHandler<R> getTcpHandler()
    {
        return this.tcpHandler;
    }
    
    private class TcpReceiveHandlerThread extends Thread
    {
        @SuppressWarnings("unchecked")
        @Override
        public void run()
        {
            try {
                if(TcpClient.this.tcpHandler != null)
                    TcpClient.this.tcpHandler.onConnected(TcpClient.this);
                
                final BufferedReader br = new BufferedReader(new InputStreamReader(TcpClient.this.getInputStream(), TcpClient.this.encoding));
                String s;
                // Ends when the peer closes its output (readLine returns null), or when input is
                // shut down or the socket is unconnected before the next read.
                while(TcpClient.this.isConnected() && !TcpClient.this.isInputShutdown() && (s = br.readLine()) != null) {
                    Matcher m = TcpClient.this.errorMessagePattern.matcher(s);
                    if(m.find()) {
                        if(TcpClient.this.tcpHandler != null)
                            TcpClient.this.tcpHandler.onError(TcpClient.this, TcpErrorMessage.parseFromJson(s));
                    }
                    else {
                        if(TcpClient.this.tcpHandler != null) {
                        	// A line that fails deserialization throws out of the loop to the
                        	// catch below, which ends reception for this client.
                        	TcpClient.this.tcpHandler.onMessage(TcpClient.this, Serializer.deserializeJson(s.trim(), (Class<R>) TcpClient.this.tcpHandler.getMessageClass()));
                        }
                        
                    }
                }
                
            }
            catch(Exception ex) {
                if(TcpClient.this.tcpHandler != null)
                    TcpClient.this.tcpHandler.onError(TcpClient.this, new TcpErrorMessage(-1, ex.toString()));
            }
            finally {
                if(TcpClient.this.tcpHandler != null) {
                    TcpClient.this.tcpHandler.onClosed(TcpClient.this, false);
                }
            }
        }
    }
   
}
