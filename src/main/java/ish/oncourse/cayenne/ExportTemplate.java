package ish.oncourse.cayenne;

import ish.export.ExportTemplateXMLHandler;
import ish.oncourse.cayenne.glue._ExportTemplate;
import ish.oncourse.common.ResourcesUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExportTemplate extends _ExportTemplate {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ExportTemplate.class);

	public static final Set<String> allPropertyKeys = _ExportTemplate._PropertyKeys;

	/**
	 * Reads an XSL export template from the file. It replaces the template of the same keyCode in
	 * the given list, or becomes a new template in the context.
	 *
	 * @throws IllegalStateException when the file does not name the template's name, keyCode and
	 *             numeric version
	 */
	public static ExportTemplate importTemplateForExport(File file, CayenneContext context, List<ExportTemplate> templates) throws IOException {
		byte[] data = ResourcesUtil.fileToByteArray(file);
		ExportTemplateXMLHandler handler = new ExportTemplateXMLHandler();
		handler.parseDocument(new ByteArrayInputStream(data));
		if (handler.getName() == null || handler.getName().length() == 0 || handler.getKeyCode() == null || handler.getKeyCode().length() == 0
				|| handler.getVersion() == null || !handler.getVersion().trim().matches("^\\d+$")) {
			throw new IllegalStateException("imported file is not a valid export template.");
		}

		ExportTemplate template = null;
		for (ExportTemplate t : templates) {
			if (handler.getKeyCode().equals(t.getKeyCode())) {
				template = t;
			}
		}
		if (template == null) {
			template = context.newObject(ExportTemplate.class);
		}
		logger.debug("importing export template " + handler.getKeyCode());
		template.setData(data);
		template.setName(handler.getName());
		template.setEntity(handler.getEntity());
		template.setKeyCode(handler.getKeyCode());
		template.setVersionNumber(Integer.valueOf(handler.getVersion().trim()));
		return template;
	}
}
