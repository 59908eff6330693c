// Small stand-in for the microlog4android library, which no registry serves: hands out the one
// logger.
package com.google.code.microlog4android;

public class LoggerFactory {
	private static final Logger logger = new Logger();

	public static Logger getLogger() {
		return logger;
	}
}
