package ne;

public class ListenerChangeSeek {
}
