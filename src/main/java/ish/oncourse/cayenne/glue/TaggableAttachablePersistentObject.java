/*
 * Gives entities that extend the taggable base the same AttachmentInfo handling as the plain
 * attachable base. Infos are held through per-entity join objects that subclasses store through
 * the abstract relation accessors. Adding creates a join object in this object's context, reading
 * maps the join objects back to their infos, and removing drops the join objects that hold the
 * identical info. Key-value calls for attachmentInfos are handled here, while getValueForKey
 * passes every other key on to the tag handling in TaggablePersistentObject.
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
 * Abstract base class for those entities that could be attached and tagged simultaneously.
 *
 */
public abstract class TaggableAttachablePersistentObject extends
        TaggablePersistentObject implements Attachable {

    public static final String ATTACHMENT_INFOS_PROPERTY = "attachmentInfos";

    private static final Logger logger = Logger.getLogger(TaggableAttachablePersistentObject.class);

    private static final long serialVersionUID = 1356473091530391801L;

    /**
     * Attaches info object to  current object.
     * 
     * @param info
     */
    public void addToAttachmentInfos(AttachmentInfo info) {
        // The join object is created in this object's context, so an info from another context is
        // rejected with a RuntimeException.
        if (getObjectContext() != info.getObjectContext()) {
            throw new RuntimeException("the contexts are not matching");
        }

        // The duplicate check works on a new list rebuilt from the join objects on each call, so
        // an info already attached is skipped.
        if (!getAttachmentInfos().contains(info)) {
            // the relation entity is looked up by name: <EntityName>AttachmentRelation
            ObjEntity objEntity = getObjectContext().getEntityResolver().getObjEntity(getObjEntity().getName() + "AttachmentRelation");
            // The join entity name is this entity's name plus AttachmentRelation, for example
            // CourseAttachmentRelation for Course, and the object is created through the context
            // so it is registered there.
            AttachmentRelation relation = (AttachmentRelation) getObjectContext().newObject(objEntity.getJavaClass());

            // each AttachmentRelation has methods for setting one specific entity
            // so we have to provide abstract method for each Attachable entity

            relation.setAttachmentInfo(info);
            addToAttachmentRelations(relation);
        }
    }

    /**
     * The cast means only AttachmentInfo instances are accepted; any other AttachmentInfoI
     * implementation throws a ClassCastException.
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
    @Override
    public Long getId() {
        // A new record has no primary key to read, so null stands for "not yet saved".
        if (isNewRecord()) {
            return null;
        }
        return DataObjectUtils.longPKForObject(this);
    }


    @Override
    public Object getValueForKey(final String key) {
        // Any other key reaches TaggablePersistentObject, which answers tag_prop and
        // taggingRelations before going further up.
        if ("attachmentInfos".equals(key)) {
            return getAttachmentInfos();
        } else {
            return super.getValueForKey(key);
        }
    }

    public void removeFromAttachmentInfos(AttachmentInfo info) {

        if (info != null) {
            for (AttachmentRelation relation : getAttachmentRelations()) {
                // Identity comparison means an equal but distinct info instance is not removed.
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
