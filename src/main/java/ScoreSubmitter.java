/**
 * Runnable that sends a score-submission URL built from the settings' submit address and session
 * id, the current time in seconds, and the player's name and score. It reports into the submit
 * status and drops exceptions.
 */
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
    String url = game.getSettings().getSubmitUrl() + "?game_version=1.1" + "&sessionid=" + game.getSettings().getSessionId() + "&time=" + System.currentTimeMillis() / 1000L + "&userid=" + game.getPlayerEntry().getName() + "&score=" + game.getPlayerEntry().getScore();
    try
    {
      HttpUtil.pingUrl(url, game.getSubmitStatus());
    }
    catch (Exception e) {}
  }
}
