/*
 * A log4j appender that sends each formatted event to a scribe server over a framed Thrift binary
 * connection. activateOptions opens the socket and client, then picks the prefix (project name,
 * else host name, else IP address) that append puts in brackets before every message. append
 * batches entries in a list that is kept until the server answers OK, and any failure in append
 * reopens the connection through activateOptions.
 */
package cn.norvanor.common.scribe;

import com.facebook.thrift.TException;
import com.facebook.thrift.protocol.TBinaryProtocol;
import com.facebook.thrift.transport.TFramedTransport;
import com.facebook.thrift.transport.TSocket;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class ScribeAppender extends AppenderSkeleton  {


    private List<LogEntry> list ;
    private scribe.Client client ;
    private TSocket sock;
    private TFramedTransport transport ;
    private TBinaryProtocol protocol ;
    private String hostname ;
    private String logger ;
    public int port ;
    private String projectName = null;
    
	/**
	 * Keeps its previous value when opening the socket throws, because activateOptions then jumps
	 * to its empty catch before reaching the prefix step.
	 */
	public String localhost = "";
    
    
    
   public String getHostname(){
	   return hostname ;
   }
   
   public void setHostname(String hostname){
	   this.hostname = hostname ;
 
   }
   
   public int getPort(){
	   return port ;
   }
   
   public void setPort(int port){
	   this.port = port ;
   }
   
   public String getLogger(){
	   return logger ;
   }
   
   public void setLogger(String logger){
	   this.logger = logger ;
   }
   
   
   public String getProjectName() {
	   return projectName;
   }
   
   public void setProjectName(String projectName) {
	   this.projectName = projectName;
   }
    

	public void activateOptions() {
		try {
			synchronized(this) {
				// The list is replaced on every call, so entries still pending from a refused send
				// are dropped when append reconnects.
				list = new ArrayList<LogEntry>(1) ;
				if (transport != null) {
					// Closes the previous transport before opening a new socket, so repeated
					// reconnects from append do not leave the old one open.
					transport.close();
				}
				sock =  new TSocket(new Socket(hostname,port));
				transport = new TFramedTransport(sock);
				protocol = new TBinaryProtocol(transport,false,false);
				client = new scribe.Client(protocol, protocol) ;
			}
			
			if(projectName == null){
				InetAddress ip = InetAddress.getLocalHost();
				localhost = ip.getHostName(); // 取服务器名
				// A blank host name falls back to the textual IP address.
				if(localhost == null || localhost.trim().length()<1){
					localhost = ip.getHostAddress();
				}
			}else{
				localhost = projectName;
			}
			
		} catch (Exception ioe) {
		}
	}
	
    
    
    /**
     * Adds the event to the list and sends the list; the list is cleared only when the server
     * answers OK, so entries refused with TRY_LATER go again with the next event.
     */
    public void append(LoggingEvent event) {
    	try{
    	    
    		StringBuilder sb = new StringBuilder();
    		sb.append("[").append(localhost).append("] ");
    		sb.append(layout.format(event)); 
    		
    	    LogEntry entry = new  LogEntry(logger, sb.toString());
    	    list.add(entry);
    	    if (client.Log(list) == ResultCode.OK) {
    	    	list.clear();
    	    }
    	    
    	} catch(TException te){
    		te.printStackTrace();
    		// If reconnecting fails silently, client keeps its old value or stays null, the next
    		// append throws again and reconnects once more.
    		activateOptions();
    	} catch(Exception te){
    		te.printStackTrace();
    		activateOptions();
    	}
    	
    }

    
    public void close() {
    	if (transport != null) {
    		transport.close();
    	}
        
    }

    
    /**
     * append formats through layout without a null check, so a layout must be configured.
     */
    public boolean requiresLayout() {
        return true;
    }


}
