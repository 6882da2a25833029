package ch.lorraro.imf;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Die Applikation besitzt nur ein Model. Das Model speichert alle ImageModel ab und
 * stellt diese zur Verfügung. Von diesem Model sind die grafischen Komponenten abhängig.
 */
public class Model extends Observable {
	private int selectedIndex;
	private ArrayList<ImageModel> imageModels = new ArrayList<ImageModel>();

	/**
	 * Erzeugt ein Model
	 */
	public Model() {
		loadDefaultImageModel();
	}

	/**
	 * The default image is added only when ImageCenter returns one, so the list may start empty.
	 */
	private void loadDefaultImageModel() {
		BufferedImage origin = ImageCenter.loadDefaultImage();
		if (origin != null) {
			addImageModel(new ImageModel(origin, "ETH Zürich"));
		}
	}

	/**
	 * Speicherr das neue Model in eine Liste ab.
	 * Triggert ModelEvent.TYPE.MODELADDED.
	 * @param imageModel
	 * Ein imageModel welches der Liste der Model angefügt wird
	 */
	public synchronized void addImageModel(ImageModel imageModel) {
		// An image model whose file could not be read is not added, like the default image.
		if (imageModel.getImage() == null)
			return;
		// The index is looked up after adding, so observers see where the image sits; adding also
		// selects it, firing MODELSELECTED after MODELADDED.
		imageModels.add(imageModel);
		int index = imageModels.indexOf(imageModel);
		setChanged();
		notifyObservers(new ModelEvent(ModelEvent.TYPE.MODELADDED, index));
		setSelectedIndex(index);
	}

	/**
	 * Entfernt das gewünschte Model aus der Liste
	 * Triggert ModelEvent.TYPE.MODELREMOVED
	 * @param imageModel
	 * Das ImageModel das entfernt werden soll
	 */
	public synchronized void removeImageModel(ImageModel imageModel) {
		// Read before removal so the event carries the position the image had; the selected index
		// is not moved.
		int index = imageModels.indexOf(imageModel);
		boolean success = imageModels.remove(imageModel);
		if (success) {
			setChanged();
			notifyObservers(new ModelEvent(ModelEvent.TYPE.MODELREMOVED, index));
		}
	}

	/**
	 * Gibt eine Array mit allen ImageModels aus
	 * @return
	 * Eine Arry von ImageModels welches die aktuell geöffneten Bilder beinhaltet.
	 */
	public ImageModel[] getImageModels() {
		// Returns a new array, so callers cannot change the internal list.
		return imageModels.toArray(new ImageModel[imageModels.size()]);
	}

	/**
	 * Gibt das ImageModel mit dem entsprechenden Index aus der Liste der Models aus.
	 * @param index
	 * Das gewünschte ImageModel
	 * @return
	 * Ein ImageModel
	 */
	public ImageModel getImageModel(final int index) {
		return imageModels.get(index);
	}

	/**
	 * Gibt das aktuell ausgewählte Model aus
	 * @return
	 * Ein ImageModel
	 */
	public ImageModel getSelectedModel() {
		// Throws when the list is empty or the index is beyond its end.
		return imageModels.get(selectedIndex);
	}

	/**
	 * Setzt den Index des ImageModels, welcher momentan selektiert wurde.
	 * Triggert ModelEvent.TYPE.MODELSELECTED
	 * @param selectedIndex
	 * Index des momentaten selektierten ImageModels
	 */
	public void setSelectedIndex(final int selectedIndex) {
		// No range check; observers get MODELSELECTED even if the index is unchanged.
		this.selectedIndex = selectedIndex;
		setChanged();
		notifyObservers(new ModelEvent(ModelEvent.TYPE.MODELSELECTED,
				selectedIndex));
	}

}
