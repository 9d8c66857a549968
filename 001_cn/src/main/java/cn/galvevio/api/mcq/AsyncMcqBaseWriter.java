/*
 * Wraps another BaseWriter so that each write runs on an executor instead of the calling thread;
 * every call is queued as a DisposbleRunnable holding the message text. When a ThreadPoolExecutor
 * rejects a task, or destroy stops the pool, that text is logged so dropped messages can be
 * traced. destroy cancels anything still queued, so it belongs after writes are finished.
 */
package cn.galvevio.api.mcq;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncMcqBaseWriter implements BaseWriter {
	
	private ExecutorService msgPool;

	private BaseWriter baseWriter;
	
	
	public AsyncMcqBaseWriter(ExecutorService threadPool, BaseWriter baseWriter) {
		if(threadPool==null || baseWriter==null) {
			throw new NullPointerException("threadPool or baseWriter is null.");
		}
		this.msgPool = threadPool;
		this.baseWriter = baseWriter;
		//set LogRejectedExecutionHandler
		if(threadPool instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor tpe = (ThreadPoolExecutor)threadPool;
			if(tpe.getRejectedExecutionHandler().getClass().equals(ThreadPoolExecutor.AbortPolicy.class)) {
				tpe.setRejectedExecutionHandler(new LogRejectedExecutionHandler());
			}
		}
	}

	@Override
	public String getWriteKey() {
		return baseWriter.getWriteKey();
	}

	@Override
	public void writeMsg(final String msg) {
		// The message is handed to the task so it can be logged if the task is rejected or never
		// runs.
		msgPool.execute(new DisposbleRunnable(msg) {
			@Override
			public void run() {
				baseWriter.writeMsg(msg);
			}
		});
	}

	@Override
	public void writeMsg(final long hashKey, final String msg) {
		msgPool.execute(new DisposbleRunnable(msg) {
			@Override
			public void run() {
				baseWriter.writeMsg(hashKey, msg);
			}
		});
	}
	
	@Override
	public void writeMsg(final byte[] msg) {
		msgPool.execute(new DisposbleRunnable(msg) {
			@Override
			public void run() {
				baseWriter.writeMsg(msg);
			}
		});
	}

	@Override
	public void writeMsg(final long hashKey, final byte[] msg) {
		msgPool.execute(new DisposbleRunnable(msg) {
			@Override
			public void run() {
				baseWriter.writeMsg(hashKey, msg);
			}
		});
	}
	
	@Override
	@Deprecated
	public void writeMsg2(final String msg) {
		msgPool.execute(new DisposbleRunnable(msg) {
			@Override
			public void run() {
				baseWriter.writeMsg2(msg);
			}
		});
	}

	public void destroy() {
		if(msgPool.isShutdown()) {
			return;
		}
		// shutdownNow interrupts running writes and returns the tasks that never started; only
		// those are logged as dropped. A second call returns at the isShutdown check.
		List<Runnable> tasks = msgPool.shutdownNow();
		// 记录被舍弃的消息
		for (Runnable r : tasks) {
			if (r instanceof DisposbleRunnable) {
				ApiLogger.warn("AsyncMcqBaseWriter drop msg:" + ((DisposbleRunnable) r).message);
			}
		}
	}
	
	
	private static abstract class DisposbleRunnable implements Runnable {
		private String message;
		public DisposbleRunnable(String msg) {
			this.message = msg;
		}
		public DisposbleRunnable(byte[] msg) {
			// Byte messages are decoded as UTF-8 only for logging; the inner writer still receives
			// the original bytes.
			try {
				this.message = new String(msg, "UTF-8");
			} catch (UnsupportedEncodingException ignore) {
				this.message = new String(msg);
			}
		}
	}
	
	public static class LogRejectedExecutionHandler implements RejectedExecutionHandler {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
			// Tasks not created by this class are dropped without a log entry.
			if (r instanceof DisposbleRunnable) {
				ApiLogger.warn("AsyncMcqBaseWriter drop msg:" + ((DisposbleRunnable) r).message);
			}
		}
	}
}
