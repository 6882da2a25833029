package ch.lorraro.imf;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays the kernel data and gets the entered values into the data array.
 */
public class PnlKernel extends JPanel implements Observer {
	private static final long serialVersionUID = 201002060012L;

	private ImageModel imageModel;
	private JSpinner[] spns;

	/**
	 * Erzeugt ein neues Kernel-Panel
	 * 
	 * @param imageModel
	 *            ImageModel, wo die Daten des Kernel-Panels soeben in die
	 *            imageModel.data eingesetzt werden und die Eingabemaske auf die
	 *            Daten im imageModel.data eingestellt wird.
	 */
	public PnlKernel(final ImageModel imageModel) {
		this.imageModel = imageModel;

		final int w = imageModel.getWidth();
		final int h = imageModel.getHeight();
		// Kernel values are stored row-major: row j, column i is at j * w + i.
		final float[] data = imageModel.getData();

		spns = new JSpinner[h * w];

		setLayout(new GridLayout(h, w, 10, 10));
		setBorder(new TitledBorder("Kernel"));

		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				final int pos = j * w + i;
				// Die Symmetriestelle: row i, column j; a cell whose mirror lies outside a
				// non-square kernel is its own.
				final int sympos = i < h && j < w ? i * w + j : pos;

				// Range -100 to 100 in steps of 0.05; a kernel value outside it makes setValue
				// throw.
				final JSpinner spn = new JSpinner(new SpinnerNumberModel(.0, -100, 100, .05d));

				// Feststellen des DefaultEditors
				final DefaultEditor editor = (DefaultEditor) spn.getEditor();
				// Text im DefaultEditor zentrieren
				editor.getTextField().setHorizontalAlignment(JTextField.CENTER);

				// Daten direkt bei Programmstart einlesen
				spn.setValue((double) data[pos]);

				spn.addChangeListener(new ChangeListener() {

					public void stateChanged(ChangeEvent event) {
						try {
							float[] data = imageModel.getData();

							float value = ((Number) spn.getValue()).floatValue();

							// Only a real change is written back, so the setValue calls made in
							// update do not write the data again.
							if (data[pos] != value) {
								data[pos] = value;
								// Falls der Kernel Symmetrisch ist, muss der
								// Wert an symmetrischer Stelle
								// auch angepasst werden.
								if (imageModel.isSymmetric()) {
									// Only symmetric kernels mirror the value across the diagonal.
									data[sympos] = value;
								}
								imageModel.setData(data);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
				spns[pos] = spn;
				add(spn);
			}

		imageModel.addObserver(this);
	}

	public void update(Observable o, Object arg) {
		if (arg == KernelEvent.KERNELVALUE) {
			for (int pos = 0; pos < spns.length; pos++) {

				// Reloads every spinner from the model; each change fires the listener, which
				// returns early since the value matches.
				spns[pos].setValue((double) imageModel.getData()[pos]);
			}
		}
	}

	/**
	 * Keeps layouts from stretching the kernel grid beyond its preferred size.
	 */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
}
