/*
 * Scheduled Runnable that clears the jumping field on the PlayerState passed in; owner is stored
 * but not read here.
 */
package ixveza;

// resets the player's jumping flag

class CleanupTask implements Runnable {
    final Exemptions owner;
    private final PlayerState data;
    
    CleanupTask(final Exemptions owner, final PlayerState data) {
        this.owner = owner;
        this.data = data;
    }
    
    @Override
    public void run() {
        this.data.jumping = false;
    }
}
