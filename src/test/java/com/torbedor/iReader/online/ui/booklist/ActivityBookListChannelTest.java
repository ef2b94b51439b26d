/*
 * Tests the book-list channel screen, whose list mixes class headings with the lists under them,
 * against the local server. open() waits for the first 9 adapter rows, and row() builds a fresh
 * row view so its child views can be checked or clicked. The tests follow the channel into the
 * "more" screen for a class or a tag, page the last class to its end, and recover from having no
 * network. They also cover the search and menu entries, and opening a list's detail and taking
 * back its updated collect count.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.stub.BookListServer;
import com.torbedor.iReader.ui.general.LimitGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityBookListChannelTest extends BookListTestBase {

    /**
     * The first load is expected to give 9 adapter rows.
     */
    private ActivityBookListChannel open() throws Exception {
        final ActivityBookListChannel channel = Robolectric.buildActivity(ActivityBookListChannel.class).setup().get();
        until(() -> channel.adapter.getCount() == 9);
        return channel;
    }

    /**
     * getView with no view to reuse inflates a new row, so each call gives a detached view of that
     * position.
     */
    private static View row(ActivityBookListChannel channel, int position) {
        return channel.adapter.getView(position, null, channel.listView);
    }

    @Test
    public void showsClassesWithTheirListsAndOpensMore() throws Exception {
        ActivityBookListChannel channel = open();
        View first = row(channel, 0);
        assertEquals("经典必读", ((TextView) first.findViewById(R.id.booklist_title_name)).getText().toString());
        // The item text starts with the list's name, then on the next line its author and level.
        assertTrue(((TextView) first.findViewById(R.id.booklist_item_textview)).getText().toString().startsWith("一生必读的经典小说\n青灯 LV5"));
        // Row 6 shows no "more" link, unlike the first class.
        assertEquals(View.GONE, row(channel, 6).findViewById(R.id.booklist_title_more).getVisibility());

        // The "more" link starts ActivityBookListChannelMore, which is then built from that very
        // intent so it loads the class that was clicked.
        first.findViewById(R.id.booklist_title_more).performClick();
        Intent more = shadowOf(channel).getNextStartedActivity();
        assertEquals(ActivityBookListChannelMore.class.getName(), more.getComponent().getClassName());
        final ActivityBookListChannelMore screen = Robolectric.buildActivity(ActivityBookListChannelMore.class, more).setup().get();
        until(() -> screen.items.size() == 5);
        // The class name becomes the toolbar title, and 5 lists fill the class, so the footer
        // shows END.
        assertEquals("经典必读", screen.mToolbar.getTitle().toString());
        assertEquals("END", screen.footerText.getText().toString());
    }

    @Test
    public void tagPanelShowsGroupsAndOpensATag() throws Exception {
        final ActivityBookListChannel channel = open();
        // The switch opens the tag panel, which loads 3 tag groups.
        channel.findViewById(R.id.booklist_channel_tags_switch).performClick();
        until(() -> channel.tagsContainer.getChildCount() == 3);
        View group = channel.tagsContainer.getChildAt(1);
        assertEquals("题材", ((TextView) group.findViewById(R.id.booklist_tags_name)).getText().toString());
        LimitGridView grid = (LimitGridView) group.findViewById(R.id.booklist_tags_limit);
        // The second group holds 5 tags in its LimitGridView.
        assertEquals(5, grid.getChildCount());

        // A tag opens the same "more" screen, this time with the tag text in EXTRA_TAG_STR, and
        // each of its 10 lists carries that tag.
        grid.getChildAt(0).performClick();
        Intent more = shadowOf(channel).getNextStartedActivity();
        assertEquals("小说", more.getStringExtra(ActivityBookListChannel.EXTRA_TAG_STR));
        final ActivityBookListChannelMore screen = Robolectric.buildActivity(ActivityBookListChannelMore.class, more).setup().get();
        until(() -> screen.items.size() == 10);
        assertTrue(screen.items.get(0).tagsText.contains("小说"));

        // The back key closes the open tag panel instead of finishing the channel.
        channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, channel.findViewById(R.id.booklist_channel_tags_panel).getVisibility());
        assertFalse(channel.isFinishing());
    }

    @Test
    public void pagesTheLastClassInPlaceToItsEnd() throws Exception {
        final ActivityBookListChannel channel = open();
        // Scrolling to the end loads more rows in place, first taking the count from 9 to 19, then
        // from 19 to 20, after which the footer reads END.
        channel.listView.setSelection(channel.adapter.getCount());
        until(() -> channel.adapter.getCount() == 19);
        channel.listView.setSelection(channel.adapter.getCount());
        until(() -> channel.adapter.getCount() == 20);
        assertEquals("END", channel.loadMoreText.getText().toString());
        // Row 6 belongs to the expected class after both pages.
        assertEquals("治愈时光", channel.adapter.items.get(6).className);
    }

    @Test
    public void noNetViewRetriesWhenNetAndServerAreBack() throws Exception {
        int port = server.getPort();
        server.stop();
        final ActivityBookListChannel channel = Robolectric.buildActivity(ActivityBookListChannel.class).setup().get();
        // With no server, the list is made invisible rather than gone and the no-net view is
        // shown.
        until(() -> channel.noNetChannelView.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, channel.listView.getVisibility());

        // The active network is kept so it can be restored after it is removed.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, a click on the no-net view shows a toast instead of reloading.
        shadowOf(manager).setActiveNetworkInfo(null);
        channel.noNetChannelView.performClick();
        assertEquals(channel.getString(R.string.booklist_nonet_toast), ShadowToast.getTextOfLatestToast());

        // With the network back and a new server on a new port, the same click reloads the 9 rows
        // and hides the no-net view.
        shadowOf(manager).setActiveNetworkInfo(network);
        server = BookListServer.start(0);
        usePort(server.getPort());
        channel.noNetChannelView.performClick();
        until(() -> channel.adapter.getCount() == 9);
        assertEquals(View.GONE, channel.noNetChannelView.getVisibility());
    }

    @Test
    public void searchBarAndMenuOpenTheirScreens() throws Exception {
        ActivityBookListChannel channel = open();
        // The search bar and the search menu item both start the channel search screen.
        channel.findViewById(R.id.booklist_channel_search_ll).performClick();
        assertEquals(ActivityBookListChannelSearch.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());

        channel.mToolbar.getMenu().performIdentifierAction(R.id.menu_booklist_channel_my_bklist, 0);
        // The my-lists screen is in the same package, so its class name is built from this
        // package's name.
        assertEquals(ActivityBookListChannel.class.getPackage().getName() + ".ActivityMyBookList",
                shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
        channel.mToolbar.getMenu().performIdentifierAction(R.id.menu_booklist_channel_search, 0);
        assertEquals(ActivityBookListChannelSearch.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAListOpensItsDetailAndTakesBackItsCounts() throws Exception {
        ActivityBookListChannel channel = open();
        // The bottom area of row 1 opens the detail of list 102 for a result.
        row(channel, 1).findViewById(R.id.booklist_bottom_ll).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(channel).getNextStartedActivityForResult();
        assertEquals(ActivityDetailEdit.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("102", detail.intent.getStringExtra("bookListId"));

        // A RESULT_OK answer carrying collect sets that row's favNum, here to 42.
        shadowOf(channel).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("collect", 42));
        assertEquals(42, channel.adapter.items.get(1).favNum);
    }
}
