/*
 * Shows one ImageModel's image centered on a black panel and observes that model. While the model
 * reports it is proceeding, paintComponent draws a yellow "Kernel proceeding..." badge at the
 * parent's visible origin. An IMAGEPROCEEDED event repaints the whole panel. An IMAGEPROCEEDING
 * event starts at most one helper thread, which waits 50 ms and then repaints only the badge area
 * if work is still running.
 */
package ch.lorraro.imf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
 * JPanel für die Anzeige des Bildes
 */
public class PnlImage extends JPanel implements Observer {

	private static final long serialVersionUID = 201002012313L;

	private ImageModel imageModel;

	private Font font;
	private String proceedingText;
	private Thread thread;

	/**
	 * JPanel für Bildanzeige
	 * @param imageModel
	 * Das entsprechende ImageModel zum Bild welches im Panel dargestellt werden soll.
	 */
	public PnlImage(ImageModel imageModel) {
		this.imageModel = imageModel;
		font = new Font("SansSerif", Font.PLAIN, 14);
		proceedingText = "Kernel proceeding...";
		imageModel.addObserver(this);
		setLayout(null);
		this.setBackground(Color.BLACK);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		BufferedImage image = imageModel.getImage();
		// Centering offset example: a panel 800 wide with a 600-wide image gives x = 100. An image
		// larger than the panel gets a negative offset and is cropped equally on both sides.
		g.drawImage(image, (this.getWidth() - image.getWidth()) / 2,
				(this.getHeight() - image.getHeight()) / 2, null);
		if (imageModel.isProceeding()) {
			printProceeding(g);
		}
	}

	private void printProceeding(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setFont(font);
		FontMetrics metrics = g2.getFontMetrics();
		int w = metrics.stringWidth(proceedingText);
		// Negating the panel's position in its parent puts the badge at the parent's top-left. For
		// example, at getX() = -120 the badge is drawn at x = 120.
		int x = -this.getX();
		int y = -this.getY();
		g2.setColor(new Color(0, 0, 0, 250));
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// The badge is the text width plus 10 px padding and 24 px tall. The repaint region in
		// update uses exactly these bounds.
		g2.fillRoundRect(x, y, w + 10, 24, 10, 10);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(Color.YELLOW);
		g2.drawString(proceedingText, x + 5, y + 16);
	}

	@Override
	public Dimension getPreferredSize() {
		Image image = imageModel.getImage();
		// The preferred size is the image's own size, so the container lays the panel out to fit
		// the whole image.
		return new Dimension(image.getWidth(null), image.getHeight(null));
	}

	public void update(Observable o, Object arg) {
		if (arg == KernelEvent.IMAGEPROCEEDED) {
			repaint();
		} else if (arg == KernelEvent.IMAGEPROCEEDING) {
			// Repeated IMAGEPROCEEDING events do not pile up threads while a helper is still
			// alive.
			if (thread == null || !thread.isAlive()) {
				thread = new Thread() {
					@Override
					public void run() {
						try {
							sleep(50);
							if (imageModel.isProceeding()) {
								FontMetrics metrics = getFontMetrics(font);
								int w = metrics.stringWidth(proceedingText);
								int x = -PnlImage.this.getX();
								int y = -PnlImage.this.getY();
								// Nur gewisse Bereiche Neuzeichnen
								PnlImage.this.repaint(x, y, w + 10, 24);
							}
						} catch (InterruptedException e) {
						}
					}
				};
				thread.start();
			}
		}
	}
}
