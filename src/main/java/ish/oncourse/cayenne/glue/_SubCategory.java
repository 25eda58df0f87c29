/*
 * Abstract persistent entity with six scalar fields, a to-one link to a Category and a to-many
 * list of Courses. Each accessor calls the object context's prepareForAccess before touching a
 * field, whenever a context is attached. Each scalar setter then reports the old and new value
 * through propertyChanged. String-keyed methods map property names onto these typed accessors,
 * skipping sets that would not change the value and adds that would duplicate an entry.
 * validateForSave enforces length limits on detail and name before deferring to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Category;
import ish.oncourse.cayenne.Course;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _SubCategory extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DETAIL_PROPERTY = "detail";
    public static final String IS_SHOWN_ON_WEB_PROPERTY = "isShownOnWeb";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String CATEGORY_PROPERTY = "category";
    public static final String COURSES_PROPERTY = "courses";
	
    /**
     * Attribute accessors pass false to prepareForAccess, while the category and courses accessors
     * pass true; with no context the field is read directly.
     */
    public Date getCreatedOn() {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "createdOn", false);
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "createdOn", false);
        // The previous value is captured before assignment so the context receives both old and
        // new values.
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
    	if (objectContext != null)
			objectContext.propertyChanged(this, "createdOn", oldCreatedOn, createdOn);
    }

    public String getDetail() {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "detail", false);
        return detail;
    }

    public void setDetail(String detail) {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "detail", false);
        String oldDetail = this.detail;
        this.detail = detail;
    	if (objectContext != null)
			objectContext.propertyChanged(this, "detail", oldDetail, detail);
    }

    public Boolean getIsShownOnWeb() {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "isShownOnWeb", false);
        return isShownOnWeb;
    }

    public void setIsShownOnWeb(Boolean isShownOnWeb) {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "isShownOnWeb", false);
        Boolean oldIsShownOnWeb = this.isShownOnWeb;
        this.isShownOnWeb = isShownOnWeb;
    	if (objectContext != null)
			objectContext.propertyChanged(this, "isShownOnWeb", oldIsShownOnWeb, isShownOnWeb);
    }

    public Date getModifiedOn() {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "modifiedOn", false);
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "modifiedOn", false);
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
    	if (objectContext != null)
			objectContext.propertyChanged(this, "modifiedOn", oldModifiedOn, modifiedOn);
    }

    public String getName() {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "name", false);
        return name;
    }

    public void setName(String name) {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "name", false);
        String oldName = this.name;
        this.name = name;
    	if (objectContext != null)
			objectContext.propertyChanged(this, "name", oldName, name);
    }

    public Long getWillowId() {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "willowId", false);
        return willowId;
    }

    public void setWillowId(Long willowId) {
    if(objectContext != null)
    	objectContext.prepareForAccess(this, "willowId", false);
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
    	if (objectContext != null)
			objectContext.propertyChanged(this, "willowId", oldWillowId, willowId);
    }

	/**
	 * Reads through the ValueHolder rather than a plain field, after the context has prepared the
	 * relationship.
	 */
	public Category getCategory() {
        if (objectContext != null)
			objectContext.prepareForAccess(this, "category", true);
		return (Category) category.getValue();
	}
	
	/**
	 * A non-null category is first replaced by its counterpart in this object's own context, so
	 * the holder never stores an object registered in another context; null is stored as is.
	 */
	public void setCategory(Category category) {
		if (category != null)
			category = ((Category)getObjectContext().localObject(category.getObjectId(), null));
		
		if (objectContext != null)
			objectContext.prepareForAccess(this, "category", true);
			
		this.category.setValue(category);
	}
	
	

	/**
	 * Returns an unmodifiable snapshot copy, so callers cannot change the relationship through it
	 * and later changes do not show up in the returned list; use addToCourses or removeFromCourses
	 * instead.
	 */
	public List<Course> getCourses() {
		if (objectContext != null)
			objectContext.prepareForAccess(this, "courses", true);
	    return Collections.unmodifiableList(new ArrayList<Course>(courses));
	}

	// Adds a Course to the Courses collection, first localising it
	// into this object's context when there is one.
	public void addToCourses(Course course) {
		if (objectContext != null) {
			if (course != null)
				course = ((Course)
							objectContext.localObject(course.getObjectId(), null));
			objectContext.prepareForAccess(this, "courses", true);
		}
		courses.add(course);
	}

	/**
	 * Unlike addToCourses, the argument is not localised; removal relies on List.remove, which
	 * matches the first element equal to the given course.
	 */
	public void removeFromCourses(Course course) {
		if (objectContext != null)
			objectContext.prepareForAccess(this, "courses", true);
		courses.remove(course);
	}
   
    /**
     * Returns the ordered, unmodifiable key set built in the static block below.
     */
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }
    
    /**
     * For the to-many key "courses" this gives the element type Course, not List; unknown keys
     * fall back to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("createdOn".equals(key))
            return Date.class;
        else if ("detail".equals(key))
            return String.class;
        else if ("isShownOnWeb".equals(key))
            return Boolean.class;
        else if ("modifiedOn".equals(key))
            return Date.class;
        else if ("name".equals(key))
            return String.class;
        else if ("willowId".equals(key))
            return Long.class;
        else if ("category".equals(key))
            return Category.class;
        else if ("courses".equals(key))
            return Course.class;
        else
          	return PersistentObject.getDataTypeForKey(key);
    }
    
    /**
     * A null key is silently ignored.
     */
    public void setValueForKey(String key, Object value) {
	    if (key == null)
			return;
				
		/*Ensure that the value is actually changing;
		skip the update when it is not.*/
		if (value != null && getValueForKey(key) != null)
		{
			// BigDecimal uses compareTo, so scale is ignored: storing 1.00 over an existing 1.0
			// returns early with no change. Boolean, Long and Category values are not compared
			// here, so they are always passed to their setter.
			if (value instanceof BigDecimal)
			{
				if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0)
					return;
			}
			else if (value instanceof Integer)
			{
				if ((((Integer) value)).compareTo((Integer) getValueForKey(key)) == 0)
					return;
			}
			else if (value instanceof String)
			{
				if (((String) value).equals(getValueForKey(key)))
					return;
			}
			else if (value instanceof Date)
			{
				if (((Date) value).compareTo((Date) getValueForKey(key)) == 0)
					return;
			}
			
		}
		else if (value == null && getValueForKey(key) == null)
		{
			return;
		}
	
        if ("createdOn".equals(key))
        {
            setCreatedOn((Date)value);
        }
        else if ("detail".equals(key))
        {
            setDetail((String)value);
        }
        else if ("isShownOnWeb".equals(key))
        {
            setIsShownOnWeb((Boolean)value);
        }
        else if ("modifiedOn".equals(key))
        {
            setModifiedOn((Date)value);
        }
        else if ("name".equals(key))
        {
            setName((String)value);
        }
        else if ("willowId".equals(key))
        {
            setWillowId((Long)value);
        }
        else if ("category".equals(key))
        {
            // The key "courses" has no branch here and is passed to the superclass, since that
            // collection is changed through addValueForKey and removeValueForKey.
            setCategory((Category)value);
        }
        else
        {
            super.setValueForKey(key, value);
        } 
    }
    
    /**
     * Each branch goes through the public getter, so reads by key also trigger prepareForAccess;
     * unmatched keys are delegated to the superclass.
     */
    public Object getValueForKey(String key) {
        if ("createdOn".equals(key))
        {
            return getCreatedOn();
        }
        else if ("detail".equals(key))
        {
            return getDetail();
        }
        else if ("isShownOnWeb".equals(key))
        {
            return getIsShownOnWeb();
        }
        else if ("modifiedOn".equals(key))
        {
            return getModifiedOn();
        }
        else if ("name".equals(key))
        {
            return getName();
        }
        else if ("willowId".equals(key))
        {
            return getWillowId();
        }
        else if ("category".equals(key))
        {
            return getCategory();
        }
        else if ("courses".equals(key))
        {
            return getCourses();
        }
        return super.getValueForKey(key);
    }
    
    @SuppressWarnings("unchecked")
	public void addValueForKey(String key, Object value) {
    	if (key == null)
    		return;
 
		/*Skip the add when the value is already in the collection.*/
		List values = (List) getValueForKey(key);
		if (values != null)
		{
			int i;
			// Linear scan using equals: adding a course already in the list returns before
			// addToCourses, so the collection never gains a duplicate through this method.
			for (i=0; i < values.size(); i++)
			{
				if (values.get(i).equals(value))
				{
					return;
				}
			}
		}

        if ("courses".equals(key))
        {
            
            addToCourses((Course)value);
         }
        else
        {
    	    super.addValueForKey(key, value);    	
        }          
    }
    
    /**
     * No presence check is made before removal, and removing an absent course leaves the list
     * unchanged.
     */
    public void removeValueForKey(String key, Object value) {
    	if (key == null)
    		return;
    
        if ("courses".equals(key))
        {
           removeFromCourses((Course)value);
        }
        else
        {
    	    super.removeValueForKey(key, value);
    	} 
    }
    
    /**
     * Both checks run independently, so a 501-character name and a 32001-character detail add two
     * failures before the superclass validation runs.
     */
    public void validateForSave(ValidationResult result) {
        if (getDetail() != null && getDetail().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, "detail", "The maximum width for this field is 32000."));
        }
        if (getName() != null && getName().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, "name", "The maximum width for this field is 500."));
        }
        
    	super.validateForSave(result);
    }

    /**
     * Built once at class load; the LinkedHashSet keeps the declaration order of the keys, and the
     * unmodifiable wrapper stops callers from editing it.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> ks = new LinkedHashSet<String>();
        ks.add(CREATED_ON_PROPERTY);
        ks.add(DETAIL_PROPERTY);
        ks.add(IS_SHOWN_ON_WEB_PROPERTY);
        ks.add(MODIFIED_ON_PROPERTY);
        ks.add(NAME_PROPERTY);
        ks.add(WILLOW_ID_PROPERTY);
        ks.add(CATEGORY_PROPERTY);
        ks.add(COURSES_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(ks);
    }

    private Date createdOn;
    private String detail;
    private Boolean isShownOnWeb;
    private Date modifiedOn;
    private String name;
    private Long willowId;
	/**
	 * Holds the related Category; getCategory and setCategory go through getValue and setValue
	 * rather than a direct reference.
	 */
	private ValueHolder category;
	/**
	 * Backing list for the courses relationship; it is read and changed only via
	 * prepareForAccess-guarded methods.
	 */
	private List<Course> courses;
}
