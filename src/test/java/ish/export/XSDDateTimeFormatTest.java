package ish.export;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class XSDDateTimeFormatTest {

	@Test
	public void writesTheZoneOffsetWithAColon() {
		XSDDateTimeFormat format = new XSDDateTimeFormat();
		format.setTimeZone(TimeZone.getTimeZone("GMT+10:00"));
		assertEquals("1970-01-01T10:00:00+10:00", format.format(new Date(0)));
		format.setTimeZone(TimeZone.getTimeZone("GMT-03:30"));
		assertEquals("1969-12-31T20:30:00-03:30", format.format(new Date(0)));
	}
}
