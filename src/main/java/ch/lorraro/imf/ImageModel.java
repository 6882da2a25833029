/*
 * Holds one source image, a convolution kernel and the filtered result, and tells observers about
 * changes with KernelEvent arguments. Every kernel change, whether from setData, a preset or a
 * resize, ends in proceedOperation. That method, on the event thread, interrupts the previous
 * filter thread, posts IMAGEPROCEEDING and starts a new thread, which convolves origin into image
 * and then posts IMAGEPROCEEDED from that thread. The filter writes a new image, so origin is
 * never modified. width and height always describe the current kernel.
 */
package ch.lorraro.imf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;
import java.awt.image.Kernel;
import java.io.File;
import java.util.Observable;

import javax.swing.SwingUtilities;

public class ImageModel extends Observable {
	
	private String title;
	private String path;
	private int width;
	private int height;
	private boolean symmetric;
	
	private BufferedImage origin;
	private BufferedImage image;
	private Kernel kernel;
	/**
	 * The latest filter thread. It is volatile because the event thread replaces it while the old
	 * thread may still be running.
	 */
	private volatile Thread thread;
	/**
	 * True from the start of a filter run until that run has stored its result or drawn its error.
	 */
	private volatile boolean proceeding;
	
	public ImageModel(File file) {
		// Uses the file name as the title and a 3 by 3 kernel.
		this(file, file.getName(), 3, 3);
	}
	
	public ImageModel(File file, String title, int width, int height) {
		// If loading fails, origin is null and filtering is skipped for this model, although path
		// is still recorded.
		this(ImageCenter.loadImage(file), title, width, height);
		this.path = file.getPath();		
	}
	
	public ImageModel(BufferedImage origin, String title) {
		this(origin, title, 3, 3);
		this.path = null;		
	}
	
	public ImageModel(BufferedImage origin, String title, int width, int height) {
		this.origin = origin;
		this.image = origin;
		this.title = title;
		this.width = width;
		this.height = height;
		// Starts with an identity kernel and at once schedules the first filter run.
		setKernel(KernelFactory.createDefaultKernel(width, height));
	}

	public String getTitle() {
		return title;
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * KERNELVALUE is sent before filtering starts, so editors can show the new values right away.
	 */
	private synchronized void setKernel(Kernel kernel) {
		this.kernel = kernel;
		setChanged();
		notifyObservers(KernelEvent.KERNELVALUE);
		proceedOperation();
	}
	
	private synchronized void proceedOperation() {
		
		// Set up on the EDT, filter in a background thread
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				// An image that could not be loaded has nothing to filter.
				if (origin == null)
					return;
		
				// The kernel is read when the runnable runs, not when it is scheduled, so several
				// quick changes may all filter with the latest kernel. EDGE_ZERO_FILL sets to zero
				// the border pixels where the kernel does not fit.
				final ConvolveOp operation = new ConvolveOp(kernel, ConvolveOp.EDGE_ZERO_FILL, null);
				if (thread != null)
					thread.interrupt();
				setProceeding(true);
				setChanged();
				notifyObservers(KernelEvent.IMAGEPROCEEDING);
				thread = new Thread() {
					@Override
					public void run() {
						try {
							long t0 = System.nanoTime();
							// A null destination makes ConvolveOp allocate a new image, which
							// replaces the previous result.
							ImageModel.this.image = operation.filter(origin, null);
							long dt = System.nanoTime() - t0;
							System.out.println("Filter Time elapsed: " + (dt / 1000) + " mms");	
							
			            } catch (ImagingOpException e) {
			                printError(e.getMessage());
			            }
						setProceeding(false);
						setChanged();
						notifyObservers(KernelEvent.IMAGEPROCEEDED);
					}				
				};
				if (thread.getState() == Thread.State.NEW)
					thread.start();
				
			}
		});		
	}
		
	private synchronized void setProceeding(boolean b) {
		proceeding = b;
	}
	
	/**
	 * Centers the text using font metrics and sets its baseline at half the height, over a
	 * translucent white rounded box. For example, in an image 400 wide with text 100 wide, x is
	 * 150 and the box spans from 145 with a width of 110.
	 */
	private void printError(String text) {
		// The text goes onto a copy while image is still origin, so origin stays unfiltered.
		if (image == origin)
			image = new BufferedImage(origin.getColorModel(), origin.copyData(null), origin.isAlphaPremultiplied(), null);
		Graphics2D g2 = image.createGraphics();
		g2.setFont(new Font("Serif", Font.BOLD, 20));
		int x = (image.getWidth() - g2.getFontMetrics().stringWidth(text)) / 2;
		int y = image.getHeight() / 2;
		g2.setColor(new Color(255, 255, 255, 200));
		g2.fillRoundRect(x - 5, y - 20, g2.getFontMetrics().stringWidth(text) + 10, 30, 5, 5);
		g2.setColor(Color.RED);
		g2.drawString(text, x, y);		
		g2.dispose();
	}

	public boolean isProceeding() {
		return proceeding;
	}

	public BufferedImage getImage() {
		return image;
	}

	public float[] getData() {
        // getKernelData(null) allocates a fresh array, so callers can change it without touching
        // the kernel; scaleTo relies on this, since it scales in place.
        return kernel.getKernelData(null);
    }
	
	public synchronized void setData(float[] data) {
        // java.awt.image.Kernel throws IllegalArgumentException if data has fewer than
        // width*height values.
        Kernel kernel = new Kernel(width, height, data);
        setKernel(kernel);
	}

	/**
	 * The setters only resize when the value differs. The field is changed inside resizeKernel.
	 */
	public void setWidth(int width) {
		if (this.width != width)
			resizeKernel(width, height);
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		if (this.height != height)
			resizeKernel(width, height);
	}

	public int getHeight() {
		return height;
	}
	
	public void setSymmetric(boolean b) {
		symmetric = b;
	}
	
	public boolean isSymmetric() {
		return symmetric;
	}
	
	// Resize the kernel, keeping the old values centered
	private synchronized void resizeKernel(int nwidth, int nheight) {
		try {
			// The data is read using the old width and height, which change only after the copy.
			final float[] data = getData();
			final float[] ndata = new float[nwidth * nheight];
			
			float[][] ker = new float[height][width];
			for (int j = 0; j < height; j++)
				for (int i = 0; i < width; i++)				
					ker[j][i] = data[j * width + i];
			// With the odd-size rounding, old data stays centered. For example, growing 3 to 5
			// gives (5-3+0)/2=1, shrinking 5 to 3 gives (3-5+0)/2=-1, and 3 to 4 gives
			// (4-3+1)/2=1. The division rounds down, so 4 to 3 gives -1 and 3 to 4 to 3 restores
			// the kernel. Cells falling outside the new size are dropped, and new cells are zero.
			int woffset = Math.floorDiv(nwidth - width + (nwidth + 1) % 2, 2);
			int hoffset = Math.floorDiv(nheight - height + (nheight + 1) % 2, 2);
			float[][] nker = new float[nheight][nwidth];
			for (int j = 0; j < height; j++)
				for (int i = 0; i < width; i++) {
					if (j + hoffset >= 0 && j + hoffset < nheight)
						if (i + woffset >= 0 && i + woffset < nwidth)
							nker[j + hoffset][i + woffset] = data[j * width + i];
				}
			for (int j = 0; j < nheight; j++)
				for (int i = 0; i < nwidth; i++)				
					ndata[j * nwidth + i] = nker[j][i];
			
			// The fields are updated only here, because the loops above index the old data with
			// them. If an exception occurs earlier, the size and kernel stay unchanged.
			width = nwidth;
			height = nheight;
			// The kernel is set directly instead of through setKernel, so observers receive
			// KERNELSIZE and not KERNELVALUE.
			kernel = new Kernel(nwidth, nheight, ndata);
			setChanged();
			notifyObservers(KernelEvent.KERNELSIZE);
			proceedOperation();
			}
			catch(Exception e) {
				e.printStackTrace();
			}		
	}
	
	public void save() {
		saveToFile(new File(path));
	}
	
	public void saveToFile(File file) {
		// Keeps the path that was actually written, which is null if the save failed.
		path = ImageCenter.saveTo(image, file);
	}
	
	public void uniform() {
        setData(KernelFactory.uniform(width, height));
	}
		
	public void identity() {
		setKernel(KernelFactory.createDefaultKernel(width, height));
	}
	
	public void scaleTo(float dest) {
        setData(KernelFactory.scaleTo(getData(), dest));
	}
	
	public void random() {
        // The symmetric flag is read only here, at the moment Random is used.
        setData(KernelFactory.random(width, height, symmetric));
	}
	
	public void gauss() {
        setData(KernelFactory.gauss(width, height));
	}

}
