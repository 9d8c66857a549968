/*
 * Holds one command-line session's target host, port, server type and I/O streams, defaulting to
 * the standard streams.
 */
package cn.galvevio.api.data.cli;

import java.io.InputStream;
import java.io.PrintStream;

public class CliSessionState {
    public String host;
    public int port;
    public String serverType = "";
    public InputStream in;
    public PrintStream out;
    public PrintStream err;

    public CliSessionState() {
        in = System.in;
        out = System.out;
        err = System.err;
    }
}
