package app.cache.store;

import kotlin.coroutines.Continuation;

/**
 * Migrates existing data.
 */
public interface DataMigration {
	/**
	 * Returns whether the current data should be migrated.
	 */
	Object shouldMigrate(Object currentData, Continuation continuation);

	/**
	 * Returns the migrated data.
	 */
	Object migrate(Object currentData, Continuation continuation);

	/**
	 * Cleans up the old data after the migration.
	 */
	Object cleanUp(Continuation continuation);
}
