/**
 * Runnable that fills the game's score entries and load status from the settings' view URL,
 * ignoring exceptions.
 */
final class PostSubmitScoreboardLoader
  implements Runnable
{
  private final BoomshineCanvas game;
  
  PostSubmitScoreboardLoader(BoomshineCanvas game)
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
