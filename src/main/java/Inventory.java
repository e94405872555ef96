/**
 * Five-slot inventory; objects hold their slot index, and 6 means not held.
 */
public final class Inventory {
    private GameObject[] objects; //A list of pointers to the the objects contained by the inventory.
    private int objectCount; //Number of objects in the inventory
    private int selected=0; //Selected object in the inventory displayer

    public Inventory() {
        this.objects=new GameObject[5]; //Only specific invetory position (0-4) can be filled with objects.
        this.objectCount=0;
    }
    
    public final int getCount() {
    	return this.objectCount;
	}
	
	public final int getSelected() {
		return this.selected;	
	}
	
	public final GameObject getObject(int pos) {
		GameObject obj;
		//catch exception for invalid positions of the array
		try {
			obj=this.objects[pos];
		} catch(ArrayIndexOutOfBoundsException e) {
			System.out.println("Excepcion en getObjeto() al acceder a una posicion no valida del array. Devuelve null");
			obj=null;
		}
		return obj;
	}
	
	public final GameObject nextObject() { //Advance position on the objects array and returns its current object.
		// Wraps to 0 past the last object; with no objects it returns slot 0, which may be null.
		if(objectCount>selected+1) selected++;
		else selected=0;
		return objects[selected];
	}

	public final GameObject previousObject() { //Move back on the objects array and returns its current object.
		// From 0 it wraps to the last held object; with none it stays at slot 0, which is null.
		if(selected==0) selected=objectCount>0?objectCount-1:0;
		else selected--;
		return objects[selected];
	}
	    
	public final String addObject(GameObject obj,GameScreen game,int index) {
		String s=null;
        if(index==6) { //Put object in last position of the array.
        	if (objectCount<objects.length) {
         	 	objects[objectCount]=obj; //Add object to the last available position of the objects array.
         	 	s=obj.getMessage();
         	 	obj.setInventoryPos(objectCount);
	    	 	System.out.println("Objeto a\u00f1adido en inventario en posicion: "+objectCount);
    	    	objectCount++;  //Inventory increases only if the object has been correctly added
    		    game.objectsDirty=true; //Inventory is dirty because a new object was put in
	     	}
    	 	else return "No puedo coger m\u00e1s objetos"; //A refused object stays on the map
        }
        else { //Put object in the specified position
        	obj.defineReferencePixel(obj.getWidth()/2, obj.getHeight()/2);
        	objects[index]=obj;
        	obj.setInventoryPos(index);
	    	System.out.println("Objeto a\u00f1adido en inventario en posicion: "+index);
	    	s=obj.getMessage();
	    	objectCount++;
        }
        // Taken objects are hidden from the map and made untakeable, so they can't be picked up
        // twice.
        obj.setVisible(false);
        //Reset takeable property so it can be taken many times (that happens in some states)
        obj.setTakeable(false,"");
        return s;
	}
	
	public final String pickUp(GameObject obj,GameScreen game) {
        //Put object in last position of the array
        return this.addObject(obj,game,6);
	}
	
	public final void removeObject(int numObj) {
        //Collaps the array from the specified position so all object are located in continuous manner.
        objects[numObj].setInventoryPos(6); //6 marks the object as not in the inventory
        objectCount--;
        for(int i=numObj; i<objectCount;i++) {
            // Not reached: i stays below objectCount, at most 4; the old last slot is cleared below.
            if(i==objects.length-1) { //Final position has been reached, then reset count to 4.
				objects[i]=null;
				objectCount=4;
			}
            else {
				objects[i]=objects[i+1];
				objects[i].setInventoryPos(i);
			}
        }
        objects[objectCount]=null; //The old last slot keeps no second reference
        if(selected==objectCount&selected>0)selected--; //Keep the selection on a held object
    }
}
