import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Boltman extends MIDlet {
    public Display display;
    public GameCanvas canvas = new GameCanvas(this);
    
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
     * Sets stopped before releasing resources, so the canvas loop sees the stop flag first.
     */
    public void destroyApp(boolean b) {
        canvas.stopped = true;
        canvas.releaseResources();
    }

    public void pauseApp() {
        canvas.hideNotify();
    }
    
	public void showCanvas(){
		canvas.showNotify();
	}

}
