/*
 * Entry point that runs the same interface either in a desktop frame, through main, or inside an
 * applet, through init. Both paths set the system look and feel first and then build the
 * Controller on the Swing event thread, so the components created there use that look and feel.
 */
package ch.lorraro.imf;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ImageFilter extends JApplet {

	private static final long serialVersionUID = 201002012330L;

	public static void main(String[] args) {
		installLAF();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame("Image Filter");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				new Controller(frame);
				// Packing before centering lets the centering use the frame's final size.
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});		
	}
	
	@Override
	public void init() {
		installLAF();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new Controller(ImageFilter.this);
				// Sizes the applet to the preferred size of the content that the Controller has
				// just added.
				ImageFilter.this.setSize(ImageFilter.this.getPreferredSize());
			}
		});
	}
	
	private static void installLAF() {
		try {		
		    // If this fails, the default look and feel stays in effect and the error is only
		    // printed.
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

}
