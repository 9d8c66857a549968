package cn.galvevio.dm.processor;

import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;

import java.util.concurrent.atomic.AtomicBoolean;

public class McqManager {
	
	public static AtomicBoolean IS_REDENVELOPE_READ = new AtomicBoolean(true);
	public static AtomicBoolean IS_ALL_READ = new AtomicBoolean(true);
	public static AtomicBoolean IS_TRIGGER_READ = new AtomicBoolean(true);
	public static AtomicBoolean FIREHOSE_PROCESS = new AtomicBoolean(true);
	public static AtomicBoolean TRIGGER_PROCESS = new AtomicBoolean(true);
	public static AtomicBoolean NOTICE_PROCESS = new AtomicBoolean(true);
	public static AtomicBoolean WEBIM_WRITE = new AtomicBoolean(true);
	public static AtomicBoolean CREDIT_WRITE = new AtomicBoolean(true);
	public static AtomicBoolean SEARCH_WRITE = new AtomicBoolean(true);
	public static AtomicBoolean MOBILE_WRITE = new AtomicBoolean(true);
    public static AtomicBoolean WESYNC_WRITE = new AtomicBoolean(true);
	public static AtomicBoolean DOUBLE_VERIFY = new AtomicBoolean(true);
	
	public static AtomicBoolean READ_WEBIM_MCQ = new AtomicBoolean(true);
	public static AtomicBoolean READ_SEARCH_MCQ = new AtomicBoolean(true);
	public static AtomicBoolean HANDLER_ENABLE = new AtomicBoolean(true);
	public static AtomicBoolean WHITE_NOT_PROCESS_COUNT = new AtomicBoolean(true);
	public static AtomicBoolean SAVE_INVALID_CONTENT_AS_UNICODE = new AtomicBoolean(true);
	
	public static AtomicBoolean PRINT_SCRIBE_LOG = new AtomicBoolean(true);
	public static AtomicBoolean PRINT_DELETE_DM_IDS = new AtomicBoolean(true);
	public static AtomicBoolean POST_BATCH2CONTACT_CHANGE = new AtomicBoolean(false);
	public static AtomicBoolean SAVE_OUTBOX_MESSAGES = new AtomicBoolean(true);
	public static AtomicBoolean SAVE_INBOX_MESSAGES = new AtomicBoolean(true);
	public static AtomicBoolean PUBMSG_RELOCATE_SWITCH = new AtomicBoolean(true);
	public static AtomicBoolean AUTOREPLY_RPC = new AtomicBoolean(true);
	
	public static void stopPubmsgRelocateThreadPool()
	{
		PUBMSG_RELOCATE_SWITCH.compareAndSet(true, false);
	}
	public static AtomicBoolean MB_WRITE_SUB_GROUP_MCQ_DM = new AtomicBoolean(true);
	public static void stopReadAll() {
		IS_ALL_READ.compareAndSet(true, false);
	}

	public static void startReadAll() {
		IS_ALL_READ.compareAndSet(false, true);
	}
	public static void startStatic(){
		UseTimeStasticsMonitor.setPause(false);
	}
	public static void stopStatic(){
		UseTimeStasticsMonitor.setPause(true);
	}
	
	private static AtomicBoolean UPDATE_DB = new AtomicBoolean(true);
	public static AtomicBoolean UPDATE_COUNTER = new AtomicBoolean(true);
	private static AtomicBoolean WRITE_TO_RECOVERY_MCQ = new AtomicBoolean(false);
	public static void setWriteToRecvoeryMcq() {
		WRITE_TO_RECOVERY_MCQ.set(true);
		UPDATE_DB.set(false);
	}
	
	public static void resetWriteToRecvoeryMcq() {
		UPDATE_DB.set(true);
		WRITE_TO_RECOVERY_MCQ.set(false);
	}
	
	public static boolean isUpdateDB() {
		return UPDATE_DB.get();
	}
	public static boolean isUpdateCounter() {
		return UPDATE_COUNTER.get();
	}
	
	public static boolean isWriteToRecoveryMcq() {
		return WRITE_TO_RECOVERY_MCQ.get();
	}

	public static String status() {
		StringBuilder sb = new StringBuilder(64);
		sb.append("mq read status :").append(IS_ALL_READ.get()).append("\r\n");
		sb.append("webim read status :").append(READ_WEBIM_MCQ.get()).append("\r\n");
		sb.append("firehose write status :").append(FIREHOSE_PROCESS.get()).append("\r\n");
		sb.append("trigger write status :").append(TRIGGER_PROCESS.get()).append("\r\n");
		sb.append("trigger read status :").append(IS_TRIGGER_READ.get()).append("\r\n");
		sb.append("notice write status :").append(NOTICE_PROCESS.get()).append("\r\n");
		sb.append("update db status :").append(UPDATE_DB.get()).append("\r\n");
		sb.append("write to recovery mcq status :").append(WRITE_TO_RECOVERY_MCQ.get()).append("\r\n");
		sb.append(" static status :").append(UseTimeStasticsMonitor.getStatus()).append("\r\n");
		sb.append(" pubmsg_relocate_switch: ").append(PUBMSG_RELOCATE_SWITCH.get()).append("\r\n");
		sb.append(" wesync_write_switch: ").append(WESYNC_WRITE.get()).append("\r\n");
		sb.append(" red_envelope_write_switch: ").append(IS_REDENVELOPE_READ.get()).append("\r\n");
		sb.append(" stop_call_autorely_rpc status: ").append(AUTOREPLY_RPC.get());
		return sb.toString();
	}

}
