/*
 * One /proc/stat sample: tcpu sums user, nice and system; scpu sums all seven counters.
 */
package test;

class cpu {
	long user;
	long nice;
	long system;
	long idle;

	long iowait;
	long irq;
	long softirq;
	double tcpu;
	double scpu;
}
