/**
 * Swaps the wipeout sound for the background music.
 */
final class StopStartTask implements Runnable {
    private final BoomshineCanvas canvas;

    StopStartTask(BoomshineCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        // stop the wipeout sound and start the music
        try {
            canvas.getWipeoutSound().stop();
            canvas.getMusic().start();
        } catch (Exception e) {
        }
    }
}
