package ixveza;

class CounterTask implements Runnable {
    final Checker2 owner;

    CounterTask(Checker2 t) {
        owner = t;
    }
	
	@Override
	public void run() {
        owner.tickCount++;
	}
}
