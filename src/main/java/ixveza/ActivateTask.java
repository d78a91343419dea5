package ixveza;

class ActivateTask implements Runnable {
    ActivateTask(PluginCore core) {
        owner = core;
    }

    @Override
    public void run() {
        PluginCore.current = ActiveTask.instance;
    }

    final PluginCore owner;
}
