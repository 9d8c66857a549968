/*
 * Keeps a pool of HandlerSocket sessions for a balancer. createSession opens a non-blocking socket
 * channel and waits up to 60 seconds for the connect, which completes either at once or later
 * through onConnect on the selector. It then builds a session, registers it for reads, notifies
 * the client and reopens every index in the client's index map on it. addSession puts sessions
 * into a bounded queue that pollSession draws from, and into a set that getSessionList copies. A
 * monitor thread, started when the controller is ready, takes reconnect requests from a delay
 * queue, retries them on a cached thread pool and re-queues failures with a delay that grows with
 * each try.
 */
package com.google.code.hs4j.network.hs.balancer;

import com.google.code.hs4j.Command;
import com.google.code.hs4j.CommandFactory;
import com.google.code.hs4j.Protocol;
import com.google.code.hs4j.exception.HandlerSocketException;
import com.google.code.hs4j.impl.HSClientImpl;
import com.google.code.hs4j.impl.IndexRecord;
import com.google.code.hs4j.impl.ReconnectRequest;
import com.google.code.hs4j.network.config.Configuration;
import com.google.code.hs4j.network.core.Controller;
import com.google.code.hs4j.network.core.ControllerStateListener;
import com.google.code.hs4j.network.core.EventType;
import com.google.code.hs4j.network.core.Session;
import com.google.code.hs4j.network.core.WriteMessage;
import com.google.code.hs4j.network.hs.ConnectFuture;
import com.google.code.hs4j.network.hs.HandlerSocketConnector;
import com.google.code.hs4j.network.hs.HandlerSocketSession;
import com.google.code.hs4j.network.hs.HandlerSocketSessionImpl;
import com.google.code.hs4j.network.nio.NioSession;
import com.google.code.hs4j.network.nio.NioSessionConfig;
import com.google.code.hs4j.network.nio.impl.SocketChannelController;
import com.google.code.hs4j.network.util.SystemUtils;
import com.google.code.hs4j.utils.HsLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A HandlerSocketConnector implementation via balancer
 *
 */
public class HandlerSocketConnectorBalancerImpl extends SocketChannelController implements HandlerSocketConnector {
  // 重连等待队列
  private final DelayQueue<ReconnectRequest> waitingQueue = new DelayQueue<ReconnectRequest>();

  /**
   * Runs the createSession calls issued by the monitor, so each attempt can be bounded by a timed
   * wait. onStopped shuts it down.
   */
  private final ExecutorService openIndexExectur = Executors.newCachedThreadPool();


  /**
   * Reconnect loop. It is started by the listener's onReady and interrupted by onStopped.
   */
  class SessionMonitor extends Thread {
    public SessionMonitor() {
      setName("Heal-Session-Thread");
    }

    @Override
    public void run() {
      while (isStarted()) {
        ReconnectRequest request = null;
        InetSocketAddress address = null;
        try {
          // take blocks until some request's delay has expired. An interrupt from onStopped ends
          // the wait with InterruptedException, which is swallowed so the loop checks isStarted
          // again.
          request = waitingQueue.take();
          address = request.getRemoteAddr();
          boolean connected = false;
          // The session is created through createSession on the executor, so the wait below can
          // time out; a failed or null creation reschedules the request.
          final InetSocketAddress remoteAddr = request.getRemoteAddr();
          Future<Boolean> future = openIndexExectur.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
              return createSession(remoteAddr) != null;
            }
          });
          // The count is raised before the wait, so the backoff in rescheduleConnectRequest grows
          // with each attempt. With the default 2000 ms interval, a third failure passes 6000 ms
          // to updateNextReconnectTimeStamp.
          request.setTries(request.getTries() + 1);
          try {
            HsLogger.hsLog.warn("Trying to connect to " + address.getAddress().getHostAddress() + ":"
                + address.getPort() + " for " + request.getTries() + " times");
            // Waits at most 60 seconds, and a null session counts as a failure. On a timeout or
            // execution failure the task is cancelled and connected stays false, so the finally
            // block re-queues the request.
            if (!future.get(60000, TimeUnit.MILLISECONDS)) {
              connected = false;
            } else {
              connected = true;
            }
          } catch (final TimeoutException e) {
            future.cancel(true);
          } catch (final ExecutionException e) {
            future.cancel(true);
          } finally {
            if (!connected) {
              // 连接不成功，增加到等待队列重新尝试连接，使用退避算法
              rescheduleConnectRequest(request, address);
            }
          }
        } catch (final InterruptedException e) {

        } catch (final Exception e) {
          // Covers any other failure, including one before a request was taken. In that case
          // request is null and rescheduling does nothing.
          HsLogger.hsLog.error("SessionMonitor connect error", e);
          rescheduleConnectRequest(request, address);
        }
      }
    }

    /**
     * 处理重连失败的，塞到重连队列重新尝试
     */
    private void rescheduleConnectRequest(ReconnectRequest request, InetSocketAddress address) {
      // A null request means take itself failed, so there is nothing to retry. Returning also
      // keeps the address, which is null in that case, from being used below.
      if (request == null) {
        return;
      }
      // The delay is linear in the try count: interval times tries.
      request.updateNextReconnectTimeStamp(healSessionInterval * request.getTries());
      HsLogger.hsLog.error("Reconnect to " + address.getAddress().getHostAddress() + ":" + address.getPort() + " fail");
      HandlerSocketConnectorBalancerImpl.this.waitingQueue.offer(request);
    }
  }

  class InnerControllerStateListener implements ControllerStateListener {
    /**
     * The monitor is tied to the controller's lifecycle: it starts on ready and is interrupted on
     * stop.
     */
    private final SessionMonitor sessionMonitor;

    InnerControllerStateListener() {
      this.sessionMonitor = new SessionMonitor();
    }

    public void onAllSessionClosed(Controller controller) {
    }

    public void onException(Controller controller, Throwable t) {
      HsLogger.hsLog.error("Exception occured in controller", t);
    }

    public void onReady(Controller controller) {
      this.sessionMonitor.start();
    }

    public void onStarted(Controller controller) {

    }

    public void onStopped(Controller controller) {
      this.sessionMonitor.interrupt();
      // Stops the pool taking new reconnect attempts once the controller has stopped.
      HandlerSocketConnectorBalancerImpl.this.openIndexExectur.shutdown();
    }

  }

  /**
   * Copied into each session by buildSession when it is created, so changing it affects only
   * sessions built afterwards.
   */
  private volatile boolean allowAutoReconnect = true;
  /**
   * 自动重连开关，默认为true
   */
  public boolean isAllowAutoReconnect() {
    return this.allowAutoReconnect;
  }

  /**
   * 设置自动重连开关,true为自动重连，false为停止自动重连
   *
   * @param allowAutoReconnect
   */
  public void setAllowAutoReconnect(final boolean allowAutoReconnect) {
    this.allowAutoReconnect = allowAutoReconnect;
  }


  // 断线重连尝试间隔
  private volatile long healSessionInterval = 2000L;

  // 获取断线重连间隔
  @Override
  public long getHealSessionInterval() {
    return this.healSessionInterval;
  }

  protected Protocol protocol;

  @Override
  public Protocol getProtocol() {
    return this.protocol;
  }

  private final CommandFactory commandFactory;
  private final HSClientImpl hsClient;

  public int maxSessionSize = 10000;
  /**
   * Milliseconds pollSession waits for a queued session before it gives up.
   */
  public int sessionTimeout = 1000;
  /**
   * Capacity is fixed at construction from maxSessionSize's initial value of 10000. Changing that
   * public field later does not resize the queue.
   */
  protected final LinkedBlockingQueue<Session> sessions = new LinkedBlockingQueue<Session>(maxSessionSize);

  // 存放session实例
  private Set<Session> sessionsSet = Collections.synchronizedSet(new HashSet());

  @Override
  public void addSession(final Session session) {
    // The set receives the session even when the queue is full and offerSession closes it.
    this.sessionsSet.add(session);
    boolean rs = this.offerSession(session);
    HsLogger.hsLog.warn(String.format("Add session %s, sessions.size=%s", rs, this.sessions.toArray().length));
  }

  /**
   * session加入待使用队列, 如果不能塞到队列中,就把session close掉
   */
  private boolean offerSession(final Session session) {
    // offer does not block. It fails once the queue already holds its full capacity of sessions.
    final boolean success = this.sessions.offer(session);
    if (!success) {
      session.close();
      HsLogger.hsLog.warn(String.format("add session false: %s, so close it", session.getRemoteSocketAddress()));
    }
    return success;
  }

  @Override
  public void removeSession(final Session session) {
    final InetSocketAddress remoteSocketAddress = session.getRemoteSocketAddress();
    HsLogger.hsLog.warn("Remove a session: " + SystemUtils.getRawAddress(remoteSocketAddress) + ":"
        + remoteSocketAddress.getPort());
    // The session is removed only if it is still in the queue. A session taken by pollSession is
    // not there, and rs is then false.
    boolean rs = this.sessions.remove(session);
    this.sessionsSet.remove(session);

    HsLogger.hsLog.warn(String.format("remove session %s, sessions.size=%s", rs, this.sessions.toArray().length));
  }

  @Override
  protected void doStart() throws IOException {
    // Port 0 lets the operating system pick the local port.
    this.setLocalSocketAddress(new InetSocketAddress("localhost", 0));
  }

  /**
   * 尝试连接异步返回结果,回调ConnectFuture
   */
  @Override
  public void onConnect(final SelectionKey key) throws IOException {
    // Clears OP_CONNECT so the selector stops reporting this key while the connect is settled
    // here.
    key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
    final ConnectFuture future = (ConnectFuture) key.attachment();
    // If no caller is waiting or the wait was cancelled, the channel is closed and the key
    // cancelled.
    if (future == null || future.isCancelled()) {
      this.cancelKey(key);
      return;
    }
    try {
      final SocketChannel sc = (SocketChannel) key.channel();
      if (!sc.finishConnect()) {
        future.failure(new IOException("Connect to " + SystemUtils.getRawAddress(future.getRemoteAddr()) + ":"
            + future.getRemoteAddr().getPort() + " fail"));
      } else {
        // The attachment is dropped before the future completes, so the key no longer holds the
        // future.
        key.attach(null);
        future.setResult(true);
      }
    } catch (final Exception e) {
      // The future is failed first so the waiting createSession wakes up. The error is then
      // rethrown to the selector loop.
      future.failure(e);
      this.cancelKey(key);
      throw new IOException("Connect to " + SystemUtils.getRawAddress(future.getRemoteAddr()) + ":"
          + future.getRemoteAddr().getPort() + " fail," + e.getMessage());
    }
  }

  /**
   * cancel selectionKey and close socketchannel
   */
  private void cancelKey(final SelectionKey key) throws IOException {
    // The finally block cancels the key even when closing the channel throws.
    try {
      if (key.channel() != null) {
        key.channel().close();
      }
    } finally {
      key.cancel();
    }
  }

  /**
   * 基于已连接的socketChannel创建session并打开index
   */
  private HandlerSocketSessionImpl createSession(final SocketChannel socketChannel) throws HandlerSocketException {
    // Reads are registered before the session starts and before open-index commands are written,
    // so their replies can arrive. If opening an index fails, HandlerSocketException is thrown
    // after the client has already been notified of the connection.
    final HandlerSocketSessionImpl session = (HandlerSocketSessionImpl) this.buildSession(socketChannel);
    // 注册读事件监听
    this.selectorManager.registerSession(session, EventType.ENABLE_READ);
    session.start();
    session.onEvent(EventType.CONNECTED, null);
    this.hsClient.notifyConnected(session);
    // 对session建立index
    this.openIndexForSession(session);
    return session;
  }

  @Override
  public void addToWatingQueue(final ReconnectRequest request) {
    // Does not block. The monitor picks the request up once its delay expires.
    this.waitingQueue.add(request);
  }

  @Override
  public Future<Boolean> connect(final InetSocketAddress remoteAddr) throws IOException {
    // This connector makes connections only through createSession with an address.
    throw new UnsupportedOperationException("Not support connect HandlerSocketConnectorBalancerImpl.connect, addr="
        + remoteAddr);
  }


  /**
   * 通过制定地址创建session
   */
  public HandlerSocketSessionImpl createSession(final InetSocketAddress remoteAddr) throws IOException,
      HandlerSocketException {
    if (remoteAddr == null) {
      throw new NullPointerException("Null Address");
    }
    SocketChannel socketChannel = null;
    // Completed either here, when connect succeeds at once, or later by onConnect through the
    // selector.
    final ConnectFuture future = new ConnectFuture(remoteAddr);
    try {
      socketChannel = SocketChannel.open();
      // 设置socket属性
      this.configureSocketChannel(socketChannel);
      // 如果没有立刻连接上，注册监听连接回调事件，否则直接设置连接结果
      if (!socketChannel.connect(remoteAddr)) {
        this.selectorManager.registerChannel(socketChannel, SelectionKey.OP_CONNECT, future);
      } else {
        future.setResult(true);
      }
      // A timeout or connect failure reaches the catch below, which closes the channel and wraps
      // the error in HandlerSocketException.
      final boolean finishConnect = future.get(60000, TimeUnit.MILLISECONDS); // 等待连接回调完成,目前直接设置成60秒
      if (finishConnect) {
        if (socketChannel.isConnected()) {// 保险一下
          future.setResult(true); // 连接成功

          return this.createSession(socketChannel);
        }
      }
    } catch (final Exception e) {
      HsLogger.hsLog.warn("Create session false, addr=" + remoteAddr, e);
      if (socketChannel != null) {
        socketChannel.close();
      }
      throw new HandlerSocketException("Create session false, addr=" + remoteAddr, e);
    }
    // Reached when the connect result is false or the channel is not connected. Callers treat null
    // as a failed attempt.
    return null;
  }


  public void destroySession(final HandlerSocketSession session) {
    session.close();
  }


  /**
   * 校验session语法, 通过open index来实现
   */
  public boolean openIndexForSession(final HandlerSocketSession session) throws HandlerSocketException {
    // An empty map means nothing needs reopening, so the session passes.
    final Map<Integer, IndexRecord> indexMap = this.hsClient.getIndexMap();
    if (!indexMap.isEmpty()) {
      try {
        // 对每一个session，需要发送indexMap的openIndex指令,重新打开已经打开的index
        for (final IndexRecord record : indexMap.values()) {
          final Command cmd =
              this.commandFactory.createOpenIndexCommand(String.valueOf(record.id), record.db, record.tableName,
                  record.indexName, record.fieldList, record.filterFieldList);
          session.write(cmd);
          // Commands are sent one at a time, each waited on for up to 3 seconds before the next is
          // written. An exception from write or await is wrapped below.
          cmd.await(3000, TimeUnit.MILLISECONDS);
        }
        return true;
      } catch (final Exception e) {
        throw new HandlerSocketException("Validate session failure via open indexes", e);
      }
    }
    return true;
  }

  @Override
  public void closeChannel(final Selector selector) throws IOException {
  }

  public Session pollSession() throws HandlerSocketException {
    try {
      // The session is taken out of the queue, so no other caller gets it until it is queued
      // again.
      final Session s = this.sessions.poll(this.sessionTimeout, TimeUnit.MILLISECONDS);
      if (s == null) {
        throw new HandlerSocketException("Could not find an open connection");
      }
      return s;
    } catch (final InterruptedException e) {
      throw new HandlerSocketException("Error when find an open connection, e=" + e.getMessage());
    }
  }

  public List<Session> getSessionList() {
    // Copies the set, so callers can iterate without holding its lock.
    return new ArrayList(this.sessionsSet);
  }


  /**
   * Waits up to the client's configured op timeout. A completed command that carries an exception
   * message becomes a HandlerSocketException, and an expired wait becomes a TimeoutException.
   */
  private boolean awaitResponse(final Command cmd) throws InterruptedException, TimeoutException, HandlerSocketException {
    // Keep waiting for a response on the command
    if (cmd.await(this.hsClient.getConfig().getOpTimeout(), TimeUnit.MILLISECONDS)) {
      if (cmd.getExceptionMessage() != null) {
        throw new HandlerSocketException(cmd.getExceptionMessage());
      }
      return true;
    } else {
      throw new TimeoutException(String.format("Operation timeout in %s ms.", this.hsClient.getConfig()
          .getOpTimeout()));
    }

  }

  /**
   * 设置断线重连间隔
   *
   * @param healConnectionInterval
   */
  public final void setHealSessionInterval(final long healConnectionInterval) {
    this.healSessionInterval = healConnectionInterval;
  }



  public HandlerSocketConnectorBalancerImpl(final Configuration configuration,
      final CommandFactory commandFactory, final HSClientImpl hsClient) {
    super(configuration, null);
    this.protocol = commandFactory.getProtocol();
    // Connects the monitor thread and executor to the controller's ready and stopped events.
    this.addStateListener(new InnerControllerStateListener());
    this.soLingerOn = true;
    this.commandFactory = commandFactory;
    this.hsClient = hsClient;
    // Uses two selectors per available processor.
    this.setSelectorPoolSize(2 * Runtime.getRuntime().availableProcessors());

  }

  @Override
  protected NioSession buildSession(final SocketChannel sc) {
    final Queue<WriteMessage> queue = this.buildQueue();
    final NioSessionConfig sessionCofig = this.buildSessionConfig(sc, queue);
    final HandlerSocketSessionImpl session =
        new HandlerSocketSessionImpl(sessionCofig, this.configuration.getSessionReadBufferSize(),
            this.getReadThreadCount(), this.commandFactory);
    // Takes a snapshot of the reconnect switch when the session is built.
    session.setAllowReconnect(this.allowAutoReconnect);
    return session;
  }
}
