/*
 * Drives the open-record screen end to end against a simulated lock and cloud. The lock stores
 * sixteen openings, the cloud names some of its inner users, and the test checks that the list
 * shows them newest first. It then checks three more things: load-more appends the remaining rows,
 * pull-to-refresh reloads only the first page, and a refresh the lock fails clears the list. Rows
 * are read through the RecyclerView's layout manager, so only rows that are laid out can be
 * checked.
 */
package com.jalnefen.blelock;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnefen.blelock.page.activity.lock.LockMainActivity;
import com.jalnefen.blelock.page.activity.lock.OpenRecordActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cloud.CloudServer;
import lock.LockStandIn;

/** J24: the lock's open-door records, read from LockMainActivity's records row. */
public class OpenRecordTest extends AppTest {
    /**
     * Set on the lock and typed at both app prompts, so one value both lets the app in and is the
     * password the lock's own openings use.
     */
    private static final String ADMIN = "123456";

    @Test
    public void j24RecordsShowDateNameAndModeReloadOnRefreshAndPageOnLoadMore() {
        LockStandIn lock = startLock("C2400001", "0b7e27c2440120e1fc9394309e7f60ae");
        lock.setAdminPassword(ADMIN);
        lock.getCards().put(3, "card-3");
        lock.getFingerprints().put(4, "finger-4");
        // Five rounds of password, card and fingerprint give fifteen stored openings, in that
        // order within each round.
        for (int i = 0; i < 5; i++) {
            lock.enterPassword(ADMIN);
            lock.presentCard("card-3");
            lock.presentFinger("finger-4");
        }
        CloudServer.User user = cloud.addUser("13824000001", "pass1234", "Ann");
        LockMainActivity lockMain = openBoundLock(user, lock);
        CloudServer.Lock cloudLock = cloud.locks.stream().filter(l -> l.did.equals(lock.getDid())).findFirst().get();
        cloud.addInnerUser(cloudLock, "1", "0", "Ann admin");
        cloud.addInnerUser(cloudLock, "2", "3", "Bob card");

        // An opening through the app; the lock drops the link; the records row wakes it again.
        enterAdminPassword(lockMain, R.id.iv_unlock, ADMIN);
        // Fifteen openings from the loop plus the app's one give sixteen; waiting for that count
        // makes sure the app's record exists before the link drops.
        waitUntil(() -> lock.getOpenCount() == 16);
        lock.disconnect();
        waitOutConnectGuard();
        TextView hint = lockMain.findViewById(R.id.tv_hint);
        // The hint going back to its tap-to-unlock text shows the main screen has seen the
        // disconnect, so the records row must connect afresh.
        waitUntil(() -> lockMain.getString(R.string.click_to_unlock).equals(hint.getText().toString()));
        enterAdminPassword(lockMain, R.id.rl_open_door_record, ADMIN);
        OpenRecordActivity records = waitForNext(OpenRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.rv_open_record);
        // The first page shows 13 of the 16 records; more than three laid-out children are needed
        // because text() gives null for rows that are not attached.
        waitUntil(() -> list.getAdapter().getItemCount() == 13 && list.getChildCount() > 3);

        // Newest first: the app's Bluetooth opening with the admin password, then the lock's own.
        String opened = records.getString(R.string.mode_open_door);
        // Records are stored oldest first, so list position 0 matches index 15, position 1 matches
        // index 14, and so on.
        List<byte[]> stored = lock.getOpenRecords();
        assertRow(list, 0, stored.get(15), records.getString(R.string.bluetooth) + "\nAnn admin", opened);
        // The fingerprint has no cloud name, so its row shows the fingerprint label followed by
        // its slot number 4, while the card and password rows show the inner-user names added
        // above.
        assertRow(list, 1, stored.get(14), records.getString(R.string.fingerprint) + "4", opened);
        assertRow(list, 2, stored.get(13), "Bob card", opened);
        assertRow(list, 3, stored.get(12), "Ann admin", opened);

        SmartRefreshLayout refresh = records.findViewById(R.id.refresh_layout_open_record);
        refresh.autoLoadMore();
        waitUntil(() -> !refresh.isLoading());
        // Load-more brings in the three remaining records: 13 + 3 = 16.
        assertEquals(16, list.getAdapter().getItemCount());

        // One more card opening makes seventeen records; after the refresh the newest row is that
        // card and the count falls back to one page of 13, dropping the loaded-more rows.
        lock.presentCard("card-3");
        refresh.autoRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        waitUntil(() -> "Bob card".equals(text(list, 0, R.id.tv_member)));
        assertEquals(13, list.getAdapter().getItemCount());

        // A refresh the lock answers with a failure leaves no old rows on the screen.
        lock.setRecordsUnreadable(true);
        refresh.autoRefresh();
        waitUntil(() -> !refresh.isRefreshing() && list.getChildCount() == 0);
    }

    private static void assertRow(RecyclerView list, int position, byte[] record, String member, String mode) {
        // Bytes 4 to 7 of a stored record hold the opening time as little-endian Unix seconds;
        // bytes 10 00 00 00, for example, give 16 seconds. The expected text is formatted as MM-dd
        // HH:mm in the JVM's default time zone.
        long seconds = (record[4] & 0xFFL) | (record[5] & 0xFFL) << 8 | (record[6] & 0xFFL) << 16 | (record[7] & 0xFFL) << 24;
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(seconds * 1000)), text(list, position, R.id.tv_date));
        assertEquals(member, text(list, position, R.id.tv_member));
        assertEquals(mode, text(list, position, R.id.tv_open_mode));
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewByPosition finds only attached rows, so a position that is not yet laid out or
        // is off screen gives null rather than an exception.
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
