/*
 * Checks the rules the jobs rest on without opening a window: how KernelFactory builds kernels,
 * how an ImageModel's kernel keeps its values centred on resize, which files ImageCenter takes as
 * images, how saveTo picks the format from the extension, and which index each ModelEvent carries.
 */
package ch.lorraro.imf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that the jobs rest on. */
public class RulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void kernelFactoryRules() {
		// The centre of an even size is the lower-right of the middle cells.
		float[] identity = new float[16];
		// In a 4x4 kernel the centre is row 2, column 2: index 2 * 4 + 2 = 10.
		identity[10] = 1;
		assertArrayEquals(identity, KernelFactory.createDefaultKernel(4).getKernelData(null), 0);

		// Five wide and two high: each row is symmetric about index 2 and both rows are equal.
		float[] gauss = KernelFactory.gauss(5, 2);
		assertEquals(1, JobsTest.sum(gauss), 1e-5);
		for (int i = 0; i < 5; i++) {
			assertEquals(gauss[i], gauss[4 - i], 1e-7);
			assertEquals(gauss[i], gauss[5 + i], 1e-7);
		}
		assertTrue(gauss[2] > gauss[1] && gauss[1] > gauss[0]);

		float[] data = { 1, 2, 1 };
		// scaleTo changes the array in place and returns it; the sum 4 scaled to 2 halves each
		// value.
		assertSame(data, KernelFactory.scaleTo(data, 2));
		assertArrayEquals(new float[] { .5f, 1, .5f }, data, 0);

		for (float value : KernelFactory.random(4, 3, false))
			assertTrue(value >= -1 && value < 1);
		// Symmetric fills every cell and mirrors those whose mirror lies inside the kernel.
		for (int[] size : new int[][] { { 4, 3 }, { 3, 4 } }) {
			float[] random = KernelFactory.random(size[0], size[1], true);
			for (int j = 0; j < size[1]; j++)
				for (int i = 0; i < size[0]; i++) {
					assertNotEquals(0, random[j * size[0] + i], 0);
					if (i < size[1] && j < size[0])
						assertEquals(random[j * size[0] + i], random[i * size[0] + j], 0);
				}
		}
	}

	@Test
	public void resizeKeepsTheOldValuesCentred() {
		ImageModel image = new ImageModel(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "t");
		float[] three = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		image.setData(three);
		// The new column comes on the left, because the centre of width 4 is column 2 and the old
		// centre column 1 moves there.
		image.setWidth(4);
		assertArrayEquals(new float[] { 0, 1, 2, 3, 0, 4, 5, 6, 0, 7, 8, 9 }, image.getData(), 0);
		image.setWidth(3);
		assertArrayEquals(three, image.getData(), 0);
		// Height 1 keeps only the middle row, 4 5 6.
		image.setHeight(1);
		assertArrayEquals(new float[] { 4, 5, 6 }, image.getData(), 0);
		// Height 5 puts that row at the centre, row 2, with zero rows around it.
		image.setHeight(5);
		assertArrayEquals(new float[] { 0, 0, 0, 0, 0, 0, 4, 5, 6, 0, 0, 0, 0, 0, 0 }, image.getData(), 0);
	}

	@Test
	public void imageFilesAreKnownByExtensionAndExistence() throws Exception {
		// Extensions match regardless of case; .tif is not taken, and a .png that does not exist
		// is refused.
		assertTrue(ImageCenter.isImageFile(folder.newFile("a.JPEG")));
		assertTrue(ImageCenter.isImageFile(folder.newFile("b.bmp")));
		assertFalse(ImageCenter.isImageFile(folder.newFile("c.tif")));
		assertFalse(ImageCenter.isImageFile(new File(folder.getRoot(), "missing.png")));
	}

	@Test
	public void saveToTakesTheFormatFromTheExtension() throws Exception {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(1, 1, 0x80ff0000);
		// Each case is the name asked for, the path written and the format found; an unknown or
		// absent extension gets .png appended, .jfif is written as JPEG, and only PNG keeps the
		// half-transparent pixel's alpha.
		String[][] cases = { { "a.gif", "a.gif", "gif" }, { "b.BMP", "b.BMP", "bmp" },
				{ "c.jfif", "c.jfif", "jpeg" }, { "d.txt", "d.txt.png", "png" }, { "e", "e.png", "png" } };
		for (String[] c : cases) {
			String path = ImageCenter.saveTo(image, new File(folder.getRoot(), c[0]));
			assertEquals(new File(folder.getRoot(), c[1]).getPath(), path);
			assertEquals(c[2], JobsTest.format(new File(path)));
			assertEquals(c[2].equals("png"), ImageIO.read(new File(path)).getColorModel().hasAlpha());
		}
	}

	@Test
	public void modelEventsCarryTheImagesIndex() {
		Model model = new Model();
		List<String> events = new ArrayList<>();
		model.addObserver((o, arg) -> events.add(((ModelEvent) arg).getType() + " " + ((ModelEvent) arg).getIndex()));
		ImageModel added = new ImageModel(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "t");
		model.addImageModel(added);
		// Removing an image the model does not hold sends no event.
		model.removeImageModel(new ImageModel(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "u"));
		model.removeImageModel(model.getImageModel(0));
		// Adding selects the new image at index 1; removing the default image reports index 0.
		assertEquals(Arrays.asList("MODELADDED 1", "MODELSELECTED 1", "MODELREMOVED 0"), events);
		assertArrayEquals(new ImageModel[] { added }, model.getImageModels());
	}
}
