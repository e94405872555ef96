/*
 * A Sprite cut into w-by-h frames, with nothing added.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BasicSprite extends Sprite {
  
  public BasicSprite(Image buffer, int w,int h) {
    super(buffer,w,h);
  }  
}
