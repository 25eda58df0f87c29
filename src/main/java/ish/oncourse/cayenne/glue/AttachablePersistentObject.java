/*
 * Links entities many-to-many to AttachmentInfo records through per-entity join objects, which
 * subclasses store through the abstract relation accessors. Adding creates a join object in this
 * object's context and hands it to the subclass. Reading maps the join objects back to their
 * infos, and removing drops each join object that holds the same info. The key-value methods send
 * the attachmentInfos key to these operations.
 */
package ish.oncourse.cayenne.glue;

import ish.oncourse.cayenne.Attachable;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.AttachmentInfoI;
import ish.oncourse.cayenne.AttachmentRelation;

import java.util.ArrayList;
import java.util.List;

import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.map.ObjEntity;
import org.apache.log4j.Logger;

/**
 * Glue for those attachable entities with many to many relationship to attachment info.
 *
 */
public abstract class AttachablePersistentObject extends PersistentObject
		implements Attachable {

    public static final String ATTACHMENT_INFOS_PROPERTY = "attachmentInfos";

	private static final Logger logger = Logger.getLogger(AttachablePersistentObject.class);

    private static final long serialVersionUID = -1333782489944651296L;

	/**
     * Attaches info object to  current object.
     * 
     * @param info
     */
	public void addToAttachmentInfos(AttachmentInfo info) {
        // The info must belong to this object's ObjectContext, because the join object is created
        // in that context; if it does not, a RuntimeException is thrown.
        if (getObjectContext() != info.getObjectContext()) {
            throw new RuntimeException("the contexts are not matching");
        }

		// Adding an info that is already attached does nothing, so no duplicate join objects are
		// made; the check scans a list freshly built from the join objects.
		if (!getAttachmentInfos().contains(info)) {
            // the relation entity is looked up by name: <EntityName>AttachmentRelation
			ObjEntity objEntity = getObjectContext().getEntityResolver().getObjEntity(getObjEntity().getName() + "AttachmentRelation");
			// For an entity named Course, the join entity looked up is CourseAttachmentRelation,
			// and its Java class is instantiated through the context so the new object is
			// registered there.
			AttachmentRelation relation = (AttachmentRelation) getObjectContext().newObject(objEntity.getJavaClass());

            // each AttachmentRelation has methods for setting one specific entity
            // so we have to provide abstract method for each Attachable entity

	        relation.setAttachmentInfo(info);
            addToAttachmentRelations(relation);
		}
	}

    /**
     * This overload casts to AttachmentInfo, so any other AttachmentInfoI implementation fails
     * with a ClassCastException.
     */
    public void addToAttachmentInfos(AttachmentInfoI info) {
        addToAttachmentInfos((AttachmentInfo) info);
    }

    public abstract void addToAttachmentRelations(AttachmentRelation relation);

    @Override
	public void addValueForKey(final String key, final Object value)
	{
		if ("attachmentInfos".equals(key))
		{
			addToAttachmentInfos((AttachmentInfo) value);
		}
	}
    /**
     * @return attachment infos of this object
     */
    public List<AttachmentInfo> getAttachmentInfos() {
        List<AttachmentInfo> list = new ArrayList<AttachmentInfo>();
        for (AttachmentRelation relation : getAttachmentRelations()) {
            list.add(relation.getAttachmentInfo());
        }

        return list;
    }

    public abstract List<? extends AttachmentRelation> getAttachmentRelations();


	/**
     * @return the id
     */
	public Long getId() {
		// An unsaved record has no primary key yet, so null is returned instead of asking
		// DataObjectUtils for one.
		if (isNewRecord()) {
			return null;
        }
		return DataObjectUtils.longPKForObject(this);
	}


	@Override
	public Object getValueForKey(final String key) {
		if ("attachmentInfos".equals(key)) {
			return getAttachmentInfos();
        } else {
            return super.getValueForKey(key);
        }
	}

    public void removeFromAttachmentInfos(AttachmentInfo info) {

        if (info != null) {
            for (AttachmentRelation relation : getAttachmentRelations()) {
                // Matching is by identity, so only this exact info instance counts; a null info
                // removes nothing.
                if (relation.getAttachmentInfo() == info) {
                    removeFromAttachmentRelations(relation);
                }
            }
        }
    }

    public void removeFromAttachmentInfos(AttachmentInfoI info) {
        removeFromAttachmentInfos((AttachmentInfo) info);
    }

    public abstract void removeFromAttachmentRelations(AttachmentRelation relation);

    @Override
	public void removeValueForKey(final String key, final Object value) {
		if ("attachmentInfos".equals(key)) {
			removeFromAttachmentInfos((AttachmentInfo) value);
        }
	}
}
