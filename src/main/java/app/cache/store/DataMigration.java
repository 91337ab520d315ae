package app.cache.store;

import vd.e_2;

/**
 * Migrates existing data.
 */
public interface DataMigration {
	/**
	 * Returns whether the current data should be migrated.
	 */
	Object shouldMigrate(Object currentData, e_2 continuation);

	/**
	 * Returns the migrated data.
	 */
	Object migrate(Object currentData, e_2 continuation);

	/**
	 * Cleans up the old data after the migration.
	 */
	Object cleanUp(e_2 continuation);
}
