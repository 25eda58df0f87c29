package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Image;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ImageEditView;
import ish.util.MimeTypeUtil;
import ish.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Edit controller for the image record shown to users as "Print Logo". A new image can only come
 * from a local file whose name maps to JPEG, PNG, GIF, BMP or TIFF.
 */
public class ImageEditController extends EditController<Image> {
	private static final Logger logger = Logger
			.getLogger(ImageEditController.class);

	public ImageEditController(ViewController parentController,
			CayenneContext context, ViewController ownerController,
			Image record, Boolean isDeletable) throws IllegalStateException,
			NullPointerException {
		super(parentController, context, ownerController, record, isDeletable);
	}
	

	@Override
	public void setRecord(PersistentObjectI record, boolean replaceStack) {
		super.setRecord(record, replaceStack);
		// Refresh the image panel after every record swap so it never keeps showing the previous
		// record's image.
		updateTheImagePanel();
	}

	/**
	 * Initialization method used to put the view corresponding to the
	 * controller onto the view panel. Initializes all local properties of the
	 * controller based on the passed in root controller and passed in record.
	 */
	public void init() {
		setViewPanel(new ImageEditView(this),
				"CONTROL_PANEL_EDIT");
		super.init();
		updateView();
	}

	/**
	 * Allow looking up and loading of previous upload images
	 */
	protected boolean allowsLoadingModifiedRecords() {
		return true;
	}

	/**
	 * Get the user-frendly name of the Image.
	 * 
	 * @return The Image name string.
	 */
	public String getEntityName() {
		return "Print Logo";
	}

	public String getRecordDescription() {
		String description = getRecord().getEntityName();
		if (description == null) {
			description = "";
		}
		return description;
	}

	/**
	 * Method overriden to capture updates Image.this_object on the most
	 * current image
	 */
	public void setValueForKey(String property, Object value) {
		// When "this_object" carries an Image, the controller's record is replaced before the
		// value is passed to super.
		if ("this_object".equals(property) && value instanceof Image) {
			// update reference to the Image
			setRecord((Image) value);
		}
		super.setValueForKey(property, value);
	}

	/**
	 * Updates access rights for controls and other facilities on the form
	 * based on certain conditions.
	 */
	public void updateView() {
		// The access rights changes fire only when the image holds at least one byte. A null or
		// empty image leaves the rights unchanged.
		if (getRecord().getImage() != null && getRecord().getImage().length > 0) {
			fireEvent(new AccessRightsChangeEvent(this,
					"this_object", 0));
			fireEvent(new AccessRightsChangeEvent(this,
					"image", 4));
		}
		updateTheImagePanel();
		refreshCustomComponents(this);
		processValidation();
	}

	
	/**
	 * Action command used to open the file dialog for choosing an image.
	 */
	public static final String LOCATE_FILE_ACTION = "file_locate";

	/**
	 * Socket method called by events in the UI. Redirects events to specific
	 * methods on the controller.
	 * 
	 * @param event
	 *            the event which is redirected by this method to specific
	 *            methods on the controller.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (LOCATE_FILE_ACTION.equals(event.getActionCommand())) {
			File selectedFile = SwingUtil.selectFileDialog(getFrame(), null,
					"Choose File", "");
			// A cancelled dialog (null) or a chosen directory changes nothing and fires no events.
			if (selectedFile != null && !selectedFile.isDirectory()) {
				fileChanged(selectedFile);
				updateView();
				fireEvent(new CustomValueChangeEvent(this, "image"));
			}
		} else {
			super.actionPerformed(event);
		}
	}
	
	/**
	 * Changes the image and associated things to a new file.
	 * 
	 * @param newFile
	 */
	private void fileChanged(File newFile) {
		String fileType = MimeTypeUtil.sharedInstance().getContentTypeFor(
				newFile.getName());

		// The type comes from the file name through MimeTypeUtil, not from the file contents. An
		// unknown extension gives null and falls to the "not a supported image type" dialog.
		if (fileType != null && fileType.startsWith("image/")) {
			// Before we import check that it's using one of the approved types!

			if (fileType.equals("image/jpeg") || fileType.equals("image/png")
					|| fileType.equals("image/gif")
					|| fileType.equals("image/bmp")
					|| fileType.equals("image/tiff")) {

				try {
					byte[] newBytes = ResourcesUtil.fileToByteArray(newFile);

					// 2097152 is 2 * 1024 * 1024 bytes. Larger files are rejected before the
					// bytes are stored, so the record keeps its previous image.
					if(newBytes.length > 2097152){
						getOwnerController().getFrame().createModalDialog("Currently files over 2Mb in size are not supported");
						return;
					}
					this.getRecord().setImage(newBytes);
				} catch (IOException ioex) {
					// If the read fails, setImage is never reached and the record keeps its
					// previous image. The user is told and the events below do not fire.
					logger.info("ImageEditController: Error while reading print logo image");
					showErrorDialog("The selected image file could not be read.");
					return;
				}

				// update the edit view with the new image.
				fireEvent(new CustomValueChangeEvent(this, "image"));
				updateTheImagePanel();
				processValidation();
			} else {
				showErrorDialog("These image types are currently not supported.");
			}
		} else {
			showErrorDialog("The file you tried to import was not a supported image type.");
		}
	}

	private void showErrorDialog(String errorMessage) {
		// Use this controller's frame if it has one, otherwise the owner's. If neither has a
		// frame, no message is shown.
		if (getFrame() != null)
			getFrame().createModalDialog(errorMessage);
		else if (getOwnerController().getFrame() != null)
			getOwnerController().getFrame().createModalDialog(errorMessage);

	}

	/**
	 * This method is used to update the image panel with the current image.
	 */
	public void updateTheImagePanel() {
		fireEvent(new CustomPropertyChangeEvent(this, "image",
				"replacement_image", null));
	}
}
