/*
 * Stand-in for the book path server, book files with HTTP ranges, covers and the ISBN holdings lookup (part of the stand-in server), from stubs/data.
 */
package stubserver;

class BookRoutes {

	static void register() {
	}
}
