package app.event;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple Event Bus.
 */
public class EventBus {
	
	/**
	 * Each event name has its own queue. The concurrent collections let handlers register or
	 * unregister from other threads or during a post without ConcurrentModificationException.
	 */
	private ConcurrentMap<String, ConcurrentLinkedQueue<EventHandler>> handlers;
	
	public EventBus() {
		handlers = new ConcurrentHashMap<String, ConcurrentLinkedQueue<EventHandler>>();
	}
	
	@SuppressWarnings("SimplifiableIfStatement")
	private static boolean matches(EventHandler h1, EventHandler h2) {
		// Lets an unregister with the original handler also remove its one-time wrapper.
		if (h1.equals(h2)) {
			return true;
		}
		if (h2 instanceof OnceHandler) {
			return h1.equals(((OnceHandler)h2).handler);
		}
		return false;
	}
	
	public EventBus post(String eventName, Object... messages) {
		ConcurrentLinkedQueue<EventHandler> queue = handlers.get(eventName);
		
		if (queue != null) {
			// Iteration is weakly consistent, so handlers added or removed during a post may or
			// may not be called for it.
			for (EventHandler handler : queue) {
				handler.handle(messages);
			}
		}
		
		return this;
	}
	
	public EventBus clear() {
		handlers.clear();
		return this;
	}
	
	public EventBus removeAll(String eventName) {
		handlers.remove(eventName);
		return this;
	}
	
	public EventBus unregister(String eventName, EventHandler handler) {
		ConcurrentLinkedQueue<EventHandler> queue = handlers.get(eventName);
		
		if (queue != null) {
			Iterator<EventHandler> iter = queue.iterator();
			while (iter.hasNext()) {
				if (matches(handler, iter.next())) {
					iter.remove();
					// Only the first match is removed; a handler registered twice needs two
					// unregisters.
					break;
				}
			}
		}
		return this;
	}
	
	public EventBus register(String eventName, EventHandler handler) {
		ConcurrentLinkedQueue<EventHandler> queue = handlers.get(eventName);
		
		if (queue == null) {
			queue = new ConcurrentLinkedQueue<EventHandler>();
			// putIfAbsent makes concurrent first registrations for a name share one queue. A
			// thread that loses the race adds to the winner's queue.
			ConcurrentLinkedQueue<EventHandler> prev = handlers.putIfAbsent(eventName, queue);
			if (prev != null) {
				queue = prev;
			}
		}
		
		// Duplicates are allowed, and a handler added twice runs twice per post.
		queue.add(handler);
		
		return this;
	}
	
	public EventBus registerOnce(String eventName, EventHandler handler) {
		register(eventName, new OnceHandler(eventName, handler));
		return this;
	}
	
	/** Handler for one time events.
	 * Delegates to the normal handler and removes the handler immediately after execution */
	private class OnceHandler implements EventHandler {
		
		public final String eventName;
		public final EventHandler handler;
		private final AtomicBoolean handled = new AtomicBoolean();
		
		public OnceHandler(String eventName, EventHandler handler) {
			this.eventName = eventName;
			this.handler = handler;
		}
		
		@Override
		public void handle(Object... messages) {
			// Removed before delegating, so a post of the same event from inside the handler does
			// not call it again; the flag keeps two concurrent posts from both calling it.
			unregister(eventName, this);
			if (handled.compareAndSet(false, true)) {
				handler.handle(messages);
			}
		}
	}
	
	public interface EventHandler {
		/** Handle the event
		 * 
		 * @param messages Extra messages passed to the handler as method params
		 */
		void handle(Object... messages);
	}
}
