/**
 * Runnable that sends one usage ping: it builds a URL from the settings' usage address, session
 * id, player name and the time in seconds, and ignores any exception from HttpUtil.pingUrl.
 */
final class UsageReporter
  implements Runnable
{
  private final BoomshineCanvas game;
  
  UsageReporter(BoomshineCanvas game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    // Time is sent in whole seconds.
    String url = game.getSettings().getUsageUrl() + "?game_version=1.1" + "&sessionid=" + game.getSettings().getSessionId() + "&userid=" + game.getSettings().getPlayerName() + "&time=" + System.currentTimeMillis() / 1000L;
    try
    {
      HttpUtil.pingUrl(url, game.getUsageStatus());
    }
    catch (Exception e) {}
  }
}
