final class ScoreSubmitter
  implements Runnable
{
  private final BoomshineCanvas game;
  
  ScoreSubmitter(BoomshineCanvas game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    // Sends name and score from the score store, with time in seconds since the epoch.
    String url = game.getSettings().getSubmitUrl() + "?game_version=1.1" + "&sessionid=" + game.getSettings().getName() + "&time=" + System.currentTimeMillis() / 1000L + "&userid=" + game.getScoreStore().getName() + "&score=" + game.getScoreStore().getScore();
    try
    {
      // Exceptions are dropped here.
      HttpUtil.pingUrl(url, game.getSubmitStatus());
    }
    catch (Exception localException) {}
  }
}
