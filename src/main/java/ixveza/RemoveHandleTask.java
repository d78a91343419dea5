/*
 * Task that removes the stored Integer from the player state's samples when it runs.
 */
package ixveza;

class RemoveHandleTask implements Runnable {
  final Checker2 owner;
   private final PlayerState data;
   private final Integer index;

    RemoveHandleTask(Checker2 checker, PlayerState state, Integer integer) {
        owner = checker;
        data = state;
        index = integer;
    }

    public void run() {
            // Because index is boxed, a List would choose remove(Object) and drop that value
            // rather than the element at that position.
            data.samples.remove(index);
        }
    }
