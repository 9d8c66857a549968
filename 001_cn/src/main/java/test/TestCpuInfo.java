/*
 * Prints the overall CPU busy percentage every two seconds from /proc/stat. getCpuInfo parses the
 * aggregate cpu counters into a cpu sample, and main divides the change in busy time by the change
 * in total time between consecutive samples.
 */
package test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class TestCpuInfo {
	long user;
	long nice;
	long system;
	long idle;

	long iowait;
	long irq;
	long softirq;
	double ucpu;
	double scpu;

	public static void main(String[] args) throws Exception {
		cpu c1 = getCpuInfo();
		cpu c2;
		while (true) {
			Thread.sleep(2 * 1000);
			c2 = getCpuInfo();
			// Busy share of the interval; for example, tcpu rising 150 while scpu rises 600 gives
			// 25.0.
			double cpuper = (c2.tcpu - c1.tcpu) / (c2.scpu - c1.scpu) * 100;
			DecimalFormat mbFormat = new DecimalFormat("#0.00");

			cpuper = Double.parseDouble(mbFormat.format(cpuper));
			System.out.println("cpu =" + cpuper);
			c1 = c2;
		}
	}

	public static cpu getCpuInfo() throws Exception {
		ArrayList<String> result = new ArrayList<String>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader("/proc/stat"));
			String s = "";
			while ((s = in.readLine()) != null) {
				if (s.startsWith("cpu")) {
					// The aggregate line has two spaces after its label, leaving str[1] empty, so
					// the counters start at str[2].
					String[] str = s.split(" ");
					if (str.length > 8) {
						cpu c = new cpu();
						c.user = Long.parseLong(str[2].trim());
						c.nice = Long.parseLong(str[3].trim());
						c.system = Long.parseLong(str[4].trim());
						c.idle = Long.parseLong(str[5].trim());
						c.iowait = Long.parseLong(str[6].trim());
						c.irq = Long.parseLong(str[7].trim());
						c.softirq = Long.parseLong(str[8].trim());
						c.scpu = (double) c.user + c.nice + c.system + c.idle + c.iowait + c.irq + c.softirq;
						c.tcpu = (double) c.user + c.nice + c.system;
						return c;
					}
				}
			}
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		// Null when no cpu line has more than eight fields.
		return null;
	}

}
