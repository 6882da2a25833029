/*
 * Builds the controls for one image model: spinners for kernel height and width, a symmetry check
 * box, five preset buttons, and the kernel editor between them. Each control only calls a model
 * method, and the model then notifies its observers. This panel reacts only to KERNELSIZE, and
 * does so by building a fresh editor, so the editor's grid always has the model's current
 * dimensions. Before each new editor is created, the previous one is removed from the model's
 * observers.
 */
package ch.lorraro.imf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ButtonView extends JPanel implements Observer {
	
	private static final long serialVersionUID = 200902020014L;
	/**
	 * Shared with every listener below and with each editor that refreshPnlKernel creates.
	 */
	private ImageModel imageModel;
	/**
	 * Fixed container in the layout whose single child is swapped on each size change.
	 */
	private JPanel pnlForKernel;
	/**
	 * Current editor, kept so that it can be detached from the model before it is replaced.
	 */
	private PnlKernel pnlKernel;

	public ButtonView(final ImageModel imageModel) {
		this.imageModel = imageModel;
		// Registering here is what lets update receive KERNELSIZE when a spinner resizes the
		// kernel.
		imageModel.addObserver(this);
		
		// Create Panel Size
		JPanel pnlSize = new JPanel();
		pnlSize.setLayout(new BoxLayout(pnlSize, BoxLayout.LINE_AXIS));

		// The spinners start from the model's size and allow 1 to 100 in steps of 1.
		// SpinnerNumberModel throws IllegalArgumentException if the model's value lies outside
		// that range.
		final JSpinner spnW = new JSpinner(new SpinnerNumberModel(imageModel.getWidth(), 1, 100, 1));
		final JSpinner spnH = new JSpinner(new SpinnerNumberModel(imageModel.getHeight(), 1, 100, 1));
		((JSpinner.DefaultEditor)spnW.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
		((JSpinner.DefaultEditor)spnH.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
				
		// Every spinner change is passed on, but the model resizes only when the value differs
		// from its current one.
		spnH.addChangeListener(new ChangeListener() {				
			@Override
			public void stateChanged(ChangeEvent e) {
				Integer height = (Integer)spnH.getValue();
				imageModel.setHeight(height);
			}
		});
		spnW.addChangeListener(new ChangeListener() {				
			@Override
			public void stateChanged(ChangeEvent e) {
				Integer width = (Integer)spnW.getValue();
				imageModel.setWidth(width);
			}
		});
		// Height comes first, so the row reads as "height X width".
		pnlSize.add(spnH);
		pnlSize.add(new JLabel(" X "));
		pnlSize.add(spnW);
		// The check box only sets a flag in the model. It takes effect the next time Random is
		// pressed or a kernel value is edited.
		final JCheckBox cbxSymm = new JCheckBox("Symmetric", imageModel.isSymmetric());
		cbxSymm.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				imageModel.setSymmetric(cbxSymm.isSelected());
			}
		});
		
		// Create Kernel Size Panel
		JPanel pnlKernelSize = new JPanel(new GridLayout(2, 1));
		pnlKernelSize.add(pnlSize);
		pnlKernelSize.add(cbxSymm);
		pnlKernelSize.setBorder(new TitledBorder("Kernel Size"));		
		// Capping the maximum size at the preferred size stops the horizontal BoxLayout from
		// stretching this panel.
		pnlKernelSize.setMaximumSize(pnlKernelSize.getPreferredSize());
		pnlKernelSize.setAlignmentY(TOP_ALIGNMENT);
		
		// Create Button- Panel
		JButton btnUnifm = new JButton("Uniform");
		JButton btnGauss = new JButton("Gaussian");
		JButton btnIdent = new JButton("Idendity");
		JButton btnNormz = new JButton("Normalize");
		JButton btnRandm = new JButton("Random");
		// The grid has five buttons in 3 rows by 2 columns, and the empty label fills the sixth
		// cell.
		JPanel pnlBtn = new JPanel(new GridLayout(3, 2, 5, 5));
		pnlBtn.setBorder(BorderFactory.createCompoundBorder(
		                null,
		                new EmptyBorder(5, 5, 5, 5)));
		pnlBtn.add(btnIdent);
		pnlBtn.add(btnUnifm);
		pnlBtn.add(btnNormz);
		pnlBtn.add(btnGauss);
		pnlBtn.add(btnRandm);
		pnlBtn.add(new JLabel(""));		
		pnlBtn.setMaximumSize(pnlBtn.getPreferredSize());
		pnlBtn.setAlignmentY(TOP_ALIGNMENT);
		
		btnUnifm.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				imageModel.uniform();
			}
		});
		btnIdent.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				imageModel.identity();
			}
		});
		btnGauss.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				imageModel.gauss();
			}
		});
		btnNormz.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				// Scales the kernel values so that they sum to 1. If the values sum to 0,
				// KernelFactory.scaleTo leaves them unchanged.
				imageModel.scaleTo(1);
			}
		});
		btnRandm.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				imageModel.random();
			}
		});
		
		// Create pnlKernel		
		pnlForKernel = new PnlForPnlKernel();
		pnlForKernel.setAlignmentY(TOP_ALIGNMENT);
		// This must run after pnlForKernel exists, because refreshPnlKernel adds the editor into
		// it.
		refreshPnlKernel();
		
		// Create Center Panel
		JPanel pnl = new JPanel();
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
		pnl.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Glue on both sides centers the three panels when the row is wider than they need.
		pnl.add(Box.createHorizontalGlue());
		pnl.add(pnlKernelSize);		
		pnl.add(pnlForKernel);
		pnl.add(pnlBtn);		
		pnl.add(Box.createHorizontalGlue());
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(pnl);
		// The vertical glue keeps the row at the top when the view is taller than the row.
		add(Box.createVerticalGlue());
	}

	@Override
	public void update(Observable o, Object arg) {
		// Only size changes need a new editor. Value changes are left to the editor itself, which
		// observes the model.
		if (arg == KernelEvent.KERNELSIZE)
			refreshPnlKernel();
	}
	
	/**
	 * Detaches the old editor, clears the container, builds an editor for the model's current size
	 * and revalidates so that the layout is recomputed. On the first call pnlKernel is still null.
	 */
	private void refreshPnlKernel() {
		imageModel.deleteObserver(pnlKernel);
		pnlForKernel.removeAll();
		pnlKernel = new PnlKernel(imageModel);
		pnlForKernel.add(pnlKernel);
		pnlForKernel.revalidate();
	}
	
	/**
	 * Reports its preferred size as its maximum size, so the BoxLayout keeps the kernel editor at
	 * its natural size instead of stretching it.
	 */
	private static class PnlForPnlKernel extends JPanel {
		private static final long serialVersionUID = 201002060033L;
		private PnlForPnlKernel() {
			super(new BorderLayout());
		}
		@Override
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}
	}

}
