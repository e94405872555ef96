/**
 * Turns a '|' separated resource into game objects; fields are counted by node, which runs 1 to 18
 * and repeats 11 to 18 per further state.
 */
public final class ObjectParser {
  //A class to parse objects resources.

  private char currentChar;
  private String token; //Text of the field being read
  private int separators; //Number of field separators read so far
  private int node; //Current field position in the parsing of an object or objects.
  private int posX; //Object's position.
  private int posY;
  private int stateCount;
  private String objName; //Object name or state description
  private String imgId; //Image filename
  private boolean takeable;
  private String message; //Message shown when the object is taken or cannot be taken
  private int code2; //Second code
  private int value; //Exchange value
  private int code; //Primary code, given with an 'x' prefix
  private String label; //Interact label
  private String stateText; //Text returned when the object reaches a further state
  private int numObj; //Current object. Used in loadLevel method
  private int currentState;
  private int stateFieldStart; //Field after which the fields of a further state begin
  private int fields; //Last field of a state

  private boolean isStatic; //False for animated objects

  //Event control
  private boolean keyObj;
  private int keyObjMap;
  private boolean keyMapRead;
  private int keyObjCol;
  private int keyObjRow;

  private GameObject currentObj; //Used for more dynamic case of state addition

  private String str; //Text of the resource being parsed

  public final void reset(){
    currentChar=' ';
    token="";
    objName="";
    imgId="";
    message="";
    label="";
    stateText="";
    separators=0;
    posX=0;
    posY=0;
    code2=0;
    value=0;
    code=0;
    numObj=0;
    currentState=0;
    keyObjMap=0;
    node=1;
    stateCount=1;
    takeable=true;
	isStatic=true;
    keyObj=false;
	keyMapRead=false;
    keyObjCol=-1;
    keyObjRow=-1;
    //Constant values
    stateFieldStart=10;
    fields=18;
  }
  
  public final void loadLevel(String resource, GameScreen game) {
  	//Specific method for loading a room, with many objects at the same time. Use when initialising game
  	currentObj=game.noObject; //no primeiro acceso a map currentObject nom hai suficiente información para ser inicializado
  	parse(resource,-1,-1,game);
  }

    /*Return a game object with its information declared in the resource.
     The first field holds the number of objects. Fields of each object:
               1 X position (may be preceded by 'a' for animated objects and 'k' plus map, column and row for key objects)
               2 Y position
               3 number of states
               4 image filename
               5 name
               6 takeable (1)
               7 take message
               8 second code, optionally preceded by the primary code with an 'x' prefix
               9 exchange value
               10 label
               11-18 the same data for each further state (image, text, description, takeable, message, codes, value, label)
     objIndex is the index of the only object to be returned, or -1 to load every object into the game.
      */
    public final GameObject parse(String resource,int objIndex,int id,GameScreen game) {
      reset();
      str=game.resourceLoader.readText(resource);

	  for(int pos=0;pos<str.length();pos++) { //read for each character of the attributes string
	    currentChar=str.charAt(pos);
	    if(currentChar=='|') { //new field detected. Either create object or state
	       separators++;
	       if(separators==1) {
	         // The first field is the object count and sizes game.objects only when loading all
	         // objects.
	         if(id==-1&objIndex==-1) game.objects=new GameObject[Integer.parseInt(token)];
	       }
	       else {
	       	 try {
	       	   switch(node) {
	       	   	case 1:
	           		//Check whether the requested object has been reached
	           		if(numObj==objIndex)id=-1;
	           		else if(numObj==objIndex+1&numObj!=0) {
	           			pos=str.length();
	           			break;
	           		}
	           		//Check for object rapid declaration values
	           		if(token.equals("a")) {
	           			isStatic=false;
	           			// Prefix fields step node back so the same slot reads the next field; for
	           			// example "k|2|3|4|" reads map 2, column 3, row 4 before the X position.
	           			node--;
	           			break;
	           		}
	           		if(token.equals("k")) { //a key object
	           			keyObj=true;
	           			node--;
	           			break;
	           		}
	            	if(keyObj&!keyMapRead) {
	           			keyObjMap=Integer.parseInt(token);
	           			keyMapRead=true;
	           			node--; //keep loading key map field
	           			break;
	           		}
	           		if(keyMapRead&keyObjCol==-1) {
	           			keyObjCol=Integer.parseInt(token);
	           			node--;
	           			break;
	           		}
	           		if(keyMapRead&keyObjRow==-1) {
	           			keyObjRow=Integer.parseInt(token);
	           			node--;
	           			break;
	           		}
	           		posX=Integer.parseInt(token);
	           		break;
	           	case 2://Position Y
	           		posY=Integer.parseInt(token);
	       			break;
	       		case 3://state count
	       			stateCount=Integer.parseInt(token);
		   			System.out.println("Estados "+token);
	           		break;
	           	//Fields specific of initial state
		   		case 4://Image
		   			imgId=token;
					break;
	    	 	case 5://Name
	       			objName=token;
                    break;
	       		case 6://Takeableness
	           		if(Integer.parseInt(token)==1)takeable=true;
	           		else takeable=false;
	           		break;
	           	case 7://Take message
	           		message=token;
	           		break;
	           	case 8://Codes
	           		// A code given as xN sets the primary code and reads field 8 again for the
	           		// second code.
	           		if(token.charAt(0)=='x') { //Primary code, then read this field again
			   			String s="";
						for(int i=1;i<token.length();i++)s+=token.charAt(i);
	           			code=Integer.parseInt(s);
	           			node--;
	           		}
	           		else code2=Integer.parseInt(token);
	           		break;
	           	case 9:
	           		value=Integer.parseInt(token);
            		break;
	           case 10:
	           		// Objects are only built from the requested one onward; id -1 means build.
	           		if(id==-1){
	           			label=token; //Label for explaining when another object interacts with this
			   			if(isStatic){
			   				if (objIndex==-1)
			   					game.objects[numObj]=game.createStaticObject(numObj,imgId,objName,posX,posY,stateCount,code,code2,value,label); //Create new object
			   				else currentObj=game.createStaticObject(numObj,imgId,objName,posX,posY,stateCount,code,code2,value,label);
			   			} else { //Animated object
			   				if (objIndex==-1)
			   					game.objects[numObj]=game.createAnimatedObject(numObj,imgId,16,16,objName,posX,posY,stateCount,code,code2,value,label); //Create new object
			   				else currentObj=game.createAnimatedObject(numObj,imgId,16,16,objName,posX,posY,stateCount,code,code2,value,label);
			   			}
			   			//Assign event to the object
			   			if(keyObj) {
			   				if (objIndex==-1)
			   					game.objects[numObj].setEvent(keyObj,keyObjMap,keyObjCol,keyObjRow);
			   				else currentObj.setEvent(keyObj,keyObjMap,keyObjCol,keyObjRow);
			   			}

			   			if(objIndex==-1) game.objects[numObj].setTakeable(takeable,message);
			   			else currentObj.setTakeable(takeable,message);
				   	}
				   	//Built or skipped, the object leaves no animation or event flag to the next one
				   	isStatic=true; //reset object animation state
				   	keyObj=false;
				   	keyObjMap=0;
				   	keyMapRead=false;
				   	keyObjCol=-1;
				   	keyObjRow=-1;
					if(stateCount==1) {	//If only one state, the object is complete
						// With one state node goes to the last field, so the increment below
						// restarts at field 1 with the next object.
						node=fields;
						numObj++;
					}
					break;
				//Fields specific of all non-initial states.
				case 11: //Image of the new state
					System.out.println("ESTADO++");
					currentState++;
					imgId=token;
					break;
				case 12:
					stateText=token;
					break;
				case 13://Description
					objName=token;						                    
					break;
				case 14://Takeableness
					if(Integer.parseInt(token)==1)takeable=true;
					else takeable=false;
					break;
	       		case 15://Take message
	           		message=token;
	           		break;
				case 16://Codes
	           		if(token.charAt(0)=='x') { //Primary code, then read this field again
			   			String s="";
						for(int i=1;i<token.length();i++)s+=token.charAt(i);
	           			code=Integer.parseInt(s);
	           			node--;
	           		}
	           		else code2=Integer.parseInt(token);
	           		break;
	           	case 17:
	           		value=Integer.parseInt(token);
            		break;
	           	case 18:
	           		//Addition of new state
	           		if(id==-1){
   						label=token;
           				try {
				   			if(objIndex==-1) game.objects[numObj].addState(imgId,stateText,objName,takeable,message,code,code2,value,label);
				   			else currentObj.addState(imgId,stateText,objName,takeable,message,code,code2,value,label);
				   		} catch (Exception e){ System.out.println("EXCEPCION A\u00d1ADIENDO ESTADO= "+e+" en numeroObj = "+numObj+" con numeroEstado= "+currentState);
				   		}
	           		}
	           		//Condition to begin new object statement.
			        if(currentState>=stateCount-1) {
		    			numObj++;
		        		currentState=0;
		        		break;
			        }
			        // node is increased after this switch, so the next state's fields start at 11.
			        node=stateFieldStart; //read the fields of the next state
	           		break;
	        }
    		} catch(Exception e) {
    			System.out.println("EXCEPCION DEL COPON "+e);
    			System.out.println("Objeto clave= "+keyObj+" a mapa "+keyObjMap+" en col "+keyObjCol+" y row "+keyObjRow);
				System.out.println("Posicion: "+this.posX+" - "+posY);
    			System.out.println("Numero de campo= "+node+". cadena= "+token);
    		}
    	  if(node<fields)node++; //After the last field, start again with the next object
	      else node=1;
	    }
	    token="";
	  } else token+=currentChar; //Keep reading field text
	}
	// With objIndex -1 this is the object set by loadLevel, not one that was parsed.
	return currentObj;
}
}
