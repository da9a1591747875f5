/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package nortarel.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nortarel.android.permission.C2D_MESSAGE";
    }
}
