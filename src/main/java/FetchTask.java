/**
 * Runnable that fills the canvas's score entries from the settings' view URL and reports progress
 * through the canvas's load-status flags, ignoring any exception.
 */
final class FetchTask implements Runnable {

    private final BoomshineCanvas canvas;

    FetchTask(BoomshineCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        // fetch data from url
        try {
            HttpUtil.fetchEntries(
                    canvas.getScoreEntries(), canvas.getSettings().getViewUrl(),
                    canvas.getLoadStatus()
            );
        } catch (Exception e) {
        }
    }
}
