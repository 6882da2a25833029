/*
 * Builds the application's File and Help menu bar, where each item's listener calls one private
 * method that acts on the shared Model. Open turns a chosen file into an ImageModel and adds it to
 * the model, while Close, Save and Save As work on whatever image the model reports as selected.
 * The four filter instances are shared by every chooser, so Save As can tell which one is active
 * by identity. lastPath is the chooser's start directory: it begins as "." and Save As overwrites
 * it with the selected image's path.
 */
package ch.lorraro.imf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 * Main Menu.
 */
public class MnbMenu extends JMenuBar {

	private static final long serialVersionUID = 201002061854L;

	private Model model;
	private String lastPath;

	private FileFilter pngFilter = new PngFilter();
	private FileFilter gifFilter = new GifFilter();
	private FileFilter jpgFilter = new JpgFilter();
	private FileFilter bmpFilter = new BmpFilter();

	/**
	 * Erzeugt die Menuhauptzeile
	 * 
	 * @param model
	 *            Applikations Model
	 */
	public MnbMenu(Model model) {
		this.model = model;
		lastPath = ".";

		JMenu menu;
		JMenuItem item;

		menu = new JMenu("File");

		item = new JMenuItem("Open", KeyEvent.VK_O);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				ActionEvent.CTRL_MASK));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open();
			}
		});
		menu.add(item);

		item = new JMenuItem("Save", KeyEvent.VK_S);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.CTRL_MASK));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		menu.add(item);

		item = new JMenuItem("Save As", KeyEvent.VK_A);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveTo();
			}
		});
		menu.add(item);

		item = new JMenuItem("Close", KeyEvent.VK_C);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
				ActionEvent.CTRL_MASK));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		menu.add(item);

		add(menu);

		menu = new JMenu("Help");

		item = new JMenuItem("About", KeyEvent.VK_A);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				about();
			}
		});
		menu.add(item);

		add(menu);
	}

	private void about() {
		DlgAbout dlgAbout = new DlgAbout();
		dlgAbout.setVisible(true);
	}

	private void open() {
		JFileChooser chooser = new JFileChooser(lastPath);
		chooser.setFileFilter(jpgFilter);
		chooser.setFileFilter(gifFilter);
		chooser.setFileFilter(bmpFilter);
		// Each call replaces the current filter, so PNG is the one active when the dialog opens.
		chooser.setFileFilter(pngFilter);
		int option = chooser.showOpenDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// Only an approved dialog with a selected file creates a model; Model.addImageModel
			// still drops it if its image could not be read.
			if (file != null) {
				ImageModel imageModel = new ImageModel(file);
				model.addImageModel(imageModel);
			}
		}
	}

	private void close() {
		ImageModel imageModel = model.getSelectedModel();
		// Model.removeImageModel fires MODELREMOVED only when the list really held this model, so
		// the matching tab is removed by index.
		model.removeImageModel(imageModel);
	}

	private void save() {
		ImageModel imageModel = model.getSelectedModel();
		String path = imageModel.getPath();
		// An image with no path has no file to write back to, so the user is sent to the Save As
		// dialog instead.
		if (path != null) {
			imageModel.save();
		} else {
			saveTo();
		}
	}

	private void saveTo() {
		ImageModel imageModel = model.getSelectedModel();
		lastPath = imageModel.getPath();
		// A null lastPath makes JFileChooser start in the user's default directory.
		JFileChooser chooser = new JFileChooser(lastPath);
		chooser.setFileFilter(jpgFilter);
		chooser.setFileFilter(gifFilter);
		chooser.setFileFilter(bmpFilter);
		chooser.setFileFilter(pngFilter);
		int option = chooser.showSaveDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (file != null) {
				// A name no image filter accepts gets the active filter's extension, e.g. "photo"
				// with the JPEG filter becomes "photo.jpg". Any other filter, such as accept-all,
				// falls back to ".png".
				if (!pngFilter.accept(file) && !jpgFilter.accept(file)
						&& !gifFilter.accept(file) && !bmpFilter.accept(file)) {
					// Comparing by == works because the chooser was given these same filter
					// instances.
					FileFilter ff = chooser.getFileFilter();
					String s = file.getAbsolutePath();
					if (ff == pngFilter) {
						s += ".png";
					} else if (ff == jpgFilter) {
						s += ".jpg";
					} else if (ff == gifFilter) {
						s += ".gif";
					} else if (ff == bmpFilter) {
						s += ".bmp";
					} else {
						s += ".png";
					}
					file = new File(s);
				}
				imageModel.saveToFile(file);
			}
		}
	}

	/**
	 * Directories are always accepted so the user can browse into folders. Only the extension test
	 * is passed to ImageCenter.
	 */
	private static class PngFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory() || ImageCenter.isPng(f.getPath())) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			return "PNG (*.png)";
		}
	}

	private static class JpgFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory() || ImageCenter.isJpg(f.getPath())) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			return "JPEG (*.jpg;*.jpeg;*.jpe;*.jfif)";
		}
	}

	private static class GifFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory() || ImageCenter.isGif(f.getPath())) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			return "GIF (*.gif)";
		}
	}

	private static class BmpFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory() || ImageCenter.isBmp(f.getPath())) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			return "BMP (*.bmp)";
		}
	}

}
