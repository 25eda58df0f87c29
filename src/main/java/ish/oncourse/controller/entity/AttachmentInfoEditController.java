/*
 * Edit controller for one attachment record (content, name, hash, mime type, size), which can be
 * limited to a profile picture. A file picked through the Locate action is hashed. If a stored
 * attachment has the same hash, that record replaces the current one; if the owner record already
 * holds it, the user is told and nothing changes; otherwise content, hash and web visibility are
 * set on the current record. When the owner is an EditController, the record is linked to the
 * owner's record on setRecord and on commit. updateView and updateTheImagePanel re-fire
 * access-rights and property events so the view can adjust its fields, save button and preview.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attachable;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.AttachmentInfoI;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.AttachmentInfoEditView;
import ish.util.MimeTypeUtil;
import ish.util.SecurityUtil;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.frame.IshFrame;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class AttachmentInfoEditController extends EditController<AttachmentInfo> {
	private static final Logger logger = Logger.getLogger(AttachmentInfoEditController.class);
	
	public static final String DESCRIPTION = "description_prop";
	public static final String LOCATE_FILE_ACTION = "file_locate";
	public static final String SAVE_FILE_ACTION = "file_save";
	public static final String EDIT_IMAGE_ACTION = "edit_image";

	/**
	 * When true, the name is forced to "Profile picture" on file load, and the name field gets the
	 * restricted rights level once content exists.
	 */
	private boolean profilePicOnly = false;
	
	public AttachmentInfoEditController(ViewController parentController, CayenneContext context, ViewController ownerController, AttachmentInfo record, Boolean sharedContext, boolean profilePicOnly)
	throws IllegalStateException, NullPointerException {
		this(parentController, context, ownerController, record, sharedContext);
		this.profilePicOnly = profilePicOnly;
	}
	
	public AttachmentInfoEditController(ViewController parentController, CayenneContext context, ViewController ownerController, AttachmentInfo record, Boolean sharedContext)
	throws IllegalStateException, NullPointerException {
        super(parentController, context, ownerController, record, sharedContext);
    }
	
	@Override
	public void setRecord(PersistentObjectI record, boolean runInitPhase) {
		super.setRecord(record, runInitPhase);
		// The owner's record is fetched into this controller's context through localObject before
		// linking, so both ends of the relationship are in the same context.
		if (getOwnerController() instanceof EditController) {
			@SuppressWarnings("unchecked")
			Attachable attachable = (Attachable)getContext().localObject(((EditController)getOwnerController()).getRecord());
			attachable.addToAttachmentInfos(getRecord());
			fireEvent(new CustomValueChangeEvent(this, "attachmentInfos"));
		}
		
		updateTheImagePanel();
	}
	
	public boolean isImage() {
		// Decides image handling purely by the "image/" prefix of the mime type, for example
		// "image/png".
		if (getRecord() != null && getRecord().getMimeType() != null 
					&& getRecord().getMimeType().startsWith("image/")) return true;
		else return false;
	}
 
	@Override
	public void init() {
		keyCode = KeyCode.ATTACHMENT_INFO;

		setViewPanel(new AttachmentInfoEditView(this), "CONTROL_PANEL_EDIT");
        super.init();
    	updateView();
    }
	
	

	@Override
	public String getEntityName() {
		if(isImage()){
			return "Image ";
		}else {
			return"Attachment ";
		} 
	}
	

	@Override
	public String getRecordDescription() {
		String name = getRecord().getName();
		if (name == null)
			name = "";
		if(isImage()){
			return "Image " + name;
		}else {
			return"Attachment " + name;
		}
	
	}
	
	private void enableSaveButton(boolean enable) {
		// Level 4 is fired to enable the save-file action and level 1 to disable it.
		if (enable)
			fireEvent(new AccessRightsChangeEvent(this, SAVE_FILE_ACTION, 4));
		else
			fireEvent(new AccessRightsChangeEvent(this, SAVE_FILE_ACTION, 1));			
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		// A picked AttachmentInfo swaps the record first, and the value is still passed to the
		// inherited setter afterwards.
		if ("this_object".equals(key) && value instanceof AttachmentInfo) {
			setRecord((AttachmentInfo) value);
		}
		super.setValueForKey(key, value);
	}
	
	@Override
	public void valueChanged(CustomComponentInterface component, Object newValue) {
		
		if (component instanceof ClairvoyanceField
				&& "this_object".equals(component.getPropertyKey()) ) {
			// If Clairvoyance was called to search for existing attachments
			if (newValue instanceof AttachmentInfo) {
				AttachmentInfo record = (AttachmentInfo) newValue;
				// The chosen existing attachment becomes the record without running the init
				// phase.
				setRecord(record, false);
			} else if (newValue == null || newValue instanceof String) {
				// Typed text or a cleared field must not overwrite an attachment that is already
				// stored, so a fresh record is created first.
				if (!getRecord().isNewRecord())
					// replace the selected existing attachment with a new one
					setRecord(((org.apache.cayenne.CayenneContext)getContext()).newObject(AttachmentInfo.class), false);

				// put the typed text into the display field property
				String propertyKey = ((ClairvoyanceField) component).getDisplayFieldPropertyKey();
				getRecord().setValueForKey(propertyKey, newValue);
			}

			refreshCustomComponents(component);
			processValidation();
		} else {
			if (component != null) {
				if ("isWebVisible".equals(component.getPropertyKey())) {
					// Limits are 512000 bytes for images and 5242880 bytes for other files. A
					// 600000-byte PNG is refused, but a 600000-byte PDF passes. Re-firing the
					// event makes the view reload the unchanged value, and returning skips the
					// inherited handler, so the flag is never stored.
					if (getRecord().getByteSize() != null && getRecord().getByteSize() > 512000) {
						if (getRecord().getMimeType() != null && getRecord().getMimeType().startsWith("image/")) {
							getFrame().createModalDialog("Image files bigger than 500Kb cannot be replicated to the website");
							fireEvent(new CustomValueChangeEvent(this, "isWebVisible"));							
							return;
						} else if (getRecord().getByteSize() > 5242880) {
							getFrame().createModalDialog("Attachment files bigger than 5Mb cannot be replicated to the website");
							fireEvent(new CustomValueChangeEvent(this, "isWebVisible"));
							return;
						}
					}						
				}

				// handle the event normally - this corresponds to the value being set in the view (e.g. checkbox was ticked), 
				// rather than chosen by a search box
				super.valueChanged(component, newValue);
			}
		}
    }
	
	
	// When a file has been found, attached to this record, or the record has been successfully saved
	// load the data into the UI
	public void updateView() {
		
		// Enable property fields
		if (getRecord().getAttachmentData().getContent() != null && getRecord().getAttachmentData().getContent().length > 0) {
			// With content present, the search field gets level 0 and the name level 4 (level 1
			// for a profile picture). With no content the two fields take opposite levels.
			fireEvent(new AccessRightsChangeEvent(this, "this_object", 0));

			if(!profilePicOnly) {
				fireEvent(new AccessRightsChangeEvent(this, "name", 4));				
			} else {
				fireEvent(new AccessRightsChangeEvent(this, "name", 1));				
			}

		} else {
			fireEvent(new AccessRightsChangeEvent(this, "this_object", 4));
			fireEvent(new AccessRightsChangeEvent(this, "name", 0));
		}

		// allow save
		if (isNewRecord()) {
			enableSaveButton(false);
		} else {
			enableSaveButton(true);
			updateTheImagePanel();
		}
		refreshCustomComponents(this);

		processValidation();			
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The 'Locate' button was hit. Prompt for file.
		if ( LOCATE_FILE_ACTION.equals(event.getActionCommand()) ) {
			File file = SwingUtil.selectFileDialog(getFrame(), null, "Choose File", "");

			// A cancelled dialog returns null, and a directory is ignored, so neither one changes
			// the record.
			if (file != null && !file.isDirectory()) {
				fileChanged(file);
				updateView();
				fireEvent(new CustomValueChangeEvent(this, "name"));
			}
		} else if ( SAVE_FILE_ACTION.equals(event.getActionCommand()) ) {
			String ext = null;
			if (getRecord().getMimeType() == null) {
				// unrecognised type, no extension
			} else if (getRecord().getMimeType().startsWith("image/")) {
				// Image types take the subtype as the extension ("image/png" becomes "png");
				// unknown types leave it null.
				ext = getRecord().getMimeType().substring(getRecord().getMimeType().indexOf("/") + 1);
			} else if (getRecord().getMimeType().equals("application/msword")) {
				ext = "doc";
			} else if (getRecord().getMimeType().equals("application/x-gzip")) {
				ext = "gz";
			} else if (getRecord().getMimeType().equals("application/pdf")) {
				ext = "pdf";
			} else if (getRecord().getMimeType().equals("application/txt") || getRecord().getMimeType().equals("text/plain")) {
				ext = "txt";
			} else if (getRecord().getMimeType().equals("application/vnd.ms-excel")) {
				ext = "xls";
			} else if (getRecord().getMimeType().equals("application/zip")) {
				ext = "zip";
			}
			
			
			File file = SwingUtil.saveFileDialog(getFrame(), null, "Choose location", getRecord().getName(),
					ext, false);

			if ( file != null ) {
				try {
					// Any failure, whether opening or writing, sets file to null so that the
					// failure dialog below is shown.
					file.createNewFile();
					FileOutputStream ostream = null;
					try {
						ostream = new FileOutputStream(file);
						ostream.write(getRecord().getAttachmentData().getContent());
					} catch ( FileNotFoundException e1 ) {
						// file will not be saved
						file = null;
					} finally {
						if (ostream != null)
							ostream.close();
					}
				} catch (IOException e1 ) {
					// file will not be saved
					file = null;
				}
			}

			if ((file == null) || !file.exists()) {
				getFrame().createModalDialog("The file was not saved");
			}
		} else if ( EDIT_IMAGE_ACTION.equals(event.getActionCommand()) ) {
			// image editing is ignored here
    	} else {
			super.actionPerformed(event);
		}
	}
	

	
	/**
	 * Should be called whenever the attached file changes.
	 *
	 */
	private void fileChanged(File file) {
		// only calculate the hash code if we have a file and not a directory
		String hash = null;
		try {
			hash = SecurityUtil.hashFile(file);
		} catch (IOException e) {
			// A file that cannot be read aborts the whole load, and nothing on the record changes.
			throw new RuntimeException("Can't calculate the hash code of file");
		}

		// check whether such an object has been checked in previously
		SelectQuery query = new SelectQuery(AttachmentInfo.class, ExpressionFactory.matchExp("hash", hash));
		List<?> objectList = getContext().performQuery(query);
		// A stored attachment with the same hash wins; the first match replaces the record, and
		// the setRecord override deletes the current record's unsaved data.
		if (objectList.size() > 0) {
			setRecord((PersistentObjectI) objectList.get(0));
			
		} else {
			AttachmentInfo existingAttachment = null;
			// check if we have the given file in the user interface AttachmentInfo list
			if (getOwnerController() instanceof EditController) {
				@SuppressWarnings("unchecked")
				Attachable attachable = (Attachable) getContext().localObject(((EditController)getOwnerController()).getRecord());
				
				// Also checks attachments that are linked but not yet saved, which the database
				// query cannot see.
				for (AttachmentInfoI attachmentInfo : attachable.getAttachmentInfos())
					if (hash != null && hash.equals(((AttachmentInfo) attachmentInfo).getHash())) {
						existingAttachment = (AttachmentInfo) attachmentInfo;
						break;
					}
			}

			if (existingAttachment != null) {
				IshFrame.createGlobalModalDialog("This file is attached already", "Already attached",
						JOptionPane.INFORMATION_MESSAGE);
				return;					
			}

			getRecord().setHash(hash);

			// the mime type is derived from the file name extension
			String mimeType = MimeTypeUtil.sharedInstance().getContentTypeFor(file.getName());
			if( (mimeType != null) && mimeType.startsWith("image/") ) {
				
				// Only jpeg, png, gif and bmp images are accepted. The dialog uses this frame or
				// else the owner's, and the content is never loaded.
				if( (! mimeType.equals("image/jpeg")) && (! mimeType.equals("image/png")) && (! mimeType.equals("image/gif")) && (! mimeType.equals("image/bmp"))){
					if(getFrame()!=null){
						getFrame().createModalDialog("These image types are currently not supported");
					}else if(getOwnerController().getFrame()!=null){
						getOwnerController().getFrame().createModalDialog("These image types are currently not supported");
					}
					return;
				}
			}
			
			getRecord().getAttachmentData().setContent(file);
			
			if(profilePicOnly) getRecord().setName("Profile picture");
			
			// Over 5242880 bytes only a warning is shown and loading continues. Over 1048576 bytes
			// web visibility is turned off: a 2000000-byte file gets no warning but is hidden from
			// the web.
			if(getRecord().getByteSize()>5242880 ) {
				getOwnerController().getFrame().createModalDialog("Currently files over 5Mb in size are not supported");
			}
			if (getRecord().getByteSize()>1048576) {
				getRecord().setIsWebVisible(false);
				fireEvent(new CustomValueChangeEvent(this, "isWebVisible"));				
			}
		}
		
		// These events also fire after a stored duplicate replaces the record, so the view always
		// reloads content and description.
		fireEvent(new CustomValueChangeEvent(this, "attachmentData.content"));

		fireEvent(new CustomValueChangeEvent(this,DESCRIPTION));
		
		updateTheImagePanel();

		processValidation();
		

		
	}

	public void updateTheImagePanel() {
		
		// PDFs get a fixed preview image; every other type clears the replacement, and the content
		// itself is shown.
		if ((getRecord().getMimeType()!=null)&&getRecord().getMimeType().equals("application/pdf")) {
        	Image image =  ResourcesUtil.imageIcon("/resources/images/pdficonbig.png").getImage();
        	fireEvent(new CustomPropertyChangeEvent(this, "attachmentData.content", "replacement_image", image));            	
        } else {
			fireEvent(new CustomPropertyChangeEvent(this, "attachmentData.content", "replacement_image", null));            
        }

		// For a profile picture that already holds bytes, the name field is set to level 1.
		if(profilePicOnly&&(getRecord()!=null)) if(getRecord().getByteSize()!=null)  {
			if(getRecord().getByteSize()>0) {
				fireEvent(new AccessRightsChangeEvent(this,"name", 1));
			}
		}
		
	}
	

	@Override
	public boolean commitChanges(boolean runAsynchronously, ProgressComponent progressComponent) {
		// A new attachment is added to the owner's record before the inherited commit, so the link
		// is saved along with it.
		if (getRecord().isNewRecord() && getOwnerController() != null && getOwnerController() instanceof EditController) {
			@SuppressWarnings("unchecked")
			Attachable attachable = (Attachable)getContext().localObject(((EditController)getOwnerController()).getRecord());
			attachable.addToAttachmentInfos(getRecord());
			fireEvent(new CustomValueChangeEvent(this, "attachmentInfos"));							
		}
		return super.commitChanges(runAsynchronously, progressComponent);
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		// A new record with no content or empty content fails validation on the name field.
		if (isNewRecord()) {
			if ((getRecord() == null
				|| getRecord().getAttachmentData() == null
				|| getRecord().getAttachmentData().getContent() == null
				|| getRecord().getAttachmentData().getContent().length == 0)) {
				result.addFailure(ValidationFailure.validationFailure(this, "name", "Please select a file."));
			} else if (getRecord().getByteSize() != null) {
				if (getRecord().getByteSize().intValue() > Integer.MAX_VALUE)
					result.addFailure(ValidationFailure.validationFailure(this, "name", "File too big"));
			}
		}

		getFrame().repaint();
		return result;
	}

	@Override
	public Object getValueForKey(String key) {
		// A synthetic property built on request: for example "image/png, 200 kb, 800x600" for a
		// 204800-byte 800x600 PNG. It returns null when there is no record.
		if (DESCRIPTION.equals(key)) {
			String description = null;
			
			if(getRecord()!=null) {
			description = getRecord().getMimeType()==null?"Format not recognised":getRecord().getMimeType();
			if (getRecord().getByteSize() != null)
				description += ", " + getByteSizeString(getRecord().getByteSize());
			if (this.isImage())
				description += ", " + getRecord().getPixelWidth() + "x" + getRecord().getPixelHeight();
			}
			return description;		
		}
		return super.getValueForKey(key);
	}
	
	/**
	 * Integer division truncates, so 1536 bytes gives "1 kb" and 1048575 bytes gives "1023 kb".
	 */
	public String getByteSizeString(long byteSize) {
		int divisor = 1;
		String suffix = " b";

		if (byteSize < 1024) {
			divisor = 1;
			suffix = " b";
		} else if (byteSize < 1024*1024) {
			divisor = 1024;
			suffix = " kb";
		} else if (byteSize < 1024*1024*1024) {
			divisor = 1024*1024;
			suffix = " Mb";
		} else {
			divisor = 1024*1024*1024;
			suffix = " Gb";
		}
		return byteSize/divisor + suffix;
	}
	
	public void setProfilePicOnly(boolean profilePicOnly) {
		this.profilePicOnly = profilePicOnly;
		// The image panel is refreshed right away, so the name field's rights reflect the new
		// flag.
		updateTheImagePanel();
	}
	
	public boolean getProfilePicOnly() {
		return profilePicOnly;
	}
	
	@Override
	public void setRecord(PersistentObjectI record) {
		
		// If we are discarding this attachmentInfo because we've found a duplicate 
		// we should delete its new attachmentData - 
		// This avoids the creation of a chain of orphaned attachmentData 
		// objects.
		if (getRecord() != null && getRecord().getAttachmentData() != null &&
				getRecord().getAttachmentData().isNewRecord() ) {
			getContext().deleteObject(getRecord().getAttachmentData());
		}			
	
		// The unsaved data is deleted before the inherited setter replaces the record, while
		// getRecord still returns the old one.
		super.setRecord(record);
	} 
}
