package ads.util;

/**
 * Generic simple ring (circular) buffer of fixed size.
 */

public class RingBuffer<T> {

	private T[] elements = null;
	private int head = 0;
	private int size = 0;

	@SuppressWarnings("unchecked")
	public RingBuffer(int maxSize) {
		this.elements = (T[])new Object[maxSize];
	}

	/**
	 * Corrects only one wrap, which is enough for indices from -length to 2*length-1.
	 */
	private int wrapIndex(int index) {
		if (index >= elements.length) {
			return index - elements.length;
		} else if (index < 0) {
			return index + elements.length;
		} else {
			return index;
		}
	}

	public void add(T value) {
		synchronized (elements) {
			// When full, poll drops the oldest element and advances head, and insertPos is that
			// old head slot, which becomes the newest. With capacity 3 and head 0, the write goes
			// to 0 and head moves to 1. The lock is reentrant, so poll can be called here.
			int insertPos = (size == 0 ? head : wrapIndex(head + (int)size));
			size++;
			if (size > elements.length) {
				poll();
			}
			elements[insertPos] = value;
		}
	}

	/**
	 * Get the element at the specified index in the buffer.
	 * @param i Index from 0 to 'size' of the buffer minus one.
	 * @return Returns element at the specified index.
	 */
	public T get(int i) {
		synchronized (elements) {
			if (i >= size) return null;
			return elements[wrapIndex(head + i)];
		}
	}

	/**
	 * Get the element at the specified index starting from end of the buffer.
	 * @param i Index from 0 to 'size' of the buffer minus one.
	 * @return Returns element at the specified index from the end.
	 */
	public T getFromEnd(int i) {
		synchronized (elements) {
			if (i >= size) return null;
			return elements[wrapIndex(head + size - 1 - i)];
		}
	}

	public T poll() {
		synchronized (elements) {
			if (size == 0) return null;
			T value = elements[head];
			head = wrapIndex(head + 1);
			size--;
			return value;
		}
	}

	public int size() {
		synchronized (elements) {
			return size;
		}
	}
}
