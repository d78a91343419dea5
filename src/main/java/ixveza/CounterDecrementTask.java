/*
 * Each run lowers the static counter Config.activeCount by one.
 */
package ixveza;

class CounterDecrementTask implements Runnable {
   @Override
   public void run() {
      --Config.activeCount;
   }
}
