/*
 * Steps a sprite one frame per call once delay milliseconds have passed since the last step. The
 * clock starts at the first call.
 */
import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimator {
  private long lastTime=0,now=0;
  private boolean firstFrame=true;
  private int delay;

  public SpriteAnimator(int ms) {
    this.delay=ms;
  }

  public final void advance(Sprite s) {
    if(firstFrame) {
      firstFrame=false;
      lastTime=System.currentTimeMillis();
    }
    now=System.currentTimeMillis();
    if(now-lastTime>=delay) {
      s.nextFrame();
      lastTime=now;
    }
  }
}
