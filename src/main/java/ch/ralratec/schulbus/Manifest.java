/*
 * Holds the fully qualified permission name for receiving maps as a string constant.
 */
package ch.ralratec.schulbus;

public final class Manifest {
    
    
    public static final class permission {
        public static final String MAPS_RECEIVE="ch.ralratec.schulbus.gui.activity.permission.MAPS_RECEIVE";
    }
}
