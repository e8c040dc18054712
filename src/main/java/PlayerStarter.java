final class PlayerStarter implements Runnable {
  private final BoomshineCanvas owner;

  PlayerStarter(BoomshineCanvas owner) {
    this.owner = owner;
  }

  public final void run() {
    try {
      // The player must be realized and prefetched before start; any failure leaves the music
      // silent.
      BoomshineCanvas.getMusic(owner).realize();
      BoomshineCanvas.getMusic(owner).prefetch();
      BoomshineCanvas.getMusic(owner).start();
    } catch (Exception e) {}
  }
}
