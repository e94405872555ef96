/*
 * Shows a fixed help text in a form with one Back command. The form listens to its own commands
 * and asks the MIDlet for the title screen when Back is chosen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpScreen extends Form implements CommandListener {
	private GAEM midlet;
    private Command backCommand;
    private StringItem helpText=new StringItem(null,"TITLE OPTIONS\nNew game: Starts a game and erase previous saved game.\nLoad game: Loads the previous saved game if there is, else starts new game.\nHelp: Displays this help\n \nIN GAME CONTROLS\nUse directions keys or keypad to move. Back to Title saves the game and return to title screen. Open menu for options:\n-look, take: Looks at, take a nearby object.\n-Inventory: Displays inventory.\n \nINVENTORY MODE\n-Use with inv: Uses two objects located in the inventory.\n-Use with map: Uses an object in the inventory with another in the map. A pointer is displayed to select second object, move with keys.");
    
    public HelpScreen(GAEM midlet) {
    	super(null);
    	
   		this.append(helpText);
   		this.midlet=midlet;
   		this.backCommand=new Command("Back", Command.BACK,3);
   		this.addCommand(backCommand);
   		this.setCommandListener(this);
    }	

	public final void commandAction(Command c,Displayable d) {
		// Only Back is handled. showScreen(0) takes the new-game path, which stops a running game
		// loop before showing the title screen.
		if (c == backCommand) {
				this.midlet.showScreen(0);	    	
		}
	}
}
