/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package bradezo.bubble.pack;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE= "bradezo.bubble.pack.permission.C2D_MESSAGE";

		public permission() {
		}
    }
}
