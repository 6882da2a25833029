/*
 * Creates one Model with its View and installs them, together with a menu bar on the same model,
 * in either a frame or an applet. Both public constructors run the private one first, so the model
 * exists before the menu uses it.
 */
package ch.lorraro.imf;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class Controller {

	private Model model;
	private View view;
	
	private Controller() {
		model = new Model();
		view = new View(model);
	}
	
	public Controller(JFrame frame) {
		this();
		frame.setJMenuBar(new MnbMenu(model));
		frame.add(view);
	}
	
	public Controller(JApplet applet) {
		this();
		applet.setJMenuBar(new MnbMenu(model));
		applet.add(view);
	}

}
