package ish.oncourse.cayenne.glue;

import ish.math.Money;
import ish.oncourse.actions.MassEditAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.DisplayableExtendedEnumeration;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.view.cell.TableCellRendererBoolean;
import ish.oncourse.view.cell.TableCellRendererCurrency;
import ish.oncourse.view.cell.TableCellRendererDate;
import ish.oncourse.view.cell.TableCellRendererNumber;
import ish.oncourse.view.cell.TableCellRendererPaymentInOut;
import ish.print.PrintableObject;
import ish.util.DateFormatter;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.Validating;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public abstract class PersistentObject extends org.apache.cayenne.PersistentObject implements PersistentObjectI, Validating, PrintableObject {

	private static final Logger logger = Logger.getLogger(PersistentObject.class);
	
	public static final String THIS_OBJECT = "this_object";
	public static final String HASH_CODE = "hash_code"; // convenience property for verification of equality of two records
	
	public static final DataFlavor[] SUPPORTED_FLAVOURS = { DATA_FLAVOUR };
	
	public static final String CUSTOM_FIELD_PREFIX = "custom_field_";
	
	public static final Expression NOT_DELETED_OBJECTS_EXPRESSION = ExpressionFactory.matchExp("isDeleted", false);
	
	public static <A extends PersistentObject> List<A> withoutDeletedObjects(List<A> objects) {
		// The expression reads isDeleted on each object in memory and returns a new filtered list.
		return NOT_DELETED_OBJECTS_EXPRESSION.filterObjects(objects);
	}
	
	/**
	 * overridden getContext() method ensures, that
	 * context is always of CayenneContext class
	 * and throws exception if not
	 * 
	 * to behave well, this way of casting should always be used
	 */
	@Override
	public CayenneContext getContext() {
		// A detached object has no context and yields null. Any context that is not a
		// CayenneContext throws.
		if (getObjectContext() == null) {
			return null;			
		}
		if (getObjectContext() instanceof CayenneContext) {
			return (CayenneContext) this.getObjectContext();
		} else {
			throw new IllegalStateException("the object context is not instance of ish.oncourse.cayenne.CayenneContext, " + this);
		}
	}

	public Expression getExpressionForKey(String key) {
		return null; // stub
	}
	
	/**
	 * applies path transformation (like ConstructedList uses) on given entity list and returns new ones 
	 * @param in list for application of transormation path
	 * @param path for transformation
	 * @return new list with the entities which are at the end of path for entities in input list
	 */
	public static List<PersistentObject> applyPathTranform(List<PersistentObject> in, String path) {
		
		List<PersistentObject> out = in;
		
		if(path.contains(".")) {
			String[] paths = path.split("\\.");
			if(in.size() > 0) {
				CayenneContext context = in.get(0).getContext();
				
				// iterate along path fields and create result list
				Integer i = 0;
				// Each step reads a pair of segments, with i trailing pathFieldNumber by one. For
				// a list of Enrolment and the path "Enrolment.Student", the step queries Student
				// where "enrolment" is in the current list. The results then become the input for
				// the next pair.
				for (Integer pathFieldNumber = 1; pathFieldNumber <= paths.length-1; pathFieldNumber++) {
					if(in.size() > 0) {
						String relationshipName = paths[i];
						String targetEntityName = paths[i + 1];
						// The first segment of each pair must equal the entity name of the current
						// list, otherwise the path is rejected.
						if(targetEntityName.length() > 0 && paths[pathFieldNumber - 1].equals(in.get(0).getEntityName())) {
							Class<PersistentObject> returnClass = null;
							try {
								returnClass = (Class<PersistentObject>) Class.forName(
										(context.getEntityResolver().getObjEntity(targetEntityName)).getClassName());
							} catch (ClassNotFoundException e) {
								throw new RuntimeException("No class found for entity: " + targetEntityName);
							}
							
							if (returnClass != null) {
								List<PersistentObject> temp = new ArrayList<PersistentObject>();
								// Objects go into IN expressions in batches of at most 1000 per
								// query.
								final int incr = 1000;
								for (int j = 0; j <= in.size()+incr; j+=incr) {
									
									int start = j;
									int end =  (start+incr) > in.size() ? in.size() : start+incr; 
									
									List<PersistentObject> subList = new ArrayList<PersistentObject>();
									for (int k = start; k < end; k++) {
										subList.add(in.get(k));
									}
									Expression expValue = ExpressionFactory.inExp(
											relationshipName.substring(0, 1).toLowerCase()+relationshipName.substring(1), subList);
									SelectQuery q = new SelectQuery(returnClass, expValue);
									temp.addAll(context.performQuery(q));
								}
								
								in = temp;
							}
							
							i += 1;
						} else {
							throw new RuntimeException("Incorrect entity path in the report: " + path);
						}
					} else {
						// When a step yields no objects, the whole transform returns null. An
						// empty input list, or a path without dots, returns the input unchanged.
						return null;
					}
				}
				
				out = in;
			}
		}
		
		return out;
	}
	
	/**
	 * corresponding setter method will invoke this method in all compliant persistent objects
	 */
	public Object getValueForKey(String property) {
		
		if (property == null) {
			return null;
		} else {
			if (property.startsWith(CUSTOM_FIELD_PREFIX)) {
				throw new RuntimeException("this feature is not implemented for all entities yet");
			} else if (property.endsWith("_concatenated")) {
				// this is necessary for printable editor
				// decouples list elements for given property from this list
				// if property follow path (e.g. owner.surname), get objects on the end of this path
				// if property at the end of path is string -> return concatenated string of all elements ", " used as delimeter
				String output = "";
				String propertyAtPath = null;
				String pathToProperty = null;
				
				// The dot is searched with the suffix removed, but the same index is then used on
				// the full property. This works because "_concatenated" only ever comes at the
				// end.
				int dotPosition = property.replace("_concatenated", "").lastIndexOf(".");
				
				if (dotPosition > 0) {
					pathToProperty = property.substring(0, dotPosition);
					propertyAtPath = property.replace("_concatenated", "").substring(dotPosition+1);
					
					Object path = getValueForKey(pathToProperty);
					if (path instanceof List) {
						List<PersistentObject> pathList = (List<PersistentObject>) path;
						for (PersistentObject value : pathList) {
							// For "enrolments.name_concatenated" with names a and b, output
							// becomes ", a, b". The first comma is removed and the text trimmed,
							// giving "a, b". An empty or non-list path gives "".
							output += ", " + value.getValueForKey(propertyAtPath);
						}
					}
					return output.replaceFirst(",", "").trim();
				} else {
					throw new RuntimeException("translation of " + property + " failed. debug values:" + pathToProperty + ", " + propertyAtPath);
				}
			} else if (property.indexOf(".") > 0) {		
				// path traversal logic, first object
				Object value = getValueForKey(property.substring(0, property.indexOf(".")));
				if (value != null && value instanceof PersistentObject) {
					return ((PersistentObject) value).getValueForKey(property.substring(property.indexOf(".") + 1));
				} else {
					// A null or non-persistent intermediate object falls through to the final null
					// return.
					logger.info("Trying to get value, but the intermediate object is null." + property + ", " + this);
				}
			} else if (THIS_OBJECT.equals(property)) {
				return this;
			} else if (HASH_CODE.equals(property)) {
				return this.hashCode() + "";
			} else if (property.endsWith("_for_print")) {
				// generic method that will output leniantoutput instead of number for the report
				
				String key = property.substring(0, property.indexOf("_for_print"));
				
				if (getValueForKey(key) instanceof DisplayableExtendedEnumeration) {
					return ((DisplayableExtendedEnumeration) getValueForKey(key)).getDisplayName();
				} else {
					return getChoiceForValue(getValueForKey(key), getChoicesForKey(this.getClass(), key));
				}
				
				
			} else if (property.endsWith("_forPrint")) {
				Object temp = getValueForKey(property.replace("_forPrint", ""));
				if (temp == null) {
					return null;
				} if (temp instanceof Money) {
					return ((Money) temp).toBigDecimal();
				} else if (temp instanceof BigDecimal) {
					return temp;
				} else if (temp instanceof Date) {
					return DateFormatter.formatDate((Date) temp);
				} else {
					// Only Money, BigDecimal and Date are converted; any other non-null type
					// throws. Money becomes a BigDecimal, while a Date becomes formatted text
					// rather than a Date.
					throw new RuntimeException("translation of " + temp.getClass().getSimpleName() + " to BigDecimal or Date is not implemented");
				}
			}
		}
		
		// Plain keys without dots or special suffixes yield null at this level.
		return null;
	}

	public Long getRecordId() {
		return (Long) DataObjectUtils.pkForObject(this);
	}
	
	public boolean isDeleted() {
		// An object that is no longer registered in the context's graph also counts as deleted.
		return getContext().deletedObjects().contains(this) ||
				!getContext().getGraphManager().registeredNodes().contains(this);
	}
	
	public boolean getIsDeleted() {
		return isDeleted();
	}
	
	public boolean isNewRecord() {
		return this.getPersistenceState() == PersistenceState.NEW;
	}
	public boolean isModifiedRecord() {
		return this.getPersistenceState() == PersistenceState.MODIFIED;
	}
	public boolean isValidRecord() {
		ValidationResult vr = new ValidationResult();
		// Validation runs against a fresh result, so the failures themselves are discarded and
		// only their presence is reported.
		validateForSave(vr);
		return !(vr.hasFailures());
	}
	
	/**
	 * sets the value of the given property, following dotted key paths through related objects
	 */
	@SuppressWarnings("unchecked")
	public void setValueForKey(String property, Object object) {
		
		if (property == null) {
			;
		} else {
			if (property.startsWith(CUSTOM_FIELD_PREFIX)) {
				throw new RuntimeException("this feature is not implemented for all entities yet");
			} else if (THIS_OBJECT.equals(property)) {
				throw new IllegalArgumentException("The property 'THIS_OBJECT' should never be set");
			} else if (property.indexOf(".") > 0) {
				
				Object value =  getValueForKey(property.substring(0, property.indexOf(".")));
				if (value != null && value instanceof PersistentObject) {
					((PersistentObject) value).setValueForKey(
							property.substring(property.indexOf(".") + 1), 
							object);
				} else {
					logger.info("Trying to set value, but the intermediate object is null." + property + ", " + this);
				}
			} 
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addValueForKey(String property, Object object) {
		if (property != null && property.indexOf(".") > 0) {
			Object value =  getValueForKey(property.substring(0, property.indexOf(".")));
			if (value != null && value instanceof PersistentObject) {
				((PersistentObject) value).addValueForKey(
						property.substring(property.indexOf(".") + 1), 
						object);
				return;
			} else {
				logger.info("Trying to add value to relationship, but the intermediate object is null." + property + ", " + this);
			}
		}
		throw new IllegalArgumentException("The key : " + property + " cannot be found in " + this);
	}

	
	@SuppressWarnings("unchecked")
	public void removeValueForKey(String property, Object object) {
		if (property != null && property.indexOf(".") > 0) {
			Object value = getValueForKey(property.substring(0, property.indexOf(".")));
			if (value != null && value instanceof PersistentObject) {
				((PersistentObject) value).removeValueForKey(
						property.substring(property.indexOf(".") + 1),
						object);
				return;
			} else {
				logger.info("Trying to remove value from relationship, but the intermediate object is null." + property + ", " + this);
			}
		}
		throw new IllegalArgumentException("The key : " + property + " cannot be found in " + this);
	}
	
	public void validateForSave(ValidationResult validationResult) {
		// Only the ish.validation subtype carries the isValidated check; a plain Cayenne result
		// skips it.
		if ( validationResult instanceof ish.validation.ValidationResult) {
			if (((ish.validation.ValidationResult)validationResult).isValidated(this, PersistentObject.class)) {
				return;
			}
		}
	}
	
	public void validateForDelete(ValidationResult validationResult) {
		// no deletion of objects allowed (i.e. arrangement)
		if (!canBeDeletedFromDatabase() && !isNewRecord()) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "createdOn", "Real deletion is not allowed."));
		}
	}

	/**
	 * method is present to ensure proper overriding and visibility of
	 * respective ValidatingLiftecycle parent method for all successors
	 */
	public void validateForInsert(ValidationResult validationResult) {
		// Insert and update both route to validateForSave, so save rules live in one place.
		validateForSave(validationResult);	
	}
	
	/**
	 * see comment for ValidatingLiftecycle.validateForInsert(ValidationResult) method
	 */
	public void validateForUpdate(ValidationResult validationResult) {
		validateForSave(validationResult);	
	}
	
	// returns default - fallback value
	public static DefaultFormatter getDefaultFormatterForKey(String property) {
		return null;
	}
		
	// static final methods cannot be overriden but hidden

	/**
	 * @return properly configured formatter or null is no sutiable formatter is found for given property/entity 
	 */
	public static DefaultFormatter getDefaultFormatterForKey(Class<? extends PersistentObjectI> c, String property) {
		
		if (property == null) {
			return null;
		}
		
		DefaultFormatter formatterToReturn = null;
		
		// The static method is looked up on the given class, so a subclass declaring its own
		// static getDefaultFormatterForKey(String) hides this one and is the method called. The
		// receiver passed to invoke is ignored for static methods. Any failure, or a null result,
		// falls back to the type-based defaults below.
		try {
			formatterToReturn = (DefaultFormatter) 
				c.getMethod("getDefaultFormatterForKey", new Class[] {String.class}).
					invoke(c, new Object[] {property});
			if (formatterToReturn != null) {
				return formatterToReturn;
			}
		} catch (Throwable t) {}
			
		Class<?> dataType = getDataTypeForKey(c, property);
		
		// Custom field keys are never split as paths, even if they contain dots. Their data type
		// is always String.
		if (property.indexOf(".") > 0 && !property.startsWith(CUSTOM_FIELD_PREFIX)) {
			// get first object and use it
			String firstObjectName = property.substring(0, property.indexOf("."));
			Object firstObject = getDataTypeForKey(c, firstObjectName);
			
			if (firstObject != null) {
				formatterToReturn = getDefaultFormatterForKey((Class<? extends PersistentObjectI>) firstObject, property.replace(firstObjectName + ".", ""));						
			} else {
				logger.info("Trying to get formatter, but the intermediate object is null." + property + ", " + c.getSimpleName());
			}
			
		} else if (dataType == Integer.class || dataType == Long.class) {
			NumberFormat nf = NumberFormat.getIntegerInstance();
			formatterToReturn = new NumberFormatter(nf) {
				private static final long serialVersionUID = 1L;
				public Object stringToValue(String text) throws ParseException {
					// Empty text parses to null, so a bound integer field can be cleared instead
					// of raising a parse error.
					if( text==null || text.length()==0 ) {
						return null;
					}
					return super.stringToValue(text);
				}
			};
			formatterToReturn.setOverwriteMode(false);
			formatterToReturn.setValueClass(dataType);

		} else if ( dataType == Float.class || dataType == BigDecimal.class) {
			
			DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance();
			nf.setDecimalSeparatorAlwaysShown(true);
			// The value is always shown with exactly two decimals and at least one integer digit.
			// For example, 5 shows as "5.00" and .5 as "0.50", with the locale's separator.
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
			nf.setMinimumIntegerDigits(1);
			formatterToReturn = new NumberFormatter(nf) {
				private static final long serialVersionUID = 1L;
				public Object stringToValue(String text) throws ParseException {
					if( text==null || text.length()==0 ) {
						return null;
					}
					return super.stringToValue(text);
				}
			};
			((NumberFormatter) formatterToReturn).setValueClass(dataType);
			formatterToReturn.setOverwriteMode(false);
			
		} else if (dataType == Money.class) {
			
			formatterToReturn = MoneyFormatter.getSharedInstance();
			
		} else if (dataType != null) {
			// isAssignableFrom also matches subclasses of Date, and all of them are given the same
			// Date value class.
			if (Date.class.isAssignableFrom(dataType)) {
				formatterToReturn = new DateFormatter();
				formatterToReturn.setValueClass(Date.class);
			} else {
				formatterToReturn = new ish.util.DefaultFormatter();
				formatterToReturn.setValueClass(dataType);
				formatterToReturn.setOverwriteMode(false);
			} 	
		}
		
		return formatterToReturn;
	}
	
	// returns default - fallback value
	public static TableCellRenderer getDefaultRendererForKey(String property) {
		return null;
	}
	
	// static final methods cannot be overriden, but hidden
	public static TableCellRenderer getDefaultRendererForKey(Class<? extends PersistentObjectI> c, String property) {
		
		TableCellRenderer rend = null;
		
		try {
			rend = (TableCellRenderer) 
				c.getMethod("getDefaultRendererForKey", new Class[] {String.class}).
					invoke(c, new Object[] {property});
			if (rend != null) {
				return rend;
			}
		} catch (Throwable t) {}
			
		Class<?> dataType = getDataTypeForKey(c, property);
		
		if (property.indexOf(".") > 0) {
			// get first object and use it
			String firstObjectName = property.substring(0, property.indexOf("."));
			Object firstObject = getDataTypeForKey(c, firstObjectName);
			if (firstObject != null) {
			 
				// Each recursion level adds its own first segment. For "a.b.c", the renderer from
				// the class at the end of the path gets prefix "b" first and then "a".
				rend = getDefaultRendererForKey((Class<? extends PersistentObjectI>) firstObject, property.replace(firstObjectName + ".", ""));
				if (rend instanceof ish.oncourse.view.cell.TableCellRenderer) {
					((ish.oncourse.view.cell.TableCellRenderer) rend).addKeyPathPrefix(firstObjectName);
				}
						
			} else {
				logger.info("Trying to get renderer, but the intermediate object is null." + property + ", " + c.getSimpleName());
			}
			
		} else if (dataType == Money.class) {
			
			rend = new TableCellRendererCurrency();
			
		} else if (dataType == Integer.class || dataType == Long.class || dataType == Float.class) {
			
			rend = new TableCellRendererNumber();
			
		} else if (dataType == Boolean.class) {
			
			rend = new TableCellRendererBoolean();
			
		} else if (dataType == Date.class) {
			
			rend = new TableCellRendererDate();
			
		} else if ("paymentType".equals(property)) {
			
			return new TableCellRendererPaymentInOut();
			
		} else if (dataType != null) {

			rend = new ish.oncourse.view.cell.TableCellRenderer();
					
		}
		
		return rend;
		
	}

	// returns default - fallback value
	public static TableCellEditor getDefaultEditorForKey(String property) {
		return null;
	}
		
	// static final methods cannot be overriden but hidden
	public static TableCellEditor getDefaultEditorForKey(Class<? extends PersistentObjectI> c, String property) {
		
		try {
			TableCellEditor rend = (TableCellEditor) 
				c.getMethod("getDefaultEditorForKey", new Class[] {String.class}).
					invoke(c, new Object[] {property});
			if (rend == null) {
				return null;
			} else {
				// Any failure yields null, and there is no type-based fallback for editors.
				return rend;
			}
		} catch (Throwable t) {
			return null;
		}
	}	

	/*
	 * returns key to required value in the given map
	 * this method is supposed to be used for retrieval of key for report stylers
	 */
	public static Object getKeyForValue(Object value, Map<?, ?> collection) {
		
		if (collection != null) {
			for (Map.Entry<?, ?> entry : collection.entrySet()) {
				if (value == null) {
					if (entry.getValue() == null) {
						return entry.getKey();
					}
				} else {
					if (entry.getValue() != null) {
						
						if (value instanceof PersistentObject && entry.getValue() instanceof PersistentObject) {
							PersistentObject value_ = (PersistentObject) value;
							PersistentObject entry_ = (PersistentObject) entry.getValue();
							
							if (value_.getObjectId().equals(entry_.getObjectId())) {
								return entry.getKey();
							}							
						} else if (value.equals(entry.getValue())) {
							return entry.getKey();
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * returns orderings that are declared for the given property
	 */
	public static List<Ordering> getOrderingsForKey(Class<? extends PersistentObjectI> c, String property, boolean ascending) {

		List<Ordering> orderings = null;
		
		try {

			orderings = (List<Ordering>) c
					.getMethod("getOrderingsForKey",
							new Class[] { String.class, Boolean.class })
					.invoke(c, new Object[] { property, ascending });

		} catch (Throwable t) {
			// plenty of entities do not have the impl
		}
		
		// The generic fallback applies only to keys valid for the class; otherwise null is
		// returned.
		if (orderings == null && isPropertyKeyValid(c, property)) {
			
			if (getDataTypeForKey(c, property) == String.class) {
				orderings = Collections.singletonList(new Ordering(property, ((ascending) ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE)));
			} else {
				orderings = Collections.singletonList(new Ordering(property, ((ascending) ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
			}
		}
		
		return orderings;
	}
	
	/*
	 * checks \wether keypath is realtionshi object own properly or under valid path
	 */			
	public static boolean isPropertyKeyValid(Class<? extends PersistentObjectI> c, String keyPath) {
		
		Set<String> keySet = getEntityPropertyKeys(c);
		
		if (keySet != null && keySet.contains(keyPath)) {
			return true;			
		} else if (keyPath.indexOf(".") > 0) {
			
			String targetClass = keyPath.substring(0, keyPath.indexOf("."));
			// This single-argument lookup gives a class only for dotted keys. When it finds none,
			// the segment is capitalised into a class name: "tutor.name" checks
			// ish.oncourse.cayenne.Tutor for the key "name".
			Class<?> className = getDataTypeForKey(targetClass);
		
			if (className == null) {
				try {
					className = Class.forName("ish.oncourse.cayenne." + targetClass.substring(0, 1).toUpperCase() +
							targetClass.substring(1));
				} catch (Exception e) {}
			}
			if (className != null && PersistentObject.class.isAssignableFrom(className)) {
				return isPropertyKeyValid((Class<? extends PersistentObjectI>) className, keyPath.substring(keyPath.indexOf(".") + 1));
			}
		}
		
		logger.info("Failed to check the validity of the key :" + keyPath + ", " + c);
		return false;
	}

	/*
	 * returns attribute string of the given object
	 * this method is supposed to be used for retrieval of Strings for report stylers
	 */
	public static String getChoiceForValue(Object key, Map<?, ?> stringToObjectChoicesMap) {
		Object key_ = getKeyForValue(key, stringToObjectChoicesMap);
		if (key_ == null) {
			return null;
		} else if (key_ instanceof String) {
			return (String) key_;
		} else {
			return key_.toString();			
		}
    }

	/*
	 * actions to perform on entity creation
	 * init code for child instances should be executed here
	 * extending classes must ensure to call superclass
	 */
	public void onEntityCreation() {		
		onEntityModification();
	}

	/*
	 * actions to perform on entity modifications before/after commit
	 * i.e. if cache used but expensive because of nulls, but here nulls cannot happen
	 * 
	 * invokation of performed actions should never rely on transient info, they must
	 * be able to generate them themself
	 * 
	 * instances should never overwrite preCreate, postCreate, preRemove and postRemove methods
	 * but only this method and extend it with care
	 */
	public void onEntityModification() {
		;
	}
	
	public void setPersistenceState(int state) {
		super.setPersistenceState(state);
		
		if (logger.isDebugEnabled()) {
			logger.debug(this.getClass().getSimpleName() + " setPersistenceState context null? " + (getObjectContext() == null));   
		}
		
		// the new-and-edited flag only applies to new objects
		if (getPersistenceState() != PersistenceState.NEW) {
			setIsNewAndEdited(false);
		}
	}

	/*
	 * following two methods access publicly available static field
	 * that ensures static access to propertykeys in all compliant entities
	 * 
	 * there are two sets of propertykeys: _PropertyKeys and allPropertyKeys
	 * the difference is subtle, but can become very annoying
	 * 
	 * all supported keys are within _PropertyKeys
	 * allPropertyKeys contains all available properties, including the ones
	 * non usuable/not recommended for actual use
	 */
	public static Set<String> getEntityPropertyKeys(Class<? extends PersistentObjectI> clazz) {
		
		Set<String> properties = null;

		try {
			// The superclass's public static _PropertyKeys is tried first. The class's own field
			// is read only when that lookup throws.
			if (clazz.getSuperclass() != null && clazz != PersistentObject.class) { // clazz == Object will logically lead to exception
				return (Set<String>) clazz.getSuperclass().getField("_PropertyKeys").get(null);
			}
		} catch (Exception e) {
			logger.debug("Error while executing getAllPropertyKeys for entity class: " + clazz, e);
		}

		try {
			if (clazz.getSuperclass() != null && clazz != PersistentObject.class) { // clazz == Object will logically lead to exception
				properties = (Set<String>) clazz.getField("_PropertyKeys").get(null);
			}
		} catch (Exception e) {
			logger.error("Error while executing getAllPropertyKeys for entity class: " + clazz, e);
		}

		return properties;
	}

	public static Set<String> getAllPropertyKeys(Class<? extends PersistentObjectI> clazz) {

		try {
			return (Set<String>) clazz.getField("allPropertyKeys").get(null);
		} catch (Exception e) {
			logger.error("Error while executing getAllPropertyKeys for entity class: " + clazz, e);
		}

		return null;
	}
	
	public static Class<?> getDataTypeForKey(Class<? extends PersistentObjectI> clazz, String property) {
		
		//
		// handle null cases here
		//
		if (property == null) {
			return null;
		} else if (HASH_CODE.equals(property)) {
			return String.class;
		} else if (property.startsWith(CUSTOM_FIELD_PREFIX)) {
			return String.class;
		} else if (clazz == null) {
			return null;
		}
			
		//
		// handle long paths that could span over several objects here
		//
		if (property.indexOf(".") > 0) {
			
			// get the data type of the first object and resolve the rest of the path against it
			String firstObjectName = property.substring(0, property.indexOf("."));
			
		    Class<?> firstObjectClass = getDataTypeForKey(clazz, firstObjectName);
			
		    // Every intermediate segment must resolve to a persistent type, otherwise the path
		    // throws. For example, "payment.amount" on PaymentLineInterface resolves to
		    // PaymentInterface and then to Money.
		    if (firstObjectClass != null && PersistentObjectI.class.isAssignableFrom(firstObjectClass)) {
		    	
		    	return getDataTypeForKey((Class<? extends PersistentObjectI>) firstObjectClass, 
		    			property.replace(firstObjectName + ".", ""));
		    	
			} else {
				throw new IllegalArgumentException("The provided path to property is not valid : " + property + ", " + clazz.getSimpleName());
			}
		}
		
		//
		// check interfaces
		//
		if (clazz.isInterface()) {
			if (clazz == PaymentLineInterface.class) {
				if ("payment".equals(property)) {
					return PaymentInterface.class;
				} else if ("amount".equals(property)) {
					return Money.class;
				}
			} else if (clazz == PaymentInterface.class) {
				if ("createdOn".equals(property)) {
					return Date.class;
				} else if ("status".equals(property)) {
					return PaymentStatus.class;
				} else if ("paymentType".equals(property)) {
					return PaymentType.class;
				} else if ("source".equals(property)) {
					return String.class;
				} else if ("cc_trans".equals(property)) {
					return String.class;
				} else if ("dateBanked".equals(property)) {
					return Date.class;
				} else if ("type".equals(property)) {
					return PaymentType.class;
				} else if ("amount".equals(property)) {
					return Money.class;
				}
			}
		}
		
		Class<?> returnClass = null;
		
		try {
			Method m = clazz.getMethod("getDataTypeForKey", new Class[] {String.class});
			returnClass = (Class<?>) m.invoke(clazz, new Object[] {property});			
		} catch (Exception e) {    
			logger.error("Error while executing getDataTypeForKey for entity class: " + clazz + " and key: " + property, e);
		}
		
		return returnClass;		
	}

	public static Class<?> getDataTypeForKey(String property) {
		
		//
		// tag search properties are of Long type
		//
		if ("tag_find_prop".equals(property) || "any_tag_find_prop".equals(property)
				|| "tag_find_prop_negated".equals(property) || "any_tag_find_prop_negated".equals(property)) {
			return Long.class;
		} else if (property == null) {
			logger.warn("some component has property key not set, but yet asking for data type !");
			return null;
		}
		
		if (property.indexOf(".") > 0) {
			Class<?> returnClass = null;			
			// The class name comes from the first segment by convention. "enrolment.status" asks
			// ish.oncourse.cayenne.Enrolment for the type of "status".
			String clazz = "ish.oncourse.cayenne." + property.substring(0, 1).toUpperCase() + property.substring(1, property.indexOf("."));
			
			try {
				Class<?> classClass = Class.forName(clazz);
				Method m = classClass.getMethod("getDataTypeForKey", new Class[] {String.class});				
				returnClass = (Class<?>) m.invoke(classClass, new Object[] {property.substring(1 + property.indexOf("."))});
				
			} catch (Exception e) {    
				logger.error("Error while executing getDataTypeForKey for entity class: " + clazz, e);
			}
			
			return returnClass;
		} else {
			
			// handle other cases
			return null; // without suggestions
		}
	}
	
	public static Map<String, Object> getChoicesForKey(Class<? extends PersistentObjectI> c, String property) {
		
		if (property == null) {
			logger.warn("some component has property key not set, but yet asking for value !");
			return null;
		} else if (property.indexOf(".") > 0) {
			String firstProperty = property.substring(0, property.indexOf("."));
			Class<?> nextClass = getDataTypeForKey(c, firstProperty);
			return getChoicesForKey((Class<? extends PersistentObjectI>) nextClass, property.substring(property.indexOf(".") + 1));
		}
		try {
			
			Map<String, Object> theValues = 
				(Map<String, Object>) c.getMethod("getChoicesForKey", new Class[] {String.class}).invoke(c, new Object[] {property});
			
			if (theValues != null) {
				return theValues;
			}
		} catch (Throwable t) {
			logger.info("(This exception is safe) no getChoicesForKey method for entity class: " + c + " and key: " + property);
		}
		
		// now assume that in case that class is enum
		Class<?> dataType = getDataTypeForKey(c, property);
		
		// When no entity-specific choices exist, a DisplayableExtendedEnumeration type supplies
		// its own value map.
		if (dataType != null && DisplayableExtendedEnumeration.class.isAssignableFrom(dataType)) {
			try {
				return (Map<String, Object>) dataType.getMethod("getValuesAsMap", new Class[] {}).invoke(dataType);
			} catch (Throwable t) {
				logger.info("(This exception is safe) no getValuesAsMap method for enum: " + dataType);
			}
		}
		
		return null;
	}
	
	public DataFlavor[] getTransferDataFlavors() {		
		return SUPPORTED_FLAVOURS;
	}	
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {		
		return DATA_FLAVOUR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (isDataFlavorSupported(flavor)) {			
			return this;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}

	/**
	 * Transient, so the flag is not serialised with the object.
	 */
	private transient boolean isNewAndEdited = false;

	public boolean isNewAndEdited() {
		return isNewAndEdited;
	}

	public void setIsNewAndEdited(boolean b) {
		isNewAndEdited = b;
	}

	// entities with an isDeleted property are only flagged, never really deleted
	public boolean canBeDeletedFromDatabase() {
		return !isPropertyKeyValid(this.getClass(), "isDeleted");
	}
		
	public String getEntityName() {
		return this.getClass().getSimpleName();
	}
	

	/*
	 * only new or transient records may be handled this way, otherwise an error is logged
	 */
	public void nullifyRelationships() {
    	// Only new or transient objects pass silently; committed ones log an error with a stack
    	// trace.
    	if (getPersistenceState() == PersistenceState.NEW || getPersistenceState() == PersistenceState.TRANSIENT) {
    		; // ok, even transient object can create neat mess or inconsistency when nullified, but it  is ok. sign of goodwill
    	} else {
    		logger.error("The commited records cannot be edited this way. " + this.getClass(), new Exception());
    	}
    }

	/**
	 * Checks that equals() is called for objects of the same context
	 * and warns otherwise
	 */
	public boolean equals(Persistent obj) {
    	
    	if (this.getObjectContext() == null || obj == null || obj.getObjectContext() == null) {
        		logger.debug("One of compared objects has no context !");
        	} else if (!this.getObjectContext().equals(obj.getObjectContext())) {
        		logger.debug("Comparing objects from different contexts ! The objects may actually represent the same db entity, but this method won't give a proper result.");        		
        	}
    	
    	return super.equals(obj);
	}

    public String getShortRecordDescription() {
		return null;
	}
    
    public static Expression createExpressionForKey(String key, Object what, Object rule, Class<? extends PersistentObject> entityClass) {
    	
    	Expression expression = null;
    	
    	logger.debug("creating expresion for key: " + key + " " + what + " " + rule + " " + entityClass);
    	
    	if (Taggable.class.isAssignableFrom(entityClass)) {
    		expression = TaggablePersistentObject.createExpressionForKey(key, what, rule, entityClass);
    	}
    	
    	return expression;
    }

    public boolean equalsIgnoreContext(Object obj) {
    	if (obj instanceof PersistentObject) {
    		// Objects with the same ObjectId are treated as one record even when they come from
    		// different contexts.
    		return super.equals(obj) || this.getObjectId().equals(((PersistentObject) obj).getObjectId());
    	} else {
    		return false;
    	}
    }
    
    public void validateRelatedObject(String key, ValidationResult validationResult) {
		Object value = getValueForKey(key);
		if (value != null && value instanceof PersistentObject) {
			((PersistentObject) value).validateForSave(validationResult);
	        for(org.apache.cayenne.validation.ValidationFailure f : validationResult.getFailures(value)) {
	        	if (f instanceof ValidationFailure) {
	                // The related object's failures are repeated on this object under a prefixed
	                // key. For example, key "contact" with failure property "email" becomes
	                // "contact.email". Only ish.validation failures are copied, and the originals
	                // remain in the result.
	                validationResult.addFailure(ValidationFailure.validationFailure(this, key + "." + ((ValidationFailure) f).getProperty(), ((ValidationFailure) f).getError()));
	        	}
	        }
		}
    }

    /**
     * Detects duplicate object in context using multiple keys.
     * See {@link #detectDuplicate(String[], boolean[], boolean)} method for the details.
     */
    public PersistentObject detectDuplicate(String[] keyPaths) {
    	return detectDuplicate(keyPaths, null);
    }

    /**
     * Detects duplicate object in context using keys. Uniqueness on non-nullable keys will be tested.
     * @param keyPaths key paths
     * @param nullable 
     * @return
     */
    public PersistentObject detectDuplicate(String[] keyPaths, boolean[] nullable) {
    	return detectDuplicate(keyPaths, nullable, false);
    }

    /**
     * Detects duplicate object in context using keys. Only non-nullable keys will be tested for uniqueness.
     * @param keyPaths key paths
     * @param nullable 
     * @return
     */
    public PersistentObject detectDuplicate(String[] keyPaths, boolean[] nullable, boolean ignoreStringCase) {
    	
    	if (keyPaths == null) {
    		throw new IllegalArgumentException("null properties specified");
    	} else if (nullable != null && keyPaths.length != nullable.length) {
    		throw new IllegalArgumentException("lenght of two array parameters must be equal");
    	}
    	
    	// A deleted object, or one flagged through its isDeleted property, is never reported as
    	// having a duplicate. Candidates in either state are skipped the same way below.
    	if (getPersistenceState() == PersistenceState.DELETED || Boolean.TRUE.equals(this.getValueForKey("isDeleted"))) {
    		return null; // no duplicates for deleted objects
    	}

    	// Holds every same-class, non-self object already checked in memory. The database pass
    	// then ignores them, so an unsaved in-context edit is judged by its current values rather
    	// than its stored row.
    	List<PersistentObject> processedObject = new ArrayList<PersistentObject>(); 
    	
    	// fetch through the objects in the context
    	for (Object object : getObjectContext().getGraphManager().registeredNodes()) {    		
    		// Only objects of exactly this class are compared, so subclasses and superclasses
    		// never count as duplicates. The equals call uses the Persistent overload below, which
    		// skips this object itself.
    		if (!(object instanceof PersistentObject) || !(((PersistentObject) object).getClass() == this.getClass()) || equals((PersistentObject) object)) {
    			continue;
    		}
    		PersistentObject posiblePersistentObject = (PersistentObject) object;

        	if (posiblePersistentObject.getPersistenceState() == PersistenceState.DELETED || 
        			Boolean.TRUE.equals(posiblePersistentObject.getValueForKey("isDeleted"))) {
        		;
        	} else {
        		boolean match = true;
        		for (int i = 0; i < keyPaths.length; i++) {
        			String propertyPath = keyPaths[i];
        			boolean matchPereProperty = false;
        				        			
        			// A nullable key whose value here is null matches only another null. In every
        			// other case a null value here never matches, so an unset non-nullable key
        			// cannot produce an in-memory duplicate.
        			if (nullable != null && nullable[i] && getValueForKey(propertyPath) == null) {
        				matchPereProperty = posiblePersistentObject.getValueForKey(propertyPath) == null;
        			} else if (ignoreStringCase && String.class.equals(getDataTypeForKey(this.getClass(), propertyPath)) && posiblePersistentObject.getValueForKey(propertyPath) != null) {
        				matchPereProperty = (getValueForKey(propertyPath) != null) &&
        					getValueForKey(propertyPath).toString().equalsIgnoreCase(posiblePersistentObject.getValueForKey(propertyPath).toString());
        			} else {
        				matchPereProperty = (getValueForKey(propertyPath) != null) &&
        					getValueForKey(propertyPath).equals(posiblePersistentObject.getValueForKey(propertyPath));
        			}
        			
        			match = match && matchPereProperty;
                }
        		if (match) {
        			return posiblePersistentObject;
        		}
        	}
        	processedObject.add(posiblePersistentObject);
    	}

    	// construct the expression
    	Expression exp = null;
    	for (int i = 0; i < keyPaths.length; i++) {
			String property = keyPaths[i];
			boolean notNull = getValueForKey(property) != null;
			boolean isNullable = nullable != null && nullable[i];    							        			
    		
			// Keys left null on this object are added to the query only when marked nullable, and
			// then they match null. A non-nullable null key means no duplicate is reported.
			if (!notNull && !isNullable) {
				return null;
			}
			if (notNull || isNullable) {
	    		Expression exp_;
				if (notNull &&  ignoreStringCase && String.class.equals(getDataTypeForKey(this.getClass(), property)) && !getValueForKey(property).toString().matches("(?s).*[_%].*")) {
	    			exp_ = ExpressionFactory.likeIgnoreCaseExp(property, getValueForKey(property));
	    		} else {
	    			exp_ = ExpressionFactory.matchExp(property, getValueForKey(property));
	    		}
	    		if (exp == null) {
	    			exp = exp_;
	    		} else {
	    			exp = exp.andExp(exp_);
	    		}
			}
    	}

    	// fetch the db to detect duplicates. all objects in the context shuld already be considered
		List<?> dbDuplicate = getObjectContext().performQuery(new SelectQuery(this.getClass(), exp));
		if (dbDuplicate != null && dbDuplicate.size() != 0) {
			for (Object db : dbDuplicate) {
				// equalsIgnoreContext drops the row for this record itself, which the query can
				// return because it is still stored.
				if (db instanceof PersistentObject && !((PersistentObject) db).equalsIgnoreContext(this) &&
						processedObject.indexOf((PersistentObject) db) < 0) {
					return (PersistentObject) db; // already in the repository
				}
			}
		}
		
		return null;
    }
    
    /* cache key derived from the entity class name */
    public final static String defaultCacheKeyForEntity(Class<? extends PersistentObjectI> c) {
    	// For example, "ish.oncourse.cayenne.Contact" becomes "ish_oncourse_cayenne_Contact".
    	return c.getName().replace('.', '_');
    }
    
    public final String defaultCacheKeyForEntity() {
    	return defaultCacheKeyForEntity(this.getClass());
    }
    
    /**
     * Copies properties from the source object to target objects. List properties are not supported.
     * @param to
     * @param keys
     */
    public void duplicateObject(PersistentObject to, String[] keys) {
    	for (String key : keys) {
			Object value = getValueForKey(key);
			if (value instanceof PersistentObject) {
				// The related object is brought into the target's context, so the target never
				// ends up referencing an object from this object's context.
				value = to.getObjectContext().localObject(((PersistentObject) value).getObjectId(), null);
			} else if (value instanceof List) {
				throw new IllegalArgumentException("To many properties are not supported : " + key);  
			}
			to.setValueForKey(key, value);
		}
    }
    
    /**
     * Special color for pers. object's row background that might be used by table view
     * @return
     */
    public Color getSpecialColorForTableBackground() {
    	return null;
    }
    
    /**
     * Special color for pers. object's row foreground that might be used by table view
     * @return
     */
    public Color getSpecialColorForTableForeground() {
    	return null;
    }
    
    public static List<MassEditAction> getMassEditActions(List<? extends PersistentObjectI> selected, Class<? extends PersistentObjectI> clazz) {
		try {
			Method m = clazz.getMethod("getMassEditActions", new Class[] {List.class});
			return (List<MassEditAction>) m.invoke(clazz, new Object[] {selected});
		} catch (Throwable t) {
			logger.info("(This exception is safe) no getChoicesForKey method for entity class: " + clazz);
		}
    	return null;
    }
    
    @SuppressWarnings("unchecked")
	public static Class<? extends ClairvoyanceListModel> getDefaultClairvoyanceListModelForKey(Class<? extends PersistentObjectI> clazz, String property) {
    	if (property == null) {
    		return null;
		}
		try {
			Class<? extends ClairvoyanceListModel> customModelClass = (Class<? extends ClairvoyanceListModel>) 
				clazz.getMethod("getDefaultClairvoyanceListModelForKey", new Class[] {String.class}).
						invoke(clazz, new Object[] {property});
			if (customModelClass == null) {
				return null;
			} else {
				return customModelClass;
			}
		} catch (Throwable t) {
			return null;
		}
    }
    
    @SuppressWarnings("unchecked")
	public static Class<? extends ClairvoyanceListRenderer> getDefaultClairvoyanceListRendererForKey(Class<? extends PersistentObjectI> clazz, String property) {
    	if (property == null) {
    		return null;
		}
		try {
			Class<? extends ClairvoyanceListRenderer> customRendererClass = (Class<? extends ClairvoyanceListRenderer>) 
				clazz.getMethod("getDefaultClairvoyanceListRendererForKey", new Class[] {String.class}).
						invoke(clazz, new Object[] {property});
			if (customRendererClass == null) {
				return null;
			} else {
				return customRendererClass;
			}
		} catch (Throwable t) {
			return null;
		}
    }
    
    public void setExported() {
    	// no-op by default
    }
    
    public String getValidationTooltip() {
    	return null;
    }

    public final static Map<String, Boolean> YesNoOptions = Collections.unmodifiableMap(initYesNoOptions());
	public final static Map<String, Boolean> YesNoOptionsWithoutNull = Collections.unmodifiableMap(initYesNoOptionsWithoutNull());
	
    private static Map<String, Boolean> initYesNoOptions() {
		// LinkedHashMap keeps insertion order, so the choices appear as "Not stated", "Yes", "No".
		// The maps are wrapped unmodifiable.
		Map<String, Boolean> aMapping = new LinkedHashMap<String, Boolean>();
		aMapping.put("Not stated", null);
		aMapping.put("Yes", true);
		aMapping.put("No", false);
		return aMapping;
    }
    
    private static Map<String, Boolean> initYesNoOptionsWithoutNull() {
		Map<String, Boolean> aMapping = new LinkedHashMap<String, Boolean>();
		aMapping.put("Yes", true);
		aMapping.put("No", false);
		return aMapping;
    }
}
