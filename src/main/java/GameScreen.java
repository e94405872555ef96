import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener
{
  //modos del juego
	private static final int MODE_MAP = 0;
	private static final int MODE_INVENTORY_1 = 1;
	private static final int MODE_INVENTORY_2 = 2;
	private static final int MODE_TARGET = 3;
	private static final int MODE_DELAYED = 4;
	private static final int MODE_MENU = 5;
  
  //direcciones
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int EQUAL = 2;

  //imagen del personaje
	private Image playerImage;
  //imagen del tileset del mapa
	private Image tileImage;

	private boolean running = false;
	private int frameDelay;
  
  //posición pixel exacta x,y de nuestro personaje respecto al escenario
	private int playerX, playerY;
  
  //posición previa de nuestro personaje (a la que se vuelve automáticamente en caso de colisión)
	private int prevPlayerX, prevPlayerY;
  
  //posición de la cámara respecto al sistema de coordenadas del escenario. 
  //Valdrá cero si el jugador o el borde del mapa están antes de la mitad de la pantalla
	private int cameraX, cameraY;
  
  //posición previa de la cámara (a la que se vuelve automáticamente en caso de colisión)
	private int savedCameraX, savedCameraY;
  
  //ancho y alto del canvas en pixeles 
	private int screenWidth, screenHeight;
  
	public int spawnX, spawnY = 0;
  //canvas graphics es el objeto sobre el que pintar
	private Graphics g;
	private TiledLayer mapLayer;
	public GameObject noObject;

	private BasicSprite player;
	private LayerManager mapLayers;
	private LayerManager objectLayers;
	private LayerManager backgroundLayers;
	private GameObject hoveredObject;
	private GameObject candidateObject;
	public GameObject objects[];
	private SpriteAnimator walkAnimator;
	private String message = "";
	
	private Font font;
	private MessageQueue messageBox;
	private GAEM app;

	private Inventory inventory;

	private int mode = MODE_MAP;
	private GameObject selectedObject;
	private GameObject secondObject;

	private int invSlotX;
	private int invSlotY;

	private Sprite pointer;
	private int pointerX, pointerY;
	private Image pointerImage;
	private Image emptyImage;
  
  //imagen para una instancia de gameObject
	private Image objectImage;
  
	private int pendingKey = 0;
  
  //direcciones de movimiento del personaje (horizontal/vertical)
	private int dirX = EQUAL, dirY = EQUAL;
	private boolean firstFrame = true;
  
  //nuestra cola de animaciones de los objetos
	private SpriteAnimator objectAnimator = new SpriteAnimator(1000);
  
	private boolean changingMap = false;
  private boolean nextLevel=false;

  //la primera columna guarda el prefijo del nombre de todo lo necesario para ese nivel(mapa, objetos...)
  //  y la segunda guarda la cantidad de mapas que contiene
	private String[][] levelList;
	private int levelIndex = 0;
	private int mapIndex = 0, targetMap = 0;
	private int selectedInvIndex = -1;
  
  //numero en el que se guardará la partida
	public int saveSlot = 0;
	public boolean objectsDirty = false;
    
  //cargador de mapas
	private TiledMapBuilder mapLoader;
  //cargador de objetos
	private ObjectParser objectFactory;
  
	private boolean inventoryLoaded = false;
  
  //cargado de recursos
	public ResourceReader resourceLoader = new ResourceReader();

  //guardador de partidas
	private RecordStore saveStore;
	private GameObject exitObject;
	private int savedX, savedY;
	private boolean hasSavedPosition = false;
	private boolean[] mapDescribed;
	private String pendingDescription;

	private NamedSprite lookIcon, grabIcon, inventIcon, useInvIcon, useMapIcon;
	private SpriteRing actionMenu, useMenu;
	private Image iconImage;

	private Command backCommand,menuCommand,selectCommand;

	private SpriteRing activeMenu;
	private int mapPixelWidth, mapPixelHeight;

	public GameScreen(GAEM app, boolean deleteSaves)
  {
    // With false, keyPressed still receives key events, and pendingKey depends on them.
    super(false);// false para seguir recibiendo los eventos de teclado
    this.app = app;
    g = getGraphics();
    
	    //obtenemos el ancho y alto del canvas en pixeles
	    screenWidth = getWidth();
	    screenHeight = getHeight();

	    System.out.println("ancho: "+screenWidth+" alto: "+screenHeight);
	    //coordenadas iniciales de la camara. Se inicia en la esquina superior izquierda del mapa
	    cameraX=0;
	    cameraY=0;
	    savedCameraX=cameraX;
	    savedCameraY=cameraY;
      
	    parseLevelList(resourceLoader.readText("/levels.dat"));
	    System.out.println("listaNiveles creada "+levelList[levelIndex][0]+"map"+levelIndex+".dat");

	    // There is one "not yet described" flag per map of the current level. levels.dat gives the
	    // map count in the second column.
	    mapDescribed = new boolean[Integer.parseInt(levelList[levelIndex][1])];
	    for (int i=0; i<mapDescribed.length; i++)
	    	mapDescribed[i]=true;
	    System.out.println("Visibilidad de descripciones de los mapas creada, con longitud para "+levelList[levelIndex][1]
	            +"mapas.");

	    player = createPlayer();

	    pointer = createPointer();
	    pointer.setVisible(false); // No visible

	    Command exitCmd = new Command("Back to Title", Command.EXIT, 1);
	    Command menuCmd1 = new Command("Mirar", Command.ITEM, 2);
	    Command menuCmd2 = new Command("Coger", Command.ITEM, 2);
	    Command menuCmd3 = new Command("Inventario", Command.ITEM, 3);
	    Command cancelCmd = new Command("Volver", Command.BACK, 1);
	    Command invCmd1 = new Command("mirar", Command.ITEM, 3);
	    Command invCmd3 = new Command("Usar con Inventario", Command.ITEM, 2);
	    Command invCmd4 = new Command("Usar con Mapa", Command.ITEM, 2);
	    Command useInvCmd = new Command("Selecciona", Command.ITEM, 2);

	    backCommand = new Command("Back",Command.BACK,1);
	    menuCommand = new Command("Menu",Command.ITEM,2);
	    selectCommand = new Command("Select",Command.ITEM,2);

	    createIcons();

	    font = Font.getFont(Font.FONT_INPUT_TEXT);
	    messageBox = new MessageQueue(screenWidth, font);
	    inventory = new Inventory();
	    invSlotX=8;
	    // The inventory row sits 28 px above the bottom: a 16 px slot plus margins, which leaves
	    // room for the message bar.
	    invSlotY=screenHeight-6-6-16;
	    createNoObject();
    
	    //el valor en ms del delay entre fotogramas
	    frameDelay = 20;

	    // The walk animation uses its own 300 ms animator, separate from the shared object
	    // animator.
	    walkAnimator = new SpriteAnimator(300);// delay de 300ms entre frames de la animación del personaje

	    objectFactory = new ObjectParser();
	    mapIndex = loadSavedGame(deleteSaves);
	    // A saved position is handed to the map, which places the player there and the camera around it
	    if (hasSavedPosition) changeMap(mapIndex, deleteSaves, savedX/16, savedY/16);
	    else enterMap(mapIndex, deleteSaves);
	    inventoryLoaded = true; // the saved inventory is loaded only when the game starts
	    pendingDescription = "";
  }

  	//crea los iconos y los menús de acciones
	private final void createIcons() {
		// When an icon fails to load, the previous iconImage is reused and the sprite is still
		// built.
		try {	iconImage = Image.createImage("/look.png");	} catch (Exception e) {	}
		lookIcon = new NamedSprite("look", iconImage);
		try {	iconImage = Image.createImage("/grab.png");	} catch (Exception e) {	}
		grabIcon = new NamedSprite("grab", iconImage);
		try {	iconImage = Image.createImage("/invent.png");	} catch (Exception e) {	}
		inventIcon = new NamedSprite("invent", iconImage);
		try {	iconImage = Image.createImage("/use1.png");	} catch (Exception e) {	}
		useInvIcon = new NamedSprite("useInv", iconImage);
		try {	iconImage = Image.createImage("/use2.png");	} catch (Exception e) {	}
		useMapIcon = new NamedSprite("useMap", iconImage);

		actionMenu = new SpriteRing(3, false);
		actionMenu.add(lookIcon, 15, 50);
		actionMenu.add(grabIcon, 70, 50);
		actionMenu.add(inventIcon, 125, 50);

		useMenu = new SpriteRing(3, false);
		useMenu.add(lookIcon, 15, 50);
		useMenu.add(useInvIcon, 70, 50);
		useMenu.add(useMapIcon, 125, 50);
	}

	public final int loadSavedGame(boolean deleteSaves) {
    	int savedMapIndex=0;
		  RecordStore loadgameStore;
		  try {
			//Comprueba si existe una partida guardada.
		    System.out.println("Comprobando si existe RecordStore ULTIMO");
		    loadgameStore = RecordStore.openRecordStore("SAVE"+saveSlot, false);
		    System.out.println("SAVE GAME =====> " + loadgameStore);
		    System.out.println("numero de records= "+loadgameStore.getNumRecords());
		    if (deleteSaves) {
		    	loadgameStore.closeRecordStore();
		    	deleteAllRecordStores();
		    } else {
		    	// Record 1 layout: {levelIndex, mapIndex, col, row}. Col and row are tile units,
		    	// multiplied by 16 to get pixels. For example, col 5 gives x = 80. Values are
		    	// signed bytes, so a column above 127 comes back negative.
		    	byte[] datos=loadgameStore.getRecord(1);
		    	levelIndex = datos[0];
		    	savedMapIndex = datos[1];
		    	savedX=datos[2]*16;
		    	savedY=datos[3]*16;
		    	hasSavedPosition = true;
		    	System.out.println("nivel "+levelIndex+" mapa "+savedMapIndex+" x "+savedX+" y "+savedY);
		    	loadgameStore.closeRecordStore();
		    }
		  } catch (RecordStoreNotFoundException e1) {
		    System.out.println("There is not a Saved Game.");
		  } catch(Exception e2){
		    System.out.println(e2);
		  }
		  return savedMapIndex; // Si no hay partida guardada o se borran los records, se empieza desde el mapa 0.
	}

  	//devuelve el inventario del prota
	public final Inventory getInventory() { return inventory; }

  	//carga el mapa pasado como parametro y coloca al personaje en la celda (col,row)
	private final void changeMap(int map, boolean deleteSaves, int col, int row) {
		int i;
		// Object states are flushed to the old map's store before objects[] is replaced by the new
		// map's list. saveObjectState names the store with mapIndex, so this must run before
		// mapIndex is reassigned below.
		if (mapIndex != map && objectsDirty) {
			for (i = 0; i < objects.length; i++) {
				saveObjectState(objects[i].getState(), objects[i].getInventoryPos(), i, -1);
			}
			objectsDirty = false;
		}
		objectLayers = new LayerManager();
		// The pointer is appended first, and LayerManager paints index 0 on top, so the pointer is
		// drawn above every object.
		objectLayers.append(pointer);
		System.out.println(map+" "+col+" "+row);
		loadObjectStates(levelList[levelIndex][0] + "obj" + map + ".dat", map);
		System.out.println("listaObjetos Creada Successfully");
		try {
			mapLoader = new TiledMapBuilder(resourceLoader.readText(levelList[levelIndex][0] + "map" + map + ".dat")
					, this, false);
			mapLayer = mapLoader.createLayer();
		} catch (Exception e) {
			System.out.println("EXCEPCION");
		}
		System.out.println("ESCENARIO CREADO");

		mapIndex = map;
    
	    //coloca al personaje en la tile/celda indicada de coordenada (col,row)
		if (col==-1) {
			prevPlayerX = playerX = spawnX;
		  	prevPlayerY = playerY = spawnY;
		} else {
			prevPlayerX = playerX = col * 16;
			prevPlayerY = playerY = row * 16;
		}

		// Mueve la camara hacia la posición del jugador y centra
		mapPixelWidth = mapLayer.getColumns() * mapLayer.getCellWidth();
		mapPixelHeight = mapLayer.getRows() * mapLayer.getCellHeight();
		
		// The camera is clamped so the screen never shows past the map edge. For example, with a
		// 176 px screen and a 320 px map, a player at x=300 is at or past 320-88=232, so cameraX =
		// 320-176 = 144. A map no larger than the screen is drawn from 0.
		if (mapPixelWidth > screenWidth) {
		  if (playerX <= screenWidth / 2) {
		    cameraX = 0;
		    savedCameraX = 0;
		  } else if (playerX >= mapPixelWidth - (screenWidth / 2)) {
		    cameraX = mapPixelWidth - screenWidth;
		    savedCameraX = cameraX;
		  } else {
		    cameraX = playerX - (screenWidth / 2);
		    savedCameraX = cameraX;
		  }
		} else {
		  cameraX = 0;
		  savedCameraX = 0;
		}

		if (mapPixelHeight > screenHeight) {
		  if (playerY <= screenHeight / 2) {
		    cameraY = 0;
		    savedCameraY = 0;
		  } else if (playerY >= mapPixelHeight - (screenHeight / 2)) {
		    cameraY = mapPixelHeight - screenHeight;
		    savedCameraY = cameraY;
		  } else {
		    cameraY = playerY - (screenHeight / 2);
		    savedCameraY = cameraY;
		  }
		} else {
		  cameraY = 0;
		  savedCameraY = 0;
		}

    // Uso de capas: el mapa y el personaje
		mapLayers = new LayerManager();
		mapLayers.append(mapLayer);
		mapLayers.append(player);

		backgroundLayers = new LayerManager();
		mapLoader = new TiledMapBuilder(resourceLoader.readText(levelList[levelIndex][0] + "fondo" + map + ".dat"), this, true);
		backgroundLayers.append(mapLoader.createLayer());

    	int recordExistenciaObjetos=-1,recordExistenciaInventario=-1;
    	// Búsqueda en el RecordStore de objetos
    	String[] listaRecordStores = RecordStore.listRecordStores();
	    if (listaRecordStores != null) {
	      for (i = 0; i < listaRecordStores.length; i++) {
	    	// Store names are built from the level prefix, the kind ("obj" plus map, or "inv") and
	    	// the save slot. They must match the names used in saveObjectState and loadObjects.
	    	String nombreBuscar1 = levelList[levelIndex][0] + "obj" + map + saveSlot, nombreBuscar2 = levelList[levelIndex][0] + "inv" + saveSlot;
	        if (nombreBuscar1.equals(listaRecordStores[i])) {
	          recordExistenciaObjetos = i;
	          System.out.println("Encuentro el recordStore de objetos...");
	        } else if (nombreBuscar2.equals(listaRecordStores[i])) {
	          recordExistenciaInventario = i;
	          System.out.println("Encuentro el recordStore de inventario...");
	        }
	      }

	    //si se han guardado los datos de los objetos
	    if (recordExistenciaObjetos != -1) {
	    	if (!deleteSaves) loadObjects(true);
	    	else deleteAllRecordStores();
	    }
	    //si se ha guardado el inventario y aún no se ha cargado
	    if ((recordExistenciaInventario != -1) & (!inventoryLoaded)) {
	    	if (!deleteSaves) {
	    		loadObjects(false);
	    		inventoryLoaded = true;
	    	} else deleteAllRecordStores();
	    }
	    }

	    // Add menus
	    addCommand(backCommand);
	    addCommand(menuCommand);
		setCommandListener(this);

	    hoveredObject=null;
	    candidateObject=null;

	    // mapDescribed starts true for every map. The description set by loadMapLayer is queued
	    // once, and then the flag is cleared so re-entering the map stays quiet.
	    if (mapDescribed[mapIndex] & (pendingDescription!="") & (pendingDescription!=null)) {
	    	messageBox.add(pendingDescription, messageBox.priorityNormal);
	    	mapDescribed[mapIndex] = false;
	    }
  }


  	//carga el mapa que se quiera
	private final void enterMap(int map, boolean deleteSaves) {
		changeMap(map, deleteSaves, -1, -1);
	}

  
  //lee el contenido del fichero levels.dat y rellena la lista de niveles
	private final void parseLevelList(String contentToParse)
	{
	//variables de la lectura
	    int b = 0;
	    int n=0,k=0;
	    int i = 0;
	    String palabra = "";
	    while(i<contentToParse.length())
	    {
	      	char caracter = contentToParse.charAt(i);
	      
		      if(caracter == ',') { 
		    	  n++;
		    	  if (n==1) { // el primer valor es el número de niveles
		    		  levelList=new String[Integer.parseInt(palabra)][2];
		    		  palabra="";
		    	  } else {
		    		  switch (k) {
		    		  case 0:
		    			  try{
		    				  levelList[b][k] = palabra;
		    			  } catch (Exception e) {	    			  }
			    		  break;
		    		  case 1:
		    			  int cantidadMapas = Integer.parseInt(palabra);
		    			  try {
		    				  levelList[b][k] = palabra;
		    			  } catch (Exception e) { }
		    			  break;
		    		  }
		    		  palabra = "";
		    		  if (k<1) k++;
		    		  else {
		    			  k=0;
		    		  }
		    	  }
		    	  } else {
		    		  palabra = palabra+caracter;
		    	  }
		      i++;
	    }
	}

  	//retornar true después de haberse movido hacia el objeto
	private final boolean moveTowardsObject(GameObject target) {
		// Acceso a datos
		boolean returnValue = false;
		int targetX = target.getRefPixelX();
		int targetY = target.getRefPixelY();

		if (firstFrame) {
			if (playerX > targetX) {
				dirX = LEFT;
			} else if (playerX < targetX) {
				dirX = RIGHT;
			} else {
				dirX = EQUAL;
			}
			// LEFT/RIGHT are reused for the vertical axis: LEFT means the target is above (y
			// decreases) and RIGHT means it is below.
			if (playerY > targetY) {
				dirY = LEFT;
			} else if (playerY < targetY) {
				dirY = RIGHT;
			} else {
				dirY = EQUAL;
			}
			firstFrame = false;
		} else {
			if (dirX == RIGHT) {
				movePlayer('x',true);
			} else if (dirX == LEFT) {
				movePlayer('x',false);
			}
			if (dirY == RIGHT) {
				movePlayer('y',true);
			} else if (dirY == LEFT) {
				movePlayer('y',false);
			}
		}
		
		if (playerX == targetX) dirX = EQUAL;
		if (playerY == targetY) dirY = EQUAL;
		
		if (dirX == EQUAL & dirY == EQUAL) {
			returnValue = true;
			firstFrame = true;
		}
		
		return returnValue;
	}
  
  	//carga los objetos del mapa y los añade a la capa de objetos
	private final void loadObjectStates(String levelName, int mapIndex) {
		objectFactory.loadLevel(levelName, this);
    
		for (int o = 0; o < objects.length; o++) {
			for (int c = 0; c < objects[o].getStateCount(); c++) {
				System.out.println("creando objeto "+o+" en estado "+c);
				try{
	  			objects[o].setRoomIndex(mapIndex);
	    		} catch (Exception e) {
	                System.out.println(e+" obj: "+o+" estado: "+c);
	            }
			}
			// el pixel de referencia es el centro del objeto
			objects[o].defineReferencePixel(objects[o].getWidth()/2, objects[o].getHeight()/2);
			objectLayers.append(objects[o]);
			System.out.println("Creado!");
			
		}
	}

  //crea un objeto con sus atributos respectivos para los mapas
	public final GameObject createStaticObject(int id, String imageName, String description, int col,
			int row, int totalStates, int codeA, int codeB, int value, String label) {
		try{
			objectImage = Image.createImage(imageName);
		} catch(Exception objectsNotFound) {	
		}
		return new StaticObject(id,objectImage,description,col*16,row*16,totalStates,codeA,codeB,value, label);
	}

  	//crea un objeto animado con sus atributos respectivos para los mapas
	public final GameObject createAnimatedObject(int id, String imageName, int frameWidth, int frameHeight, String description, int col,
			int row, int totalStates, int codeA, int codeB, int value, String label) {
		try{
			objectImage = Image.createImage(imageName);
		} catch(Exception objectsNotFound) {	
		}
		return new AnimatedObject(id,objectImage,frameWidth,frameHeight,description,col*16,row*16,totalStates,codeA,codeB,value, label);
	}

  	//crea el objeto vacio inicial
	private final void createNoObject() {
		try{
			emptyImage = Image.createImage("/vacio.png");
		} catch(Exception objectsNotFound) {	
		}
		// This placeholder sits at -16,-16, off-map. Lookups return it when nothing matches, and
		// its event id is expected to be -1.
		noObject = new StaticObject(0,emptyImage,"I don't see anything here...",-16,-16,1,0,0,0, "");
		noObject.setTakeable(false, "");
	}
  
  	//detiene el bucle del juego
	public final void stopLoop() { running = false; }
  
  //crea un segundo thread para la ejecución del juego(aparte del existente)
	public final void startLoop() {
		running = true;
		new Thread(this).start();
	}
  

  	//este thread trata todo lo que trata el juego cada cierto tiempo
	public final void run() {
		while (running) {
			if (nextLevel){
				System.out.println("SIGUIENTE NIVEL");
				nextLevel = false;
		    	inventoryLoaded=false;
			} else {
				if (!changingMap) {
					if (mode == MODE_MAP) {
						handleInput();
						player.setRefPixelPosition(playerX, playerY);
    					measureMap();
						// colision con mapa
						exitObject = checkCollisions();
						// An event id of -1 means the object does not lead to another map. Any
						// other value is the target map, and the change is done on the next loop
						// pass.
						targetMap = exitObject.getEventId();
						if (targetMap != -1) changingMap = true;
					} else if (mode == MODE_INVENTORY_1 | mode == MODE_INVENTORY_2) {
						showInventory();
						handleInput();
						selectedInvIndex = inventory.getSelected();
						if (selectedInvIndex != -1) invSlotX = 8+inventory.getSelected()*24;
					} else if (mode == MODE_TARGET) {
						handleInput();
						movePointer();
						pointer.setRefPixelPosition(pointerX, pointerY);
					} else if (mode == MODE_DELAYED) {
						// Movemos al PJ hacia el objeto seleccionado y lo usamos
						boolean nearObject = false;
						// colision con mapa
						exitObject = checkCollisions();
						// verificar llegada hacia objeto
						if (exitObject == noObject && !player.collidesWith(mapLayer, true)) { 
							// Walking continues only while nothing is in the way. Touching the
							// target itself counts as arrival. Touching a solid map tile or any
							// other object ends the walk and hands the game back to the map.
							nearObject = moveTowardsObject(hoveredObject);
							player.setRefPixelPosition(playerX, playerY);
	    					measureMap();
						} else if (exitObject == hoveredObject) {
							nearObject = true;
							firstFrame = true;
						} else {
							System.out.println("Colision no deseada! el personaje tiene que esquivar el obstaculo");
							firstFrame = true;
							changeState(MODE_MAP);
						}
						// interacción con objeto
						if (nearObject) {
							messageBox.add(secondObject.interact(hoveredObject,this), messageBox.priorityHighest);
							changeState(MODE_MAP);
						}
					} else if (mode == MODE_MENU) {
						handleInput();
					}
					message = messageBox.nextMessage();
					// Only framed objects are passed to the shared animator.
					for (int o = 0; o < objects.length; o++) {
						if (objects[o].isFramed()) {
							objectAnimator.advance(objects[o]);
						}
					}
					// This runs on the game thread, and flushGraphics pushes the finished frame to
					// the screen.
					paintScene(g);
					try {
						Thread.sleep(frameDelay);
					} catch (InterruptedException ignore) {	}
				} else {
					System.out.println("Cambiando a mapa "+targetMap+" en posicion: "+exitObject.getEventCol()+"-"+exitObject.getEventRow());
					changeMap(targetMap, false, exitObject.getEventCol(), exitObject.getEventRow());

					changingMap = false;
				}				
			}
		}
	}
  
  //pinta el mapa
	private final void paintScene(Graphics g) {
	    //limpia la pantalla pintando un rectangulo que ocupe toda la pantalla
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
    //el desplazamiento es -cameraX, -cameraY para que el pj y demas salgan en su correcto lugar
		backgroundLayers.paint(g, -cameraX, -cameraY);
		mapLayers.paint(g, -cameraX, -cameraY);
		// The dark strip behind the inventory is painted before objectLayers, so the inventory
		// items drawn by showInventory appear on top of it.
		if (mode == MODE_INVENTORY_1 | mode == MODE_INVENTORY_2 | (mode == MODE_MENU & activeMenu == useMenu) ) {
			g.setColor(0x880000);
			g.fillRect(0, invSlotY-4, screenWidth, screenHeight-(invSlotY-4));
		}
		objectLayers.paint(g, -cameraX, -cameraY);
		if (mode == MODE_INVENTORY_1 | mode == MODE_INVENTORY_2) {
			g.setColor(0xFFFFFF);
	        g.drawRect(invSlotX, invSlotY, 16, 16);// square for selected slot
		}
	    if (mode==MODE_MENU) {
	    	activeMenu.paint(g);
	    }
	    if (message != "") {
		    g.setColor(0x000000);
	        g.fillRect(0, screenHeight - 12, screenWidth, screenHeight);//rectangulo para mostrar el mensaje
		    g.setColor(0xFFFFFF);
	        g.setFont( font );
	        g.drawString(message, screenWidth/2 , screenHeight - 2,Graphics.HCENTER|Graphics.BASELINE);
	    }
	    flushGraphics();//muestra lo que se pinta en el backbuffer
	}

	//busca un objeto visible cerca de (x,y); si no hay ninguno queda noObject
	private final void findObjectAt(int x, int y) {
		int n, left, up, right, down;
		x-= 8;
		y-= 8;
		left = x-24;
		up = y-24;
		right = left+(24*2);
		down = up+(24*2);
		for (n=0;n<objects.length;n++) {
			candidateObject = objects[n];
			int oX = candidateObject.getX(), oY = candidateObject.getY();
			if (oX>=left & oX<=right & oY>=up & oY<=down & candidateObject.isVisible()) {
				hoveredObject = candidateObject;
				break;
			} else {
				hoveredObject = noObject;
			}
		}
	}
	
	private final void saveGame() {
		// GUARDAR PROGRESO DE LOS OBJETOS
		int i;
		if (objectsDirty) {
			for (i=0; i<objects.length; i++) {
				System.out.println("Guardo listaObjetos["+i+"]");
				saveObjectState(objects[i].getState(), objects[i].getInventoryPos(), i, -1);
			}
			objectsDirty = false;
		}
		// The inventory store is written anew with every held object, whichever map it came from.
		try {
			RecordStore.deleteRecordStore(levelList[levelIndex][0]+"inv"+saveSlot);
		} catch (RecordStoreException e) {}
		for (i=0; i<inventory.getCount(); i++) {
			GameObject some = inventory.getObject(i);
			System.out.println("Guardo inventario.getObjeto("+i+")");
			saveObjectState(some.getState(), i, some.getId(), some.getRoomIndex());
		}
			RecordStore savegameStore;
			String nombreRS;
			try{
				nombreRS = "SAVE"+saveSlot;
				savegameStore = RecordStore.openRecordStore(nombreRS, true);
				System.out.println("abre RS que contiene el nombre del ultimo nivel, el ultimo mapa y la ultima posicion del pje");
				// The store is recreated so that the position always lands in record 1, which is
				// the record loadSavedGame reads.
				if (savegameStore.getNumRecords() != 0) {
					System.out.println("Ya existía, se cierra, borra, crea...");
					savegameStore = resetRecordStore (savegameStore, nombreRS);
				}
				// Same 4-byte layout that loadSavedGame reads. The position is stored in whole
				// tiles, so the pixel offset inside a tile is dropped. For example, playerX 87 is
				// stored as 5 and restored as 80.
				byte[] datos = new byte[4];
				datos[0] = (byte)levelIndex;	// levelIndex del nivel de juego
				datos[1] = (byte)mapIndex;	// número de mapa del level
				datos[2] = (byte)(playerX/16);	// col de pantalla
				datos[3] = (byte)(playerY/16);	// row de pantalla
				System.out.println("nivel "+levelIndex+" mapa "+mapIndex+" x "+(playerX/16)+" y "+(playerY/16));
				System.out.println("nivel "+levelIndex+" mapa "+mapIndex+" x "+(byte)(playerX/16)+" y "+(byte)(playerY/16));
				System.out.println("Se añaden records");
				savegameStore.addRecord(datos, 0, datos.length);
				savegameStore.closeRecordStore();
			} catch(Exception e1) {
				System.out.println("Excepcion creando RS save game...");
			}
	}
  
  //mide el mapa: su numero de celdas multiplicado por su tamaño por celda
	private final void measureMap()
	{
		int mapWidth = mapLayer.getColumns() * mapLayer.getCellWidth();
		int mapHeight = mapLayer.getRows() * mapLayer.getCellHeight();
	}
	private final void showInventory() {
		for (int i = 0; i < inventory.getCount(); i++) {
			GameObject some = inventory.getObject(i);
			// Items are placed in world coordinates offset by the camera, so they appear fixed in
			// the bottom strip, 24 px apart. This matches invSlotX = 8 + index*24 in run().
			some.setRefPixelPosition(cameraX+16+(i*24), cameraY+invSlotY+8);
			boolean alreadyAdded = false;
			// Each item is appended to objectLayers only once, because appending the same layer
			// again would move it rather than add a copy.
			for (int any = 0; any < objectLayers.getSize(); any++) {
				if (objectLayers.getLayerAt(any) == some) alreadyAdded = true;
			}
			if (!alreadyAdded) objectLayers.append(some);
			some.setVisible(true);
		}
	}
	private final void hideInventory() {
		for (int i = 0; i < inventory.getCount(); i++) {
			inventory.getObject(i).setVisible(false);
		}
	}
  
  	//crea el personaje
	private final BasicSprite createPlayer()
	{
	    try{
	      playerImage = Image.createImage("/prota2.png");
	    } catch(Exception playerNotFound) {
	    }
	    // los frames del prota miden 16x16 pixeles cada uno
	    return new BasicSprite(playerImage, 16, 16);
	}
  
	//crea el sprite puntero
	private final Sprite createPointer()
	{
	    try{
	    	pointerImage = Image.createImage("/puntero.png");
	    } catch(Exception pointerNotFound) {
	    }
	    return new Sprite(pointerImage);
	}
  
	//comprueba colisiones con el mapa y con los objetos; devuelve el objeto con el que se colisiona
	private final GameObject checkCollisions() {
		GameObject answer = noObject;
		// Touching a solid map tile puts back the previous position and camera, which undoes this
		// frame's step.
		if (player.collidesWith(mapLayer, true)) { restorePosition();}
	    for (int o = 0; o < objects.length; o++) {
	    	candidateObject = objects[o];
	        // Only objects still on the map (inventoryPos 6) block the player. If several collide,
	        // the last one in the array is returned.
	        if (candidateObject.getInventoryPos() == 6 && player.collidesWith(candidateObject, true)) {
	        	//restaurar la posicion anterior
	          	answer = candidateObject;
	        	
	        	restorePosition();
	        }
	    }
	    return answer;
	}
  
  	//DEVUELVE LAS COORDENADAS PREVIAS POR COLISIÓN
	private final void restorePosition()
	{
		// prevPlayerX/Y hold only the position from before the last one-pixel step, so this undoes
		// just that step.
		playerX = prevPlayerX;
		playerY = prevPlayerY;
		cameraX = savedCameraX;
		cameraY = savedCameraY;
	}

	//mueve al personaje un pixel y la cámara si no está en el borde del mapa
	private final void movePlayer(char way, boolean direction) {
if (way=='x') {
		if (direction) {
			prevPlayerX = playerX;
			playerX += 1;
			// The camera scrolls only while the player is more than half a screen from both map
			// edges. That keeps the player centred in the middle region and the view clamped near
			// the edges.
			if (mapPixelWidth > screenWidth & playerX < mapPixelWidth - (screenWidth/2) & playerX > screenWidth/2){ 
				savedCameraX = cameraX;
				cameraX += 1;
				}
    		} else {
			prevPlayerX = playerX;
			playerX -= 1;
			if (mapPixelWidth > screenWidth & playerX > screenWidth/2 & playerX < mapPixelWidth - (screenWidth/2)){
				savedCameraX = cameraX;
				cameraX -= 1;
				}
    		}
	}
	if (way=='y') {
		if (direction) {
    			prevPlayerY = playerY;
    			playerY += 1;
    			if (mapPixelHeight > screenHeight & playerY < mapPixelHeight - (screenHeight/2) & playerY > screenHeight/2){
    				savedCameraY = cameraY;
    				cameraY += 1;
    				}
    		} else {
    			prevPlayerY = playerY;
    			playerY -= 1;
    			if (mapPixelHeight > screenHeight & playerY > screenHeight/2 & playerY < mapPixelHeight - (screenHeight/2)){
    				savedCameraY = cameraY;
    				cameraY -= 1;
    			}
    		}
	}
	}

	private final void handleMenuAction(SpriteRing menu) {
		String option = menu.current().getName();
		// Names are compared with ==, which works only because NamedSprite names and these tests
		// use the same string literals.
		if (option == "look") {
			if (mode == MODE_MAP | (mode == MODE_MENU & activeMenu == actionMenu)) {
				findObjectAt(playerX, playerY);
				messageBox.add(hoveredObject.describeState(), messageBox.priorityLow);
			} else {
				messageBox.add(selectedObject.describeState(), messageBox.priorityLow);
			}
		}
		if (option == "grab") {
			findObjectAt(playerX, playerY);
			if (hoveredObject.isTakeable()) {
				messageBox.add(inventory.pickUp(hoveredObject,this), messageBox.priorityHighest);
			} else {
				if (hoveredObject == noObject) {
					messageBox.add("¿What I'm supposed to grab?", messageBox.priorityLowest);
				} else {
					messageBox.add(hoveredObject.getMessage(), messageBox.priorityNormal);
				}
			}
		}
		if (option == "invent") {
			if (inventory.getCount() != 0) {
				changeState(MODE_INVENTORY_1);
			} else {
				messageBox.add("The inventory is empty", messageBox.priorityLow);
			}
		}
    
		if (option == "useInv") {
			changeState(MODE_INVENTORY_2);
		}
		if (option == "useMap") {
			changeState(MODE_TARGET);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c==backCommand) { // We're backing
			if (mode == MODE_MAP) {
					saveGame();
					app.showScreen(0, true);
			} else if (mode == MODE_MENU & activeMenu == actionMenu) {
				changeState(MODE_MAP);
			} else if (mode == MODE_MENU & activeMenu == useMenu) {
				changeState(MODE_INVENTORY_1);
			} else if (mode == MODE_INVENTORY_1) {
				hideInventory();
				changeState(MODE_MAP);
			} else if (mode == MODE_INVENTORY_2 | mode == MODE_TARGET) {
				pointer.setVisible(false);
				changeState(MODE_INVENTORY_1);
			}
		}
		if (c==menuCommand) {
			setMode(MODE_MENU, actionMenu);
		}
		if (c==selectCommand) {
			if (mode == MODE_MENU) {
				handleMenuAction(activeMenu);
			} else {
				if (mode == MODE_INVENTORY_1) {
					setMode(MODE_MENU, useMenu);
				} else if (mode == MODE_INVENTORY_2) {
					combineItems();
				} else if (mode == MODE_TARGET) {
					System.out.println("usar con mapa 2");
					useObjectOnMap();
				}
			}
		}
	}

	private final void useObjectOnMap() {
		findObjectAt(pointerX, pointerY);
		if (hoveredObject != noObject) {//hay un objeto bajo el puntero
			pointer.setVisible(false);
			changeState(MODE_DELAYED);
		} else {
			messageBox.add("There's nothing here.", messageBox.priorityNormal);
		}
	}

	private final void combineItems() {
		if (secondObject != selectedObject) {
			messageBox.add(secondObject.interact(selectedObject,this), messageBox.priorityHigh);
			changeState(MODE_INVENTORY_1);
		} else {
			messageBox.add("Do I have to use with itself?", messageBox.priorityNormal);
		}
	}

	private final void setMode(int newMode, SpriteRing menu) {
		// The command swap is skipped when coming from MODE_INVENTORY_1, because changeState
		// already set Select there.
		if (mode != MODE_INVENTORY_1) {
			removeCommand(menuCommand);
			addCommand(selectCommand);
		}
		mode = newMode;
		this.activeMenu = menu;
		this.activeMenu.refresh();
	}
	private final void changeState(int newMode) {
		mode = newMode;
		switch(mode) {
		case MODE_MAP:
			removeCommand(selectCommand);
			addCommand(backCommand);
			addCommand(menuCommand);
			break;
		case MODE_INVENTORY_1: // We want to use an object
			selectedObject = inventory.getObject(inventory.getSelected());
			removeCommand(menuCommand);
			addCommand(selectCommand);
		break;
		case MODE_INVENTORY_2: // We want to combine two object
		case MODE_TARGET: // We want to use an object over the map's
			// The item chosen in inventory mode 1 becomes secondObject. The next choice, an
			// inventory item or a map target, becomes the other side of interact().
			secondObject = selectedObject;
			messageBox.add("Select the second one.", messageBox.priorityLow);
			// MODE_INVENTORY_2 stops here. MODE_TARGET also starts the pointer at the player and
			// hides the inventory.
			if (newMode == MODE_INVENTORY_2)
				break;
			// If we're still active, we're targetting
			pointerX = playerX;
			pointerY = playerY;
			pointer.setVisible(true);
			hideInventory();
		break;
		}
	}

	private final void handleInput() {
		boolean walking;
    	int keyPressed = getKeyStates();
	    if (mode == MODE_MAP) {
	    	if( (keyPressed & GameCanvas.RIGHT_PRESSED) == GameCanvas.RIGHT_PRESSED) movePlayer('x',true);
	        if( (keyPressed & GameCanvas.DOWN_PRESSED) == GameCanvas.DOWN_PRESSED) movePlayer('y',true);
	    	if( (keyPressed & GameCanvas.LEFT_PRESSED) == GameCanvas.LEFT_PRESSED) movePlayer('x',false);
	        if( (keyPressed & GameCanvas.UP_PRESSED) == GameCanvas.UP_PRESSED) movePlayer('y',false);
	        	walking = (keyPressed & (GameCanvas.LEFT_PRESSED|GameCanvas.RIGHT_PRESSED|GameCanvas.UP_PRESSED|GameCanvas.DOWN_PRESSED)) != 0;
	        // If the player keeps pressing any direction
	        	if (walking) {
	      	  	   walkAnimator.advance(player);
	      	  	}
	        // The player is no longer pressing any direction
	        // so the frame will be 0 (the standing position)
	        	if (keyPressed == 0)
	        	{
	          	player.setFrame(0);
	        	}
	    	// pendingKey holds the game action of the last keyPressed event. It is cleared at the
	    	// end, so each press is handled once, while movement reads the held key state.
	    	if( pendingKey == FIRE )
	        {
				setMode(MODE_MENU, actionMenu);
	        }
	      } else
	      if (mode == MODE_MENU) {
	    	  if (!activeMenu.isCyclic()) {
				  if( pendingKey == GameCanvas.LEFT )
						activeMenu.previous();
				  else if( pendingKey == GameCanvas.RIGHT )
						activeMenu.next();
			  } else {
				  if( pendingKey == UP )
						activeMenu.previous();
				  else if( pendingKey == DOWN )
						activeMenu.next();
			  }
		      if( pendingKey == FIRE ) {
		    	  handleMenuAction(activeMenu);
		      }
	      } else {
	         	if( pendingKey == GameCanvas.LEFT ) {
		           	selectedObject = inventory.previousObject();
		        } else if( pendingKey == GameCanvas.RIGHT ) {
		           	selectedObject = inventory.nextObject();
		        } else if( pendingKey == FIRE ) {
		          	if (mode == MODE_INVENTORY_1) {
				    	setMode(MODE_MENU, useMenu);
	            	} else if (mode == MODE_INVENTORY_2) { // Inventory mode 2
	            		combineItems();
	            	} else if (mode == MODE_TARGET) {
	            		useObjectOnMap();
	            	}
		        }
	      }
	    pendingKey = 0;
  	}
  
  //indicamos el anterior evento de teclado
	protected final void keyPressed(int keyCode)
	{
	    // This runs on the event thread. The game thread reads the value and clears it in
	    // handleInput.
	    pendingKey = getGameAction(keyCode);
	}
    private final void movePointer() {
    	int keyPressed = getKeyStates();
		// The pointer moves 2 px per frame and stays inside the visible screen, with a 16 px
		// margin on the right and bottom edges.
		if ((keyPressed & GameCanvas.RIGHT_PRESSED) == GameCanvas.RIGHT_PRESSED
				&& pointerX<(cameraX+screenWidth-16)) {
			pointerX+=2;
		}
		if ((keyPressed & GameCanvas.DOWN_PRESSED) == GameCanvas.DOWN_PRESSED
				&& pointerY<(cameraY+screenHeight-16)) {
			pointerY+=2;
		}
		if ((keyPressed & GameCanvas.LEFT_PRESSED) == GameCanvas.LEFT_PRESSED
				&& pointerX>cameraX) {
			pointerX-=2;
		}
		if ((keyPressed & GameCanvas.UP_PRESSED) == GameCanvas.UP_PRESSED
				&& pointerY>cameraY) {
			pointerY-=2;
		}
    }
  	//crea el escenario/mapa 
	public final TiledLayer loadMapLayer(String description, int tileColumns, int tileRows, String texture, int cellWidth, int cellHeight, int[] mapa) {
		try {
			this.tileImage = Image.createImage(texture);
		} catch (Exception nonTileSet) {
			System.out.println(" exccepcion!!! "+texture);
		}
		TiledLayer mapLayer = new TiledLayer(tileColumns, tileRows, this.tileImage, cellWidth, cellHeight);
		// mapa is row-major. For example, with 10 columns, index 23 is column 3, row 2.
		for (int c = 0; c < mapa.length; c++) {
			int col1 = c % tileColumns;
			int row1 = (c - col1) / tileColumns;
			mapLayer.setCell(col1, row1, mapa[c]);
		}
		// Attaches map's secondary text
		if (description!="" & description!=null)
			pendingDescription = description;
		return mapLayer;
	}

	/**
	 * Writes one record per call. Map objects go to "<prefix>obj<map><slot>" as {state, invent};
	 * inventory objects go to "<prefix>inv<slot>" as {state, invent, id, map}.
	 * Every value is cast to byte, so anything above 127 wraps to a negative number when read
	 * back.
	 */
	private final void saveObjectState(int state, int invent, int objectId, int mapNum) {
		String nombreRS; byte[] datos;
		if (mapNum==-1) { // The object is on the current map, not in the inventory
			nombreRS = levelList[levelIndex][0]+"obj" + mapIndex + saveSlot;
			datos = new byte[2];
			datos[0] = (byte)state;
			datos[1] = (byte)invent;
		} else { // The object is in the inventory, not on the map
			nombreRS = levelList[levelIndex][0]+"inv" + saveSlot;
			datos = new byte[4];
			datos[0] = (byte)state;
			datos[1] = (byte)invent;
			datos[2] = (byte)objectId;
			datos[3] = (byte)mapNum;
		}
		try {
			System.out.println("Creando (o abriendo) RecordStore "+nombreRS);
			System.out.println("DATOS: numObj "+objectId+" estado "+state+" invent"+invent);
			RecordStore RS1 = RecordStore.openRecordStore(nombreRS, true);
			int numGrupoDatos = RS1.getNumRecords();
			// si el RecordStore ya está lleno se borra y se vuelve a crear
			if (mapNum==-1) {
				if (numGrupoDatos >= objects.length)
					RS1 = resetRecordStore (RS1 , nombreRS);
			}
			RS1.addRecord(datos, 0, datos.length);
			RS1.closeRecordStore();
		} catch(Exception e) {
			System.out.println("EXCEPCION guardando: "+e);
		}
	}
	/**
	 * Returns a new empty store under the same name. If closing or deleting throws, the exception
	 * is swallowed and the value returned is whatever saveStore last held.
	 */
	private final RecordStore resetRecordStore(RecordStore RS1, String nombre){
		try {
			RS1.closeRecordStore();
			RecordStore.deleteRecordStore(nombre);
			saveStore = RecordStore.openRecordStore(nombre, true);
		} catch(RecordStoreException e) {}
		return saveStore;
		
	}
	
	private final void deleteAllRecordStores() {
		try {
			String[] listaRecordStores = RecordStore.listRecordStores();
		    if (listaRecordStores != null) {
		    	for (int numConjuntodeDatos = 0; numConjuntodeDatos < listaRecordStores.length; numConjuntodeDatos++) {
			        RecordStore.deleteRecordStore(listaRecordStores[numConjuntodeDatos]);
		    	}
		    }
		}catch(RecordStoreException e1) {
			System.out.println("Excepcion borrando RecordStore "+e1);
		}
	}
	
	/**
	 * mapObjects = true reads the current map's object states. false reads the inventory objects:
	 * the current map's are its own objects, the others are rebuilt through objectFactory.
	 */
	private final void loadObjects(boolean mapObjects) {
		RecordStore RS1 = null;
		String nombreRS;
		if (mapObjects){
			nombreRS = levelList[levelIndex][0]+"obj"+mapIndex+saveSlot;
		}
		else{
			nombreRS = levelList[levelIndex][0]+"inv"+saveSlot;
		}
		try {
			RS1=RecordStore.openRecordStore(nombreRS, false);
			if (mapObjects) {
				System.out.println("Cargando Datos Objetos Mapa...");
				int numObj = 0;
				// RMS record ids start at 1, so record j maps to object j-1.
				for (int j = 1; j <= RS1.getNumRecords();j++) {		         		
					byte[] datos = RS1.getRecord(j);
					numObj=j-1;
					byte estado = datos[0]; byte invent = datos[1];
					System.out.println("numObj "+numObj+"  estado "+estado+"  invent "+invent);
					// si el objeto no está en el mapa se oculta
					boolean held = false;
					if (invent != 6) {
						objects[numObj].setVisible(false);
						objects[numObj].setInventoryPos(invent); // held, or used up while held
						// An object still held is the inventory's own instance, with its current state
						for (int k = 0; k < inventory.getCount(); k++) {
							GameObject some = inventory.getObject(k);
							if (some.getId() == numObj & some.getRoomIndex() == mapIndex) {
								objects[numObj] = some;
								held = true;
							}
						}
					}
					if (held) continue;
					// The stored state is restored as state-1, and nextState() then advances it
					// one step, so the object ends up in the saved state. An empty string from
					// nextState means there are no more states, and the object is hidden.
					objects[numObj].setState(estado-1);
			        String nextAnimationState=objects[numObj].nextState();
			        if(nextAnimationState==""){//el objeto no tiene más estados y ya no lo mostraremos
			        	objects[numObj].hide();
			        }
				}
			} else {
				System.out.println("Cargando Datos Objetos de Mapas Externos (inventario)...");
				for (int j = 1; j <= RS1.getNumRecords();j++) {		         		
					byte[] datos = RS1.getRecord(j);
					byte estado = datos[0];
					byte invent = datos[1];
					byte objectId = datos[2];
					byte objectMap = datos[3];
					// coge info de objeto y lo añade al inventario
					System.out.println("Cargando el Objeto externo");
					// datos[2] is the object's id within its map file and datos[3] is the map it
					// came from: an object of another map is parsed again from "<prefix>obj<map>.dat".
					GameObject some = objectMap == mapIndex ? objects[objectId]
							: objectFactory.parse(levelList[levelIndex][0]+"obj"+objectMap+".dat", objectId, objectMap, this);
					some.setRoomIndex(objectMap);
					inventory.addObject(some, this, invent);
					some.setState(estado-1);
					some.nextState();
				}
			}
			RS1.closeRecordStore();
		} catch(RecordStoreException e) {
			System.out.println("EXCEPCION cargando: "+e);
		}
	}

}
