/**
 * Runnable that starts the game's music, ignoring any exception.
 */
final class MusicResumer
  implements Runnable
{
  private final BoomshineCanvas game;
  
  MusicResumer(BoomshineCanvas game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    try
    {
      game.getMusic().start();
    }
    catch (Exception e) {}
  }
}
