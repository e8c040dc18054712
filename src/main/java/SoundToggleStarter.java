/**
 * Runnable that starts the game's music and ignores any exception it throws.
 */
final class SoundToggleStarter
  implements Runnable
{
  private final BoomshineCanvas game;
  
  SoundToggleStarter(BoomshineCanvas game)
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
