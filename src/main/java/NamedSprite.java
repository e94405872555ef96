/*
 * A Sprite holding a name, cut into two frames, each half the image wide and its full height.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NamedSprite extends Sprite {
  private String name;
  
  public NamedSprite(String name,Image buffer) {
  	super(buffer,buffer.getWidth()/2,buffer.getHeight());
  	this.name=name;
  }

  public final String getName() {
    return this.name;  
  }
}
