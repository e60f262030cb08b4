import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Boltman extends MIDlet {
    public Display display;
    public GameState2 canvas = new GameState2(this);
    
    public Boltman() {
        display = Display.getDisplay(this);
	}
    public void startApp() {
        display.setCurrent(canvas);
    }

    public void exitApp() {
    	destroyApp(false);
        notifyDestroyed();
    }

    /**
     * Clears the canvas thread before releasing resources, so the run loop sees the stop first.
     */
    public void destroyApp(boolean b) {
        canvas.thread = null;
        canvas.releaseResources();
    }

    public void pauseApp() {
        canvas.hideNotify();
    }
    
	public void showCanvas(){
		canvas.showNotify();
	}

}
