/*
 * Contract for checking readiness and deferring Runnables until ready.
 */
package gardeto.tools.async;

public interface TaskManager {

	public boolean isReady ();
	
    public void runWhenReady (Runnable task);

}
