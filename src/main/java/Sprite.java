import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles one image that holds frameCount frames stacked vertically.
 */
public final class Sprite
{
  private Image image;
  
  private byte anchorX;
  
  private byte anchorY;
  
  public byte frameCount;
  
  public short frameWidth;
  
  public short frameHeight;
  
  public byte flameX;
  
  public byte flameY;
  
  public boolean hasFlame;

  
  public Sprite(String path, int frames, int anchorX, int anchorY, boolean hasFlame, int flameX, int flameY)
  {
    load(path, frames, anchorX, anchorY);
    // Set after load, because load resets hasFlame to false.
    this.hasFlame = hasFlame;
    this.flameX = ((byte)flameX);
    this.flameY = ((byte)flameY);
    frameWidth = ((short)image.getWidth());
    // Frames divide the image height evenly; for example, a 64-pixel-high image with 4 frames
    // gives frameHeight 16.
    frameHeight = ((short)(image.getHeight() / frames));
  }


  /**
   * Leaves flameX and flameY at 0 and the sprite without a flame.
   */
  public Sprite(String path, int frames, int anchorX, int anchorY)
  {
    load(path, frames, anchorX, anchorY);
    frameWidth = ((short)image.getWidth());
    frameHeight = ((short)(image.getHeight() / frames));
  }

  
  private void load(String path, int frames, int anchorX, int anchorY)
  {
    image = GameCanvas.loadImage(path);
    this.anchorX = ((byte)anchorX);
    this.anchorY = ((byte)anchorY);
    frameCount = (byte)frames;
    hasFlame = false;
  }
  
  public final void drawFrame(int frameIndex, Graphics g, int posX, int posY)
  {
    // Limits drawing to one frame-sized box whose top-left corner is the position minus the
    // anchor.
    g.setClip(posX - anchorX, posY - anchorY, frameWidth, frameHeight);

    // Shifts the whole strip up so the chosen frame lands in the clip; frame 2 of 16-pixel frames
    // is drawn 32 pixels higher. The value 20 is TOP | LEFT.
    g.drawImage(image, posX - anchorX, posY - anchorY - frameIndex * frameHeight, 20);
  }
  
  public final void drawAnimated(Graphics g, int posX, int posY)
  {
    g.setClip(posX - anchorX, posY - anchorY, frameWidth, frameHeight);

    switch (frameCount)
    {
    case 1:
      g.drawImage(image, posX - anchorX, posY - anchorY, 20);
      break;


    default:
      // Selects the frame from the shared GameCanvas.frameTick, so every sprite with the same
      // frameCount shows the same frame on a given tick.
      g.drawImage(image, posX - anchorX, posY - anchorY - GameCanvas.frameTick % frameCount * frameHeight, 20);
    }
  }
}
