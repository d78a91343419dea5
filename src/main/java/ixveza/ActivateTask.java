/*
 * Points the shared NoFallCheck.current at ActiveTask.instance on each run.
 */
package ixveza;

class ActivateTask implements Runnable {
    ActivateTask(NoFallCheck core) {
        owner = core;
    }

    @Override
    public void run() {
        NoFallCheck.current = ActiveTask.instance;
    }

    final NoFallCheck owner;
}
