package ixveza;

class ReadyTask
    implements Runnable
{

    ReadyTask(PluginCore core)
    {
        owner = core;
    }

    public void run()
    {
        String token = PluginCore.token();
        boolean busy = owner.busy;
        if(token == null)
        {
            if(!busy)
                return;
            busy = owner.busy;
        }
        if(!busy)
            return;
        owner.alertQueue = null;
        owner.ready = true;
    }

    final PluginCore owner;
}
