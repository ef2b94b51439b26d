/*
 * A focusable full-width popup listing PathNode entries in a ListView supplied as its content.
 * Callers fill the list with addNode, then call refresh, since addNode alone does not notify the
 * adapter. setStartDepth sets the depth the indent is measured from and redraws the list. The
 * adapter draws each node as a TextView indented by its depth, and a tap hands the tapped node to
 * the PathSelectListener.
 */
package popup;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/** The folders from the storage root down to the current one, each indented by its depth; a tap picks one. */
public class PathPopupWindow extends PopupWindow {
    public static class PathNode {
        public boolean expanded;
        public String name;
        public int depth;
        public String path;
    }

    public interface PathSelectListener {
        void onPathSelected(PathNode selectedNode);
    }

    private final ArrayList<PathNode> mNodes = new ArrayList<PathNode>();
    private final Application mApp;
    private final BaseAdapter mAdapter;
    private int mStartDepth;
    private PathSelectListener mListener;

    /** content is the list (layout file_local_path_tree). */
    public PathPopupWindow(View content, Object owner, Application app, boolean imageMode) {
        // The last argument makes the popup focusable, so it takes input focus while shown.
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mApp = app;
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mNodes.size();
            }

            @Override
            public Object getItem(int position) {
                return mNodes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is; padding, color and text are all set again
                // below, so it keeps nothing of its previous node.
                TextView row = convertView == null ? new TextView(mApp) : (TextView) convertView;
                PathNode node = mNodes.get(position);
                int padding = Util.dipToPixel(mApp, 10);
                // Extra indent is 16dp per level past startDepth + 1. With startDepth 2, depth 3
                // gets only the 10dp padding, and depth 5 gets 10dp plus 32dp.
                row.setPadding(padding + Util.dipToPixel(mApp, 16) * (node.depth - mStartDepth - 1), padding, padding, padding);
                row.setTextColor(mApp.getResources().getColor(R.color.color_common_text_primary));
                row.setText(node.name);
                return row;
            }
        };
        // content must be a ListView, or this cast throws.
        ListView list = (ListView) content;
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onPathSelected(mNodes.get(position));
                }
            }
        });
    }

    /** Adds the node first (above those added before) or last. */
    public void addNode(PathNode node, boolean first) {
        if (first) {
            // Adding each node first reverses the order of calls: adding C, then B, then A yields
            // A, B, C.
            mNodes.add(0, node);
        } else {
            mNodes.add(node);
        }
    }

    public void setOnPathSelectListener(PathSelectListener listener) {
        mListener = listener;
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    /** The depth below the top node, which is drawn without indent. */
    public void setStartDepth(int depth) {
        mStartDepth = depth;
        mAdapter.notifyDataSetChanged();
    }
}
