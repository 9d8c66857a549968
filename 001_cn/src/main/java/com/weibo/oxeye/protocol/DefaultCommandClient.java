/*
 * Keeps one Netty 3 TCP connection to a single peer, sends each command as one text line and waits
 * for the result line that answers it, while also running commands the peer pushes. connect stores
 * the address and calls doConnect; with autoReconnect, a failed connect or a close of the current
 * channel starts retries one second apart on the single scheduled executor thread. That same
 * thread runs the onConnected callbacks and the incoming command handlers. sendCommand and
 * doConnect share the object's monitor, so one command waits at a time and a reconnect waits for
 * it. The Netty handler feeds result lines into the shared results queue, and the owed counter,
 * guarded by that queue's lock, discards results that arrive after their command timed out. close
 * stops reconnecting and releases every thread.
 */
package com.weibo.oxeye.protocol;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 命令协议客户端（netty）：每行一条消息，命令为 CommandMessage.encode()，结果为 ResultMessage.encode()。
 * 同一时刻只有一条命令在等结果；对端推来的命令交给同名的CommandHandler，在单独的线程里处理。
 * autoReconnect时连接断开（或连不上）后每秒重连一次，连上后通知ConnectionListener。线程均为守护线程。
 */
public class DefaultCommandClient implements CommandClient {

    private static final Logger log = LoggerFactory.getLogger(DefaultCommandClient.class);
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Upper bound in ms on one connect attempt; with RECONNECT_DELAY, failed rounds can start up
     * to 3000 + 1000 = 4000 ms apart.
     */
    private static final long CONNECT_TIMEOUT = 3000;
    private static final long RESULT_TIMEOUT = 5000;
    private static final long RECONNECT_DELAY = 1000;
    /**
     * Numbers each client instance so thread names from several clients stay apart.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    private final boolean autoReconnect;
    private final ClientBootstrap bootstrap;
    private final ScheduledExecutorService executor;
    /**
     * Keyed by command name; registering a second handler with the same name replaces the first.
     */
    private final Map<String, CommandHandler> handlers = new ConcurrentHashMap<String, CommandHandler>();
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
    /**
     * Filled by the Netty I/O thread and drained by the thread blocked in sendCommand.
     */
    private final BlockingQueue<ResultMessage> results = new LinkedBlockingQueue<ResultMessage>();
    /** 超时的命令仍欠的结果数：迟到的结果到来时丢弃，新连接清零（用results加锁） */
    private int owed;
    /**
     * Volatile because isOk and sendCommand read it without a lock; doConnect writes it under the
     * results lock.
     */
    private volatile Channel channel;
    private volatile InetSocketAddress remote;
    private volatile boolean closed;

    /**
     * Only builds threads and the bootstrap; nothing connects until connect is called.
     */
    public DefaultCommandClient(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        final int id = SEQ.incrementAndGet();
        ThreadFactory daemon = new ThreadFactory() {
            private final AtomicInteger n = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // For example, the third thread of the second client is named oxeye-cmd-2-3.
                Thread t = new Thread(r, "oxeye-cmd-" + id + "-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
        executor = Executors.newSingleThreadScheduledExecutor(daemon);
        // One boss and one worker thread serve the NIO channel.
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(daemon),
                Executors.newCachedThreadPool(daemon), 1, 1));
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                // The pipeline is built anew for each channel, so every reconnect gets a fresh
                // Handler; frames split on \n or \r\n, and a line longer than 1 << 20 = 1048576
                // bytes fails to decode and reaches exceptionCaught.
                return Channels.pipeline(new DelimiterBasedFrameDecoder(1 << 20, Delimiters.lineDelimiter()),
                        new StringDecoder(UTF8), new StringEncoder(UTF8), new Handler());
            }
        });
    }

    @Override
    public void connect(String host, int port) {
        // Stored before connecting because doConnect, later reconnects and every log message read
        // it.
        remote = new InetSocketAddress(host, port);
        // Without autoReconnect a failure leaves the client disconnected and connect returns
        // normally, so callers must check isOk.
        if (!doConnect() && autoReconnect) {
            scheduleReconnect();
        }
    }

    private synchronized boolean doConnect() {
        // Returns true when a channel is already up, so a scheduled retry that races another
        // connect stops; once closed it returns false, and scheduleReconnect then ends the chain.
        if (closed || isOk()) {
            return isOk();
        }
        ChannelFuture future = bootstrap.connect(remote);
        // awaitUninterruptibly gives false on timeout, and cancel then aborts the pending attempt.
        if (!future.awaitUninterruptibly(CONNECT_TIMEOUT) || !future.isSuccess()) {
            log.warn("oxeye can not connect to " + remote + ": " + future.getCause());
            future.cancel();
            return false;
        }
        // Resetting owed and swapping the channel together stops a count left from the old
        // connection from swallowing the first result on the new one.
        synchronized (results) {
            owed = 0;
            channel = future.getChannel();
        }
        log.info("oxeye connected to " + remote);
        // Callbacks run later on the executor thread, not inside connect.
        for (final ConnectionListener listener : listeners) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onConnected();
                }
            });
        }
        return true;
    }

    private void scheduleReconnect() {
        if (closed) {
            return;
        }
        // A retry schedules the next one only when it fails, so retries stop once a connection is
        // made.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                if (!doConnect()) {
                    scheduleReconnect();
                }
            }
        }, RECONNECT_DELAY, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean isOk() {
        // Reads the volatile field once so the null check and isConnected see the same channel.
        Channel ch = channel;
        return ch != null && ch.isConnected();
    }

    @Override
    public synchronized ResultMessage sendCommand(CommandMessage cmd) throws CommandClientException {
        Channel ch = channel;
        if (ch == null || !ch.isConnected()) {
            throw new CommandClientException("not connected to " + remote);
        }
        // Drops results that arrived while no command was waiting, so only answers after this
        // write count.
        results.clear();
        // The trailing newline ends the frame, matching the line framing this client decodes.
        ch.write(cmd.encode() + "\n");
        try {
            ResultMessage res = results.poll(RESULT_TIMEOUT, TimeUnit.MILLISECONDS);
            if (res == null) {
                // Rechecks under the lock: a result offered between the timeout and this point is
                // returned; otherwise owed grows so the late result is discarded instead of being
                // read as the next command's answer. Example: a timeout leaves owed 1, the next
                // command is sent, the late result drops owed to 0, and the new result is queued.
                synchronized (results) {
                    res = results.poll();
                    if (res == null) {
                        owed++;
                        throw new CommandClientException("no result from " + remote + " in " + RESULT_TIMEOUT + " ms");
                    }
                }
            }
            return res;
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into a
            // CommandClientException.
            Thread.currentThread().interrupt();
            throw new CommandClientException("interrupted");
        }
    }

    @Override
    public void registerCommandHandler(CommandHandler handler) {
        handlers.put(handler.getCommandName(), handler);
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void close() {
        // Set first so doConnect and scheduleReconnect stop. Closing the channel still runs
        // channelClosed, which notifies the listeners, and its scheduleReconnect returns at once.
        closed = true;
        Channel ch = channel;
        if (ch != null) {
            ch.close().awaitUninterruptibly();
        }
        // Cancels pending retries and drops queued handler or callback tasks.
        executor.shutdownNow();
        // Releases Netty's thread pools; the client cannot be connected again afterwards.
        bootstrap.releaseExternalResources();
    }

    /**
     * Runs on the Netty worker thread, one instance per channel.
     */
    private class Handler extends SimpleChannelUpstreamHandler {

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            final String line = ((String) e.getMessage()).trim();
            final Channel ch = e.getChannel();
            // The prefix must be followed by a space; result lines are tested before command
            // lines.
            if (line.startsWith(ResultMessage.PREFIX + " ")) {
                synchronized (results) {
                    // Each owed count swallows exactly one result.
                    if (owed > 0) {
                        owed--;
                    } else {
                        results.offer(ResultMessage.decode(line));
                    }
                }
            } else if (line.startsWith(CommandMessage.PREFIX + " ")) {
                // Handing commands to the executor keeps the I/O thread free to read result lines;
                // a slow handler does delay reconnects and other handlers, which share that single
                // thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(ch, CommandMessage.decode(line));
                    }
                });
            } else if (line.length() > 0) {
                log.warn("oxeye ignores the line from " + remote + ": " + line);
            }
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
            // Close events of a channel already replaced are ignored; onDisconnected runs on the
            // I/O thread, unlike onConnected.
            if (e.getChannel() != channel) {
                return;
            }
            log.warn("oxeye connection to " + remote + " closed");
            for (ConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
            if (autoReconnect) {
                scheduleReconnect();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            log.warn("oxeye connection to " + remote + " error: " + e.getCause());
            // Closing fires channelClosed, which triggers the reconnect when autoReconnect is set.
            e.getChannel().close();
        }
    }

    /**
     * An unknown command is only logged and gets no reply. The handler's output is collected and
     * sent as one write, unchanged, so the handler must end its own lines. Output written before a
     * RuntimeException is still sent, and nothing is sent when the output is empty.
     */
    private void handle(Channel ch, CommandMessage cmd) {
        CommandHandler handler = handlers.get(cmd.getName());
        if (handler == null) {
            log.warn("oxeye has no handler for command " + cmd);
            return;
        }
        StringWriter out = new StringWriter();
        try {
            handler.handle(ch, cmd, new PrintWriter(out, true));
        } catch (RuntimeException e) {
            log.error("oxeye handler of " + cmd + " failed", e);
        }
        if (out.getBuffer().length() > 0) {
            ch.write(out.toString());
        }
    }
}
