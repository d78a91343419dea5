/*
 * Runnable that, when run, hands its stored player state to the owning plugin's applyState.
 */
package ixveza;

class ApplyStateTask implements Runnable {
  final PluginMain owner;
   private final PlayerState data;

    ApplyStateTask(PluginMain pm, PlayerState state) {
        owner = pm;
        data = state;
    }

    public void run() {
            owner.applyState(data);
        }
    }
