/*
 * Reads lines across the name-ordered files of a scribe log directory, resuming from a saved file
 * name and byte offset. The three-argument constructor lists the files whose names sort at or
 * after the saved one, opens the first and seeks to the offset only if it is still the saved file.
 * readLine then walks that list, moving to the next file once the offset reaches the end of the
 * current one, and keeps lastReadFile and lastReadPos as the resume point for the caller to store.
 * destroy closes whichever file is open.
 */
package cn.norvanor.common.scribe.reader;

import cn.norvanor.common.util.BufferedRandomAccessFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScribeLogReaderUtil {
    String                baseFile         = null;
    /**
     * The open file; stays null when the directory has no eligible files, and readLine then
     * returns null.
     */
    BufferedRandomAccessFile rain            = null;
    String lastReadFile     = null;
    long lastReadPos      = 0;
    /**
     * Index into mustReadFiles of the open file; starts at 0 because init opens entry 0.
     */
    int currFileIndex = 0;
    List<String>         mustReadFiles    = null;

    /*
     * 指定日志目录，第一次读取
     */
    public ScribeLogReaderUtil(String baseFile) {
        this.baseFile = baseFile;
    }

    /*
     * 指定日志目录，上次读取文件，上次读位置，再次读取
     */
    public ScribeLogReaderUtil(String baseFile, String lastReadFile,
            long lastReadPos) throws Exception {
        this.baseFile = baseFile;
        this.lastReadFile = lastReadFile;
        this.lastReadPos = lastReadPos;
        init();
    }

    private void init() throws Exception {
        mustReadFiles = this.getRealMustReadLogFiles();
        String savedFile = this.lastReadFile;
        if (mustReadFiles.size() > 0) {
            rain = new BufferedRandomAccessFile(baseFile + File.separator
                    + mustReadFiles.get(0), "r");
            this.lastReadFile = mustReadFiles.get(0);
        }
        // The offset only applies to the first file; when lastReadFile has gone, the next file is
        // read from its start.
        if (this.lastReadPos > 0 && rain != null) {
            if (this.lastReadFile.equals(savedFile)) {
                rain.seek(lastReadPos);
            } else {
                this.lastReadPos = 0;
            }
        }
    }

    public String readLine() throws Exception {
        String retr = null;
        if (rain != null) {
            // A file counts as finished at length minus 1: with length 100, position 99 already
            // ends it, and an empty file (0 >= -1) is passed over at once.
            if (this.lastReadPos >= (rain.length() - 1)) {
                // At the last listed file it returns null without advancing or closing, so the
                // position stays valid for saving.
                if (this.currFileIndex >= mustReadFiles.size() - 1)
                    return null;
                this.currFileIndex++;
                this.lastReadFile = mustReadFiles.get(this.currFileIndex);
                try {
                    rain.close();
                } catch (Exception e) {
                }
                rain = new BufferedRandomAccessFile(baseFile + File.separator
                        + this.lastReadFile, "r");
            }
            retr = rain.readLine();
            // lastReadPos takes the value rain.getCurr_ reports after the line, and is compared
            // with rain.length() on the next call.
            this.lastReadPos = rain.getCurr_();
        }
        return retr;
    }

    /*
     * 返回待读文件列表，lastReadFile之后的所有日志
     */
    private List<String> getRealMustReadLogFiles() throws Exception {
        File f = new File(baseFile);
        // listFiles gives null when baseFile is not a readable directory; flist.length then throws
        // a NullPointerException, which the constructor passes on.
        File[] flist = f.listFiles();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < flist.length; i++) {
            String currFile = flist[i].getName();
            // Keeps only entries whose name equals their canonical name, which leaves out a
            // symbolic link named differently from its target, and skips scribe_stats.
            if (currFile.equals(flist[i].getCanonicalFile().getName())
                    && !currFile.equals("scribe_stats")) {
                if (this.lastReadFile == null) {
                    list.add(flist[i].getName());
                } else {
                    // String order, inclusive: with saved name log_02, log_01 is dropped while
                    // log_02 and log_03 stay, so reading resumes inside log_02; log_10 would sort
                    // before log_9.
                    if (currFile.compareTo(this.lastReadFile) >= 0) {
                        list.add(flist[i].getName());
                    }
                }
            }
        }
        // Sorting puts files in name order, so entry 0 is the saved file whenever it still exists.
        Collections.sort(list);
        return list;
    }

    // getter and setters

    
    public String getLastReadFile() {
        return lastReadFile;
    }

    public void setLastReadFile(String lastReadFile) {
        this.lastReadFile = lastReadFile;
    }

    public long getLastReadPos() {
        return lastReadPos;
    }

    public void setLastReadPos(long lastReadPos) {
        this.lastReadPos = lastReadPos;
    }

    public List<String> getMustReadFiles() {
        return mustReadFiles;
    }

    public void setMustReadFiles(List<String> mustReadFiles) {
        this.mustReadFiles = mustReadFiles;
    }

    public void destroy() {
        if (rain != null) {
            try {
                rain.close();
            } catch (Exception e) {
            }
            // Cleared so a second destroy does nothing.
            rain = null;
        }
    }

}
