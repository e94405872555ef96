import javax.microedition.lcdui.game.TiledLayer;

/**
 * Parses a '|' separated map resource: id, spawn column and row, size, tileset, tile size, then
 * tiles.
 */
public final class TiledMapBuilder {
  
  private String token;
  private char ch;
  
  private int fieldIndex;
  private int tileStart;
  
  private int columns;
  private int rows;
  private String tileSet;
  
  private int cellWidth;
  private int cellHeight;
  
  private GameScreen game;
  
  private String layerId;
  private int[] tiles;

  public TiledMapBuilder(String data, GameScreen screen, boolean isBackground) {
    game = screen;
    ch = ' ';
    token = "";
  
    fieldIndex = 0;
    tileStart=9;

    columns = 0;
    rows = 0;
    tileSet = "";
    
    cellWidth = 16;
    cellHeight = 16;
    
    layerId = "";
        
    // A background has no id and spawn fields, so they are skipped and the first field is the column count.
    if (isBackground) fieldIndex = 3;
  
    // Construir mapa
    for (int i = 0; i < data.length(); i++) {		    	
      ch = data.charAt(i);
      if (ch == '|') {
        switch (++fieldIndex) {
			case 1: // Layer ID
			  layerId = token;
			  token = "";
			  break;
        	case 2: //Spawn X				  
        	  // Spawn is given in tiles and converted to pixels with 16-pixel tiles, for example 3
        	  // gives 48.
        	  game.spawnX=Integer.parseInt(token)*16; //Information is given in tiles, such as col and row
			  token = "";
 			  break;
        	case 3: //Spawn Y
        	  game.spawnY=Integer.parseInt(token)*16;
			  token = "";
			  break;
        	case 4: // Columnas
			  columns = Integer.parseInt(token);
			  token = "";
			  break;
			case 5: // Filas
			  rows = Integer.parseInt(token);
			  tiles = new int[columns * rows];
			  token = "";            
			  break;
			case 6: //Nombre de imagen de Tileset
			  tileSet = token;
			  token = "";
			  break;
			case 7: // Tamaño X del tile
			  cellWidth = Integer.parseInt(token);
			  token = "";
			  break;
			case 8: //Tamaño Y del tile
			  cellHeight = Integer.parseInt(token);
			  token = "";
			  break;
			default: // Cargar tiles
			  // Tiles fill in order from field 9 on, so field 9 is tiles[0].
			  if (fieldIndex == tileStart) {
				tiles[tileStart - 9] = Integer.parseInt(token);
				tileStart++;
				token = "";
			  }
          }
          token = "";
      }
      else {token += ch;}
    }
  }
  
  public final TiledLayer createLayer() {
  	return game.loadMapLayer(layerId,columns,rows,tileSet,cellWidth,cellHeight,tiles);
  }
}
