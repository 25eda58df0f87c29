/*
 * Attendance record that can also report an icon for its attendance type through key lookup. The
 * five icons are loaded once as static constants. iconForType picks one by type, getValueForKey
 * serves it under the attendance_icon key, and ImageKVC offers the same icons under fixed names.
 */
package ish.oncourse.cayenne;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.glue._Attendance;
import ish.oncourse.common.ResourcesUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

public class Attendance extends _Attendance {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Attendance._PropertyKeys;

	/**
	 * Pseudo key answered from the attendance type rather than from a stored property.
	 */
	public static final String ATTENDANCE_ICON = "attendance_icon";

	public static final ImageIcon ATTENDED = ResourcesUtil.imageIcon("/resources/images/attendance/attended.png");
	public static final ImageIcon ABSENT_WITH_REASON = ResourcesUtil.imageIcon("/resources/images/attendance/absent_with_reason.png");
	public static final ImageIcon ABSENT_NO_REASON = ResourcesUtil.imageIcon("/resources/images/attendance/absent_no_reason.png");
	public static final ImageIcon PARTIAL_ATTENDANCE = ResourcesUtil.imageIcon("/resources/images/attendance/partial.png");
	public static final ImageIcon NOT_MARKED = ResourcesUtil.imageIcon("/resources/images/attendance/not_marked.png");

	/**
	 * @return the icon shown for an attendance of the given type; an unset type shows as not marked
	 */
	public static ImageIcon iconForType(AttendanceType type) {
		// A null type makes every equals call false and so ends at NOT_MARKED, as UNMARKED does.
		if (AttendanceType.ATTENDED.equals(type)) {
			return ATTENDED;
		} else if (AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(type)) {
			return ABSENT_WITH_REASON;
		} else if (AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON.equals(type)) {
			return ABSENT_NO_REASON;
		} else if (AttendanceType.PARTIAL.equals(type)) {
			return PARTIAL_ATTENDANCE;
		}
		return NOT_MARKED;
	}

	@Override
	public Object getValueForKey(String key) {
		// Any other key goes to the inherited lookup unchanged.
		if (ATTENDANCE_ICON.equals(key)) {
			return iconForType(getAttendanceType());
		}
		return super.getValueForKey(key);
	}

	/**
	 * The attendance icons by the keys the payroll summary shows them under.
	 */
	public static class ImageKVC implements KeyCoding {

		public static final Map<String, ImageIcon> IMAGES_PER_KEY;
		static {
			// The linked map keeps the insertion order for iteration, and wrapping it makes the
			// published map read-only.
			Map<String, ImageIcon> images = new LinkedHashMap<String, ImageIcon>();
			images.put("attended", ATTENDED);
			images.put("absentWithReason", ABSENT_WITH_REASON);
			images.put("absentNoReason", ABSENT_NO_REASON);
			images.put("partialAttendance", PARTIAL_ATTENDANCE);
			images.put("notMarked", NOT_MARKED);
			IMAGES_PER_KEY = Collections.unmodifiableMap(images);
		}

		public Object getValueForKey(String key) {
			// An unknown key gives null.
			return IMAGES_PER_KEY.get(key);
		}
	}
}
