package ish.oncourse.util.xmlimport;

import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.AvetmissStudentDisabilityType;
import ish.oncourse.cayenne.AvetmissStudentEnglishProficiency;
import ish.oncourse.cayenne.AvetmissStudentIndigenousStatus;
import ish.oncourse.cayenne.AvetmissStudentLabourStatus;
import ish.oncourse.cayenne.AvetmissStudentPriorEducation;
import ish.oncourse.cayenne.AvetmissStudentSchoolLevel;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassFundingSource;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Language;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.EnumUtil;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.ObjectId;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.ObjectIdQuery;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationException;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The custom SAX handler used to build a complete, parsed version of the
 * parsed input xml data.
 */
final class ImportXMLHandler extends DefaultHandler implements ContentHandler
{
	private static final Logger logger = Logger.getLogger(ImportXMLHandler.class);

	protected int expectedTotalCount = 0;
	protected int expectedStudentCount = 0;
	protected int expectedRoomCount = 0;
	protected int expectedTutorCount = 0;
	protected int expectedCourseCount = 0;
	protected int expectedClassCount = 0;
	protected int expectedEnrolmentCount = 0;
	protected int expectedSiteCount = 0;
	
	// The current Cayenne DB table Data object and related properties.
	private CayenneContext context = null;
	private BufferedWriter logFileOut = null;
	private String currentElementName = null;
	private String localID = null;
	private int objectsInContextCount = 0;

	// Data object tracker counters.
	private int totalCurrentCount = 0;
	private int studentRecordCount = 0;
	private int siteRecordCount = 0;
	private int tutorRecordCount = 0;
	private int courseRecordCount = 0;
	private int classRecordCount = 0;
	private int roomRecordCount = 0;
	private int enrolmentRecordCount = 0;
	
	// Record of current parent objects.
	private Site site;
	private Course course;
	private CourseClass courseClass;

	// The stack used to maintain nested records in the parsed structures.
	private Stack<PersistentObject> currentRecordStack = new Stack<PersistentObject>();

	// Predefined simple date format.
	private static final SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd");

	// regular expression string to check if a valud string contains digital characters only
	private static final String DIGITAL_REGEX = "\\d*";
	// progress frame
	private ProgressComponent progressFrame;
	// hash map for relationships
	private HashMap<String, ObjectId> roomMap;
	private HashMap<String, Object> studentMap;
	private HashMap<String, ObjectId> tutorMap;
	// additional hashmap for room relationships to sites, since sites are saved first
	// and rooms are only irrelevant without the relations to the site
	private HashMap<PersistentObject, String> roomContextMap = new HashMap<PersistentObject, String>();
	
	// this variables are for time calculation;
	private static Date timeMarker = new Date();
	private static int previousObjectsInContext = 0;
	
	// the following three maps are needed for quickly linking the entities to the records
	// from the db for countries, student languages and contact mailing lists
	// mappings: country-saccCode->country object, abs language code->language object,
	// tag-name->Tag object (for mailing lists)
	private Map<Integer, Country> countries = new Hashtable<Integer, Country>();
	private Map<String, Language> languages = new Hashtable<String, Language>();
	private Map<String, Tag> mailingLists = new Hashtable<String, Tag>();
	private Tax defaultGSTTax;
	private Tax defaultNonGSTTax;
	// The students to be enrolled into the current class.
	private Map<String, Object> enrolledStudents = null;
	/** Temporary holding for the characters method data. */
	private StringBuffer charactersBuffer = null;
	// we need this to display a message in the end of the import. when this is set to true,
	// the author can examine the errors log file
	private boolean hasErrors = false;
	
	/**
	 * Receive notification of the beginning of a document.
	 */
	public final void startDocument()
	{
		logger.info("XML import started");

		// create a dedicated context
		this.context = ContextManager.getNewDedicatedContext();

		
		progressFrame = ProgressComponent.createProgressFrame(false);
		progressFrame.display();
		
		// ////////////////////////////////////////////////////////////////////
		// Populate relationship tables
		SelectQuery query = new SelectQuery(Country.class);
		// Countries are keyed by SACC code and languages by ABS code, so student fields match them
		// without a query per record.
		List l = context.performQuery(query);
		for (int i = 0; i < l.size(); i++)
		{
			Country country = (Country) l.get(i);
			countries.put(country.getSaccCode(), country);
		}

		query = new SelectQuery(Language.class);
		l = context.performQuery(query);
		for (int i = 0; i < l.size(); i++)
		{
			Language language = (Language) l.get(i);
			languages.put(language.getAbsCode(), language);
		}
		
		defaultGSTTax = Tax.getDefaultTax(context);
		// The first tax not flagged as GST becomes the default for classes whose GST field is not
		// "true". The loop stops once one is found.
		for (Iterator iterator = Tax.getTaxes().values().iterator(); iterator
		.hasNext()
		&& defaultNonGSTTax == null;)
		{
			Tax tax = (Tax) iterator.next();
			if (tax.getIsGSTTaxType() == false)
			{
				defaultNonGSTTax = tax;
			}
		}

		// /////////////////////////////////////////////////////////////////////
	}

	/**
	 * Receive notification of the end of a document.
	 * 
	 */
	public final void endDocument()
	{
		// Counters rise at each start tag, so these totals count records seen, including ones
		// later rolled back or deleted.
		logger.warn("XML import finished");
		logger.warn("Imported succesfully " + studentRecordCount + " students out of " + expectedStudentCount);
		logger.warn("Imported succesfully " + tutorRecordCount + " tutors out of " + expectedTutorCount);
		logger.warn("Imported succesfully " + siteRecordCount + " sites out of " + expectedSiteCount);
		logger.warn("Imported succesfully " + roomRecordCount + " rooms out of " + expectedRoomCount);
		logger.warn("Imported succesfully " + courseRecordCount + " courses out of " + expectedCourseCount);
		logger.warn("Imported succesfully " + classRecordCount + " classes out of " + expectedClassCount);
		logger.warn("Imported succesfully " + enrolmentRecordCount + " enrolments out of " + expectedEnrolmentCount);
		this.progressFrame.dispose();
	}

	/**
	 * Receive notification of the start of an element.
	 */
	public final void startElement(String uri, String localName,
			String elementName, Attributes attributes)
	{
		this.currentElementName = elementName;

		// Check for a null element.
		if (elementName == null)
		{
			return;
		}
		// Potentially start of "field" (text between element tags), check for
		// a new tag that may need to start an object and possibly create it.

		charactersBuffer = new StringBuffer();

		// These are record and list tags; every other tag is a field of the record on top of the
		// stack. Student and tutor list wrappers are not counted towards progress, while other
		// list wrappers are.
		if ("contact".equals(elementName) || "student".equals(elementName)
				|| "tutor".equals(elementName) || "class".equals(elementName)
				|| "course".equals(elementName) || "enrolment".equals(elementName)
				|| "room".equals(elementName) || "session".equals(elementName)
				|| "site".equals(elementName) || "courseList".equals(elementName)
				|| "siteList".equals(elementName) || "studentList".equals(elementName)
				|| "tutorList".equals(elementName) || "mailingList".equals(elementName))
		{
			// Increment counter.
			if (!"studentList".equals(elementName)  
					&& !"tutorList".equals(elementName))
				this.totalCurrentCount++;

			// Set as value to pass back with next element value.
			if (attributes != null)
			{
				// The id is held until the record's end tag resets it. It keys the student, tutor
				// and room maps and becomes a mailing list's name. A nested record with its own id
				// replaces it.
				if (attributes.getValue("id") != null) {
					this.localID = attributes.getValue("id");
				}
			}
			
			if("student".equals(elementName)
					|| "tutor".equals(elementName)
					|| "class".equals(elementName)
					|| "room".equals(elementName))
			{	
				Date d = new Date();
				// Progress text is refreshed at most once a second. The rate is the number of
				// objects added since the last refresh; for example, counts of 1450 and then 1600
				// give "(150 per second)". Both the marker and the last count are static, so they
				// carry over between handlers in one JVM.
				if(d.getTime() - timeMarker.getTime() > 1000)
				{
					String timeStamp = "(" + (objectsInContextCount - previousObjectsInContext) +
					" per second)";
					timeMarker = new Date();
					previousObjectsInContext = objectsInContextCount;
					
					if("tutor".equals(elementName))
					{
						// Percent of expected records seen so far; for example, 250 of 1000 gives
						// 25.
						this.progressFrame.setProgress(
								((this.totalCurrentCount) * 100) / expectedTotalCount, 
								"Importing tutor " + this.tutorRecordCount + " " + timeStamp);
					}else
					if("student".equals(elementName))
					{
						this.progressFrame.setProgress(
								((this.totalCurrentCount) * 100) / expectedTotalCount, 
								"Importing student " + this.studentRecordCount + " " + timeStamp);
					}
					else
					if("class".equals(elementName))
					{
						this.progressFrame.setProgress(
								((this.totalCurrentCount) * 100) / expectedTotalCount, 
								"Importing class " + this.classRecordCount + " " + timeStamp);
					}
				}
			}
			
			if (logger.isDebugEnabled())
			{
				logger.debug("Importing " + elementName + " " + this.objectsInContextCount + 
						" recordCount: "+ expectedTotalCount);
			}

		}
		
		// mailing list
		if("mailingList".equals(elementName))
		{
			// this record doesn't involve transaction with database, but we are going to count it for the optimization reasons
			this.objectsInContextCount++;
			
			SelectQuery query = new SelectQuery(Tag.class,
					ExpressionFactory.matchExp("specialType",
							Tag.NODE_MAILING_LISTS_TAGGROUP));
			List tags = this.context.performQuery(query);

			// The new list hangs under the first mailing-list group tag found. Without one, the
			// whole import stops with this exception.
			if (tags.size() == 0)
			{
				throw new IllegalStateException(
						"there is no mailing list defined in the system");
			}

			// everything is ok, insert the new mailing list
			Tag tag = ((org.apache.cayenne.CayenneContext)this.context).newObject(Tag.class);
			tag.setName(this.localID);
			tag.setIsVocabulary(false);
			tag.setIsWebVisible(false);
			tag.setNodeType(Tag.NODE_TYPE_TAG);
			tag.setParentTag((Tag) tags.get(0));
			
			this.currentRecordStack.push(tag);
		}
		
		
		if ("contact".equals(elementName))
		{
			Contact contact = ((org.apache.cayenne.CayenneContext)this.context)
					.newObject(Contact.class);
			// Push onto record stack up to the parent Data object if
			// necessary.
			this.currentRecordStack.push(contact);
		}
		
		// Add new contact with new tutor, either they exist already or not.
		if ("tutor".equals(elementName))
		{
			this.objectsInContextCount++;
			this.tutorRecordCount++;
			
			// A student or tutor element either stands alone, in which case the stack is empty and
			// a new contact is made, or sits directly inside a contact element, whose contact is
			// reused. The contact on the stack is then replaced by its tutor, so the following
			// fields go to the tutor. Names the tutor lacks are redirected to its contact.
			Contact contact = this.getContactForStudentOrTutor();

			// Create new Tutor and get from contact.
			contact.setIsTutor(true);

			// One extra pop for the new contact just saved.
			this.currentRecordStack.pop();
			// Push new tutor onto stack.
			this.currentRecordStack.push(contact.getTutor());
		}
		
		// Add new contact with new student, either they exist already or not.
		if ("student".equals(elementName))
		{
			this.objectsInContextCount++;
			this.studentRecordCount++;

			Contact contact = this.getContactForStudentOrTutor();

			// Create new Student and get from contact.
			contact.setIsStudent(true);

			// One extra pop for the new contact just saved.
			this.currentRecordStack.pop();
			// Push new student onto stack.
			this.currentRecordStack.push(contact.getStudent());
		}
		
		// Add new class.
		if ("class".equals(elementName))
		{
			this.objectsInContextCount++;
			this.classRecordCount++;
			
			// A class is created only once a course element has opened. The course field is never
			// cleared, so a class attaches to the latest course. enrolledStudents starts empty for
			// each class and is cleared at its end tag.
			if (this.course != null)
			{
				this.courseClass = ((org.apache.cayenne.CayenneContext)this.context)
						.newObject(CourseClass.class);
				this.courseClass.setCourse(this.course);
				this.courseClass.setMinimumPlaces(1);
				this.courseClass.setMaximumPlaces(1);
				
				// Push it onto the stack.
				this.currentRecordStack.push(this.courseClass);
				
				// create empty enrolledStudents array
				enrolledStudents = new HashMap<String, Object>();
			}
		}
		
		// Add new course.
		if ("course".equals(elementName))
		{
			this.objectsInContextCount++;
			this.courseRecordCount++;
			
			// Add a course to the root as it's new.
			this.course = ((org.apache.cayenne.CayenneContext)this.context)
					.newObject(Course.class);
			// Push it onto the stack.
			this.currentRecordStack.push(this.course);
		}

		// Add new room.
		if ("room".equals(elementName))
		{
			this.objectsInContextCount++;
			this.roomRecordCount++;
			
			// Likewise, a room attaches to the latest site seen.
			if (this.site != null)
			{
				// Create the room for the current site.
				Room room = ((org.apache.cayenne.CayenneContext)this.context)
						.newObject(Room.class);
				room.setSite(this.site);
				
				// Push it onto the stack.
				this.currentRecordStack.push(room);
			}
		}
		
		// Add new site.
		if ("site".equals(elementName))
		{
			this.objectsInContextCount++;
			this.siteRecordCount++;
			
			// Add a site to the root as it's new.
			this.site = ((org.apache.cayenne.CayenneContext)this.context)
					.newObject(Site.class);
			
			// Make available on the stack.
			this.currentRecordStack.push(this.site);
		}
		
		// we are increment enr counter here
		if("enrolment".equals(elementName))
		{
			this.enrolmentRecordCount++;
		}

		if (!currentRecordStack.isEmpty())
		{
			currentRecordStack.peek();
		}
	}

	/**
	 * Gets the Contact to be used for student or tutor creation.
	 * Either creates a new one or uses the last one created.
	 * @see ImportXMLHandler.startElement
	 * @return the contact on top of the record stack
	 */
	private Contact getContactForStudentOrTutor() 
	{
		Contact contact;

		if (this.currentRecordStack.isEmpty())
		{
			// Create a new contact.
			contact = ((org.apache.cayenne.CayenneContext)this.context)
					.newObject(Contact.class);
			// Push onto record stack up to the parent Data object if
			// necessary.
			this.currentRecordStack.push(contact);
		}
		else
		{
			// Anything other than a Contact on top of the stack fails this cast, so a student or
			// tutor nested in any other record throws ClassCastException.
			contact = (Contact) this.currentRecordStack.peek();
		}

		return contact;
	}

	/**
	 * Receive notification of the end of an element.
	 */
	public final void endElement(String uri, String localName, String qName)
	{
		// If end of record, then write to data store.
		if ("contact".equals(qName) || "student".equals(qName)
				|| "tutor".equals(qName) || "class".equals(qName)
				|| "course".equals(qName) || "enrolment".equals(qName)
				|| "room".equals(qName) || "session".equals(qName)
				|| "site".equals(qName) || "courseList".equals(qName)
				|| "siteList".equals(qName) || "studentList".equals(qName)
				|| "tutorList".equals(qName) || "mailingList".equals(qName))
		{
			this.currentElementName = null;

			if (!this.currentRecordStack.isEmpty())
			{
				// Each block below checks both the object type and the tag name. A record that was
				// never pushed, such as a class with no course, leaves the stack alone unless the
				// top is of the same type.
				PersistentObject record = this.currentRecordStack.peek();	
				
				logger.debug("Current record is " + record.toString());
				
				// pop mailing list records - we need them in the map
				if(record instanceof Tag && "mailingList".equals(qName))
				{
					try
					{
						// The commit throws before the put, so a list that fails never enters
						// mailingLists. Later mailingListId values naming it are then skipped
						// without a log entry.
						this.commitAndCreateNewContextWhenObjectsInContextExceed(1000);
						mailingLists.put(((Tag)record).getName(), (Tag)record);
					}
					catch (ValidationException e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getValidationResult().toString() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					catch (Exception e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getMessage() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					
					// reset local id
					this.localID = null;
					
					this.currentRecordStack.pop();
				}
				
				
				// pop these records - we need they ids in hash map
				if(record instanceof Tutor && "tutor".equals(qName))
				{
					// A failed commit rolls back every uncommitted change in the context, not only
					// this tutor. The put is also skipped, so classes that name this tutor id
					// later log it as not found.
					try
					{
						this.commitAndCreateNewContextWhenObjectsInContextExceed(1000);
						// tutorMap holds the ObjectId, which is permanent only after the commit
						// above. Classes reload tutors through it, so tutors must come before the
						// classes that name them.
						this.tutorMap.put(this.localID, record.getObjectId());
					}
					catch (ValidationException e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getValidationResult().toString() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					catch (Exception e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getMessage() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					
					// reset local id
					this.localID = null;
					
					this.currentRecordStack.pop();
				}
				if(record instanceof Student && "student".equals(qName))
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Local ID: " + this.localID); //$NON-NLS-1$
						logger.debug("Firstname" + ((Student)record).getContact().getFirstName()); //$NON-NLS-1$
						logger.debug("Lastname" + ((Student)record).getContact().getLastName()); //$NON-NLS-1$
					}
					
					try
					{
						this.commitAndCreateNewContextWhenObjectsInContextExceed(1000);
						// studentMap keeps the raw primary key value rather than the ObjectId,
						// because the class end tag matches students with an "id" IN query over
						// these values.
						this.studentMap.put(this.localID, getIdFromObjectId(record.getObjectId()));
					}
					catch (ValidationException e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors. (" + e.getValidationResult().toString() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					catch (Exception e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getMessage() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					
					// reset local id
					this.localID = null;
					
					this.currentRecordStack.pop();
				}
				if(record instanceof Site && "site".equals(qName))
				{
					try
					{
						// A site commits at once with no threshold. Its rooms, still uncommitted
						// and linked only to the site, are saved in the same commit.
						this.context.commitChanges();
						
						// populate rooms hashmap
						for(Room room : ((Site)record).getRooms())
						{
							// Rooms get their permanent ids only in that commit. Here the import
							// id stored at each room's end tag is paired with the committed
							// ObjectId, so classes can find the room by roomId.
							this.localID = this.roomContextMap.get(room);
							if(this.localID != null)
								this.roomMap.put(this.localID, room.getObjectId());
							else
								this.writeErrorLog("Room could not be found in hash map.");
						}
						// Cleared after each site, so room entries never carry over to the next
						// site.
						this.roomContextMap.clear();
					}
					catch (ValidationException e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getValidationResult().toString() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					catch (Exception e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getMessage() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					
					// reset local id
					this.localID = null;
					
					this.currentRecordStack.pop();
				}
				
				if(record instanceof Room && "room".equals(qName))
				{
					ValidationResult vr = new ValidationResult();
					// Rooms are not committed at their own end tag. A room that fails validation
					// is deleted from the context so the site commit leaves it out. Otherwise it
					// waits in roomContextMap for its site's end tag.
					record.validateForSave(vr);
					
					if(vr.hasFailures())
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + vr.toString() + ")");

						// remove it from the object context
						this.context.deleteObject(record);
					}else
					{
						// include the new room context to qualify for further commit
						this.roomContextMap.put(record, this.localID);
					}
					
					// reset local id
					this.localID = null;
					
					this.currentRecordStack.pop();
				}
				
				if(record instanceof Course && "course".equals(qName))
				{
					try
					{
						// put the course in the database
						this.commitAndCreateNewContextWhenObjectsInContextExceed(100);
					}
					catch (ValidationException e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getValidationResult().toString() + ")");
						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					catch (Exception e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getMessage() + ")");
						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					
					// skip the local id
					this.currentRecordStack.pop();
				}
				
				// The class and the enrolments built for it are validated together. Any failure
				// drops the class along with all of those enrolments, so a class is kept only when
				// every listed student can be enrolled. Nothing is committed here; a surviving
				// class goes out with the next commit.
				if(record instanceof CourseClass && "class".equals(qName))
				{
					// check the number of places, load all the students and if we can't enrol all of them
					// skip this class
					ValidationResult vr = new ValidationResult();
					List enrolments = new ArrayList();
					
					if(enrolledStudents != null)
					{
						Expression whereClause = ExpressionFactory.inExp("id", enrolledStudents.values());
						// Students come from one query, so each appears once even if the same
						// studentId was listed twice. Building enrolments stops at the first
						// failure, because the class will be deleted anyway.
						List students = context.performQuery(new SelectQuery(Student.class, whereClause));
						// create the enrolments for those students
						for(int i=0; i<students.size() && !vr.hasFailures(); i++)
						{
							Enrolment enr = ((org.apache.cayenne.CayenneContext)context).newObject(Enrolment.class);
							enr.setStudent((Student)students.get(i));
							enr.setCourseClass(((CourseClass)record));
							// set of students retrieved from the db is unique, so there is no
							// danger of getting both validation failures. the number of free
							// places, however is checked during the validation process
							enr.validateForSave(vr);
							enrolments.add(enr);
						}						
					}
					
					((CourseClass)record).validateForSave(vr);
					if(vr.hasFailures())
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + vr.toString() + ")");

						// delete all enrolments
						for(int i=0; i<enrolments.size(); i++)
						{
							Enrolment enr = (Enrolment)enrolments.get(i);
							// Detached from the class first, so the class being deleted no longer
							// refers to it.
							enr.setCourseClass(null);
							context.deleteObject(enr);
						}
						
						// delete class record
						this.context.deleteObject(record);
					}
					
					// skip the local id
					this.currentRecordStack.pop();
					this.enrolledStudents = null;
				}
				
				if(record instanceof Contact && "contact".equals(qName))
				{
					try
					{
						// A bare contact is committed at once, with no context swap.
						this.context.commitChanges();
					}
					catch (ValidationException e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getValidationResult().toString() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}
					catch (Exception e)
					{
						// Log validation error.
						this.writeErrorLog("Record not imported. " + qName + this.getRecordDescription(record)
								+ " had errors.(" + e.getMessage() + ")");

						// rollback current context's changes
						this.context.rollbackChangesLocally();
					}

					// skip the local id
					this.currentRecordStack.pop();					
				}
			}
		}
		else
		{
			// The buffered text is applied to the record on top of the stack. The buffer is then
			// cleared, so text up to the next start tag is dropped.
			this.processElement(charactersBuffer == null ? null : charactersBuffer.toString());
			charactersBuffer = null;
			this.currentElementName = null;
		}
	}

	/**
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
	{
		// buffer data to be set on element.
		// It is possible for the handler to be called before startElement.
		// This would happen when there is no element surrounding this
		// text.
		if (charactersBuffer != null)
		{
			// Text can arrive in several chunks, so it is appended until the element ends. While
			// the buffer is null, text is ignored.
			charactersBuffer.append(ch, start, length);
		}
	}

	/** 
	 * Examine field value and set attribute on record.
	 * @param sData The element text, the attribute to be set in an object.
	 */
	public final void processElement(String sData)
	{
		String propertyName;

		// Trimming comes before any lookup or parse, so " 1101 " matches the same as "1101".
		if(sData != null)
		{
			// remove the redundant spaces from the contents of the strings,
			// since they are quite often and can cause unknown problems
			sData = sData.trim();
		}
		
		if(!this.currentRecordStack.isEmpty())
		{
			// Values of one to four "@" characters are treated as empty, and the property is left
			// unset.
			PersistentObject record = this.currentRecordStack.peek();

			// Check for null record or element present.
			if(record == null || this.currentElementName == null || sData.equals("@@@@") || sData.equals("@@@") 
			  || sData.equals("@@") || sData.equals("@"))
			{
				return;
			}

			// Set propertyName.
			propertyName = this.currentElementName;
			
			// Owner relations are named "xxxxId" and therefore must be handles
			// before the others.
			if(record instanceof Course)
			{
				Qualification qual = null;
				Module module = null;
				
				if("qualificationNationalID".equals(this.currentElementName))
				{
					Expression whereClause = ExpressionFactory.matchExp("nationalCode", sData);
					qual = (Qualification)DataObjectUtils.objectForQuery(this.context, new SelectQuery(Qualification.class, whereClause));
					
					if(qual != null)
					{
						// qualification with national code has been found,
						// link this course to the given qualification
						((Course)record).setQualification(qual);
						return;
					}
					else
					{
						// qualification with national code not found, we cannot 
						// associate the course with it
						this.writeErrorLog("Course with code '" + 
								((Course)record).getCode() + "' could not be linked to qualification, "
								+ "since qualification with id '" + sData + "' was not found.");
						
						return;
					}
				}
				else if("module".equals(this.currentElementName))
				{
					Expression whereClause = ExpressionFactory.matchExp("nationalCode", sData);
					module = (Module)DataObjectUtils.objectForQuery(this.context, new SelectQuery(Module.class, whereClause));
					
					if(module != null)
					{
						// module with national code has been found,
						// link this course to the given module
						((Course)record).addToModules(module);
						return;
					}
					else
					{
						// module with national code not found, we cannot 
						// associate the course with it
						this.writeErrorLog("Course with code '" + 
								((Course)record).getCode() + "' could not be linked to module, "
								+ "since module with id '" + sData + "' was not found.");
						
						return;
					}
				}
				// if we ignore some courses tag - skip them
				else if(ImportManager.COURSE_IGNORED_TAGS.contains(this.currentElementName))
				{
					return;
				}
				// custom tags
				else if(ImportManager.COURSE_CUSTOM_TAGS.containsKey(this.currentElementName))
				{
					// The tag is renamed to a property and then set through the typed path below.
					propertyName = ImportManager.COURSE_CUSTOM_TAGS.get(this.currentElementName);
					// no need to parse sData
				}
			}
			
			if(record instanceof CourseClass)
			{
				// just return without any copying
				if("enrolment".equals(this.currentElementName))
				{
					// do nothing
					return;					
				}else
				// single student attached
				if("studentId".equals(this.currentElementName))
				{
					// Only students committed earlier in the file are in studentMap, so students
					// must come before the classes that enrol them. An unmatched id is logged, and
					// no enrolment is made.
					Object studId = this.studentMap.get(sData);
					if(studId != null)
					{
						// housekeeping: student with the given id has been enrolled
						this.enrolledStudents.put(sData, studId);
						return;
					}
					else
					{
						this.writeErrorLog("Student with id " + sData + " not found, Enrolment will not be created");
						return;
					}
					
				}				
				else
				// first check if our room id does exist
				if("roomId".equals(this.currentElementName))
				{					
					// A room is in roomMap only after its site has committed, so sites must come
					// before the classes that use their rooms.
					ObjectId objId = this.roomMap.get(sData);
					Room room = null;
					if(objId != null)
					{
						room = (Room)DataObjectUtils.objectForQuery(this.context, new ObjectIdQuery(objId));
						if(room != null)
						{
							((CourseClass)record).setRoom(room);
							return;
						}
					}
					
					// didn't return without copying the property
					this.writeErrorLog("Field not imported. " + "Room not found for class. " +
							this.currentElementName + " -> " + sData);
					return;
				}
				else
				// first check if our tutor id does exist
				if("tutorId".equals(this.currentElementName))
				{					
					ObjectId objId = this.tutorMap.get(sData);
					Tutor tutor = null;
					if(objId != null)
					{
						tutor = (Tutor)DataObjectUtils.objectForQuery(this.context, new ObjectIdQuery(objId));
						if(tutor != null)
						{
							((CourseClass)record).addToTutors(tutor);
							return;
						}
					}
					// didn't return without copying the property
					this.writeErrorLog("Field not imported. " + "Tutor not found for class. " +
							this.currentElementName + " -> " + sData);
					return;
				}
				else
				if("GST".equals(this.currentElementName))
				{
					// Only the exact text "true" selects the GST tax. Anything else, including
					// "TRUE" or empty text, selects the non-GST tax. Both taxes were loaded in the
					// first context, so each is fetched into the current one.
					if(sData.equals("true"))
						((CourseClass)record).setTax((Tax)this.context.localObject(this.defaultGSTTax.getObjectId()));
					else
						((CourseClass)record).setTax((Tax)this.context.localObject(this.defaultNonGSTTax.getObjectId()));	
					
					return;
				}else
				// delivery mode code
				if("deliveryModeId".equals(this.currentElementName))
				{
					// The text is the export code and is mapped back to the stored key. An unknown
					// code is ignored without a log entry.
					if(Outcome.DELIVERY_MODES_AVETMISS_EXPORT_MAP.containsValue(sData))
					{
						((CourseClass)record).setDeliveryMode((Integer)PersistentObject.getKeyForValue(sData, 
								Outcome.DELIVERY_MODES_AVETMISS_EXPORT_MAP));
					}
					return;
				}
				else
				if("fundingSource".equals(this.currentElementName))
				{
					try
					{
						// An unrecognised funding source is dropped without a log entry.
						ClassFundingSource fs =
							EnumUtil.enumForAvetmissValue(ClassFundingSource.class, sData);
						((CourseClass)record).setFundingSource(fs);						
					}
					catch(IllegalArgumentException e)
					{
						// no need to do anything here
					}
					
					return;
				}
				
				// if we ignore some classes tag - skip them
				else if(ImportManager.COURSE_CLASS_IGNORED_TAGS.contains(this.currentElementName))
				{
					return;
				}
				// custom tags
				else if(ImportManager.COURSE_CLASS_CUSTOM_TAGS.containsKey(this.currentElementName))
				{
					propertyName = ImportManager.COURSE_CLASS_CUSTOM_TAGS.get(this.currentElementName);
					// no need to parse sData
				}

			}
			
			// check for student specific properties: aboriginal status, etc
			// and associate other contact properties as well
			if(record instanceof Student)
			{
				if("countrySACCid".equals(this.currentElementName))
				{
					Country place = null;
					Integer saccCode = null;
					try
					{
						// The countries map is keyed by Integer, so the text is converted before
						// lookup. Non-numeric codes are logged and skipped.
						saccCode = Integer.valueOf(sData);						
					}
					catch(NumberFormatException e)
					{
						// this is not a digit, won't convert it
						this.writeErrorLog("Field not imported. " + 
								"Specified sacc country code should be digital. " +
								this.currentElementName + " -> " + sData);
						return;						
					}
					
					// Countries were loaded in the first context, which may have been replaced
					// since. localObject below binds the copy for the current context.
					place = countries.get(saccCode);
					if(place == null)
					{
						this.writeErrorLog("Field not imported. " + 
								"Specified sacc country code not found. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					
					((Student)record).setCountryOfBirth((Country)context.localObject(place.getObjectId()));
					return;
				}
				else
				if("languageABSid".equals(this.currentElementName))
				{
					Language language = this.languages.get(sData);
					if(language == null)
					{
						this.writeErrorLog("Field not imported. " +
								"Specified abs language code not found. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					
					((Student)record).setLanguage((Language)context.localObject(language.getObjectId()));
					return;
				}
				else
				if("indigenousStatus".equals(this.currentElementName))
				{
					AvetmissStudentIndigenousStatus status = null;					
					try
					{
						// Digits are read as the stored database value, and other text as the
						// display name. The same rule applies to the student enum fields below.
						// "\\d*" also matches empty text; new Integer("") then throws, which ends
						// in the not-found log entry.
						if(sData.matches(DIGITAL_REGEX))
						{
							status = AvetmissStudentIndigenousStatus.getEnumForDatabaseValue(new Integer(sData));
						}else
						{
							status = AvetmissStudentIndigenousStatus.getEnumForDisplayName(sData);
						}
					}
					catch(NumberFormatException e)
					{
						// value not recognised, reported below
					}
					catch(IllegalArgumentException e)
					{
						// value not recognised, reported below
					}
					
					if(status == null)
					{
						this.writeErrorLog("Field not imported. " +
								"Specified indigenous status not found. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					
					((Student)record).setIndigenousStatus(status);
					return;
				}		
				else
				if("disabilityType".equals(this.currentElementName))
				{
					AvetmissStudentDisabilityType status = null;					
					try
					{
						if(sData.matches(DIGITAL_REGEX))
						{
							status = AvetmissStudentDisabilityType.getEnumForDatabaseValue(new Integer(sData));
						}else
						{
							status = AvetmissStudentDisabilityType.getEnumForDisplayName(sData);
						}
					}
					catch(NumberFormatException e)
					{
						// value not recognised, reported below
					}
					catch(IllegalArgumentException e)
					{
						// value not recognised, reported below
					}
					
					if(status == null)
					{
						this.writeErrorLog("Field not imported. " +
								"Specified disability type not found. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					
					((Student)record).setDisabilityType(status);
					return;
				}
				else
				if("highestSchoolLevel".equals(this.currentElementName))
				{
					AvetmissStudentSchoolLevel level = null;					
					try
					{
						if(sData.matches(DIGITAL_REGEX))
						{
							level = AvetmissStudentSchoolLevel.getEnumForDatabaseValue(new Integer(sData));
						}else
						{
							level = AvetmissStudentSchoolLevel.getEnumForDisplayName(sData);
						}
					}
					catch(NumberFormatException e)
					{
						// value not recognised, reported below
					}
					catch(IllegalArgumentException e)
					{
						// value not recognised, reported below
					}
					
					if(level == null)
					{
						this.writeErrorLog("Field not imported. " +
								"Specified highest school level not found. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					
					((Student)record).setHighestSchoolLevel(level);
					return;
				}
				else
				if("priorEducationalAchievementId".equals(this.currentElementName) || 
				   "priorEducationCode".equals(this.currentElementName))
				{
					AvetmissStudentPriorEducation education = null;					
					try
					{
						if(sData.matches(DIGITAL_REGEX))
						{
							education = AvetmissStudentPriorEducation.getEnumForDatabaseValue(new Integer(sData));
						}else
						{
							education = AvetmissStudentPriorEducation.getEnumForDisplayName(sData);
						}
					}
					catch(NumberFormatException e)
					{
						// value not recognised, reported below
					}
					catch(IllegalArgumentException e)
					{
						// value not recognised, reported below
					}
					
					if(education == null)
					{
						this.writeErrorLog("Field not imported. " +
								"Specified prior student education not found. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					
					((Student)record).setPriorEducationCode(education);
					return;
				}
				else
				if("labourForceStatusId".equals(this.currentElementName)
					|| "labourForceStatus".equals(this.currentElementName))
				{
					AvetmissStudentLabourStatus status = null;					
					try
					{
						if(sData.matches(DIGITAL_REGEX))
						{
							status = AvetmissStudentLabourStatus.getEnumForDatabaseValue(new Integer(sData));
						}else
						{
							status = AvetmissStudentLabourStatus.getEnumForDisplayName(sData);
						}
					}
					catch(NumberFormatException e)
					{
						// value not recognised, reported below
					}
					catch(IllegalArgumentException e)
					{
						// value not recognised, reported below
					}
					
					if(status == null)
					{
						this.writeErrorLog("Field not imported. " +
								"Specified labour status not found. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					
					((Student)record).setLabourForceStatus(status);
					return;
				}
				else
				if("proficiencyInSpokenEnglishId".equals(this.currentElementName)
						|| "englishProficiency".equals(this.currentElementName))
				{
					AvetmissStudentEnglishProficiency profici = null;					
					try
					{
						if(sData.matches(DIGITAL_REGEX))
						{
							profici = AvetmissStudentEnglishProficiency.getEnumForDatabaseValue(new Integer(sData));
						}else
						{
							profici = AvetmissStudentEnglishProficiency.getEnumForDisplayName(sData);
						}
					}
					catch(NumberFormatException e)
					{
						// value not recognised, reported below
					}
					catch(IllegalArgumentException e)
					{
						// value not recognised, reported below
					}
					
					if(profici == null)
					{
						this.writeErrorLog("Field not imported. " +
								"Specified profiency in spoken english not found. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					
					((Student)record).setEnglishProficiency(profici);
					return;
				}
				
				// mailing list membership of the student's contact
				else if("mailingListId".equals(this.currentElementName))
				{
					// Only lists committed earlier in the file are known. An unknown id is skipped
					// without a log entry.
					Tag mailingTag = this.mailingLists.get(sData);
					if(mailingTag != null)
					{
						((Student)record).getContact().addToTags(mailingTag);
					}
					
					return;
				}
				// if we ignore some students tag - skip them
				else if(ImportManager.STUDENT_IGNORED_TAGS.contains(this.currentElementName))
				{
					return;
				}
				// custom tags
				else if(ImportManager.STUDENT_CUSTOM_TAGS.containsKey(this.currentElementName))
				{
					propertyName = ImportManager.STUDENT_CUSTOM_TAGS.get(this.currentElementName);
					// no need to parse sData
				}
				// otherwise relate this property to the correspoding contact 
				else
				if(!Student.allPropertyKeys.contains(this.currentElementName))
				{
					// Any name that is not a Student property is set on the contact through a key
					// path; for example, "firstName" becomes "contact.firstName".
					propertyName = "contact" + "." + this.currentElementName;
				}
			}
			
			if(record instanceof Tutor)
			{
				// otherwise relate this property to the correspoding contact
				if(!Tutor.allPropertyKeys.contains(this.currentElementName))
				{
					propertyName = "contact" + "." + this.currentElementName;
				}
			}
			
			if(record instanceof Contact)
			{
				if(ImportManager.CONTACT_IGNORED_TAGS.contains(this.currentElementName))
				{
					return;
				}else
				// custom tags
				if(ImportManager.CONTACT_CUSTOM_TAGS.containsKey(this.currentElementName))
				{
					propertyName = ImportManager.CONTACT_CUSTOM_TAGS.get(this.currentElementName);
					// no need to parse sData
				}
			}
			
			if(record instanceof Site)
			{
				if("countryId".equals(this.currentElementName))
				{
					// As with countrySACCid, a non-numeric value is logged and skipped.
					Integer saccCode = null;
					try
					{
						saccCode = Integer.valueOf(sData);
					}
					catch(NumberFormatException e)
					{
						this.writeErrorLog("Field not imported. " + 
								"Specified sacc country code should be digital. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					Country place = null;
					place = countries.get(saccCode);
					if(place == null)
					{
						this.writeErrorLog("Field not imported. " + 
								"Specified sacc country code not found. " +
								this.currentElementName + " -> " + sData);
						return;
					}
					
					((Site)record).setCountry((Country)context.localObject(place.getObjectId()));
					return;
				}
			}
			
			// set property
			Class propDataType = PersistentObject.getDataTypeForKey(record.getClass(), propertyName);		
			
			// The target property's type decides how the text is parsed. Null means the record has
			// no property by that name, so the field is logged and skipped.
			if (propDataType == null)
			{
				this.writeErrorLog("Field not imported. Unknown tag for " + 
					record.getClass().getName() + this.getRecordDescription(record) + ". " +	this.currentElementName + " -> " + sData);

				return;
			}

			if (logger.isDebugEnabled())
			{
				logger.debug("Element Text is: " + sData);
				if (String.class.isAssignableFrom(propDataType))
				{
					logger.debug(this.currentElementName +" is a String"); //$NON-NLS-1$
				}
				else if (Date.class.isAssignableFrom(propDataType))
				{
					logger.debug(this.currentElementName +" is a Date"); //$NON-NLS-1$
				}
				else if (Boolean.class.isAssignableFrom(propDataType))
				{
					logger.debug(this.currentElementName +" is a Boolean"); //$NON-NLS-1$
				}
				else if (Integer.class.isAssignableFrom(propDataType))
				{
					logger.debug(this.currentElementName +" is an Integer"); //$NON-NLS-1$
				}
				else if (BigDecimal.class.isAssignableFrom(propDataType))
				{
					logger.debug(this.currentElementName +" is an BigDecimal"); //$NON-NLS-1$
				}
				else if (Money.class.isAssignableFrom(propDataType))
				{
					logger.debug(this.currentElementName +" is Money"); //$NON-NLS-1$
				}
				else if (Float.class.isAssignableFrom(propDataType))
				{
					logger.debug(this.currentElementName +" is Float"); //$NON-NLS-1$
				}
			}

			if (String.class.isAssignableFrom(propDataType))
			{
				record.setValueForKey(propertyName, sData);
			}
			else if (Date.class.isAssignableFrom(propDataType))
			{
				try
				{
					// Only yyyy-MM-dd text parses; other layouts are logged and the property is
					// left unset.
					record.setValueForKey(propertyName, simpleDateFormatter.parse(sData));
				}
				catch (ParseException e)
				{
					this.writeErrorLog("Field not imported. " + 
							"Date parsing error. " + record.getClass().getName()
							+ getRecordDescription(record) + ". " + this.currentElementName + " -> " + sData);
				}
			}
			else if (Boolean.class.isAssignableFrom(propDataType))
			{
				// Empty text sets null. Any text other than "true", in any letter case, becomes
				// false.
				record.setValueForKey(propertyName, ("".equals(sData))? null : Boolean.valueOf(sData));
			}
			else if (Integer.class.isAssignableFrom(propDataType))
			{
				try
				{
					record.setValueForKey(propertyName, Integer.valueOf(sData));
				}
				catch(NumberFormatException e)
				{
					this.writeErrorLog("Field not imported. " + 
							"Number parsing error. " + record.getClass().getName()
							+ getRecordDescription(record) + ". " + this.currentElementName + " -> " + sData);	
				}
			}
			else if (Long.class.isAssignableFrom(propDataType))
			{
				try
				{
					record.setValueForKey(propertyName, Long.valueOf(sData));
				}
				catch(NumberFormatException e)
				{
					this.writeErrorLog("Field not imported. " + 
							"Long value parsing error. " + record.getClass().getName()
							+ getRecordDescription(record) + ". " + this.currentElementName + " -> " + sData);	
				}
			}
			else if (BigDecimal.class.isAssignableFrom(propDataType))
			{
				try
				{
					// The value goes through a double, so "12.50" is stored as 12.5 and carries
					// double rounding.
					record.setValueForKey(propertyName, BigDecimal
							.valueOf(Double.parseDouble(sData)));
				}
				catch(NumberFormatException e)
				{
					this.writeErrorLog("Field not imported. " + 
							"Decimal number parsing error. " + record.getClass().getName()
							+ getRecordDescription(record) + ". " + this.currentElementName + " -> " + sData);	
				}
			}
			else if (Money.class.isAssignableFrom(propDataType))
			{
				try
				{
					record.setValueForKey(propertyName, new Money(sData));
				}
				catch(NumberFormatException e)
				{
					this.writeErrorLog("Field not imported. " + 
							"Decimal number parsing error. " + record.getClass().getName()
							+ getRecordDescription(record) + ". " + this.currentElementName + " -> " + sData);	
				}
			}
			else if (Float.class.isAssignableFrom(propDataType))
			{
				try
				{
					record.setValueForKey(propertyName, Float.valueOf(sData));
				}
				catch(NumberFormatException e)
				{
					this.writeErrorLog("Field not imported. " + 
							"Decimal number parsing error. " + record.getClass().getName()
							+ getRecordDescription(record) + ". " + this.currentElementName + " -> " + sData);	
				}
			}
			else
			{
				this.writeErrorLog("Field not imported. " + 
						"Invalid type. " + record.getClass().getName() 
						+ getRecordDescription(record) + ". " + this.currentElementName + " -> " + sData);		
			}
		}
	}

	// Helper method for logging record identifier.
	private String getRecordDescription(PersistentObject record)
	{
		// Uses the current localID, so a description includes the import id only before the end
		// tag resets it.
		if(record == null)
			return " (null object)";
		
		if(record instanceof Student)
			return " (" + ((Student)record).getContact().getFullName() + " import id:" + this.localID + ")";
		if(record instanceof Tutor)
			return " (" + ((Tutor)record).getContact().getFullName() + " import id:" + this.localID + ")";
		if(record instanceof CourseClass)
			return " (" + ((CourseClass)record).getCode() + " import id:" + this.localID + ")";
		if(record instanceof Course)
			return " (" + ((Course)record).getCode() + " import id:" + this.localID + ")";
		if(record instanceof Site)
			return " (" + ((Site)record).getName() + " import id:" + this.localID + ")";
		if(record instanceof Room)
			return " (" + ((Room)record).getName() + " import id:" + this.localID + ")";
		
		return "";
	}
	
	/**
	 * Writes message to the log file.
	 * @param sMsg The message to be saved.
	 */
	protected void writeErrorLog(String sMsg)
	{
		try
		{
			logger.debug(sMsg);
			if (this.logFileOut == null)
				return;
			this.logFileOut.write(sMsg + "\n");
			// Set only after a successful write, so an IOException leaves the flag unchanged.
			this.hasErrors = true;
		}
		catch (IOException e)
		{
			// Do Nothing.
		}
	}

	/**
	 * Sets the log file output stream.
	 * @param importLogFile The file the import errors are appended to.
	 */
	protected void setLogFile(File importLogFile)
	{
		try
		{
			// Opened in append mode, so entries from earlier imports into the same file are kept.
			this.logFileOut = new BufferedWriter(new FileWriter(importLogFile, true));
		}
		catch (Exception e)
		{
			// Show some error message.
			logger.warn("Failed to write to log file.");
		}
	}

	/**
	 * Flushes and closes the log file output stream.
	 */
	protected void closeLogFile()
	{
		try
		{
			if (this.logFileOut != null)
				this.logFileOut.close();
		}
		catch (IOException e)
		{
			// Show some error message.
			logger.warn("Failed to write to log file.");
		}
	}

	/**
	 * Reads the "id" column from the ObjectId snapshot. After a commit, this is the primary key
	 * matched by the enrolment query.
	 */
	public static Object getIdFromObjectId(ObjectId objId) {
		return objId.getIdSnapshot().get("id");
	}

	/**
	 * Must run before parsing, because it creates the room, student and tutor maps that end tags
	 * write into.
	 */
	protected void setCounter(ImportXMLCounter counter)
	{
		this.expectedTotalCount = counter.expectedRecordCount;
		this.expectedClassCount = counter.expectedStudentCount;
		this.expectedCourseCount = counter.expectedStudentCount;
		this.expectedEnrolmentCount = counter.expectedStudentCount;
		this.expectedRoomCount = counter.expectedStudentCount;
		roomMap = new HashMap<String, ObjectId>(expectedRoomCount);
		this.expectedSiteCount = counter.expectedStudentCount;
		this.expectedStudentCount = counter.expectedStudentCount;
		studentMap = new HashMap<String, Object>(expectedStudentCount);
		this.expectedTutorCount = counter.expectedStudentCount;
		tutorMap = new HashMap<String, ObjectId>(expectedTutorCount);
	}
	
	/**
	 * Commits on every call, so each student, tutor, course or mailing list reaches the database
	 * when its end tag closes. The context is then swapped for a fresh one when the running object
	 * count is a multiple of the threshold, or when objects are still uncommitted. For example,
	 * the 2000th object with a threshold of 1000 gets a new context. Objects taken from an earlier
	 * context must be brought in with localObject before they are linked to new records.
	 */
	private void commitAndCreateNewContextWhenObjectsInContextExceed(int contextExceed)
	{
		// save all objects to the databases
		this.context.commitChanges();

		// create the new context every $contextExceed records
		if(objectsInContextCount % contextExceed == 0 ||
			context.uncommittedObjects().size() > 0)
			context = ContextManager.getNewDedicatedContext();
	}
	
	public boolean getHasErrors()
	{
		return this.hasErrors;
	}
}
