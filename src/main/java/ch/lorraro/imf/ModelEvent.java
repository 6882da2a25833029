package ch.lorraro.imf;

/**
 * Klasse zur Mitteilung zum Model
 */
public class ModelEvent {
	/**
	 * Enumeration zur Unterteilung der auftretenden ModelEvents
	 */
	public enum TYPE {
		MODELADDED, MODELREMOVED, MODELSELECTED
	}

	/**
	 * For MODELREMOVED the index is the image's position before it was removed.
	 */
	private TYPE type;
	private int index;

	/**
	 * @param type
	 * Der Typ der ModelEvent.TYPE für die ModelEvent
	 * @param index
	 * Der Index des ImageModels auf das sich die ModelEvent bezieht
	 */
	public ModelEvent(TYPE type, int index) {
		this.type = type;
		this.index = index;
	}
	/**
	 * Gibt den Type aus.
	 * @return
	 * Der Type dieses ModelEvents
	 */
	public TYPE getType() {
		return type;
	}
	
	/**
	 * Gibt den Index für dieses ModelEvent zurück
	 * @return
	 * Index des ImageModels welches ModelEvent ausgelöst hat
	 */
	public int getIndex() {
		return index;
	}

}
