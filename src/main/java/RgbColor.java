/**
 * A colour held as its red, green and blue parts, each 0 to 255.
 */
public final class RgbColor {
	private int red;
	private int green;
	private int blue;

	public RgbColor(int red, int green, int blue) {
		set(red, green, blue);
	}

	public final void set(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public final int getRed() {
		return red;
	}

	public final int getGreen() {
		return green;
	}

	public final int getBlue() {
		return blue;
	}
}
