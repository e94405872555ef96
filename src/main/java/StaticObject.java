/*
 * Builds an unframed game object that shows its whole image, fills its first state through init
 * and places it by its reference pixel.
 */
import javax.microedition.lcdui.Image;

public final class StaticObject extends GameObject {

	public StaticObject(int id,Image image,String name,int x,int y,int totalStates,int codeA,int codeB,int value,String label) {
	  super(image);
	  
	  //Inicializar todos los datos del objeto.
	  this.init(id,totalStates,image,name,codeA,codeB,value,label);
	  this.setRefPixelPosition(x,y);
	}
}
