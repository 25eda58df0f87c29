/*
 * Builds contact search expressions whose rules depend on how the typed text is separated: a comma
 * gives comma mode, otherwise a space gives space mode, and neither gives the default. The stored
 * mode comes from the constructor's text and is read by getSearchExpression and by the contact
 * list renderer to pick name order; isTextValidForClairvoyance instead computes a mode from the
 * current text.
 */
package ish.oncourse.view.clairvoyance;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListModel;

import java.awt.Toolkit;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

public class ClairvoyanceContactListModel<T extends PersistentObject>  extends ClairvoyanceListModel<T> {
	private static final long serialVersionUID = 1L;

	private String[] names;
	
	private int contactClairMode = ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_NEITHER;
	
	public static final int CONTACT_CLAIR_MODE_NEITHER = 0; //default
	public static final int CONTACT_CLAIR_MODE_COMA = 1;
	public static final int CONTACT_CLAIR_MODE_SPACE = 2;
	
	
	public ClairvoyanceContactListModel(String text, ClairvoyanceField<T> field) {
		super(text, field);
		
		contactClairMode = getContactClairMode(text);
	}


	/**
	 * Builds the search expression: companies are matched by name, individuals by
	 * last and first name depending on whether the text contains a comma or a space.
	 */
	@Override
	protected Expression getSearchExpression(String s) {
		
		if (s == null || s.length() == 0) {
			return ExpressionFactory.expTrue();
		}

		names = Contact.splitName(s);
		
		// Despite its name, this matches companies whose lastName starts with the whole typed
		// text.
		Expression isCompanyOrFirstName = ExpressionFactory.matchExp("isCompany", Boolean.TRUE).andExp(
				ExpressionFactory.likeIgnoreCaseExp("lastName", s + "%"));
		Expression isIndividual = ExpressionFactory.matchExp("isCompany", Boolean.FALSE);
		
		if (contactClairMode == ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_NEITHER) {
			
            // Default mode: companies by whole-text prefix, or individuals whose lastName starts
            // with names[1].
            return isCompanyOrFirstName.orExp(isIndividual.andExp(ExpressionFactory
					.likeIgnoreCaseExp("lastName", names[1] + "%")));

            
        // 	e.g. last,first
        }  else if (contactClairMode == ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_COMA) {
      
        	// Comma mode searches individuals only: lastName must match names[1] with no added
        	// wildcard, and firstName must start with names[0].
        	return isIndividual.andExp(
                    ExpressionFactory.likeIgnoreCaseExp("lastName", names[1])).andExp(
                    ExpressionFactory.likeIgnoreCaseExp("firstName", names[0] + "%"));

         
        // 	e.g. first last
        } else if (contactClairMode == ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_SPACE) { 

        	// Space mode: companies by whole-text prefix, or individuals whose lastName starts
        	// with names[1] and whose firstName matches names[0] with no added wildcard.
        	return isCompanyOrFirstName.orExp(isIndividual.andExp(
                    ExpressionFactory.likeIgnoreCaseExp("lastName", names[1] + "%")).andExp(
                            ExpressionFactory.likeIgnoreCaseExp("firstName", names[0])));
            
                
        } else {
        	return ExpressionFactory.expTrue();
        }
    }
	
	
	@Override
	public void searchReturnedEmptyList(String text) {
		getClairvoyance().getDisplayList().setVisible(false);
        if (text.contains(" ") || text.contains(",")) {
            Toolkit.getDefaultToolkit().beep();
        }
	}
	
	
	  /**
     * With a comma or a space in the text, the dropdown is only shown once something follows the separator.
     */
	@Override
	public boolean isTextValidForClairvoyance(String s) {
		int tempMode = getContactClairMode(s);
		//if the name contains neither a comma nor a space, the super method handles it
    	 if (tempMode == ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_NEITHER) {
    		 return super.isTextValidForClairvoyance(s);
    		 
    	 }else if (tempMode == ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_COMA) {
    		 int i = s.indexOf(",");
             // The comma must not lead and must be followed by a non-blank character: "ab,c"
             // passes, while "ab," and ",c" do not.
             return i > 0 && s.substring(i + 1).trim().length() >= 1;
             
         }else if (tempMode == ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_SPACE) {
        	 int i = s.indexOf(" ");
             // Same rule for a space: "ab c" passes, but "ab " fails because only whitespace
             // follows, and " ab" fails because the space is at index 0.
             return i > 0 && s.substring(i).trim().length() >= 1;
         } else {
        	 return false; 
         }
    }
	
	public int getContactClairMode() {
		return contactClairMode;
	}
	    
	    
	  private int getContactClairMode(String s) {    	
    	// A comma takes precedence, so text with both a comma and a space is in comma mode.
    	if (!(s.contains(" ") || s.contains(","))) {
            return ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_NEITHER; 
            }
    	
    	if (s.contains(",")){
    		return ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_COMA;
    	}else{
			return ClairvoyanceContactListModel.CONTACT_CLAIR_MODE_SPACE;
    	}    			
    }
}
