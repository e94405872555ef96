import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that owns the title, game and help screens and switches the Display between them; screens
 * are created lazily and then kept.
 */
public class GAEM extends MIDlet {

  Display display;
  GameScreen gameScreen;
  TitleScreen titleScreen;
  HelpScreen helpScreen;
  boolean first=true; //Indica si es la primera vez que las pantallas están siendo lanzadas
  private boolean gameCreated=false; //Indica si el juego ya ha sido creado
  private boolean helpCreated=false; //Indica si la pantalla de ayuda ya ha sido creada

  public GAEM() {
    titleScreen = new TitleScreen(this);
  }

  /*
   * Change screen to the specified ID. (0=title, 1=Gamescreen, 2=help)
   */
  public final void showScreen(int id, boolean newGame) {
  	System.out.println("Changing screen in MIDlet...");  	
  	// With newGame false only id 1 is handled; ids 0 and 2 then do nothing.
  	if(newGame) {
  	  if(id==0) {
  	    if(gameCreated)gameScreen.stopLoop(); //Get back to title screen in the middle of the game
  	    display.setCurrent(titleScreen);
  	  }
  	  else if(id==1) { //Begin new game. Create new game screen and start game
  	    // A fresh GameScreen replaces any earlier one each time, so a new game never reuses the
  	    // previous screen's state.
  	    gameScreen=new GameScreen(this,true);
  	    gameCreated=true;
  	    gameScreen.startLoop();
    	  display.setCurrent(gameScreen);
 	    }
  	  else if(id==2) { //Display help
			if(!helpCreated) {
  	    	helpScreen=new HelpScreen(this);
  	    	helpCreated=true;  	    	
  	    }
  	    display.setCurrent(helpScreen);
 	    }
  	}
  	else {
  		if(id==1) { //Load game. Start or return to game screen.
  			// Load reuses an existing game screen, so returning from the title resumes the same
  			// game instead of reloading it.
  			if(!gameCreated) {
  	    	 gameScreen=new GameScreen(this,false);
  	    	 gameCreated=true;
  	    	}
  	    	gameScreen.startLoop();
    	  display.setCurrent(gameScreen);
  		}
  	}
  }
  
  public final void showScreen(int id) {
  	this.showScreen(id,true);  	
  }
  
  protected final void startApp(){ 
    if(first) { //Start title screen for the first time
      // Display is fetched here rather than in the constructor, and only on the first start, so a
      // resume after pause keeps the current screen.
      display = Display.getDisplay(this);
	    this.showScreen(0);
	    this.first=false;
 	  }
  }

  public final void exitApp() {
    this.destroyApp(true);
    notifyDestroyed();
  }

  protected final void pauseApp(){}

  protected final void destroyApp(boolean unconditional){
    // Only stops the loop when a game screen exists, since gameScreen is null until one is
    // created.
    if(gameCreated)gameScreen.stopLoop();
  }
}
