package ish.oncourse.controller.qe;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.view.ViewUtils;
import ish.view.components.ViewLine;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This controller represents the main record in the quick-enter area.
 * It supports a 'line view' and a 'full view'.
 * For example, in the Add a student masterdetail window 
 * the list is constructed from instances of this.
 *  
 * 
 */
public abstract class TwoViewController<T extends PersistentObject> extends EditController<T> implements
		Transferable, DragSourceListener, DragGestureListener, DropTargetListener {
	
	private static final Logger logger = Logger.getLogger(TwoViewController.class);
	
	DragSource dragSource;
	DragGestureRecognizer dgr;
	
	private DropTarget dropTarget = new DropTarget(getLineView(), this);
    
	
	/* The master panel */
	private ViewLine lineView;

	// applet clipboard data flavours...
	public static final DataFlavor DATA_FLAVOUR = new DataFlavor(TwoViewController.class,
			"QETwoViewController");

	/**
	 * Only this class's own flavour is offered, so data from other sources never matches.
	 */
	public static final DataFlavor[] SUPPORTED_FLAVOURS = new DataFlavor[] { DATA_FLAVOUR };
	
	
	public TwoViewController(ViewController parentController, CayenneContext context, ViewController qeobjectController,
			T object, boolean isEdit) throws IllegalStateException, NullPointerException {
		super(parentController, context, qeobjectController, object, isEdit);
	}
	

	/**
	 * The drag source is created on first use and then reused for every registered component.
	 */
	private DragSource getDragSource() {
		if (dragSource == null) {
			dragSource = new DragSource();
		}

		return dragSource;
	}


	/**
	 * Only move drags are recognised, and this controller handles the gesture.
	 */
	public void registerAsDragSource(Component aComponent) {
		DragSource ds = getDragSource();
		ds.createDefaultDragGestureRecognizer(aComponent, DnDConstants.ACTION_MOVE, this);
	}


	public ViewLine getLineView() {
		return lineView;
	}


	public void setLineView(ViewLine lineView) {
		this.lineView = lineView;
		ViewUtils.registerCustomListeners(getLineView(), this);
	}
	
	/**
	 * The event raised when this is selected in the master list. This usually
	 * involves changing the view that is shown in the detail position.
	 */
	public abstract void select();
	
    
	/**
	 * Upon validation, we push the validation result up to the master panel.
	 */
	public void postValidationDelegate() {
		// The line view may be absent, so the result is pushed to it only when present, before
		// super finishes validation.
		if (getLineView() != null) {
			getLineView().setValidationMessage(getValidationResult());
		}
		super.postValidationDelegate();
	}


	/**
	 * A record that was never saved is deleted from the context so the cancelled entry is not
	 * committed later. Existing records are kept. The controller is always disposed, and true is
	 * always returned.
	 */
	public boolean cancelEditRecord(boolean showPanel) {
		if (((PersistentObject) getRecord()).isNewRecord()) {
			getContext().deleteObject(getRecord());
		}
		
		dispose();
		
		return true;
	}
	
	/****************************************************
	 * implementation of java.awt.datatransfer.Transferable *
	 ****************************************************/
	public DataFlavor[] getTransferDataFlavors() {
		return SUPPORTED_FLAVOURS;
	}


	public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
		return DATA_FLAVOUR.equals(dataFlavor);
	}


	/**
	 * The payload is this live controller itself, not a copy of its data.
	 */
	public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException {
		if (isDataFlavorSupported(dataFlavor)) {
			return this;
		} else {
			throw new UnsupportedFlavorException(dataFlavor);
		}
	}


	// =======================================================
	// [start] DragSourceListener
	// =======================================================

	public void dragDropEnd(DragSourceDropEvent dsde) {
	}


	public void dragEnter(DragSourceDragEvent dsde) {
	}


	public void dragExit(DragSourceEvent dse) {
	}


	public void dragOver(DragSourceDragEvent dse) {
	}


	public void dropActionChanged(DragSourceDragEvent dse) {
	}
	// =======================================================
	// [end] DragSourceListener
	// =======================================================

	// =======================================================
	// [start] DragGestureListener
	// =======================================================
	/**
	 * A drag gesture has been initiated by the user on a drag-gesture recognizer attached to a dragable view.
	 * We start the drag with an image of the line view.
	 */

	public void dragGestureRecognized(DragGestureEvent dge) {
		// fire a mouse click at lineview. This pumps the view to the top of the
		// container.
		getLineView().mouseClicked(
				new MouseEvent(getLineView(), 123, new java.util.Date().getTime(), 0, 0, 0, 0, false));

		// paint the lined into an image.
		BufferedImage bufferedImage = new BufferedImage(getLineView().getWidth(), getLineView().getHeight(),
				BufferedImage.TYPE_INT_RGB);
		// The line's child components are painted into an RGB image of the line's size to serve as
		// the drag image.
		getLineView().paintComponents(bufferedImage.getGraphics());

		// The image is cropped 3 pixels from the left and to 20 pixels less than the line's width,
		// e.g. a 400-pixel line gives a 380-pixel image starting at x 3. The cursor hot spot is
		// its top-left corner.
		dge.startDrag(Cursor.getDefaultCursor(), bufferedImage.getSubimage(3, 0, bufferedImage.getWidth() - 20, bufferedImage
				.getHeight()), new Point(0, 0), this, this);
	}

	// =======================================================
	// [end] DragGestureListener
	// =======================================================

	// =======================================================
	// [start] DropTargetListener
	// =======================================================

	public void dragEnter(DropTargetDragEvent dtde) {
	}


	public void dragOver(DropTargetDragEvent dtde) {
	}


	public void dropActionChanged(DropTargetDragEvent dtde) {
	}


	public void dragExit(DropTargetEvent dte) {
	}


	public void drop(DropTargetDropEvent dtde) {
		// Drops onto a line are always rejected; rejectDrop() also marks the drop complete, unsuccessful.
		dtde.rejectDrop();

		// remove the drop-highlight border.
		getLineView().setDropHighlight(false);
	}

	// =======================================================
	// [end] DropTargetListener
	// =======================================================
}
