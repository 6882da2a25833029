/*
 * Drives the program's user jobs on the Swing event thread and checks the model, the tabs and the
 * kernel editor afterwards. The shared observer turns every IMAGEPROCEEDED notification of an
 * observed image model into a semaphore permit. It also subscribes itself to each image model that
 * the Model later announces as added, so filter() can block until an asynchronous filter run ends.
 * Dialog-opening menu items are clicked with invokeLater and their dialogs found by polling the
 * windows. Everything else is looked up by type in the component tree with find.
 */
package ch.lorraro.imf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job, through the model, view and menu joined as Controller joins them. Needs a
 * display (xvfb-run on a machine without one).
 */
public class JobsTest {

	/**
	 * Gives each test a fresh directory for the images it writes, and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The model, view and menu are built again for each test by join() on the event thread, then
	 * read from the test thread.
	 */
	private Model model;
	private View view;
	private MnbMenu menu;
	/** One permit each time an image of the model is filtered. */
	private final Semaphore filtered = new Semaphore(0);

	/** Counts the filter runs of every image in the model. */
	private final Observer counter = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			// The argument is compared by identity, so the event constant itself must be what the
			// image model passes to its observers; one permit per finished filter run.
			if (arg == KernelEvent.IMAGEPROCEEDED) {
				filtered.release();
			} else if (arg instanceof ModelEvent && ((ModelEvent) arg).getType() == ModelEvent.TYPE.MODELADDED) {
				// Images opened or dropped later get the same observer through the index in the
				// event; without it, filter() after an open would time out.
				model.getImageModel(((ModelEvent) arg).getIndex()).addObserver(this);
			}
		}
	};

	/** Joins model, view and menu as Controller does, and waits for the default image's filter. */
	@Before
	public void join() throws Exception {
		// Building the Model filters its default image, so join waits for that run before any test
		// starts.
		filter(() -> {
			model = new Model();
			model.addObserver(counter);
			// Index 0 is the default image a new Model already holds; the MODELADDED branch covers
			// only images added afterwards.
			model.getImageModel(0).addObserver(counter);
			view = new View(model);
			menu = new MnbMenu(model);
		});
	}

	@Test
	public void startShowsTheDefaultImageWithIdentityKernel() throws Exception {
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> new Controller(frame));
		assertMenus(frame.getJMenuBar());
		View view = find(frame.getContentPane(), View.class).get(0);
		assertEquals(1, view.getTabCount());
		assertEquals("ETH Zürich", view.getTitleAt(0));
		assertEquals(0, view.getSelectedIndex());
		// A 3x3 identity kernel: 1 at index 4, the centre of row 1, column 1.
		assertArrayEquals(new float[] { 0, 0, 0, 0, 1, 0, 0, 0, 0 }, editorValues(view), 0);
	}

	@Test
	public void appletInitJoinsTheProgramToTheApplet() throws Exception {
		ImageFilter applet = new ImageFilter();
		applet.init();
		// An empty invokeAndWait returns only after the events queued before it, so the program
		// that init() builds in a later event exists by now.
		SwingUtilities.invokeAndWait(() -> { });
		assertMenus(applet.getJMenuBar());
		View view = find(applet.getContentPane(), View.class).get(0);
		assertEquals("ETH Zürich", view.getTitleAt(0));
	}

	@Test
	public void aboutShowsThePageFromTheResources() throws Exception {
		// Item 0 of menu 1 is About; click() is used because the dialog it opens may block the
		// event thread until closed.
		DlgAbout about = click(menu.getMenu(1).getItem(0), DlgAbout.class);
		JEditorPane page = find(about, JEditorPane.class).get(0);
		assertTrue(String.valueOf(page.getPage()).endsWith("/ress/about.html"));
		// Closing the dialog frees the event thread for the steps that follow.
		SwingUtilities.invokeAndWait(about::dispose);
	}

	@Test
	public void openAddsTheChosenImageAsSelectedTab() throws Exception {
		File file = image("photo.png");
		// Drops permits left from join, so the wait below counts only the opened image's filter
		// run.
		filtered.drainPermits();
		choose(0, file, null);
		assertTrue(filtered.tryAcquire(20, TimeUnit.SECONDS));
		assertEquals(2, view.getTabCount());
		assertEquals("photo.png", view.getTitleAt(1));
		assertEquals(1, view.getSelectedIndex());
		assertEquals(file.getPath(), model.getSelectedModel().getPath());
		assertArrayEquals(new float[] { 0, 0, 0, 0, 1, 0, 0, 0, 0 }, editorValues(view), 0);
		// Identity keeps the inner pixels; the zero-filled edge is the filter's.
		assertEquals(ImageIO.read(file).getRGB(5, 5), model.getSelectedModel().getImage().getRGB(5, 5));

		// A file that is no image opens no tab and starts no filter.
		File broken = folder.newFile("broken.png");
		// newFile creates an empty file, which has a .png name but cannot be read as an image.
		choose(0, broken, null);
		assertEquals(2, view.getTabCount());
		assertEquals(2, model.getImageModels().length);
		// A fresh model of the unreadable file, checked after the queue is flushed.
		ImageModel unread = new ImageModel(broken);
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(unread.isProceeding());
	}

	@Test
	public void droppedImagesOpenAsTabsAndOtherFilesAreSkipped() throws Exception {
		File notes = folder.newFile("notes.txt");
		List<File> files = Arrays.asList(image("dropped.png"), notes);
		// Offers only the Java file-list flavour and answers with both files whatever flavour is
		// asked.
		Transferable fileList = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return files;
			}
		};
		// Calls the view's drop target directly without a real drag; the subclass makes the event
		// read its data and flavours from fileList instead of the drop target context.
		SwingUtilities.invokeAndWait(() -> view.getDropTarget().drop(
				new DropTargetDropEvent(view.getDropTarget().getDropTargetContext(), new Point(5, 5),
						DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
					@Override
					public Transferable getTransferable() {
						return fileList;
					}
					@Override
					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return fileList.isDataFlavorSupported(flavor);
					}
				}));
		// Two tabs: the default and dropped.png, so notes.txt was passed over.
		assertEquals(2, view.getTabCount());
		assertEquals("dropped.png", view.getTitleAt(1));
		assertEquals(1, view.getSelectedIndex());
	}

	@Test
	public void theSelectedTabIsTheImageThatSaveAndCloseActOn() throws Exception {
		File first = image("first.png");
		File second = image("second.png");
		open(first);
		open(second);
		// With both files gone, whichever file exists after Save shows which image Save acted on.
		assertTrue(first.delete() && second.delete());
		// Tab 1 holds first.png, opened before second.png; selecting it in the view must make it
		// the model's selected image.
		SwingUtilities.invokeAndWait(() -> view.setSelectedIndex(1));
		assertSame(model.getImageModel(1), model.getSelectedModel());
		SwingUtilities.invokeAndWait(menu.getMenu(0).getItem(1)::doClick);
		assertTrue(first.exists());
		assertFalse(second.exists());
		// Item 3 is Close; removing first.png leaves second.png selected.
		SwingUtilities.invokeAndWait(menu.getMenu(0).getItem(3)::doClick);
		assertEquals(Arrays.asList("ETH Zürich", "second.png"), titles());
		assertEquals(second.getPath(), model.getSelectedModel().getPath());
	}

	@Test
	public void closeRemovesTheSelectedImageAndItsTab() throws Exception {
		open(image("closed.png"));
		SwingUtilities.invokeAndWait(menu.getMenu(0).getItem(3)::doClick);
		assertEquals(Arrays.asList("ETH Zürich"), titles());
		assertEquals(1, model.getImageModels().length);
		assertEquals("ETH Zürich", model.getSelectedModel().getTitle());
	}

	@Test
	public void sizeSpinnersResizeTheKernelAndRebuildTheEditor() throws Exception {
		// The selected tab's first two spinners in tree order are the kernel height and width, as
		// the assertions below show.
		List<JSpinner> size = find(view.getSelectedComponent(), JSpinner.class);
		PnlKernel before = inSelectedTab(PnlKernel.class);
		// Each size change refilters, so each one waits for its run.
		filter(() -> size.get(0).setValue(5));
		filter(() -> size.get(1).setValue(4));
		ImageModel image = model.getSelectedModel();
		assertEquals(5, image.getHeight());
		assertEquals(4, image.getWidth());
		float[] kernel = new float[20];
		// Five rows of four columns; the centre is row 2, column 2, giving index 2 * 4 + 2 = 10.
		kernel[2 * 4 + 2] = 1;
		assertArrayEquals(kernel, image.getData(), 0);
		PnlKernel editor = inSelectedTab(PnlKernel.class);
		// A resize replaces the editor, so a reference kept from before shows the old cells.
		assertNotSame(before, editor);
		assertEquals(5, ((GridLayout) editor.getLayout()).getRows());
		assertArrayEquals(kernel, editorValues(view), 0);
	}

	@Test
	public void editingACellRefiltersAndSymmetricMirrorsIt() throws Exception {
		open(image("edited.png"));
		int before = model.getSelectedModel().getImage().getRGB(5, 5);
		List<JSpinner> cells = find(inSelectedTab(PnlKernel.class), JSpinner.class);
		// The cell spinners step by 0.05, so the next value above 0 is 0.05.
		assertEquals(.05, (Double) cells.get(0).getNextValue(), 1e-9);
		// Cell 1 is row 0, column 1; weighting the pixel above changes the value at (5, 5).
		filter(() -> cells.get(1).setValue(0.5));
		assertNotEquals(before, model.getSelectedModel().getImage().getRGB(5, 5));
		// Symmetric is switched on only now, so cell 1's earlier value is not mirrored to index 3.
		SwingUtilities.invokeAndWait(inSelectedTab(JCheckBox.class)::doClick);
		filter(() -> cells.get(2).setValue(0.25));
		// Cell 2 (row 0, column 2) is mirrored into row 2, column 0, index 6.
		float[] kernel = { 0, .5f, .25f, 0, 1, 0, .25f, 0, 0 };
		assertArrayEquals(kernel, model.getSelectedModel().getData(), 0);
		assertArrayEquals(kernel, editorValues(view), 0);
		// In a kernel two rows high the cell in row 0, column 2 has no mirror.
		filter(() -> find(view.getSelectedComponent(), JSpinner.class).get(0).setValue(2));
		// The editor was rebuilt by the resize, so its spinners are looked up again.
		filter(() -> find(inSelectedTab(PnlKernel.class), JSpinner.class).get(2).setValue(0.75));
		assertArrayEquals(new float[] { 0, .5f, .75f, 0, 1, 0 }, model.getSelectedModel().getData(), 0);
	}

	@Test
	public void presetsSetTheKernelAndRefilter() throws Exception {
		ImageModel image = model.getSelectedModel();
		press("Uniform");
		for (float value : image.getData())
			assertEquals(1f / 9, value, 1e-6);
		press("Gaussian");
		float[] gauss = image.getData();
		assertEquals(1, sum(gauss), 1e-5);
		// A Gaussian falls off from the centre: centre above edge middle above corner.
		assertTrue(gauss[4] > gauss[1] && gauss[1] > gauss[0]);
		filter(() -> image.setData(new float[] { 0, 0, 0, 0, 2, 0, 0, 0, 2 }));
		// The sum 4 is scaled to 1, so each 2 becomes 0.5.
		press("Normalize");
		assertArrayEquals(new float[] { 0, 0, 0, 0, .5f, 0, 0, 0, .5f }, image.getData(), 0);
		float[] zeroSum = { 1, 0, 0, 0, -1, 0, 0, 0, 0 };
		filter(() -> image.setData(zeroSum));
		// A kernel summing to 0 comes back unchanged from Normalize.
		press("Normalize");
		assertArrayEquals(zeroSum, image.getData(), 0);
		// With Symmetric on, Random must give a kernel equal to its transpose, checked below.
		SwingUtilities.invokeAndWait(inSelectedTab(JCheckBox.class)::doClick);
		press("Random");
		float[] random = image.getData();
		for (int j = 0; j < 3; j++)
			for (int i = 0; i < 3; i++)
				assertEquals(random[j * 3 + i], random[i * 3 + j], 0);
		press("Idendity");
		assertArrayEquals(new float[] { 0, 0, 0, 0, 1, 0, 0, 0, 0 }, image.getData(), 0);
	}

	@Test
	public void saveWritesTheFilteredImageOverItsFile() throws Exception {
		File file = image("saved.png");
		open(file);
		press("Gaussian");
		// Item 1 is Save; every pixel of the filtered image must match what is read back from the
		// file.
		SwingUtilities.invokeAndWait(menu.getMenu(0).getItem(1)::doClick);
		assertSamePixels(model.getSelectedModel().getImage(), ImageIO.read(file));
	}

	@Test
	public void saveOfAnImageWithoutFileGoesToSaveAs() throws Exception {
		// The default image has no file, so Save opens the file dialog; the chosen file is written
		// and becomes the image's path.
		File file = new File(folder.getRoot(), "default.png");
		choose(1, file, null);
		assertSamePixels(model.getSelectedModel().getImage(), ImageIO.read(file));
		assertEquals(file.getPath(), model.getSelectedModel().getPath());
	}

	@Test
	public void saveAsAddsTheFilterExtensionAndWritesJpegOpaque() throws Exception {
		open(image("source.png"));
		// Picks the file filter whose description starts with JPEG; the name without extension
		// gets .jpg from it.
		choose(2, new File(folder.getRoot(), "copy"), "JPEG");
		File file = new File(folder.getRoot(), "copy.jpg");
		// format reads the format from the file's content, not its name.
		assertEquals("jpeg", format(file));
		assertFalse(ImageIO.read(file).getColorModel().hasAlpha());
		assertEquals(file.getPath(), model.getSelectedModel().getPath());
	}

	/**
	 * Other tests click items by these positions: File items 0 to 3 are Open, Save, Save As,
	 * Close.
	 */
	static void assertMenus(JMenuBar bar) {
		assertEquals(Arrays.asList("File", "Open", "Save", "Save As", "Close"), texts(bar.getMenu(0)));
		assertEquals(Arrays.asList("Help", "About"), texts(bar.getMenu(1)));
	}

	static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++)
				assertEquals(expected.getRGB(x, y), actual.getRGB(x, y));
	}

	static String format(File file) throws Exception {
		// The first ImageIO reader that accepts the stream names the format, e.g. "jpeg" for a
		// JPEG file.
		ImageReader reader = ImageIO.getImageReaders(ImageIO.createImageInputStream(file)).next();
		return reader.getFormatName().toLowerCase();
	}

	/** An opaque image whose neighbouring pixels differ, written as PNG. */
	private File image(String name) throws Exception {
		// Red and green grow with x and y and blue cycles over x + y; pixel (5, 5) is 0xff141400,
		// since 20 << 16 | 20 << 8 | 0.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				image.setRGB(x, y, 0xff000000 | (x * 4) << 16 | (y * 4) << 8 | (x + y) % 5 * 20);
		File file = new File(folder.getRoot(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	/** What File > Open does with the chosen file. */
	private void open(File file) throws Exception {
		// Adding the model starts its filter; the counter follows it through the MODELADDED event.
		filter(() -> model.addImageModel(new ImageModel(file)));
	}

	private void press(String preset) throws Exception {
		// The preset button of the selected tab whose text matches exactly; get() fails the test
		// if there is none.
		JButton button = (JButton) find(view.getSelectedComponent(), JButton.class).stream()
				.filter(b -> b.getText().equals(preset)).findFirst().get();
		BufferedImage before = model.getSelectedModel().getImage();
		filter(button::doClick);
		// A new image object shows the preset refiltered, and the editor must show the new kernel.
		assertNotSame(before, model.getSelectedModel().getImage());
		assertArrayEquals(model.getSelectedModel().getData(), editorValues(view), 0);
	}

	/** Runs the action on the EDT and waits until the image is filtered. */
	private void filter(Runnable action) throws Exception {
		// Earlier permits are dropped first; tryAcquire fails the test if no run ends within 20
		// seconds.
		filtered.drainPermits();
		SwingUtilities.invokeAndWait(action);
		assertTrue("image filtered", filtered.tryAcquire(20, TimeUnit.SECONDS));
	}

	/** Clicks File menu item number item and answers its file dialog with the file. */
	private void choose(int item, File file, String filter) throws Exception {
		// Item 0 is Open, 1 Save, 2 Save As.
		JFileChooser chooser = click(menu.getMenu(0).getItem(item), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// Filters are matched by description prefix; if several match, the last one stays set.
			if (filter != null)
				for (FileFilter f : chooser.getChoosableFileFilters())
					if (f.getDescription().startsWith(filter))
						chooser.setFileFilter(f);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// The menu action goes on once the dialog's own event is done.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Clicks an item that opens a modal dialog and returns the dialog's part of the type. */
	static <T extends Component> T click(AbstractButton item, Class<T> type) throws Exception {
		// invokeLater, because a modal dialog blocks inside doClick and invokeAndWait would not
		// return until it closed; the windows are polled every 20 ms for up to 20 seconds.
		SwingUtilities.invokeLater(item::doClick);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				// Windows that are not showing are skipped, so dialogs disposed earlier do not
				// match.
				List<T> found = window.isShowing() ? find(window, type) : new ArrayList<>();
				if (!found.isEmpty())
					return found.get(0);
			}
			Thread.sleep(20);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The first part of the type in the selected tab. */
	private <T> T inSelectedTab(Class<T> type) {
		return find(view.getSelectedComponent(), type).get(0);
	}

	/**
	 * Depth-first with the root first and children in order, so index 0 is the first match in tree
	 * order.
	 */
	static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < view.getTabCount(); i++)
			titles.add(view.getTitleAt(i));
		return titles;
	}

	static List<String> texts(javax.swing.JMenu menu) {
		List<String> texts = new ArrayList<>(Arrays.asList(menu.getText()));
		for (int i = 0; i < menu.getItemCount(); i++)
			texts.add(menu.getItem(i).getText());
		return texts;
	}

	/** The values that the editor of the selected tab shows. */
	static float[] editorValues(View view) {
		// The editor's spinners in tree order, compared as the kernel's row-major data.
		List<JSpinner> cells = find(find(view.getSelectedComponent(), PnlKernel.class).get(0), JSpinner.class);
		float[] values = new float[cells.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((Number) cells.get(i).getValue()).floatValue();
		return values;
	}

	static float sum(float[] data) {
		float sum = 0;
		for (float value : data)
			sum += value;
		return sum;
	}
}
