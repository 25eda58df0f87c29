// Stands in for the program's server, which can't be had: stores ish.math.Money as DECIMAL.
package ish.oncourse.server;

import ish.math.Money;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.cayenne.access.types.ExtendedType;
import org.apache.cayenne.map.DbAttribute;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Cayenne type for Money attributes and qualifier values: BigDecimal in the database.
 */
public class MoneyType implements ExtendedType {

	public String getClassName() {
		return Money.class.getName();
	}

	public boolean validateProperty(Object source, String property, Object value, DbAttribute dbAttribute, ValidationResult result) {
		return true;
	}

	public void setJdbcObject(PreparedStatement statement, Object value, int pos, int type, int precision) throws Exception {
		if (value == null) {
			statement.setNull(pos, type);
		} else if (value instanceof Money) {
			statement.setBigDecimal(pos, ((Money) value).toBigDecimal());
		} else {
			statement.setBigDecimal(pos, new BigDecimal(value.toString()));
		}
	}

	public Object materializeObject(ResultSet rs, int index, int type) throws Exception {
		BigDecimal value = rs.getBigDecimal(index);
		return value == null ? null : new Money(value);
	}

	public Object materializeObject(CallableStatement st, int index, int type) throws Exception {
		BigDecimal value = st.getBigDecimal(index);
		return value == null ? null : new Money(value);
	}
}
