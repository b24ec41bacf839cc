package com.obmemex.java.net;

import java.net.Socket;

/**
 * Receives the events of a TcpClient or TcpServer connection.
 *
 * @param <R> The class type of Tcp receive message
 */
public interface TcpHandler<R>
{
    void onConnected(Socket socket);

    void onMessage(Socket socket, R message);

    void onError(Socket socket, TcpErrorMessage error);

    /**
     * @param closedLocally true when close() ended the connection, false when the peer did
     */
    void onClosed(Socket socket, boolean closedLocally);

    /**
     * The class each received line is deserialized into.
     */
    Class<?> getMessageClass();
}
