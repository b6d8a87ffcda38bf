/*
 * Runs the two given runnables back to back on the calling thread, first then second; if first
 * throws, second is not run.
 */
package com.torbetec.vpn;

public final class ChainedRunnable implements Runnable {
   public final Runnable first;
   public final Runnable second;

   public final int mode;

   public ChainedRunnable(Runnable first, Runnable second, int mode) {
      this.mode = mode;
      this.first = first;
      this.second = second;
   }

   @Override
   public final void run() {
      this.first.run();
      this.second.run();
   }
}
