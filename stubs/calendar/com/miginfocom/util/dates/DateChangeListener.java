// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.dates;

import java.util.EventListener;

public interface DateChangeListener extends EventListener {

	void dateRangeChanged(DateChangeEvent evt);
}
