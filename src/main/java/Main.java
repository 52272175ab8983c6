import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // Only the first start builds the canvas; its thread runs the frame loop until exit.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
