/**
 * Base for screen elements that hold an integer position and size plus visible and toggled flags,
 * all zero or false at construction. Subclasses set width, height and the flags through the
 * protected fields. setPosition moves the top-left corner, and contains hit-tests a point against
 * that rectangle.
 */
public abstract class GameSprite
{
  protected int x;
  protected int y;
  protected int width;
  protected int height;
  private int speedX;
  private int speedY;
  private int tickCount = 0;
  
  private int timer = 0;
  
  protected boolean visible = false;
  protected boolean toggled = false;
  
  public GameSprite()
  {
    this.tickCount = 0;
    this.speedX = (this.speedY = 0);
    this.width = (this.height = 0);
    this.x = (this.y = 0);
    this.visible = false;
  }
  
  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
  
  public final int getX()
  {
    return this.x;
  }
  
  public final int getY()
  {
    return this.y;
  }
  
  public final int getWidth()
  {
    return this.width;
  }
  
  public final int getHeight()
  {
    return this.height;
  }
  
  /**
   * Bounds are strict, so edge pixels are outside. x 10 and width 20 accept x from 11 to 29.
   */
  public final boolean contains(int x, int y)
  {
    return (x > this.x) && (x < this.x + this.width) && (y > this.y) && (y < this.y + this.height);
  }
  
  public final boolean isVisible()
  {
    return this.visible;
  }
  
  public final boolean isToggled()
  {
    return this.toggled;
  }
}
