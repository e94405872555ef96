import javax.microedition.lcdui.Image;

/**
 * Game object drawn from a whole, unframed image.
 */
public final class StaticObject extends GameObject {

	public StaticObject(int id,Image image,String name,int x,int y,int totalStates,int TAKEN_x,int destX,int destY,String initialText) {
	  super(image);
	  
	  //Inicializar todos los datos del objeto.
	  this.init(id,totalStates,image,name,TAKEN_x,destX,destY,initialText);
	  // Positioned after init so the reference pixel is set on the finished sprite.
	  this.setRefPixelPosition(x,y);
	}
}
