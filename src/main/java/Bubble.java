/*
 * Models a filled circle drawn on a MIDP Graphics surface, stored as the top-left corner of its
 * bounding square plus radius and diameter, always starting at radius 4 whatever size is passed.
 * Callers give it a velocity and call move each frame, and test overlaps against other bubbles,
 * which marks this one as hit. grow enlarges it in place, and hold counts frames so a caller can
 * time how long it stays.
 */
import javax.microedition.lcdui.Graphics;

public final class Bubble 
{
	private int posX;
	private int posY;

	private int radius;
	private int diameter;

	private int velocityX;
	private int velocityY;

	private int frameCount;
	private RgbColor color;
	private boolean alive;
	private boolean hit;
	private boolean expanding;
  
	public Bubble(int posX, int posY, int size, RgbColor color)
	{
		this.posX = posX;
		this.posY = posY;
    
		this.diameter = 8;
    
		this.color = color;
		this.alive = true;
		this.hit = false;
		this.expanding = false;
		this.frameCount = 0;
    
		this.radius = 4;
    
		this.velocityY = (this.velocityX = 0);
	}
  
	public final void setAlive(boolean flag)
	{
		this.alive = false;
	}
  
	public final boolean isAlive()
	{
		return this.alive;
	}
  
	public final void setSettled(boolean flag)
	{
		this.hit = true;
	}
  
	public final boolean isSettled()
	{
		return this.hit;
	}
  
	public final void setExpanding(boolean expanding)
	{
		this.expanding = expanding;
	}
  
	public final boolean isExpanding()
	{
		return this.expanding;
	}
  
	public final int getX()
	{
		return this.posX;
	}
  
	public final int getY()
	{
		return this.posY;
	}
  
	public final int getRadius()
	{
		return this.radius;
	}
  
	public final int getSize()
	{
		return this.diameter;
	}
  
	public final void setVelocity(int velocityX, int velocityY)
	{
		this.velocityX = velocityX;
		this.velocityY = velocityY;
	}
  
	public final int getDx()
	{
		return this.velocityX;
	}
  
	public final int getDy()
	{
		return this.velocityY;
	}
  
	/**
	 * Keeps the centre fixed: the diameter gains twice the amount and the corner moves back by the
	 * amount. Example: radius 4 at (10,10) grown by 1 becomes radius 5 at (9,9), and the centre
	 * stays at (14,14).
	 */
	public final void grow(int amount)
	{
		this.diameter += amount + amount;
		this.radius += amount;
    
		this.posX -= amount;
		this.posY -= amount;
	}
  
	/**
	 * Positions are bounding-box corners, so the centres are pos plus radius. The test is strict,
	 * so circles that only touch do not overlap. Only this bubble's hit flag is set; other is left
	 * unchanged.
	 */
	public final boolean overlaps(Bubble other)
	{
		int dx = this.posX + this.radius - (other.posX + other.radius);
		int dy = this.posY + this.radius - (other.posY + other.radius);
		int reach = this.radius + other.radius;
		if (dx * dx + dy * dy < reach * reach)
		{
			this.hit = true;
			return true;
		}
		return false;
	}

	public final void move()
	{
		this.posX += this.velocityX;
		this.posY += this.velocityY;
	}

	/**
	 * Returns false only on the call where the counter equals frameLimit exactly. Every call after
	 * that returns true again, because the counter keeps rising past the limit.
	 */
	public final boolean hold(int frameLimit)
	{
		this.frameCount += 1;
		if (this.frameCount == frameLimit) { return false;
		}
		return true;
	}

	public final void paint(Graphics graphics)
	{
		graphics.setColor(this.color.getRed(), this.color.getGreen(), this.color.getBlue());
		// fillArc takes the bounding box, so the corner position and the diameter draw the full
		// circle.
		graphics.fillArc(this.posX, this.posY, this.diameter, this.diameter, 0, 360);
	}
}
