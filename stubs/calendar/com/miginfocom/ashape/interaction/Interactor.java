// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.ashape.interaction;

/**
 * The thing the user interacted with, such as an activity view.
 */
public interface Interactor {

	Object getInteracted();
}
