/*
 * Contract for reading a log stream and writing a report to a writer.
 */
package com.weibo.api.profile.report;

import java.io.InputStream;
import java.io.PrintWriter;

public interface LogAnalyzer {

    void analyze(InputStream in, PrintWriter out);

}
