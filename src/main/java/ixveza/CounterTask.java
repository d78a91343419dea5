package ixveza;

class CounterTask implements Runnable {
    final Checker2 owner;

    CounterTask(Checker2 checker) {
        owner = checker;
    }
	
	@Override
	public void run() {
        owner.tickCount++;
	}
}
