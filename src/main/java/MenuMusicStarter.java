final class MenuMusicStarter
  implements Runnable
{
  private final BoomshineCanvas game;
  
  MenuMusicStarter(BoomshineCanvas game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    // Time is sent in whole seconds. This builds a usage ping to the usage URL, not a music call.
    String url = game.getSettings().getUsageUrl() + "?game_version=1.1" + "&sessionid=" + game.getSettings().getName() + "&userid=" + game.getSettings().getToken() + "&time=" + System.currentTimeMillis() / 1000L;
    try
    {
      // Failures are swallowed so a network error cannot escape this background task.
      HttpUtil.pingUrl(url, game.getPendingStatus());
    }
    catch (Exception localException) {}
  }
}
