package relation;

import android.util.SparseArray;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;

/** The audio editions related to books, as the server lists them; a loaded one is kept per book. */
public class RelationManager {
    public static final String URL_RELATION = "/relation";

    public interface RelationListener {
        void onRelation(Relation relation);
    }

    private static final RelationManager INSTANCE = new RelationManager();

    private final SparseArray<Relation> relations = new SparseArray<Relation>();

    public static RelationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the server for the book's related audio (types: a bit set of Relation.TYPE_*; count: at most so many);
     * the listener hears of a relation when there is one.
     */
    public void loadRelation(final int bookId, int types, int count, final RelationListener listener) {
        Relation known = relations.get(bookId);
        if (known != null) {
            listener.onRelation(known);
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventId, Object data) {
                if (eventId != HttpChannel.EVENT_DATA) {
                    return;
                }
                Relation relation = Relation.parse(bookId, (String) data);
                if (relation != null) {
                    relations.put(bookId, relation);
                    listener.onRelation(relation);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_RELATION + "?bookId=" + bookId + "&types=" + types + "&count=" + count));
    }

    /** The relation offers that type of reading for the chapter (1-based). */
    public boolean hasRelation(Relation relation, int type, int chapter) {
        return relation != null && (relation.type & type) != 0 && chapter <= relation.chapterCount;
    }
}
