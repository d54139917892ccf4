package unnamed;

/**
 * Holds a renderer together with its scroll handler.
 */
public final class ScreenBinding {
    /**
     * Scroll handler bound to the renderer.
     */
    ScrollHandler dataSource;

    /**
     * Renderer this binding belongs to.
     */
    ImageRenderer handler;

    /**
     * Constructs a new binding.
     *
     * @param handler renderer to bind
     */
    public ScreenBinding(ImageRenderer handler) {
        this.handler = handler;
    }
}
