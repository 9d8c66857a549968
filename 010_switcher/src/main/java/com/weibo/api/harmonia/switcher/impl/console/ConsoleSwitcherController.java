/*
 * Serves a line-based text console on the loopback interface. start binds a server socket and
 * hands an Acceptor to a fixed pool of 10 threads. The Acceptor submits one Session per accepted
 * connection to the same pool, and each Session passes every line it reads to the
 * ResourceCommandHandler and writes back the reply. Acceptors and Sessions add themselves to a
 * shared concurrent set of closeables in their constructors, and stop closes those entries before
 * shutting the pool down. Set the port before start; getRealPort reports the port actually bound.
 */
package com.weibo.api.harmonia.switcher.impl.console;

import com.weibo.api.harmonia.switcher.SwitcherController;
import com.weibo.api.harmonia.switcher.util.DaemonThreadFactory;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * easy way to get switcher information
 */
public class ConsoleSwitcherController implements SwitcherController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsoleSwitcherController.class);
    private ResourceCommandHandler commandHandler;
    /**
     * Set view over a ConcurrentHashMap, so constructors running on pool threads and close calls
     * from stop can add and remove entries at the same time.
     */
    private final Set<Closeable> closeables = Collections.newSetFromMap(new ConcurrentHashMap<Closeable, Boolean>());
    /**
     * The acceptor holds one of the 10 threads for as long as it runs, so at most nine sessions
     * are served at once; later connections wait in the pool's queue until a session ends.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(10, new DaemonThreadFactory());
    private int port;
    /**
     * Port actually bound, which differs from port when port is 0 and the system picks a free one;
     * it stays 0 if start fails.
     */
    private int realPort;

    @Override
    public void start() {
        try {
            // Backlog 0 lets the implementation choose its default, and binding to the loopback
            // address accepts only connections from the same host.
            ServerSocket serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
            realPort = serverSocket.getLocalPort();
            Acceptor acceptor = new Acceptor(serverSocket);
            executorService.submit(acceptor);

        } catch (IOException e) {
            LOGGER.error("failed to start ConsoleServer on port {}", port, e);
        }
    }

    @Override
    public void stop() {
        // closing an entry removes it from the set, so iterate over a copy
        Set<Closeable> set = new HashSet<Closeable>(closeables);
        for (Closeable closeable : set) {
            safeClose(closeable);
        }
        // shutdown does not interrupt running tasks; the blocking accept and readLine calls end
        // because the sockets they wait on were closed above.
        executorService.shutdown();
    }

    public int getRealPort() {
        return realPort;
    }


    private class Acceptor implements Runnable, Closeable {

        final ServerSocket serverSocket;

        public Acceptor(ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
            LOGGER.info("console server is listening on port {}", serverSocket.getLocalPort());
            closeables.add(this);
        }

        @Override
        public void run() {
            try {
                Socket socket;
                // accept blocks and does not return null, so this loop ends only with an
                // exception, such as the SocketException raised when stop closes the server
                // socket.
                while ((socket = serverSocket.accept()) != null) {
                    executorService.submit(new Session(socket));
                }
            } catch (IOException e) {
                LOGGER.warn("listening on {} encountered an exception", serverSocket.getLocalPort(), e);
            } finally {
                safeClose(serverSocket);
            }
        }

        @Override
        public void close() {
            safeClose(serverSocket);
            closeables.remove(this);
        }
    }

    private class Session implements Runnable, Closeable {

        final Socket socket;

        public Session(Socket socket) {
            this.socket = socket;
            closeables.add(this);
        }

        @Override
        public void run() {
            try {
                LOGGER.info("session with {} has started", socket.getRemoteSocketAddress());
                BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                PrintWriter output = new PrintWriter(socket.getOutputStream());
                String line;
                // readLine returns null once the client closes its side, which ends the session
                // normally; each reply is flushed at once so the client sees it before sending the
                // next line.
                while ((line = input.readLine()) != null) {
                    String response = commandHandler.handle(line);
                    output.println(response);
                    output.flush();
                    LOGGER.debug("command \"{}\" response \"{}\"", line, response);
                }
                LOGGER.info("session with {} has finished", socket.getRemoteSocketAddress());
            } catch (IOException e) {
                LOGGER.info("session with {} has broken.", socket.getRemoteSocketAddress(), e);
            } finally {
                safeClose(socket);
            }
        }

        @Override
        public void close() {
            safeClose(socket);
            closeables.remove(this);
        }
    }

    /**
     * Swallows close failures so that stop goes on closing the remaining entries.
     */
    private static void safeClose(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCommandHandler(ResourceCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

}
