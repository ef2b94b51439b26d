package note;

/** A paragraph of the page that carries ideas, by its group id (the paragraph's). */
public class IdeaGroupItem {
    private final double mGroupId;

    public IdeaGroupItem(double groupId) {
        mGroupId = groupId;
    }

    public double getGroupId() {
        return mGroupId;
    }
}
