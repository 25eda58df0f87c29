/*
 * Tests LDAP login and role mapping with the settings currently shown in a
 * PreferenceViewController, read from that controller and not from saved preferences. The test
 * button looks up the user; if authorisation is enabled it also checks every ACLRole, by name,
 * against an LDAP group and lists the roles that match. Results and errors are shown in modal
 * dialogs. Other actions go to the superclass.
 */
package ish.oncourse.controller.preference;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.LdapUserAccessTestView;
import ish.security.LdapAuthConnection;
import ish.view.components.CustomComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.naming.ldap.LdapName;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.query.SelectQuery;

public class LdapUserAccessTestController extends ViewController 
{
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String TEST_ACTION = "testAction";
	
	/**
	 * Source of every LDAP setting used by the test; it must be set through the constructor before
	 * any test action runs.
	 */
	PreferenceViewController prefViewController;
	public LdapUserAccessTestController(PreferenceViewController prefController) 
	{
		this.prefViewController = prefController;	
	}
	
	public String getPreferenceIdentifier() 
	{
		return "UserAccessTest";
	}

	public void setFrameTitle(ViewController currentController) 
	{
		getFrame().setTitle("Testing user access");
	}
	
	@Override
	protected void init() 
	{
		setViewPanel(new LdapUserAccessTestView(this), 
				"CONTROL_PANEL_NONE");
	       super.init();
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() instanceof CustomComponent) 
		{
			String propertyKey = ((CustomComponent) e.getSource()).getPropertyKey();
			if (TEST_ACTION.equals(propertyKey)) 
			{
				try 
				{
					  // Each value is cast straight from the preference controller, so a missing
					  // or wrongly typed setting throws and ends in the catch block's error
					  // dialog.
					  LdapAuthConnection ldap = new LdapAuthConnection((String)prefViewController.getValueForKey("ldap.host"),(Integer)prefViewController.getValueForKey("ldap.serverport")
							  ,(String)prefViewController.getValueForKey("ldap.security"),(String)prefViewController.getValueForKey("ldap.base.dn"),
							  (String)prefViewController.getValueForKey("ldap.username.attibute"));
					  ldap.setBindUser((String)prefViewController.getValueForKey("ldap.bind.user.dn"),(String)prefViewController.getValueForKey("ldap.bind.user.pass"));
					  ldap.setGroupMemberAttr((String)prefViewController.getValueForKey("ldap.group.member.attibute"));
					  ldap.setGroupNameAttr((String)prefViewController.getValueForKey("ldap.group.attibute"));
					  ldap.setGroupSearchFilter((String)prefViewController.getValueForKey("ldap.group.search.filter"));
					  ldap.setUserSearchFilter((String)prefViewController.getValueForKey("ldap.user.search.filter"));
					  LdapName ldapName = ldap.findUser((String)getValueForKey(USERNAME));
					  // A null name means no matching user was found; the failure is shown and
					  // this test window is closed.
					  if (ldapName == null)
					  {
						  getFrame().createModalDialog("User authentication failed.");
						  dispose();
					  }
					  else
					  {
						  if (((Boolean)prefViewController.getValueForKey("services.ldap.authorisation")).equals(Boolean.FALSE))
						  {
							  	getFrame().createModalDialog("User authentication successful.");
						  }
						  else
						  {
							  // A dedicated context is used so reading all roles does not touch
							  // objects in the preference screen's context.
							  ObjectContext newContext = 	ContextManager.getNewDedicatedContext();
							  List<ACLRole> roles = (List<ACLRole>)newContext.performQuery(new SelectQuery(ACLRole.class));
							  List<String> foundRoles = new ArrayList<String>();
							  for (ACLRole role : roles)
							  {
								  // The LDAP group is looked up under the role's own name; a role
								  // without such a group is skipped.
								  LdapName ldapGroupName = ldap.findGroup(role.getName());
								  // Posix-style groups are matched by the username, other groups
								  // by the user's full LDAP name.
								  if ((Boolean)prefViewController.getValueForKey("ldap.group.posixstyle"))
								  {
									  if (ldapGroupName != null && ldap.authorisePosixUser((String)getValueForKey(USERNAME),ldapGroupName))
									  {
										  foundRoles.add(role.getName());
									  }
									  
								  }
								  else
								  {
									  if (ldapGroupName != null && ldap.authorise(ldapName,ldapGroupName ))
									  {
										  foundRoles.add(role.getName());
									  }
								  }
							  } 
							  if (foundRoles.size() == 0)
							  {
								  getFrame().createModalDialog("No roles found for the given user.");
							  }
							  else
							  {
								  // Role names are joined with HTML breaks; for example, matches
								  // "admin" and "tutor" give "The following roles were
								  // found:<BR>admin<BR>tutor<BR>".
								  String value = "";
								  for (String val : foundRoles) 
								  {
									  value += val + "<BR>";
								  }
								  getFrame().createModalDialog("The following roles were found:<BR>" + value);
							  }
						  }
						  
						  dispose();
					  }
				}
				
				catch (Exception ce)
				{
					// After an exception the window stays open, so the settings can be changed and
					// the test run again.
					getFrame().createModalDialog("The LDAP test was not successful because :<BR/>" + ce.getLocalizedMessage());
				}
			}
			else 
			{
				super.actionPerformed(e);
			}
		}
		else 
		{
			
			super.actionPerformed(e);
		}
		
	}

}
