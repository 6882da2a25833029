/*
 * Example host for the applet start: it does the part a browser did for the applet and no more.
 * It creates the ImageFilter applet, calls init() and start(), and shows it in a window sized to
 * the applet. Run it against the built classes:
 *   java -cp target/classes examples/AppletHost.java
 */
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ch.lorraro.imf.ImageFilter;

public class AppletHost {

	public static void main(String[] args) {
		final ImageFilter applet = new ImageFilter();
		// Same order as a browser gives: init() once, then start(), both before the window exists.
		applet.init();
		applet.start();
		// init() builds the program in a later event, so the window is sized after that event.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame("Image Filter (applet)");
				// Closing the window ends the program; stop() and destroy() of the applet are
				// never called.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(applet);
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}
}
