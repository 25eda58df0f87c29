package ish.export;

import java.util.List;

/**
 * An exportable bean whose related records are walked through relation keys.
 */
public interface IExportableRelations extends IExportable {

	/**
	 * @return the relation keys leading to the related records, may be null
	 */
	List<ExportableRelationKey> getExportableRelationKeys();
}
