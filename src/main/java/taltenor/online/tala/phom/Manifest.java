/*
 * Holds one permission name string as a constant that code can reference.
 */
package taltenor.online.tala.phom;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="taltenor.online.tala.phom.permission.C2D_MESSAGE";
    }
}
