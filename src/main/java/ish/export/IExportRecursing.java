package ish.export;

/**
 * Callback through which a key appends the related records of a nested exportable.
 */
public interface IExportRecursing {

	void appendChildren(XmlExportCursor cursor, IExportableRelations relations);
}
