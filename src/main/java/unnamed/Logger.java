/*
 * Logging hook whose log method discards every message it is given.
 */
package unnamed;

public final class Logger {
    
    private static boolean debug = false;
    
    
    public static void log(String msg){
    }

}
