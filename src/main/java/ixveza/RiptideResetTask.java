/*
 * Runs 20 ticks after a riptide to undo that launch's increment of activeRiptides on the shared
 * PlayerState.
 */
package ixveza;

class RiptideResetTask implements Runnable
{
    final RiptideListener listener;
    private final PlayerState playerState;

    RiptideResetTask(RiptideListener listener, PlayerState playerState)
    {
        this.listener = listener;
        this.playerState = playerState;
    }

    @Override
    public void run()
    {
        --this.playerState.activeRiptides;
    }
}
