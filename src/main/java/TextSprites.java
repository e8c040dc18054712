/*
 * Renders a line of text into an image on a filled background and wraps it in a Sprite turned 90
 * degrees, so the text reads vertically.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextSprites {
  public static Sprite createTextSprite(String text,
                                 Font font,
                                 RgbColor textColor,
                                 RgbColor backgroundColor,
                                 int HAlignment,
                                 int VAlignment
                                 ) 
    {
	    int textWidth = font.stringWidth(text);
	    int textHeight = font.getHeight();
	
	    // The image is always 400 pixels wide, whatever the text's width, and one font line tall.
	    Image img = Image.createImage(400, textHeight );
	    Graphics gfx = img.getGraphics();
		
	    gfx.setFont(font);
		
	    // a dummy rectangle to fill backgroundcolor
	    gfx.setColor(backgroundColor.getRed(), backgroundColor.getGreen(),backgroundColor.getBlue());
	    gfx.fillRect(0, 0, 400, textHeight);
		
	    gfx.setColor(textColor.getRed(), textColor.getGreen(),textColor.getBlue());
	    if (HAlignment == 0)
	    {
	    	// Anchoring at the bottom with y equal to textHeight keeps the whole glyph line inside
	    	// the image.
	    	gfx.drawString(text, 0, textHeight, Graphics.LEFT|Graphics.BOTTOM );
	    } else
	    {
	    	// Any HAlignment other than 0 centres the text at x 200, which is half of the
	    	// 400-pixel width.
	    	gfx.drawString(text, 200, textHeight, Graphics.HCENTER|Graphics.BOTTOM );
	    }
	
	    Sprite sprite = new Sprite(img);		
	    sprite.setRefPixelPosition(0,0);
	    // The rotation swaps the sprite's width and height on screen, so it becomes one line wide
	    // and 400 pixels tall.
	    sprite.setTransform(Sprite.TRANS_ROT90);
	    return sprite;
    }	
}
