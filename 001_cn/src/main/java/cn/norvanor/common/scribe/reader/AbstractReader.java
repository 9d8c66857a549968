/*
 * Base for resumable readers of a scribe log directory. execute restores the last file name and
 * offset from a serialized copy of the reader, hands a ScribeLogReaderUtil positioned there to the
 * subclass's baseScrbeExecute, then takes the util's new position and writes the copy back. The
 * copy lives at tmpDataPath/getName().tmp, so readers with the same name share one file.
 */
package cn.norvanor.common.scribe.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

public abstract class AbstractReader implements Serializable{
    /**
     * Together with lastReadPos this is the resume point; both are plain instance fields, so
     * writeObject stores them with the reader.
     */
    String            lastReadFile     = null;
    long              lastReadPos      = 0;
    
    protected static final Logger log    = Logger.getLogger(AbstractReader.class.getName());
    
    protected String  tmpDataPath = "../data";  

    abstract public String getBaseFilePath();
    
    abstract public String getName();
    
    abstract public void baseScrbeExecute(ScribeLogReaderUtil scribeReaderUtil)throws Exception;

    public final void execute() {
        ScribeLogReaderUtil scribeReaderUtil = null;
        try {
            log.debug(" execute BaseScrbeReader:" + this.getName());

            // The saved copy is consulted only while the in-memory offset is 0; after a run that
            // advanced it, later calls keep using the fields held in memory.
            if (lastReadPos == 0) {
                AbstractReader br = safeReadTmp();
                if (br != null) {
                    this.lastReadFile = br.lastReadFile;
                    this.lastReadPos = br.lastReadPos;
                }
            }

            scribeReaderUtil = new ScribeLogReaderUtil(
                    this.getBaseFilePath(), this.lastReadFile,
                    this.lastReadPos);
            
            // If the subclass throws, the position update and save below are skipped, so the
            // stored checkpoint stays at the previous run and those lines are read again next
            // time.
            this.baseScrbeExecute(scribeReaderUtil);
            
            lastReadFile = scribeReaderUtil.getLastReadFile();
            lastReadPos = scribeReaderUtil.getLastReadPos();
            safeWriteTmp();
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("BaseScrbeMonitor execute exception!", e);
        } finally {
            if (scribeReaderUtil != null) {
                // Closes the open log file whether or not the subclass finished.
                scribeReaderUtil.destroy();
            }
        }
    }

    public void safeWriteTmp() {
        try {
            ObjectOutputStream obj = new ObjectOutputStream(
                    new FileOutputStream(this.tmpDataPath + File.separator
                            + this.getName() + ".tmp"));
            // Writes the whole reader, subclass fields included; a non-serializable field makes
            // the write throw, which is only printed and logged.
            obj.writeObject(this);
            obj.flush();
            obj.close();
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("BaseScrbeMonitor safeWriteTmp exception!", e);
        }
    }

    public AbstractReader safeReadTmp() {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(
                    this.tmpDataPath + File.separator + this.getName()
                            + ".tmp"));
            // Any failure, such as a missing or unreadable file, yields null, which execute treats
            // as starting fresh with no file and offset 0.
            AbstractReader data = (AbstractReader) in.readObject();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // getter and setters
    
    public String getTmpDataPath() {
        return tmpDataPath;
    }

    public void setTmpDataPath(String tmpDataPath) {
        this.tmpDataPath = tmpDataPath;
    }


}
