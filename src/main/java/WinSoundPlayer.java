/**
 * Runnable that stops the game's music, then starts the wipeout sound, ignoring exceptions.
 */
final class WinSoundPlayer
  implements Runnable
{
  private final BoomshineCanvas game;
  
  WinSoundPlayer(BoomshineCanvas game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    try
    {
      game.getMusic().stop();
      game.getWipeoutSound().start();
    }
    catch (Exception e) {}
  }
}
