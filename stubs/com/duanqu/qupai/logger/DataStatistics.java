// Stand-in for the Qupai media SDK's DataStatistics (no artifact): a statistics logger with a report interval, started and stopped by the live screen.
package com.duanqu.qupai.logger;

public class DataStatistics {

	private final int interval;
	private boolean running;

	public DataStatistics(int interval) {
		this.interval = interval;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}
}
