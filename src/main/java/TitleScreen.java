/*
 * A title form that shows a centred image above four commands and listens to them itself. Each
 * command asks the MIDlet to switch screens or to exit.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public final class TitleScreen extends Form implements CommandListener {
	private GAEM midlet;
	private ImageItem titleImage;
  	private Command newGameCommand;
  	private Command loadGameCommand;
  	private Command helpCommand;  	
  	private Command exitCommand;
    
    public TitleScreen(GAEM midlet) {
    	super(null);
    	this.midlet=midlet;

		// If the image cannot be loaded, the error is swallowed and titleImage stays null.
		try {titleImage=new ImageItem(null,Image.createImage("/title.png"),ImageItem.LAYOUT_CENTER,null);} catch(Exception e) {}
    	this.append(titleImage);
    	
    	newGameCommand=new Command("New Game",Command.ITEM,1);
    	loadGameCommand=new Command("Load Game",Command.ITEM,2);
    	helpCommand = new Command("Help",Command.ITEM,3);    	
    	exitCommand=new Command("Exit",Command.EXIT,3);
    	this.addCommand(newGameCommand);
    	this.addCommand(loadGameCommand);
    	this.addCommand(helpCommand);    	
    	this.addCommand(exitCommand);
    	
    	this.setCommandListener(this);
    }

	public final void commandAction(Command c,Displayable d) {
		// Passing true makes the MIDlet build a fresh game screen every time.
		if (c == newGameCommand) {
			//Start new game
	    	this.midlet.showScreen(1,true);
	    }
		
	    // Passing false reuses an existing game screen, or builds one with false if none exists
	    // yet.
	    if (c == loadGameCommand) {
			//Start game without erasing saved games
			this.midlet.showScreen(1,false);
	    }		
	    
	    if (c == exitCommand) {
	    	//Close application
 	    	this.midlet.exitApp();        	
	    }
	    
	    if (c == helpCommand) {
			// The one-argument showScreen passes true, which builds the help screen once and then
			// reuses it.
			this.midlet.showScreen(2);	    	
	    }
	}	
}
