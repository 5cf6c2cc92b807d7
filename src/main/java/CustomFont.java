/*
 * Draws numbers from one image that holds a cell for each character of GLYPHS side by side.
 * getFont loads the image and works out the cell size once. drawString then places the whole text
 * by its anchor and copies one cell per character with drawRegion.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font that draws from a glyph strip image: one cell a character, in the order of GLYPHS,
 * each cell as wide as the strip divided by their number and as tall as the strip.
 */
public class CustomFont
{
private static final String GLYPHS = "0123456789.";
private Image strip;
private int cellWidth;
private int cellHeight;

/**
 * size and style are the Font constants the strip is drawn in (Font.SIZE_SMALL, Font.STYLE_PLAIN);
 * a strip holds a single size and style, so they choose nothing.
 */
public static CustomFont getFont(String imageName, int size, int style)
  {
  CustomFont font = new CustomFont();
  try
    {
    font.strip = Image.createImage(imageName);
    }
  catch (IOException e)
    {
    throw new IllegalArgumentException("No glyph strip " + imageName + ": " + e);
    }
  // This is integer division: a 115-pixel strip gives 10-pixel cells for the 11 glyphs, and the 5
  // pixels left over are never drawn.
  font.cellWidth  = font.strip.getWidth() / GLYPHS.length();
  font.cellHeight = font.strip.getHeight();
  return(font);
  }

/**
 * Draws text placed by the anchor as Graphics.drawString places it. The characters stand one pixel
 * apart, and the baseline is the cells' bottom edge.
 */
public void drawString(Graphics g, String text, int x, int y, int anchor)
  {
  // The width is n cells plus the n-1 one-pixel gaps between them, so "104.6" in 10-pixel cells is
  // 5*11-1 = 54 pixels.
  int width = text.length() * (cellWidth + 1) - 1;
  if ((anchor & Graphics.RIGHT) != 0)
    {
    x -= width;
    }
  if ((anchor & Graphics.HCENTER) != 0)
    {
    x -= width / 2;
    }
  if ((anchor & (Graphics.BASELINE | Graphics.BOTTOM)) != 0)
    {
    y -= cellHeight;
    }
  for (int n = 0; n < text.length(); n++)
    {
    int cell = GLYPHS.indexOf(text.charAt(n));
    g.drawRegion(strip, cell * cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_NONE,
                 x + n * (cellWidth + 1), y, Graphics.LEFT | Graphics.TOP);
    }
  }
}
