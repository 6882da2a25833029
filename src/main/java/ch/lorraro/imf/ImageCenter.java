/*
 * Static helpers for image files. They read an image from a file, or from the bundled default
 * resource, into a translucent image compatible with the screen. They also write an image in the
 * format named by its file extension. Extension tests are case-insensitive suffix checks, shared
 * by the save path and by isImageFile. Failures are printed and returned as null, and a failed
 * save also shows an error dialog.
 */
package ch.lorraro.imf;

import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public class ImageCenter {

    private static final String DEFAULT_PATH = "/ress/eth.png";

    /**
     * Save image to file in the format given by its extension (PNG if unknown).
     *
     * @return the path written to, or null on error.
     */
    public static String saveTo(BufferedImage image, File file) {
        String path = null;
        try {
        	path = file.getPath();
        	// The format is the text after the last dot. With no dot, lastIndexOf gives -1 and the
        	// whole path becomes the format; for example, "pic" is treated as an unknown format,
        	// and ensureExtension turns the file into "pic.png".
        	String format = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        	
        	// An unsupported extension gets ".png" appended, so "a.tif" becomes "a.tif.png". That
        	// is why the format is recomputed from the new path on the next line.
        	file = ensureExtension(file, format);
        	format = file.getPath().substring(file.getPath().lastIndexOf('.') + 1).toLowerCase();
			image = createCompatibleImage(image, format);
			// ImageIO knows JPEG as jpg and jpeg only, not as jpe or jfif.
		    ImageIO.write(image, isJpg(file.getPath()) ? "jpg" : format, file);  
		    // Returns the path actually written, which may differ from the one passed in.
		    return file.getPath();
        } catch (Exception e) {
            System.err.println("Error while writing image to " + file);
            String message =
            	"Error while writing image to " + file + "\n" +
            	e.getMessage();
            JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Read Image from file.
     */
    public static BufferedImage loadImage(File file) {
        try {
            // ImageIO.read returns null for a format it cannot decode; the next line then throws,
            // and the method returns null from the catch.
            BufferedImage temp = ImageIO.read(file);
            // Copies the pixels into a translucent image in the screen device's compatible layout,
            // so every loaded image has that layout whatever the file's own type.
            BufferedImage image = temp.createGraphics().getDeviceConfiguration().
                    createCompatibleImage(temp.getWidth(), temp.getHeight(), Transparency.TRANSLUCENT);
            image.getGraphics().drawImage(temp, 0, 0, null);
            return image;
        } catch (Exception e) {
            System.err.println("Error while reading image from " + file);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Read Default Image.
     */
    public static BufferedImage loadDefaultImage() {
        try {
            URL url = ImageCenter.class.getResource(DEFAULT_PATH);
            BufferedImage temp = ImageIO.read(url);
            BufferedImage image = temp.createGraphics().getDeviceConfiguration().
                    createCompatibleImage(temp.getWidth(), temp.getHeight(), Transparency.TRANSLUCENT);
            image.getGraphics().drawImage(temp, 0, 0, null);
            return image;
        } catch (Exception e) {
            System.err.println("Error while trying to read default image: " + DEFAULT_PATH);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Chooses png when the extension is not one of the four supported ones. It appends the
     * extension only if the path does not already end with it, ignoring case, so "x.JPG" is kept
     * as it is.
     */
    private static File ensureExtension(File file, String format) {
    	String withdot = "." + format;
    	if (!isPng(withdot) && !isJpg(withdot) && !isGif(withdot) && !isBmp(withdot))
    		format = "png";
    	String path = file.getPath();
    	if (!path.toLowerCase().endsWith("." + format)) {
    		path = path + "." + format;
    		file = new File(path);
    	}
    	return file;
    }
    
    // Formats without alpha support get an opaque RGB copy
    private static BufferedImage createCompatibleImage(
    		BufferedImage image,
    		String format)
    {
    	// PNG, and any format not listed, keep the original image. In the copy, translucent pixels
    	// are drawn over the black of a fresh TYPE_INT_RGB image.
    	String withdot = "." + format;
    	if (!isJpg(withdot) && !isGif(withdot) && !isBmp(withdot))
    		return image;
		BufferedImage temp = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		temp.getGraphics().drawImage(image, 0, 0, null);
		return temp;
    }
    
    public static boolean isPng(String path) {
    	return path.toLowerCase().endsWith(".png");
    }
    
    public static boolean isJpg(String path) {
    	// Four suffixes count as JPEG, and all of them are written with the "jpg" writer in
    	// saveTo.
    	if (	path.toLowerCase().endsWith(".jpg") ||
    			path.toLowerCase().endsWith(".jpeg") ||
    			path.toLowerCase().endsWith(".jpe") ||
    			path.toLowerCase().endsWith(".jfif")					
    	)
    		return true;
    	return false;
    }
    
    public static boolean isGif(String path) {
    	return path.toLowerCase().endsWith(".gif");
    }
    
    public static boolean isBmp(String path) {
    	return path.toLowerCase().endsWith(".bmp");
    }        
    
    /**
     * Check whether file is image file.
     * @return true if is  image file.
     */
    public static boolean isImageFile(File file) {
    	// A file that does not exist is rejected before its name is checked.
    	if (!file.exists()) return false;
    	String path = file.getPath();
    	if (
			!isPng(path) &&
			!isJpg(path) &&
			!isGif(path) &&
			!isBmp(path)
		)
    		return false;
    	return true;
    }

}
