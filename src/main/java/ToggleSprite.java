import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite with 2 phases, and that toggles between these
 */
public final class ToggleSprite extends GameSprite {
  private Image currentImage;
  private Image normalImage;
  private Image alternateImage;

  /**
   * constructor
   * @param normalImage the image to use when sprite is off
   * @param alternateImage the image to use when sprite is on
   * @param x x position of sprite
   * @param y y position of sprite
   */
  public ToggleSprite(Image normalImage, Image alternateImage, int x, int y) {
    // Set image
    this.normalImage = normalImage;
    currentImage = this.normalImage;
    this.alternateImage = alternateImage;
    this.x = x;
    this.y = y;
    // Size is taken from the normal image only; the alternate image is assumed to match it.
    width = currentImage.getWidth();
    height = currentImage.getHeight();
  }

  /**
   * toggles sprite on and off
   */
  public final void toggle() {
    // Flips the shared toggled flag and swaps the drawn image to match.
    toggled = !toggled;
    if (toggled == true) {
        currentImage = alternateImage;
    } else {
        currentImage = normalImage;
    }
  }

  /**
   * Unlike toggle, sets a fixed state, so calling it twice with the same value changes nothing.
   */
  public final void setToggled(boolean toggled) {
    this.toggled = toggled;
    if (this.toggled == true) {
        currentImage = alternateImage;
    } else {
        currentImage = normalImage;
    }
  }

  public final void paint(Graphics graphics) {
    graphics.drawImage(currentImage, x, y, Graphics.LEFT | Graphics.TOP);
  }

}
