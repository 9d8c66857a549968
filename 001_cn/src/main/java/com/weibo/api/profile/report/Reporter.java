/*
 * Command-line entry point: parses comma-separated millisecond bounds, runs ProfileLogAnalyzer
 * over the input file and writes its report to the output file.
 */
package com.weibo.api.profile.report;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class Reporter {

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.out.println("Usage: Reporter ranges input output");
            return;
        }

        String rangeStr = args[0];
        String inputfile = args[1];
        String outputfile = args[2];

        String[] strArray = rangeStr.split(",");
        long[] ranges = new long[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            // Converts milliseconds to nanoseconds to match the logged times, e.g. "10,100"
            // becomes 10,000,000 and 100,000,000. A non-numeric bound throws
            // NumberFormatException.
            ranges[i] = Long.parseLong(strArray[i]) * 1000000;
        }

        LogAnalyzer analyzer = new ProfileLogAnalyzer(ranges);
        FileInputStream in = new FileInputStream(inputfile);
        PrintWriter writer = new PrintWriter(new FileOutputStream(outputfile));
        analyzer.analyze(in, writer);

        in.close();
        writer.close();
    }
}
