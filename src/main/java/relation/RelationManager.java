package relation;

public class RelationManager {
}
