/*
 * Builds a game object cut into w-by-h animation frames, marked framed, whose first state comes
 * from init.
 */
import javax.microedition.lcdui.Image;

public final class AnimatedObject extends GameObject {

	public AnimatedObject(int id,Image image,int w,int h,String name,int x,int y,int totalStates,int codeA,int codeB,int value,String label) {
	  super(image, w, h);

	  //Determinar cuántos estados puede contener un objeto
	  init(id,totalStates,image,name,codeA,codeB,value,label);
	  this.setRefPixelPosition(x,y);
	}	
}
