/*
 * Starts the game and runs its MIDlet lifecycle. The constructor builds a GameSettings holding the
 * three URLs from the application properties. On its first call, startApp loads the saved
 * "boomshine" settings or creates them with a new session id, then builds the canvas and shows it;
 * later calls only show the same canvas again. pauseApp and destroyApp shut the canvas down, and
 * destroyApp also writes the settings back to storage.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	private Display display;
	private BoomshineCanvas canvas;
	private GameSettings settings;

	public Midlet() {	
		display = Display.getDisplay(this);		
		settings = new GameSettings();
		settings.setUsageUrl(getAppProperty("Usage-URL"));
		settings.setSubmitUrl(getAppProperty("Submit-URL"));
		settings.setViewUrl(getAppProperty("View-URL"));		
	
		canvas = null;
	}	
	
	public void startApp() {
		try {
			// A null canvas marks the first start; any exception in this block is swallowed.
			if (canvas == null) {
				
			    // A missing "boomshine" record means first run, so a random hex session id is generated
			    // and stored once; later runs reuse the saved id.
			    if (!SettingsStore.loadSettings("boomshine", settings )) {

	        		Md5Hasher hasher = new Md5Hasher();

		        	Random randomizer = new Random();
		        	// Seeding with the clock gives each install a different number, whose MD5 hex
		        	// digest becomes the session id.
		        	randomizer.setSeed(System.currentTimeMillis());
	        		hasher.update( Integer.toString(randomizer.nextInt(Integer.MAX_VALUE)));
	        		
	        		settings.setSessionId( hasher.hexDigest() );
	        		SettingsStore.saveNewSettings("boomshine", settings);
	        	}		        	
				
				canvas = new BoomshineCanvas(this, display, settings);
				display.setCurrent(canvas);
			} else {
				display.setCurrent(canvas);					
			}		
		
		} catch (Exception e) {}
	}


	public void pauseApp() {
		canvas.shutdown();
	}


	public void destroyApp(boolean unconditional) {
		canvas.shutdown();
		// Settings are stored after the canvas shuts down, so any changes made during play are
		// kept.
		SettingsStore.updateSettings("boomshine", settings);
	}
	
    // helper. Doesn't check for errors.
    public void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }
}
