/**
 * Realizes, prefetches, then starts the owner's music player in that order, ignoring any exception
 * thrown.
 */
final class PlayerStarter implements Runnable {
  private final BoomshineCanvas owner;

  PlayerStarter(BoomshineCanvas owner) {
    this.owner = owner;
  }

  public final void run() {
    try {
      owner.getMusic().realize();
      owner.getMusic().prefetch();
      owner.getMusic().start();
    } catch (Exception e) {}
  }
}
