/*
 * Task that removes its stored key from the checker's recent entries when it runs.
 */
package ixveza;

class RemoveEntryTask implements Runnable {
    final Checker2 owner;
    private final String key;

    RemoveEntryTask(Checker2 checker, String entryKey) {
        owner = checker;
        key = entryKey;
    }

    public void run() {
        owner.recentEntries.remove(key);
    }
}
