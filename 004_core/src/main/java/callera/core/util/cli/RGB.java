/*
 * Holds a 24-bit color packed as 0xRRGGBB and turns it into Ansi foreground or background codes.
 */
package callera.core.util.cli;

import callera.core.log.Ansi;

public record RGB(int rgb)
{
    /**
     * Masks each channel to 8 bits, so RGB(255, 128, 0) gives 0xFF8000 and 256 wraps to 0.
     */
    public RGB(int r, int g, int b)
    {
        this((r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
    }

    public int r()
    {
        return (rgb >> 16) & 0xFF;
    }

    public int g()
    {
        return (rgb >> 8) & 0xFF;
    }

    public int b()
    {
        return rgb & 0xFF;
    }

	public Ansi ansiFg()
	{
		return Ansi.color(this.r(), this.g(), this.b());
	}

	public Ansi ansiBg()
	{
		return Ansi.bgColor(this.r(), this.g(), this.b());
	}
}
