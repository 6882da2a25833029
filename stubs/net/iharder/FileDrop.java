/*
 * Stand-in for net.iharder.FileDrop, the file-drop library that View uses and that no package
 * registry serves. It holds only what View calls: a drop target on a component that hands the
 * files of a dropped file list to a listener.
 */
package net.iharder;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

public class FileDrop {

	public interface Listener {
		void filesDropped(File[] files);
	}

	/**
	 * Drops on child components that have no drop target of their own reach the one set here,
	 * so the flag for covering the children needs no work of its own.
	 */
	public FileDrop(Component component, boolean recursive, final Listener listener) {
		// recursive is ignored here; the library itself sets drop targets on the children.
		new DropTarget(component, new DropTargetAdapter() {
			@Override
			public void drop(DropTargetDropEvent event) {
				if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					event.rejectDrop();
					return;
				}
				event.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					listener.filesDropped(files.toArray(new File[files.size()]));
					event.dropComplete(true);
				} catch (Exception e) {
					e.printStackTrace();
					event.dropComplete(false);
				}
			}
		});
	}
}
