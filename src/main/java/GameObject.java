import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite with a list of states, each with its own image, texts, take rules, interaction codes and
 * label; arrays are sized by init.
 */
public abstract class GameObject extends Sprite {
    private int id; //Unique object identifier
    private int stateCount; //Number of visual (image) states of an object.
    private int state; //Current object state
		private String[] texts; //Strings holding information texts returned when the object reaches each state
    private String[] descriptions;

    public Image[] images; //Images for each of the states.
    private Image image; //Buffer image for processing pourposes

    private int inventoryPos=6; //Inventory position of the object. 6 means not in inventory.
    private boolean[] takeable; //Whether this object can be taken or not (from room to inventory)
    private String[] messages; //Messages displayed when object is taken

    private String []labels;
    private int[] codes; //Codes of each state describing something about particular states of the object. Used for specific comparisons between objects to determine interactions.
    private int[] altCodes; //Just to add more codes in some special cases of having clashes with Xes
    private int[] values; //Exchange code. Values specified by objects that have the same code when interacting with other objects.

    private int roomIndex; //Room number where this object is

    private boolean framed=false; //Whether the object is cut into animation frames or not
    private boolean hasEvent=false; //Whether the object triggers an event or not. Defaults to false
    private int eventId=-1; //Id of an event triggered by this object
    private int eventRow; //Row where event takes place in the event map
    private int eventCol; //Column where event takes place in the event map

    public GameObject(Image buffer) {
        super(buffer); 
    }  
    
    public GameObject(Image buffer, int w, int h) {
        super(buffer,w,h);
        framed=true;
    }
    
    public final int getEventId() {
		// The event fires only when the object is in its last state.
		if(hasEvent&state==stateCount-1)return eventId;
		else return -1;
	}

	public final int getEventCol() {
		return eventCol;
	}

	public final int getEventRow() {
		return eventRow;
	}

	public final void setEvent(boolean hasEvent,int eventId,int col,int row) {
	  this.hasEvent=hasEvent;
		this.eventId=eventId;
		this.eventCol=col;
		this.eventRow=row;
	}
	
	public final boolean isFramed() {
		return framed;
	}

    public final int compareWith(GameObject obj) {
        // Results: 1 both advance, 3 or 4 show this or the other label, 0 and 2 show nothing.
        int res=2; //return value. 2 diferent objects, 1 same object at same state, 0 elemento A met its re-aer, 3 elemento A finds ele B is inside

        //Codes comparison
        boolean clash=(this.getCodeB()==obj.getId())&(obj.getCodeB()==this.getId()); //Check if x's clash. Some clashes has more than one meaning
        boolean sameState=(this.values[this.state]==obj.getState())&(obj.getValue()==this.getState()); //Check if both objects are at the same state
        // The primary code of each object is compared with the room index of the other, not with
        // its code.
        boolean sameCode=(this.codes[this.state]==obj.getRoomIndex())&(obj.getCodeA()==this.getRoomIndex()); //Check if both objects are met

        //If same state, the same object, so return 1
        if(clash) {
            if(sameState&sameCode) res=1;
            else { //Not same state, check if at least are in the same room
                if(sameCode) { //if they are in the same room, one of them has to say he has the other into
                    if(this.labels[this.state]!="")res=3;
                    else if(obj.getLabel()!="")res=4;
                    else res=0;
                }
            }
        } else res=2; //if not together at all, return two

        return res;
    }

    public final String interact(GameObject obj,GameScreen screen) {
        int pos;
        String msg="";
        int compare=this.compareWith(obj);
        if (compare==1) { // If both objects has interacted before, cause state change on both, one may be delete
            String m1=this.nextState();
            String m2=obj.nextState();
            //Objects vanish or not
            if(m2==""){
                msg=m1;
                // Position 6 means not in the inventory.
                if((pos=obj.getInventoryPos())!=6)screen.getInventory().removeObject(pos);
                obj.hide();
            }else if(m1=="") {
                msg=m2;
                if((pos=this.getInventoryPos())!=6)screen.getInventory().removeObject(pos);  //If the element is one of his states is in the inventory, it is erased.
                this.hide();
            } else msg=m2;
            // Tells the screen to redraw objects after the state change.
            screen.objectsDirty=true;
        } else if((compare==0)|(compare==2)) msg="";
        else if(compare==3) msg=labels[this.state]; //A met B
        else if(compare==4) msg=obj.getLabel(); //B met A
        return msg;
    }		    
	
	public final void setInventoryPos(int pos) {
		this.inventoryPos=pos;
	}
	
	public final int getInventoryPos() {
		return this.inventoryPos;
	}

	/*Change state to the specified number*/
    public final void setState(int i) {
    	this.state=i;
    }
    
    /*Advance to the next state and return its text. Empty when no state is left*/
    public final String nextState() {
    	//Set corresponding image for this state
    	String s="";
        // state may pass stateCount-1; the getters then index past the arrays and throw.
        state++;

        if(state<stateCount) {
            // Image and text errors are swallowed, so a missing image keeps the previous one.
            // A framed (animated) object keeps its frame size, so it goes on animating.
            try {
                if(framed) this.setImage(images[state],getWidth(),getHeight());
                else this.setImage(images[state],images[state].getWidth(),images[state].getHeight());
            } catch(Exception e) {}
            try{s=texts[state];} catch(Exception e) {}
        } else s="";
        return s;
    }

    public final void hide() {
    	this.setVisible(false);	
    	System.out.println("Estado NULO");
    }
    
    /*Add a new state to the object*/
    public final void addState(String imgPath,String text,String description,boolean takeable,String message,int code,int altCode,int value,String label) {
    	//Search for image representing that state
 		state++;
        // If loading fails the image from the previous addState is stored again.
        try {image=Image.createImage(imgPath);} catch(Exception e){}

        this.images[state]=image;
        this.texts[state]=text;
        this.descriptions[state]=description;
        //Codes and values
        this.codes[state]=code;
        this.altCodes[state]=altCode;
        this.values[state]=value;
        this.labels[state]=label;
    	this.setTakeable(takeable,message);
    	// After the last state is added, state returns to 0 so the object starts in its first
    	// state.
    	if(state==stateCount-1)state=0;
    }
    
    /*Builds a basic object definition*/
    public final void init(int id,int totalStates,Image img,String name,int codeA,int codeB,int value,String label) {
        //Call this method before calling addState
        this.stateCount=totalStates;
        this.id=id;

        this.images=new Image[stateCount];
        this.descriptions=new String[stateCount];
        this.texts=new String[stateCount];

        this.codes=new int[stateCount];
		this.values=new int[stateCount];
		this.altCodes=new int[stateCount];
		this.labels=new String[stateCount];

        this.takeable=new boolean[stateCount];
		this.messages=new String[stateCount];

        //Values for first state
    	this.images[0]=img;
    	this.descriptions[0]=name;
    	this.codes[0]=codeA;
    	this.altCodes[0]=codeB;
    	this.values[0]=value;
    	this.labels[0]=label;    	
    }
    
    public final void setTakeable(boolean b,String message) {
    	boolean sameAsPrevious=false;
    	this.takeable[state]=b;
    	if(state!=0) {
    		// An empty message inherits the previous state's message when takeability is
    		// unchanged, or else gets a default.
    		if(b==this.takeable[state-1])sameAsPrevious=true;
    	}
    	// Reference comparison, so only the literal "" counts as no message.
    	if(message!="") this.messages[state]=message;
    	else if(!b) {
    		if(sameAsPrevious)this.messages[state]=this.messages[state-1];
    		else this.messages[state]="No puedo cogerlo.";
    	}
    	else {
    		if(sameAsPrevious)this.messages[state]=this.messages[state-1];
    		else this.messages[state]="Lo tengo.";
    	}
    }
    
    public final void setRoomIndex(int id) {
		this.roomIndex=id;
	}
	
	public final int getRoomIndex() {
		return this.roomIndex;
	}

    public final int getId() {
    	return this.id;
    }
    
    public final int getState() {
        return this.state;
    }
    
    public final int getCodeA() {
    	return this.codes[state];
    }
    
	public final int getCodeB() {
		return this.altCodes[this.state];
    } 
    
    public final int getValue() {
        return this.values[state];
    }

    public final String getLabel() {
        return this.labels[state];
    }

    public final int getStateCount() {
        return stateCount;
    }

    public final boolean isTakeable() {
        return this.takeable[state];
    }

    public final String getMessage() {
        return this.messages[state];
    }

    public final String describeState() { //Gets a description for the current object state
    	System.out.println("estado numero: "+this.state+" de "+this.stateCount+" estados. Posicion inventario: "+inventoryPos);
    	return this.descriptions[this.state]; 
    }
}
