package com.zenrolio.reader.util;

public interface HBRunnable extends Runnable {
    public boolean isDaemon();
    public int getPriority();
    /**
     * Defaults are a non-daemon thread at the normal Java thread priority.
     */
    public static abstract class HBRunnableAdapter implements HBRunnable{
        @Override
        public boolean isDaemon() {
            return false;
        }
        @Override
        public int getPriority() {
            return Thread.NORM_PRIORITY;
        }
    }
}
