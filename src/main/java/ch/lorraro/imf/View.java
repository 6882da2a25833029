/*
 * Shows one tab per ImageModel held by the Model and keeps the tabs in step through the Observer
 * callback. Tab indices equal list indices, because tabs are appended in list order and removed at
 * the index the model reports. Selection runs both ways: a tab change sets the model's selected
 * index, and a MODELSELECTED event selects the tab. Files dropped onto the pane become new image
 * models.
 */
package ch.lorraro.imf;

import java.awt.Graphics;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.iharder.FileDrop;

/**
 *	In der dieser Klasse befindet sich das Panel mit dem Bild
 *	ImageModel-Objekte der Klasse Model erzeugen eine neue Instanz von ImageView und fügen diese in Anzeige hinzu.
 *	ImageModel-Objekte schliesst diese Instanz wieder.
 */
public class View extends JTabbedPane implements Observer {
	private static final long serialVersionUID = 201002061823L;
	private Model model;

	public View(final Model model) {
		this.model = model;

		model.addObserver(this);

		// Open ImageModels
		ImageModel[] imageModels = model.getImageModels();
		for (ImageModel imageModel : imageModels) {
			addImageModel(imageModel);
		}

		// The listener is attached after the initial tabs, so building them does not push
		// selections into the model.
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				model.setSelectedIndex(getSelectedIndex());
			}
		});

		new FileDrop(this, true, new FileDrop.Listener() {
			public void filesDropped(File[] files) {
				for (File file : files) {
					// Dropped files that ImageCenter does not recognise as images are ignored.
					if (ImageCenter.isImageFile(file)) {
						model.addImageModel(new ImageModel(file));
					}
				}
			}
		});
	}

	public void paintComponent(Graphics g) {
		// Nur zeichnen, wenn Tabs vorhanden sind
		if (getTabCount() > 0)
			super.paintComponent(g);
	}

	private void addImageModel(ImageModel imageModel) {
		addTab(imageModel.getTitle(), new ImageView(imageModel));
		// Selecting the new tab fires the change listener, which makes it the model's selected
		// image.
		setSelectedIndex(getTabCount() - 1);
	}

	private void removeImageModel(int index) {
		removeTabAt(index);
	}

	public void update(Observable o, Object arg) {
		if (arg instanceof ModelEvent) {
			ModelEvent event = (ModelEvent) arg;
			if (event.getType() == ModelEvent.TYPE.MODELADDED) {
				ImageModel imageModel = model.getImageModel(event.getIndex());
				addImageModel(imageModel);
			} else if (event.getType() == ModelEvent.TYPE.MODELREMOVED) {
				removeImageModel(event.getIndex());
			} else if (event.getType() == ModelEvent.TYPE.MODELSELECTED) {
				int index = event.getIndex();
				// The comparison breaks the loop between the change listener and the model's
				// MODELSELECTED notification.
				if (index != getSelectedIndex()) {
					setSelectedIndex(index);
				}
			}
		}
	}
}
