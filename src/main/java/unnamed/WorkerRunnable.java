package unnamed;

/**
 * Hands the screen to Worker.fetchCatalogue on whatever thread runs this.
 */
final class WorkerRunnable
  implements Runnable
{
  private Worker screen;

  WorkerRunnable(Worker screen)
  {
    this.screen = screen;
  }

  public final void run() {
    Worker.fetchCatalogue(this.screen);
  }
}
