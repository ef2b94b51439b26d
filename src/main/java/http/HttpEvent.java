package http;

/**
 * The source of an event given to {@link HttpEventListener}: the channel that made the request.
 */
public interface HttpEvent {
}
