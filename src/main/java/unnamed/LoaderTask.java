/*
 * Runnable that passes its loader to FilterBuilder.fetchCatalogue when a thread runs it.
 */
package unnamed;

final class LoaderTask implements Runnable {

    private FilterBuilder loader;

    LoaderTask(FilterBuilder loader) {
        super();
        this.loader = loader;
    }

    public final void run() {
        FilterBuilder.fetchCatalogue(this.loader);
    }
}
