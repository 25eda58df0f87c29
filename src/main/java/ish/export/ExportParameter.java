package ish.export;

import java.io.Serializable;
import java.util.List;

import org.apache.cayenne.exp.Expression;

/**
 * What the client asks the server to export: the template by its key code, the entity and the records, given by ids, by a qualifier or (neither)
 * all of them.
 */
public class ExportParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String xslKeyCode;
	private String entity;
	private List<Long> ids;
	private Expression expression;

	public String getXslKeyCode() {
		return xslKeyCode;
	}

	public void setXslKeyCode(String xslKeyCode) {
		this.xslKeyCode = xslKeyCode;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public List<Long> getIds() {
		return ids;
	}

	public void setIds(List<Long> ids) {
		this.ids = ids;
	}

	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}
}
