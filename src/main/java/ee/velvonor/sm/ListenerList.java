package ee.velvonor.sm;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of one kind (FileDialog's file and directory listeners). fireEvent hands each of them
 * to the handler, on a copy, so a listener may remove itself while the event runs.
 */
public class ListenerList<L> {

	public interface FireHandler<L> {
		void fireEvent(L listener);
	}

	private List<L> listenerList = new ArrayList<L>();

	public void add(L listener) {
		listenerList.add(listener);
	}

	public void remove(L listener) {
		listenerList.remove(listener);
	}

	public void fireEvent(FireHandler<L> fireHandler) {
		List<L> copy = new ArrayList<L>(listenerList);
		for (L l : copy) {
			fireHandler.fireEvent(l);
		}
	}
}
