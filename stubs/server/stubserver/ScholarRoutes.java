/*
 * Stand-in for the scholarship search and catalogue endpoints (ScholarshipWebInterfaces) (part of the stand-in server), from stubs/data.
 */
package stubserver;

class ScholarRoutes {

	static void register() {
	}
}
