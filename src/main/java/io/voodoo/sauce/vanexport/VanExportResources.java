/*
 * Holds one int XML resource id as a mutable static field of the nested xml class.
 */
package io.voodoo.sauce.vanexport;

/**
 * Resource-id holder for the van export resources.
 */
public final class VanExportResources {
	private VanExportResources() {
	}

	public static final class xml {
		private xml() {
		}

		public static int voodoo_van_export_paths = 2132082694;
	}
}
