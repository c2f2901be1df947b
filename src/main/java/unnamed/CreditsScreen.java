package unnamed;

// A full screen widget that shows the credits.
public class CreditsScreen extends ScrollPanel {

   public int progress;

   public CreditsScreen (int aX, int aY,
                         int someWidth, int aHeight) {

      // Call superclass constructor to setup the widget's size.
      super (aX, aY, someWidth, aHeight);

      // The glyph height is reused multiple times.
      final int GLYPH_HEIGHT = BitmapFont.glyphHeights[0];

      // Set up the panel's appearance.
      String     someLines[];
      configure (MenuPanel.backColor, 0, 0, false, 1);

      // Read the credits from an external text file.
      someLines = loadWrapped ("/credits.txt", someWidth, 0);

      // Prepend and append the text with empty lines
      // in order to fill the entire screen.
      String someCredits[] = new String [someLines.length + ((((aHeight - 2) - GLYPH_HEIGHT) / GLYPH_HEIGHT) << 1)];
      // The padding is split evenly, so the text sits centred with blank lines above and below.
      // For example, aHeight 82 and glyph height 10 give (80 - 10) / 10 = 7, doubled to 14 extra
      // lines, and the text starts at index 7.
      System.arraycopy (someLines, 0, someCredits, (someCredits.length - someLines.length) >> 1, someLines.length);
      setLines (someCredits);

      // Show the appropriate caption for this screen.
      setTitle ("INFO", 0);

   }

   public void update (int timeElapsed) {

      // Advance credits.
      progress += timeElapsed;
      // At the end the view jumps back to the top, so the credits loop.
      if (isAtEnd())
         scrollBy (-maxScroll);
      // Scrolls at most one line per call, every 50 time units, and keeps the remainder.
      if (progress >= 50) {
         scrollBy (1);
         progress -= 50;
      }
      
   }

   public void keyPressed (int keyCode) {

      // Navigate away when one of these keys is pressed.
      if (keyCode == GameCanvas.K_SELECT || keyCode == -50
            || keyCode == GameCanvas.K5)
         Widget.canvas.navigate (-1, 0, this);

   }

}
