package stats;

public class ChapRecEvent {
}
