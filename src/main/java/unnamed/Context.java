/*
 * Pairs the Engine given at construction with a package-visible Level reference.
 */
package unnamed;

public final class Context {
   Engine engine;
   Level level;

   public Context(Engine engine) {
      this.engine = engine;
   }
}
