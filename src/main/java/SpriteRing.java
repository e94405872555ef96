import javax.microedition.lcdui.Graphics;

/**
 * Fixed-size ring of two-frame sprites where frame 1 marks the selected one and frame 0 the
 * others.
 */
public final class SpriteRing {
  //sprites contained in this ring
  private NamedSprite[] sprites;

  //Currently selected sprite in the ring
  private int current;

  //total number of sprites in the ring
  private int total;

  //Whether circular transitions are allowed (next sprite from last goes to first, etc.) or not.
  private boolean isCircular;

  /**Creates a new sprite ring with the specified number of sprites.
   *@param sprites number of sprites to container in this ring. Should specify the exact number of sprites the ring will contain.
   */
  public SpriteRing(int sprites,boolean circular) {
    // The size is fixed; add must be called exactly total times before refresh, next, previous or
    // paint, or they hit null entries.
    total=sprites;
    this.sprites=new NamedSprite[total];
    isCircular=circular;
    current=0;
  }

  public final boolean isCyclic() {
    return isCircular;
  }
  
  public final NamedSprite current() {
    return sprites[current];
  }

  public final void refresh() {
    for(int i=0;i<total;i++) {
      // Forces exactly one highlighted sprite whatever the frames were before.
      if(i==current)sprites[i].setFrame(1);
      else sprites[i].setFrame(0);
    }
  }

  public final void add(NamedSprite sprite,int x,int y) {
    // add uses current as the fill index; after the last add it wraps to 0 and highlights the
    // first sprite.
    sprites[current]=sprite;
    sprites[current].setRefPixelPosition(x,y);
    current++;

    if(current==total) {
      current=0;
      sprites[current].setFrame(1);
    }
  }
    
  private final void updateFrames() {
    for(int i=0;i<total;i++) {
      // Clears the previously highlighted sprite and highlights the new current one; assumes only
      // one sprite had frame 1.
      if(sprites[i].getFrame()==1)sprites[i].setFrame(0);
      else if(i==current)sprites[i].setFrame(1);
    }
  }

  public final void next() {
    // Moves cyclically whatever isCircular says, for example with 3 sprites next from index 2 goes
    // to 0.
    if(current+1<total)current++;
    else current=0;
    updateFrames();
  }

  public final void previous() {
    if(current==0)current=total-1;
    else current--;
    updateFrames();
  }

  public final void paint(Graphics g) {
    for(int i=0;i<total;i++) {
      sprites[i].setVisible(true);
      sprites[i].paint(g);
    }
  }
}
