/*
 * Base for a task that carries fixed start and end positions and runs against a Surface.
 */
package app.tasks;

import surface.Surface;

public abstract class PositionedTask {
  public final int start;

  public final int end;

  public PositionedTask(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public abstract void run(Surface display);
}
