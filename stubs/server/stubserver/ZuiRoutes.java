/*
 * Stand-in for the older tab UI's endpoints (nbdl portal, hot lists, search, journals, newspapers, video) (part of the stand-in server), from stubs/data.
 */
package stubserver;

class ZuiRoutes {

	static void register() {
	}
}
