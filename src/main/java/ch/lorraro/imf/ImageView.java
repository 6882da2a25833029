/*
 * Stacks the filtered image above the kernel controls for one model in a vertical split pane.
 * Extra height goes to the image, and the controls stay at their preferred height.
 */
package ch.lorraro.imf;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class ImageView extends JPanel {
	
	private static final long serialVersionUID = 201002020046L;
	private JSplitPane spp;
	
	public ImageView(ImageModel imageModel) {
		super(new BorderLayout());
		
		PnlImage pnlImage = new PnlImage(imageModel);
		ButtonView buttonView = new ButtonView(imageModel);
		JScrollPane scrImage = new JScrollPane(pnlImage);
		JScrollPane scrButtn = new JScrollPane(buttonView);
		// Setting the minimum height to the preferred height keeps the divider from squeezing the
		// controls.
		scrButtn.setMinimumSize(new Dimension(-1, scrButtn.getPreferredSize().height));
		spp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, scrImage, scrButtn);
		spp.setResizeWeight(1);
		add(spp);
	}
	
	@Override
	public void revalidate() {
		if (spp != null) {
			// Resets the divider to the children's preferred sizes on each revalidate, for example
			// after the kernel editor grows. spp is null while the constructor is still running.
			spp.setDividerLocation(-1);
		}
		super.revalidate();
	}

}
