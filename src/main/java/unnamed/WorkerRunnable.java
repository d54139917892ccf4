package unnamed;

/**
 * Hands the worker to Worker.execute on whatever thread runs this.
 */
final class WorkerRunnable
  implements Runnable
{
  private Worker worker;

  WorkerRunnable(Worker worker)
  {
    this.worker = worker;
  }

  public final void run() {
    Worker.showScreen(this.worker);
  }
}
