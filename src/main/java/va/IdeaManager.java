package va;

/** The reading page keeps a field of this type; it calls none of its members. */
public class IdeaManager {
}
