/**
 * Runnable that loads score entries from the settings' view URL into the game's list and status,
 * dropping any exception.
 */
final class FinalScoreboardLoader
  implements Runnable
{
  private final BoomshineCanvas game;
  
  FinalScoreboardLoader(BoomshineCanvas game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    try
    {
      HttpUtil.fetchEntries(game.getScoreEntries(), game.getSettings().getViewUrl(), game.getLoadStatus());
    }
    catch (Exception e) {}
  }
}
