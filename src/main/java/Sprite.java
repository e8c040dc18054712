public abstract class Sprite
{
  protected int left;
  protected int top;
  protected int width;
  protected int height;
  private int speedX;
  private int speedY;
  private int tickCount = 0;
  
  private int timer = 0;
  
  protected boolean visible = false;
  
  public Sprite()
  {
    this.tickCount = 0;
    this.speedX = (this.speedY = 0);
    this.width = (this.height = 0);
    this.left = (this.top = 0);
    this.visible = false;
  }
  
  public final void setPosition(int left, int top)
  {
    this.left = left;
    this.top = top;
  }
  
  public final int getLeft()
  {
    return this.left;
  }
  
  public final int getTop()
  {
    return this.top;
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
   * Bounds are strict, so edge pixels are outside. left 10 and width 20 accept x from 11 to 29.
   */
  public final boolean contains(int x, int y)
  {
    return (x > this.left) && (x < this.left + this.width) && (y > this.top) && (y < this.top + this.height);
  }
  
  public final boolean isVisible()
  {
    return this.visible;
  }
}
