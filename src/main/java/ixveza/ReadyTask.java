/*
 * When owner.busy is set, clears owner.alertQueue and marks the owner ready; otherwise it returns
 * without changes, whatever NoFallCheck.token() returns.
 */
package ixveza;

class ReadyTask
    implements Runnable
{

    ReadyTask(NoFallCheck core)
    {
        owner = core;
    }

    public void run()
    {
        String token = NoFallCheck.token();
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

    final NoFallCheck owner;
}
