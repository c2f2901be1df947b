package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The application's MIDlet entry point.
public class MainMidlet extends MIDlet {

   // Shared canvas and rendering colors.
   public static GameCanvas  mainCanvas;
   public static int         backgroundColor;
   public static int         frameColor;
   public static int         kerbColor;
   public static int         roadColor;
   public static int         hudColor;
   public static int         playerRowColor;
   public static int         horizonColor;

   // Shows the main canvas.
   public void startApp() {
      // mainCanvas is static and must be assigned before the platform calls startApp.
      Display.getDisplay (this).setCurrent (mainCanvas);
      
   }

   // Handles the case where the virtual machine is forced into
   // the background.
   public void pauseApp() {

   }

   // Shuts down the application.
   public void destroyApp (boolean unconditional) {
      // Tells the platform the MIDlet is destroyed, whatever the flag says.
      notifyDestroyed();
   }

}
